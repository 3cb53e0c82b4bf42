/*
 * Runs LoginCreateShortcut.createShortcut, which reports success or failure on the status line
 * itself; the handler returns null.
 */
package ca.ralvivio.intro.handlers;

import ca.ralvivio.intro.login.LoginCreateShortcut;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShortcutHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		LoginCreateShortcut.createShortcut();
		return null;
	}
}
