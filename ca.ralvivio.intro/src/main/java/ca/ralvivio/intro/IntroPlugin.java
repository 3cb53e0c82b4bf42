/*
 * Bundle activator and holder of the session. start starts LibPlugin with the same context, hooks
 * LoggerListener into the platform log and starts the shutdown timer; logIn stops that timer on a
 * full success and logOut starts it again. logIn runs its checks in a fixed order against the
 * patient record, the workstation row, the user row, the licence server, the rental date and the
 * workstation count, then records the workstation and sets the current user. Backups go through
 * ConnectionFactory, and doBrowseFtpBackups first fetches one from the FTP server.
 */
package ca.ralvivio.intro;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.hibernate.login.Security;
import ca.ralvivio.dossier.hibernate.login.User;
import ca.ralvivio.dossier.hibernate.login.base.BaseSecurityDAO;
import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.web.client.ClientPlugin;
import ca.ralvivio.ftp.FTPFile;
import ca.ralvivio.ftp.FtpBackups;
import ca.ralvivio.intro.login.LogInView;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in activator: it starts LibPlugin, registers LoggerListener on the platform log and
 * holds the session (login, patient record, backups).
 */
public class IntroPlugin extends AbstractUIPlugin {

	private static IntroPlugin plugin;

	/**
	 * Null until setStatusLineManager is called. LibPlugin.getStatusLineManager passes this value
	 * on.
	 */
	private static IStatusLineManager statusLineManager;

	/** Failed login attempts since the last success, on this workstation. */
	public static int accessAttemps = 0;

	/**
	 * One shared instance. It holds no state, and each getter queries the system again.
	 */
	public static SystemCompleteInfo systemCompleteInfo = new SystemCompleteInfo();

	public IntroPlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The LibPlugin constructor sets LibPlugin's static instance, so LibPlugin.getDefault
		// works once this line has run.
		new LibPlugin().start(context);
		Platform.addLogListener(new LoggerListener());
		// The timer runs from startup. Only a logIn that returns 0 stops it.
		ActionTimerToShutdown.getInstance().startTimer();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Stops the instance created in start. getDefault also builds the fonts when it is called
		// on the UI thread.
		LibPlugin.getDefault().stop(context);
		super.stop(context);
	}

	public static IntroPlugin getDefault() {
		return plugin;
	}

	public static IStatusLineManager getStatusLineManager() {
		return statusLineManager;
	}

	public static void setStatusLineManager(IStatusLineManager manager) {
		statusLineManager = manager;
	}

	/** The plug-in folder, ending with a separator. */
	public static String getLocation() {
		try {
			// Optional.get throws NoSuchElementException when the bundle has no file location.
			// That RuntimeException is logged here instead of propagating.
			return FileLocator.getBundleFileLocation(plugin.getBundle()).get().getAbsolutePath() + File.separator;
		} catch (RuntimeException e) {
			LibPlugin.log("Plug-in location", e); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Stays null until setCodeClientFtp is called.
	 */
	private String codeClientFtp;

	/** The FTP client code whose backups doBrowseFtpBackups shows; null for none. */
	public void setCodeClientFtp(String code) {
		codeClientFtp = code;
	}

	/**
	 * Shows the backups of the FTP client code on the FTP server, downloads the chosen one into
	 * MEDOFFICE_HOME and restores it.
	 */
	public void doBrowseFtpBackups() {
		try {
			// The window's open() result is cast to FTPFile. A null result downloads nothing.
			FTPFile chosen = (FTPFile) new ShowFtpDirectoryWindow(LibPlugin.getDefault().getShell(), FtpBackups.list(codeClientFtp)).open();
			if (chosen != null) {
				// The download lands in MEDOFFICE_HOME, overwriting any file of the same name, and
				// is restored at once.
				restoreThisBackupFile(FtpBackups.download(codeClientFtp, chosen, new File(LibPlugin.MEDOFFICE_HOME)));
			}
		} catch (IOException e) {
			// Connection, listing and download failures are all handed to MessageUtil.show with
			// the main shell instead of being logged.
			MessageUtil.show(LibPlugin.getDefault().getShell(), e);
		}
	}

	/**
	 * Logs user in on the patient record, in this order: 4 the patient record can't be opened; 5 this
	 * workstation is refused; 1 unknown or inactive user or wrong password (the attempt is counted); 7 the
	 * licence server, when asked, refuses; 3 no or a past rental end date; 2 more workstations than the
	 * licence accepts; 6 the password must be changed; 0 logged in. With 6 and 0 the user is the current one.
	 */
	public int logIn(String user, String pass, boolean validateServer) {
		try {
			// The patient record is checked first, so codes 5 and above imply that it opened.
			if (ConnectionFactory.getPatientRecord(true) == null)
				return 4;
			String mac = LibPlugin.getMacAddress();
			// Without a MAC address there is no workstation row, so both the refusal check and the
			// later save are skipped.
			Security station = mac == null ? null : BaseSecurityDAO.getInstance().getSecurityFromMacAddress(mac);
			if (station != null && station.getAcceptConnection().intValue() == 0)
				return 5;
			User u = BaseUserDAO.getInstance().findByName(user);
			boolean ok = u != null && u.isActive() && u.getPassword().equals(pass);
			// The attempt is recorded for every name, including unknown ones, before the result is
			// acted on.
			BaseUserDAO.getInstance().recordAttempt(user, ok);
			if (!ok)
				return 1;
			GlobalPreference global = DossierHibernatePlugin.getGlobalPreference();
			long now = System.currentTimeMillis();
			// The server is asked only when validateServer is true. With no server configured,
			// validateLicence returns false, so asking always gives 7.
			if (validateServer && !ClientPlugin.validateLicence(global.getClientCode(), mac))
				return 7;
			// A missing date counts as expired, and an end date even one millisecond before now
			// gives 3.
			if (global.getLocationEndDate() == null || global.getLocationEndDate().longValue() < now)
				return 3;
			// Only the other accepted workstations are counted. With 3 workstations allowed and 3
			// others already accepted, 3 >= 3 gives 2.
			if (BaseSecurityDAO.getInstance().countOtherAcceptedWorkstations(mac == null ? "" : mac) >= global.getNbWorkstations()) //$NON-NLS-1$
				return 2;
			// The workstation row is created or refreshed and marked accepted only after every
			// check has passed.
			if (mac != null) {
				if (station == null) {
					station = new Security();
					station.setMacAddress(mac);
				}
				station.setUserName(System.getProperty("user.name")); //$NON-NLS-1$
				station.setLocalTimeZone(TimeZone.getDefault().getID());
				station.setLastDateUsed(now);
				station.setAcceptConnection(1);
				station.save();
			}
			// The user becomes current before the password check, so code 6 still leaves a
			// logged-in user.
			DossierHibernatePlugin.setCurrentUser(u);
			// Converts days to milliseconds; a value of 0 or less turns the age check off. With 90
			// days the limit is 7,776,000,000 ms, so a password dated earlier than now minus that
			// is expired, and so is a missing password date.
			long validity = global.getPasswordValidityDays() * 24L * 60 * 60 * 1000;
			// && binds tighter than ||, so the mustChangePassword flag alone forces 6, whatever
			// the validity.
			if (u.getMustChangePassword() || validity > 0 && (u.getPasswordDate() == null || u.getPasswordDate().longValue() + validity < now))
				return 6;
			// The shutdown timer is stopped only here, so a user who must change the password
			// (code 6) leaves it running.
			ActionTimerToShutdown.getInstance().stopTimer();
			return 0;
		} catch (RuntimeException e) {
			LibPlugin.log("logIn", e); //$NON-NLS-1$
			return 4;
		}
	}

	/** Nobody is logged in any more: the program closes itself if nobody logs in for a while. */
	public void logOut() {
		DossierHibernatePlugin.setCurrentUser(null);
		ActionTimerToShutdown.getInstance().startTimer();
	}

	/** Shows the login view again, so that it reads the saved database list. */
	public void refreshViews(Object element) {
		IWorkbenchPage page = ControlsPlugin.getActivePage();
		// Nothing happens when there is no active page or the login view is not open. Hiding the
		// view and showing it again makes the workbench build it anew.
		IViewPart view = page == null ? null : page.findView(LogInView.class.getName());
		if (view != null) {
			page.hideView(view);
			try {
				page.showView(LogInView.class.getName());
			} catch (PartInitException e) {
				LibPlugin.log("refreshViews", e); //$NON-NLS-1$
			}
		}
	}

	/** When changed, the next connection opens the patient record that the info file names now. */
	public void setHasChangedPatientRecord(boolean changed) {
		if (changed)
			ConnectionFactory.setPatientRecord(null);
	}

	/** Writes an H2 backup of the open patient record into the backupPath preference or MEDOFFICE_HOME. */
	public void doAutomaticBackup() {
		// A blank backupPath preference selects MEDOFFICE_HOME.
		String dir = LibPlugin.getDefault().getPreferenceStore().getString("backupPath"); //$NON-NLS-1$
		try {
			// The name is the local date and time to the minute, with a literal H between hour and
			// minute, plus .backup. Two backups made in the same minute therefore get the same
			// name.
			ConnectionFactory.backupH2(new File(dir.length() == 0 ? LibPlugin.MEDOFFICE_HOME : dir,
					new SimpleDateFormat("yyyyMMdd_HH'H'mm").format(new Date()) + ".backup")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			// SQL failures are logged, not shown to the user or rethrown.
			LibPlugin.log("doAutomaticBackup", e); //$NON-NLS-1$
		}
	}

	/** The H2 SCRIPT file backup becomes the H2 patient record named by the info file. */
	public void restoreThisBackupFile(File backup) {
		try {
			ConnectionFactory.restoreH2(backup);
		} catch (SQLException e) {
			// A failed restore is only logged; the caller is not told.
			LibPlugin.log("restoreThisBackupFile " + backup, e); //$NON-NLS-1$
		}
	}

	public static void shutdownDatabase() {
		// Shutting down only clears ConnectionFactory's held patient record, the same call that
		// setHasChangedPatientRecord(true) makes.
		ConnectionFactory.setPatientRecord(null);
	}
}
