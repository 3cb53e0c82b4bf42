/*
 * Tests how PasswordChangeDialog.onOk handles bad passwords. tryPasswords opens the dialog, which
 * blocks in its event loop. A timer then fills the two password fields and calls onOk. A second
 * timer closes the dialog and records whether onOk was still running, which means a warning box
 * was holding it.
 */
package ca.ralvivio.intro.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.User;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class PasswordChangeDialogTest {

	/** Types pass and confirm, presses OK; returns whether a warning came up, then the broken rules. */
	private static String[] tryPasswords(String pass, String confirm) {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		PasswordChangeDialog dialog = new PasswordChangeDialog(parent);
		String[] result = { "false", null }; //$NON-NLS-1$
		// This is true only while onOk is on the stack, so the closing timer can tell whether onOk
		// is waiting in a nested event loop.
		boolean[] inOk = { false };
		display.timerExec(100, () -> {
			Shell shell = parent.getShells()[0];
			List<Text> fields = new ArrayList<>();
			for (Control c : shell.getChildren()) {
				// The first password field found is the new password and the second is its
				// confirmation, so their order in the dialog matters.
				if (c instanceof Text && (c.getStyle() & SWT.PASSWORD) != 0) {
					fields.add((Text) c);
				}
			}
			fields.get(0).setText(pass);
			fields.get(1).setText(confirm);
			// Runs inside the warning box's loop; closing the dialog closes it.
			display.timerExec(500, () -> {
				result[0] = String.valueOf(inOk[0]);
				shell.dispose();
			});
			inOk[0] = true;
			// If a warning is shown, this call blocks until the closing timer disposes the dialog;
			// if not, it returns first and result[0] stays false.
			dialog.onOk();
			inOk[0] = false;
		});
		dialog.open();
		parent.dispose();
		result[1] = User.getPasswordErrors();
		assertFalse(dialog.isOkPressed());
		return result;
	}

	@Test
	void mismatchThenRules() {
		DossierHibernatePlugin.setCurrentUser(new User(new Object[] { 1, "admin", "changeme", 1, true, true, null, null })); //$NON-NLS-1$ //$NON-NLS-2$
		User.validPassword(DossierHibernatePlugin.getCurrentUser(), "medo2026"); //$NON-NLS-1$

		String[] mismatch = tryPasswords("abc12345", "abc12346"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", mismatch[0]); //$NON-NLS-1$
		assertEquals("", mismatch[1]); // the rules are not looked at //$NON-NLS-1$

		String[] rules = tryPasswords("abc", "abc"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", rules[0]); //$NON-NLS-1$
		assertTrue(rules[1].contains("8 caractères")); //$NON-NLS-1$
		assertTrue(rules[1].contains("une lettre et un chiffre")); //$NON-NLS-1$
		// The current user is shared state, so it is cleared for the tests that follow.
		DossierHibernatePlugin.setCurrentUser(null);
	}
}
