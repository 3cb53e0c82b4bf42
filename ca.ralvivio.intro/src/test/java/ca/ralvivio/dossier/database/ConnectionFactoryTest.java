/*
 * Checks through IntroPlugin.logIn that the patient record survives an H2 script recovery, and
 * that a PostgreSQL record is created and used. logIn answers 1 to a bad password and 3 to the
 * right one on the unlicensed seed.
 */
package ca.ralvivio.dossier.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.IntroPlugin;
import ca.ralvivio.intro.login.LoginPerspective;

import java.io.File;
import java.nio.file.Path;

import org.h2.tools.Recover;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionFactoryTest {

	@TempDir
	Path home;

	/**
	 * JUnit makes a new test instance for each test, so each test has its own plugin.
	 */
	private final IntroPlugin plugin = new IntroPlugin();

	@AfterEach
	void tearDown() {
		// Closes the record so the next test starts with no open database.
		IntroPlugin.shutdownDatabase();
	}

	/** The complex repair's file, H2 Recover's script of the patient record, restored keeps the data. */
	@Test
	void recoveredH2DatabaseKeepsItsData() throws Exception {
		LibPlugin.MEDOFFICE_HOME = home + "/"; //$NON-NLS-1$
		LibPlugin.dataBaseInfoFile = home + "/DatabaseInfo.xml"; //$NON-NLS-1$
		// Writes a DatabaseInfo.xml for a single H2 record in the temporary folder.
		LoginPerspective.createDatabaseInfoSolo(4, 4);
		// The first logIn creates the record and leaves one bad attempt to find again after the
		// restore.
		plugin.logIn("admin", "bad", false); //$NON-NLS-1$ //$NON-NLS-2$
		// Closes the database first, so Recover reads complete files.
		IntroPlugin.shutdownDatabase();
		// Recover writes patient_record.h2.sql, a SQL script of the database, into the same
		// folder.
		new Recover().runTool("-dir", LibPlugin.MEDOFFICE_HOME, "-db", "patient_record"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		plugin.restoreThisBackupFile(new File(LibPlugin.MEDOFFICE_HOME + "patient_record.h2.sql")); //$NON-NLS-1$
		// The bad attempt came through the script, and the right password still logs in.
		assertEquals(1, BaseUserDAO.getInstance().countPreviousBadAttempsToLogInSinceLastSuccess("admin")); //$NON-NLS-1$
		assertEquals(3, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Needs a PostgreSQL server with role "PUBLICH2" (LogInView's password placeholder) owning the database
	 * named by pg.database (default patient_record_test) at pg.host:pg.port (default localhost:5432).
	 */
	@Test
	void postgresqlPatientRecordIsCreatedAndUsed() {
		LibPlugin.dataBaseInfoFile = home + "/DatabaseInfo.xml"; //$NON-NLS-1$
		DatabaseElement pg = new DatabaseElement();
		// The element built here for the PostgreSQL server has type "1"; its host, port and
		// database come from system properties.
		pg.setType("1"); //$NON-NLS-1$
		pg.setIp(System.getProperty("pg.host", "localhost")); //$NON-NLS-1$ //$NON-NLS-2$
		pg.setPort(System.getProperty("pg.port", "5432")); //$NON-NLS-1$ //$NON-NLS-2$
		pg.setPath(System.getProperty("pg.database", "patient_record_test")); //$NON-NLS-1$ //$NON-NLS-2$
		LoginPerspective.createDatabaseInfoPg();
		// Replaces the patient_record list with this single server.
		Database.getListDatabase("patient_record").setDatabaseElements(new DatabaseElement[] { pg }, "patient_record"); //$NON-NLS-1$ //$NON-NLS-2$
		// Skips the test instead of failing when no server answers.
		assumeTrue(ConnectionFactory.getPatientRecord(true) != null, "no PostgreSQL server"); //$NON-NLS-1$
		try {
			assertEquals(1, plugin.logIn("admin", "bad", false)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(1, BaseUserDAO.getInstance().countPreviousBadAttempsToLogInSinceLastSuccess("admin")); //$NON-NLS-1$
			assertEquals(3, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Drops the tables the login created, so the next run starts from an empty database.
			ConnectionFactory.update("DROP TABLE user_preferences, security, users, global_preference"); //$NON-NLS-1$
		}
	}
}
