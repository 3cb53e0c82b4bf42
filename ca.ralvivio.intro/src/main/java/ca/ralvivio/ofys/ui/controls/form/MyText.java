/*
 * Wraps a text field that the form toolkit creates empty, single-line unless another style is
 * given. The Text itself is private, so callers reach it through getControl and the delegating
 * methods.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** Champ texte cree par le FormToolkit. */
public class MyText {

	private final Text text;

	public MyText(Composite parent, FormToolkit toolkit) {
		// SWT.SINGLE means one line of text with no wrapping.
		this(parent, toolkit, SWT.SINGLE);
	}

	public MyText(Composite parent, FormToolkit toolkit, int style) {
		text = toolkit.createText(parent, "", style); //$NON-NLS-1$
	}

	public Control getControl() {
		return text;
	}

	public void setLayoutData(Object data) {
		text.setLayoutData(data);
	}

	/**
	 * Caps how many characters the user can type.
	 */
	public void setTextLimit(int limit) {
		text.setTextLimit(limit);
	}

	public void setText(String value) {
		text.setText(value);
	}

	public String getText() {
		return text.getText();
	}

	public void setEnabled(boolean enabled) {
		text.setEnabled(enabled);
	}

	public void addKeyListener(KeyListener listener) {
		text.addKeyListener(listener);
	}

	/**
	 * A verify listener can change or refuse an edit before it reaches the field, as
	 * MyMaskedText's listener does.
	 */
	public void addVerifyListener(VerifyListener listener) {
		text.addVerifyListener(listener);
	}
}
