/*
 * Wraps a form-toolkit button. The constructor has the toolkit create it, and each method passes
 * straight through to that Button, which also stays reachable as the public myButton.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** Bouton cree par le FormToolkit. */
public class MyButton {

	public static final int STANDARD_BUTTON_WIDTH = 100;

	public final Button myButton;

	public MyButton(Composite parent, String text, int style, FormToolkit toolkit) {
		myButton = toolkit.createButton(parent, text, style);
	}

	/**
	 * Gives layouts and other callers the underlying SWT Control for code that cannot take the
	 * wrapper.
	 */
	public Control getControl() {
		return myButton;
	}

	public void addSelectionListener(SelectionListener listener) {
		myButton.addSelectionListener(listener);
	}

	public void setLayoutData(Object data) {
		myButton.setLayoutData(data);
	}

	public void setVisible(boolean visible) {
		myButton.setVisible(visible);
	}

	public void setText(String text) {
		myButton.setText(text);
	}

	public void setEnabled(boolean enabled) {
		myButton.setEnabled(enabled);
	}

	/**
	 * For check, toggle and radio styles this is the pressed state; for a push button SWT returns
	 * false.
	 */
	public boolean getSelection() {
		return myButton.getSelection();
	}

	public void setSelection(boolean selected) {
		myButton.setSelection(selected);
	}

	public boolean isDisposed() {
		return myButton.isDisposed();
	}

	public Shell getShell() {
		return myButton.getShell();
	}
}
