/*
 * Drives ClientNumberDialog from timers, because its constructor runs the dialog's event loop and
 * returns only when the dialog closes. The test types a code that contains letters, checks the
 * masked and bare texts, presses every button, and checks that the code is refused.
 */
package ca.ralvivio.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.ofys.ui.controls.MyMaskedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ClientNumberDialogTest {

	@Test
	void codeZeroIsRejected() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		boolean[] inClick = { false }, warned = { false };
		String[] typed = new String[2];
		// Runs once the dialog is open, from inside its event loop.
		display.timerExec(100, () -> {
			// The dialog is the parent's only child shell.
			Shell dialog = parent.getShells()[0];
			for (Control c : dialog.getChildren()) {
				if (c instanceof MyMaskedText) {
					MyMaskedText txt = (MyMaskedText) c;
					// setText goes through the verify listener, which drops the letters and
					// inserts the separator.
					txt.setText("00a000-12x3"); //$NON-NLS-1$
					typed[0] = txt.getText();
					typed[1] = txt.getBdText();
				}
			}
			// Runs inside the warning box's loop when the code is refused; closing the dialog closes it.
			display.timerExec(500, () -> {
				warned[0] = inClick[0];
				dialog.dispose();
			});
			// True only while the buttons are being pressed, so the later timer sees true only if
			// a press is still blocked in a nested loop.
			inClick[0] = true;
			for (Control c : dialog.getChildren()) {
				if (c instanceof Button && !c.isDisposed()) {
					c.notifyListeners(SWT.Selection, new Event());
				}
			}
			inClick[0] = false;
		});
		ClientNumberDialog dialog = new ClientNumberDialog(parent, null, true);
		parent.dispose();
		assertEquals("00000-123", typed[0]); //$NON-NLS-1$
		assertEquals("00000123", typed[1]); //$NON-NLS-1$
		assertTrue(warned[0]);
		// The code was refused, so OK is not recorded and the client code stays empty.
		assertFalse(dialog.isOkPressed());
		assertEquals("", dialog.getCodeClient()); //$NON-NLS-1$
	}
}
