/*
 * Holds a MyMaskedText made with SWT.NONE and the given mask, adapted to the toolkit, and passes
 * text in and out of it.
 */
package ca.ralvivio.controls.form;

import ca.ralvivio.ofys.ui.controls.MyMaskedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** MyMaskedText cree pour un formulaire. */
public class FormMaskedText {

	private final MyMaskedText text;

	/** Les deux derniers parametres ne servent pas: la taille vient de la mise en page. */
	public FormMaskedText(Composite parent, FormToolkit toolkit, String mask, int width, int height) {
		text = new MyMaskedText(parent, SWT.NONE, mask);
		toolkit.adapt(text, true, true);
	}

	/**
	 * Returns the wrapped control itself, which is the caller's handle for placing it in a layout.
	 */
	public Control getControl() {
		return text;
	}

	public void setText(String value) {
		text.setText(value);
	}

	public String getText() {
		return text.getText();
	}
}
