/*
 * Keeps one shared JDBC connection to the patient record, opened on demand from the info file and
 * guarded by the class lock. When a probe query fails on opening, the tables are created from
 * schema.sql. setPatientRecord replaces or closes the connection. query and update open it when
 * needed, bind their parameters in order and wrap SQL errors in IllegalStateException. backupH2
 * writes an H2 SQL script and restoreH2 reloads one; the restore closes the connection first, so
 * the next call reopens the rebuilt file.
 */
package ca.ralvivio.dossier.database;

import ca.ralvivio.dossier.lib.LibPlugin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * The connection to the patient record named by the first element of the "patient_record" section of
 * LibPlugin.dataBaseInfoFile: type "1" is PostgreSQL, any other type is H2. The tables are created by
 * schema.sql when they are missing.
 */
public class ConnectionFactory {

	/**
	 * Joined to the record's path and then to "db", it names H2's database file, as in
	 * .../patient_record.mv.db.
	 */
	public static String h2NewPage = ".mv."; //$NON-NLS-1$

	/**
	 * Sent with PASSWORD on both the PostgreSQL and the H2 connections.
	 */
	private static final String USER = "PUBLICH2"; //$NON-NLS-1$
	/** The same placeholder that LogInView uses. */
	private static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER"; //$NON-NLS-1$

	private static Connection patientRecord;
	/**
	 * Volatile so other threads can read it without the lock; it is true only while createTables
	 * runs.
	 */
	private static volatile boolean doingAnUpdate = false;

	public static boolean isDoingAnUpdate() {
		return doingAnUpdate;
	}

	/** The info file now names an H2 patient record: the next connection opens it. */
	public static void setPatientRecordDialectH2() {
		setPatientRecord(null);
	}

	/** Replaces the connection, closing the previous one (null: none until the next getPatientRecord(true)). */
	public static synchronized void setPatientRecord(Connection connection) {
		// Passing the open connection again keeps it open; a close failure is only logged, and the
		// field is still replaced.
		if (patientRecord != null && patientRecord != connection) {
			try {
				patientRecord.close();
			} catch (SQLException e) {
				LibPlugin.log("close patient_record", e); //$NON-NLS-1$
			}
		}
		patientRecord = connection;
	}

	/**
	 * @param open opens the patient record when no connection is open
	 * @return the connection, or null when none is open or it can't be opened
	 */
	public static synchronized Connection getPatientRecord(boolean open) {
		// Nothing is opened while a connection is held, or when open is false.
		if (patientRecord == null && open) {
			Database db = Database.getListDatabase("patient_record"); //$NON-NLS-1$
			if (db == null || db.getDatabaseElements().length == 0)
				return null;
			DatabaseElement e = db.getDatabaseElements()[0];
			boolean pg = "1".equals(e.getType()); //$NON-NLS-1$
			try {
				Class.forName(pg ? "org.postgresql.Driver" : "org.h2.Driver"); //$NON-NLS-1$ //$NON-NLS-2$
				// The H2 URL joins folder and name with no separator: path "/data/" gives
				// jdbc:h2:/data/patient_record, so the folder needs its trailing slash.
				Connection c = DriverManager.getConnection(pg ? "jdbc:postgresql://" + e.getIp() + ":" + e.getPort() + "/" + e.getPath() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						: "jdbc:h2:" + getH2Path(e.getPath()) + "patient_record", USER, PASSWORD); //$NON-NLS-1$ //$NON-NLS-2$
				try (Statement s = c.createStatement()) {
					// Any failure of this probe is taken to mean the tables are missing.
					s.executeQuery("SELECT id FROM global_preference").close(); //$NON-NLS-1$
				} catch (SQLException missing) {
					createTables(c);
				}
				// The connection is stored only after the tables exist; on any failure the error
				// is logged and null is returned.
				patientRecord = c;
			} catch (Exception ex) {
				LibPlugin.log("getPatientRecord " + e.getIp() + ":" + e.getPort() + "/" + e.getPath(), ex); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return patientRecord;
	}

	/** The folder of an H2 patient record, with LogInView's rules: "" is MEDOFFICE_HOME, "./.." is under user.dir. */
	private static String getH2Path(String path) {
		path = path.trim().length() == 0 ? LibPlugin.MEDOFFICE_HOME : path.trim();
		// A relative path starts with a dot: "./db/" becomes user.dir + "/./db/".
		return path.startsWith(".") ? System.getProperty("user.dir") + "/" + path : path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void createTables(Connection c) throws Exception {
		doingAnUpdate = true;
		// schema.sql is read from this class's package.
		try (InputStream in = ConnectionFactory.class.getResourceAsStream("schema.sql"); Statement s = c.createStatement()) { //$NON-NLS-1$
			// Every ; ends a statement, so no statement may hold a ; inside a literal. Blank
			// pieces, such as the one after the last ;, are skipped.
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) { //$NON-NLS-1$
				if (sql.trim().length() > 0)
					s.execute(sql);
			}
		} finally {
			// Reset even when a statement fails.
			doingAnUpdate = false;
		}
	}

	/** Writes an H2 SCRIPT of the open H2 patient record to file; false when there is none. */
	public static boolean backupH2(File file) throws SQLException {
		Connection c = getPatientRecord(false);
		// Never opens a connection, and returns false when the open connection is PostgreSQL.
		if (c == null || !c.getMetaData().getURL().startsWith("jdbc:h2:")) //$NON-NLS-1$
			return false;
		// H2's SCRIPT SIMPLE writes plain INSERT statements, and NOPASSWORDS leaves out user
		// passwords.
		try (PreparedStatement ps = c.prepareStatement("SCRIPT SIMPLE NOPASSWORDS TO ? CHARSET 'UTF-8'")) { //$NON-NLS-1$
			ps.setString(1, file.getPath());
			ps.execute();
		}
		return true;
	}

	/** Makes the H2 SCRIPT file the H2 patient record named by the info file, in place of the one there. */
	public static void restoreH2(File backup) throws SQLException {
		// Closing first releases the database file so it can be deleted, and makes the next
		// getPatientRecord(true) reopen it.
		setPatientRecord(null);
		String path = getH2Path(Database.getListDatabase("patient_record").getDatabaseElements()[0].getPath()) + "patient_record"; //$NON-NLS-1$ //$NON-NLS-2$
		// With the file removed, RunScript builds a fresh database instead of adding to the old
		// one.
		new File(path + h2NewPage + "db").delete(); //$NON-NLS-1$
		// The false argument makes it stop at the first failing statement.
		RunScript.execute("jdbc:h2:" + path, USER, PASSWORD, backup.getPath(), StandardCharsets.UTF_8, false); //$NON-NLS-1$
	}

	/** Runs a query with its parameters on the patient record. */
	public static List<Object[]> query(String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			List<Object[]> rows = new ArrayList<Object[]>();
			while (rs.next()) {
				// JDBC columns count from 1, while array cells count from 0.
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Runs an update with its parameters on the patient record; returns the number of rows. */
	public static int update(String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		// Opens the connection when needed; the callers' try-with-resources close the statement.
		PreparedStatement ps = getPatientRecord(true).prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}
}
