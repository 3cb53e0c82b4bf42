/*
 * A button whose kind, such as radio, comes from its style; it gets its text and is adapted by the
 * form toolkit, which also tracks its focus and keyboard.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormRadio extends Button {

	public FormRadio(Composite parent, String text, int style, FormToolkit toolkit) {
		super(parent, style);
		setText(text);
		toolkit.adapt(this, true, true);
	}

	@Override
	protected void checkSubclass() {
	}
}
