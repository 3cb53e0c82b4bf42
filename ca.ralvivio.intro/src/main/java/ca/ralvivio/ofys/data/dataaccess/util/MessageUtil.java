/*
 * Shows an exception in an error dialog titled "Erreur"; the dialog's text is the exception's
 * toString, which is its class name plus its message.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MessageUtil {

	public static void show(Shell shell, Exception e) {
		MessageDialog.openError(shell, "Erreur", e.toString()); //$NON-NLS-1$
	}
}
