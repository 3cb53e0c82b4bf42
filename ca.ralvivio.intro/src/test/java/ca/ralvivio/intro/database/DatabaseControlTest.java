/*
 * Drives a DatabaseControl by firing its buttons' Selection listeners, in a shell that is never
 * opened: it adds and saves an entry, cancels an edit, then saves an edit. Along the way it checks
 * the edit panel, the table rows, the DatabaseElement behind the row and the edition events.
 * Buttons are taken by index from the depth-first walk in collectButtons, so indexes 0 to 3 must
 * stay New, Edit, Save and Cancel.
 */
package ca.ralvivio.intro.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.dossier.database.DatabaseElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.Test;

class DatabaseControlTest {

	private static void collectButtons(Composite parent, List<Button> buttons) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button) {
				buttons.add((Button) c);
			} else if (c instanceof Composite) {
				collectButtons((Composite) c, buttons);
			}
		}
	}

	private static void click(Button b) {
		b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void addEditCancelSave() {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		DatabaseControl control = new DatabaseControl(shell, new FormToolkit(shell.getDisplay()));
		List<String> states = new ArrayList<>();
		// Each event is logged as "dirty/isTemp" so the test can check that saving a new entry
		// reported dirty and not temporary.
		control.addEditionListener((dirty, isTemp) -> states.add(dirty + "/" + isTemp)); //$NON-NLS-1$
		control.setPath("validdata"); //$NON-NLS-1$
		List<Button> buttons = new ArrayList<>();
		collectButtons(control, buttons);
		Button btnNew = buttons.get(0), btnEdit = buttons.get(1), btnSave = buttons.get(2), btnCancel = buttons.get(3);

		click(btnNew);
		assertTrue(control.cEdit.getVisible());
		control.cmbType.select(1);
		// SWT's select does not fire Selection, so the type-change listener is triggered by hand.
		control.cmbType.notifyListeners(SWT.Selection, new Event());
		click(btnSave);
		assertFalse(control.cEdit.getVisible());
		assertEquals(1, control.getTable().getItemCount());
		DatabaseElement element = (DatabaseElement) control.getTable().getItem(0).getData();
		assertEquals("1", element.getType()); //$NON-NLS-1$
		// The test never types the port, so the control must fill it in once the type is chosen.
		assertEquals("5432", element.getPort()); //$NON-NLS-1$
		assertEquals("validdata", element.getPath()); //$NON-NLS-1$
		assertTrue(states.contains("true/false")); //$NON-NLS-1$

		control.getTable().setSelection(0);
		click(btnEdit);
		control.txtPath.setText("autre"); //$NON-NLS-1$
		click(btnCancel);
		assertFalse(control.cEdit.getVisible());
		// The path typed before Cancel never reaches the element.
		assertEquals("validdata", element.getPath()); //$NON-NLS-1$

		click(btnEdit);
		control.txtPath.setText("autre"); //$NON-NLS-1$
		click(btnSave);
		assertEquals("autre", element.getPath()); //$NON-NLS-1$
		// Saving an edit updates the row in place rather than adding a second one.
		assertEquals(1, control.getTable().getItemCount());
		shell.dispose();
	}
}
