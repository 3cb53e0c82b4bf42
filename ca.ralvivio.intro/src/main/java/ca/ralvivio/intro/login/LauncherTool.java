/*
 * Finds MedoLauncher.jar in a launcher folder beside the workspace location's parent and runs it
 * as a separate java process. The version query reads version info from the launcher's standard
 * output to decide whether the installed version is still valid. The restart and update modes
 * start the launcher with -wait, then close the workbench. Paths are fixed in the constructor;
 * with no jar the path stays null, the version check counts as valid, and restart or update throws
 * IllegalStateException.
 */
package ca.ralvivio.intro.login;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.MedoLauncherStreamGobbler;
import ca.ralvivio.intro.MedoLauncherStreamGobbler.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class LauncherTool {
	private static final Logger logger = Logger.getLogger(LauncherTool.class.getName());

	private final File installFolder;
	private final File launcherFolder;
	private final File launcherFile;
	private final String launcherFilePath;

	public LauncherTool() {
		// The install folder is taken as the parent of the workspace location.
		installFolder = new File(Platform.getLocation().toString()).getParentFile();
		launcherFolder = new File(installFolder, "launcher");
		launcherFile = new File(launcherFolder, "MedoLauncher.jar");
		// A missing jar leaves no path: the calls then run nothing. It is logged, except when
		// LibPlugin.isDebug is set.
		final boolean somethingWrong = !launcherFile.exists();
		launcherFilePath = somethingWrong ? null : launcherFile.getAbsolutePath();
		if (somethingWrong) {
			if (!LibPlugin.isDebug) {
				logger.log(Level.SEVERE, "Erreur", new Exception(launcherFile.getAbsolutePath() + " est absent..."));

			}
		}
	}

	public boolean isInstalledVersionValid() {
		// With no launcher there is nothing to query, so the install counts as valid.
		return launcherFilePath == null || isValid(getInstalledVersionInfo());
	}

	static boolean isValid(VersionInfo info) {
		boolean result = true;
		if (info == null) {
			// version unknown: considered valid
		} else {
			// Either flag equal to TRUE makes the version invalid; a null flag counts as not set.
			if (Boolean.TRUE.equals(info.mustUpdateNow) || Boolean.TRUE.equals(info.updateAvailable)) {
				result = false;
			}
		}
		return result;
	}

	private VersionInfo getInstalledVersionInfo() {
		VersionInfo vi = null;
		if (launcherFilePath != null) {
			final String cmd[] = new String[] { "java", "-jar", launcherFilePath, "-versioninfo", "-need-normal-stream" };
			Process proc;
			try {
				proc = Runtime.getRuntime().exec(cmd);
				// The error stream is drained on its own daemon thread while stdout is read here,
				// so output on stderr does not have to wait. Being a daemon, this thread does not
				// keep the JVM alive.
				final MedoLauncherStreamGobbler errorGobbler = new MedoLauncherStreamGobbler(proc.getErrorStream(), "A ERR");
				Thread errT = new Thread(new Runnable() {

					@Override
					public void run() {
						errorGobbler.getProp();
					}
				});
				errT.setDaemon(true);
				errT.start();

				final MedoLauncherStreamGobbler outputGobbler = new MedoLauncherStreamGobbler(proc.getInputStream(), "A OUT");
				// Reads stdout on the calling thread; whatever getProp returns, null included, is
				// the result, and isValid treats null as valid.
				vi = outputGobbler.getProp();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Erreur", e);

			}

		}
		return vi;
	}

	public void doRestart() throws Exception {
		if (launcherFilePath == null) {
			throw new IllegalStateException("no launcher found");
		}
		try {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			final String cmd[] = new String[] { "java", "-jar", launcherFilePath, "-wait" };
			// The launcher is started before the workbench closes. If exec fails, the error is
			// logged and rethrown, and the workbench stays open.
			Runtime.getRuntime().exec(cmd);
			workbench.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to run launcher in restart mode", e);
			throw e;

		}
	}

	public void forceUpdate() throws Exception {
		if (launcherFilePath == null) {
			throw new IllegalStateException("no launcher found");
		}
		try {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			final String cmd[] = new String[] { "java", "-jar", launcherFilePath, "-update-ofys", "-wait" };
			// Same sequence as doRestart, with -update-ofys passed before -wait.
			Runtime.getRuntime().exec(cmd);
			workbench.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to run launcher in update mode", e);
			throw e;
		}
	}
}
