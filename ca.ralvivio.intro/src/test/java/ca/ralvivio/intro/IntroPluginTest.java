/*
 * Runs IntroPlugin.logIn against an H2 patient record written afresh into a temporary
 * MEDOFFICE_HOME for each test; licence cases are set up by changing global_preference columns
 * directly. The codes checked: 0 logged in, 1 wrong password or deactivated user, 2 licence with
 * zero workstations, 3 right password without a valid licence, 4 no patient record, 5 refused
 * workstation, 6 password must change, 7 when the licence server is consulted. tearDown closes the
 * database and clears the current user so no login carries over.
 */
package ca.ralvivio.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.Security;
import ca.ralvivio.dossier.hibernate.login.User;
import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.login.LoginPerspective;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** logIn on an H2 patient record made in a temporary MEDOFFICE_HOME; the seeds hold no licence. */
class IntroPluginTest {

	@TempDir
	Path home;

	private final IntroPlugin plugin = new IntroPlugin();
	/**
	 * One DAO instance serves every count and the deactivation.
	 */
	private final BaseUserDAO users = BaseUserDAO.getInstance();

	@BeforeEach
	void setUp() {
		LibPlugin.MEDOFFICE_HOME = home + "/"; //$NON-NLS-1$
		LibPlugin.dataBaseInfoFile = home + "/DatabaseInfo.xml"; //$NON-NLS-1$
		// Each test starts with a DatabaseInfo.xml for a single H2 record; the record itself is
		// created on first use.
		LoginPerspective.createDatabaseInfoSolo(4, 4);
	}

	@AfterEach
	void tearDown() {
		IntroPlugin.shutdownDatabase();
		DossierHibernatePlugin.setCurrentUser(null);
	}

	@Test
	void noPatientRecordGives4() {
		// With a missing info file, logIn has no record to open.
		LibPlugin.dataBaseInfoFile = home + "/none.xml"; //$NON-NLS-1$
		assertEquals(4, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void badAttemptsAreCountedSinceTheLastSuccessAndDeactivateTheUser() {
		assertEquals(1, plugin.logIn("admin", "bad", false)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, users.countPreviousBadAttempsToLogInSinceLastSuccess("admin")); //$NON-NLS-1$
		assertEquals(3, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
		// A successful login resets the count to zero.
		assertEquals(0, users.countPreviousBadAttempsToLogInSinceLastSuccess("admin")); //$NON-NLS-1$
		// The lock threshold comes from the seeded global preference.
		int max = DossierHibernatePlugin.getGlobalPreference().getNumberOfPasswordErrorBeforeLock();
		for (int i = 0; i < max; i++)
			assertEquals(1, plugin.logIn("admin", "bad", false)); //$NON-NLS-1$ //$NON-NLS-2$
		// LogInView's rule
		if (users.countPreviousBadAttempsToLogInSinceLastSuccess("admin") >= max) //$NON-NLS-1$
			users.deactivateUser("admin"); //$NON-NLS-1$
		// Once the user is deactivated, even the right password gives 1 and leaves nobody logged
		// in.
		assertEquals(1, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(DossierHibernatePlugin.currentUser);
	}

	@Test
	void refusedWorkstationGives5() {
		String mac = LibPlugin.getMacAddress();
		// Skipped on a machine whose MAC address cannot be read.
		assumeTrue(mac != null, "no network card"); //$NON-NLS-1$
		ConnectionFactory.getPatientRecord(true);
		Security station = new Security();
		station.setMacAddress(mac);
		// acceptConnection 0 refuses this machine's MAC address.
		station.setAcceptConnection(0);
		station.save();
		assertEquals(5, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void refusingLicenceServerGives7() {
		// With true as the third argument, logIn consults the licence server, which the test
		// expects to refuse, giving 7.
		assertEquals(7, plugin.logIn("admin", "changeme", true)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void pastRentalEndGives3() {
		// Sets the rental end one second in the past, with five workstations.
		setLicence(System.currentTimeMillis() - 1000, 5);
		assertEquals(3, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void licencedAdminChangesItsPasswordThenLogsIn() {
		setLicence(System.currentTimeMillis() + 100000, 0);
		// Sets an end date 100 s ahead but zero workstations.
		assertEquals(2, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
		setLicence(System.currentTimeMillis() + 100000, 1);
		// With one workstation the seeded admin must first change its password, and it is already
		// the current user.
		assertEquals(6, plugin.logIn("admin", "changeme", false)); //$NON-NLS-1$ //$NON-NLS-2$
		User admin = DossierHibernatePlugin.getCurrentUser();
		admin.setPassword("nouveau1"); //$NON-NLS-1$
		admin.setMustChangePassword(false);
		admin.save();
		// After the change the login succeeds fully.
		assertEquals(0, plugin.logIn("admin", "nouveau1", false)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("admin", DossierHibernatePlugin.getCurrentUser().getName()); //$NON-NLS-1$
		plugin.logOut();
		// logOut clears the current user.
		assertNull(DossierHibernatePlugin.currentUser);
	}

	@Test
	void backupIsRestored() {
		PreferenceStore store = new PreferenceStore();
		store.setValue("backupPath", home.toString()); //$NON-NLS-1$
		// Builds a LibPlugin whose preference store puts backupPath in home; the object itself is
		// not kept.
		new LibPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		plugin.logIn("admin", "bad", false); //$NON-NLS-1$ //$NON-NLS-2$
		// The backup is taken after one bad attempt and the second attempt comes later, so the
		// restore must bring the count back to 1.
		plugin.doAutomaticBackup();
		plugin.logIn("admin", "bad", false); //$NON-NLS-1$ //$NON-NLS-2$
		File[] backups = home.toFile().listFiles((d, n) -> n.endsWith(".backup")); //$NON-NLS-1$
		// Exactly one backup file is written into backupPath.
		assertEquals(1, backups.length);
		plugin.restoreThisBackupFile(backups[0]);
		assertEquals(1, users.countPreviousBadAttempsToLogInSinceLastSuccess("admin")); //$NON-NLS-1$
		assertNotNull(DossierHibernatePlugin.getGlobalPreference());
	}

	private static void setLicence(long endDate, int workstations) {
		ConnectionFactory.getPatientRecord(true);
		// location_end_date holds milliseconds since the epoch, as System.currentTimeMillis gives
		// them.
		ConnectionFactory.update("UPDATE global_preference SET location_end_date = ?, nb_workstations = ?", endDate, workstations); //$NON-NLS-1$
	}
}
