/*
 * A Group that takes the form toolkit's look through adapt; the empty checkSubclass lets SWT
 * accept the subclass.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormGroup extends Group {

	public FormGroup(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		toolkit.adapt(this);
	}

	@Override
	protected void checkSubclass() {
	}
}
