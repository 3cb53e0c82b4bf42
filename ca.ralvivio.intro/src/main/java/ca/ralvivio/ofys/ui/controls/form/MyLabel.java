/*
 * Wraps a label created by the form toolkit; getControl exposes it to layouts, and the other
 * methods pass straight to the Label, which is also public as myLabel.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** Etiquette creee par le FormToolkit. */
public class MyLabel {

	public final Label myLabel;

	public MyLabel(Composite parent, String text, int style, FormToolkit toolkit) {
		myLabel = toolkit.createLabel(parent, text, style);
	}

	public Control getControl() {
		return myLabel;
	}

	public void setLayoutData(Object data) {
		myLabel.setLayoutData(data);
	}

	public void setText(String text) {
		myLabel.setText(text);
	}

	public void setVisible(boolean visible) {
		myLabel.setVisible(visible);
	}

	/**
	 * Returns the label's own visibility flag, even when a hidden parent keeps the label off
	 * screen.
	 */
	public boolean getVisible() {
		return myLabel.getVisible();
	}

	public boolean isDisposed() {
		return myLabel.isDisposed();
	}
}
