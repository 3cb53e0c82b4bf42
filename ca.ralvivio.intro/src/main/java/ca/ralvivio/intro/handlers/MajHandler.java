/*
 * Asks the user to confirm an update. On Continuer, it hands off to LauncherTool.forceUpdate,
 * which starts the external launcher in update mode and closes the workbench. Any exception,
 * including the one thrown when no launcher jar exists, is shown in a dialog on the active shell.
 */
package ca.ralvivio.intro.handlers;

import ca.ralvivio.intro.login.LauncherTool;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.MyMessageDialogBuilder;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class MajHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Shell shell = HandlerUtil.getActiveShellChecked(event);
		try {
			MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
			builder.useWarningBundle();
			builder.setMessage("L'application MED-Office redémarrera et sera mise à jour à la dernière version disponible.\n"
					+ "Si d'autres applications MED-Office sont présentement en fonction, veuillez les fermer avant de continuer.");

			builder.setButtonLabels(new String[] { "Continuer", "Annuler" });
			// Annuler, at index 1, is the default button.
			builder.setDefaultButton(1);
			builder.setTitle("Mise à jour");
			final int result = builder.buildAndOpen();
			
			// Only a result of 0, the index of Continuer, starts the update; any other result
			// leaves the application running.
			if (result == 0) {
				LauncherTool update = new LauncherTool();
				update.forceUpdate();

			}
		} catch (Exception e) {
			MessageUtil.show(shell, e);
		}
		return null;
	}
}
