/*
 * Static helpers shared by the controls: the logged-in user name, the workbench's active page, and
 * a file delete that retries.
 */
package ca.ralvivio.controls;

import java.io.File;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ControlsPlugin {

	/** Nom de l'usager connecte. */
	public static String loggedUserName;

	/** @return la page active, ou null sans fenetre active */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/** Efface le fichier, en reessayant jusqu'a retries fois, a une seconde d'intervalle. */
	public static void deleteFile(String path, int retries) {
		File file = new File(path);
		// Each pass tries the delete first. With retries 3 and a file that stays locked, there are
		// four tries and three one-second waits; an interrupt ends the waiting.
		for (int i = 0; !file.delete() && file.exists() && i < retries; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
