/*
 * Opens a modal warning box titled Avertissement over the active shell of the default display.
 */
package ca.ralvivio.dossier.lib;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class Dialog {

	public static void warningAlert(String message) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Avertissement", message); //$NON-NLS-1$
	}
}
