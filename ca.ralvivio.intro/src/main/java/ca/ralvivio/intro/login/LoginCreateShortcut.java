/*
 * Runs the launcher jar with -create-shortcut through LibPlugin.doProcess and shows the outcome on
 * the status line for 3000 ms. The jar path is built from the parent of the workspace location. A
 * false result is turned into an IOException, so both failure cases reach the same logging and
 * message code.
 */
package ca.ralvivio.intro.login;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.StatusLineMessageTimer;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

public class LoginCreateShortcut {

	private static final Logger logger = Logger.getLogger(LoginCreateShortcut.class.getName());

	public static void createShortcut() {
    	try {
    		final File installPath = new File(Platform.getLocation().toString()).getParentFile();
    		final String[] cmd = new String[] { "java","-jar",installPath.getAbsolutePath()+"/launcher/MedoLauncher.jar","-create-shortcut",};
			boolean isOK = LibPlugin.getDefault().doProcess(cmd);
			if (isOK) {
				// asyncExec puts the status message on the UI thread, whichever thread called
				// createShortcut.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						new StatusLineMessageTimer("Le raccourci a été créé sur votre bureau.", 3000);
					}
				});
			} else {
				// A failed process run joins the catch below, so it is logged and reported like an
				// I/O error.
				throw new IOException();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					new StatusLineMessageTimer("Le raccourci n'a pas été créé sur votre bureau.", 3000);
				}
			});
		}
    }

}
