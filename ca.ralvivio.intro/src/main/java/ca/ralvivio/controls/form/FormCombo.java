package ca.ralvivio.controls.form;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A Combo adapted to the form toolkit's look, with focus and keyboard tracking.
 */
public class FormCombo extends Combo {

	public FormCombo(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		toolkit.adapt(this, true, true);
	}

	/**
	 * Left empty so that SWT allows Combo to be subclassed; otherwise SWT's check throws.
	 */
	@Override
	protected void checkSubclass() {
	}
}
