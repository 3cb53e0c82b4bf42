/*
 * Workbench view base that passes createPartControl straight to the subclass's createMyPartControl
 * and adds nothing of its own.
 */
package ca.ralvivio.dossier.lib;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public abstract class BaseView extends ViewPart {

	@Override
	public void createPartControl(Composite parent) {
		createMyPartControl(parent);
	}

	public abstract void createMyPartControl(Composite parent);
}
