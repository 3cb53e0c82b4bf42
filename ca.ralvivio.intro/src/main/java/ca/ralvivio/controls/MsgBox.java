/*
 * Wraps a JFace MessageDialog whose extra area and button handling come from the subclass; call
 * the setters before open.
 */
package ca.ralvivio.controls;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Boite de message avec une zone propre a la sous-classe. open() retourne la valeur donnee par
 * setReturnedValue, ou null.
 */
public abstract class MsgBox {

	private final Shell parent;
	private final String title;
	private final Image titleImage;
	private final String message;
	private String[] buttonLabels;
	private int imageType;
	private Object returnedValue;

	public MsgBox(Shell parent, String title, Image titleImage, String message) {
		this.parent = parent;
		this.title = title;
		this.titleImage = titleImage;
		this.message = message;
	}

	public void setButtonLabels(String[] labels) {
		buttonLabels = labels;
	}

	/** @param type un type d'image de MessageDialog */
	public void setImageType(int type) {
		imageType = type;
	}

	public void setReturnedValue(Object value) {
		returnedValue = value;
	}

	public Object open() {
		// The default button is index 0; imageType stays 0, which is MessageDialog.NONE, unless it
		// is set.
		new MessageDialog(parent, title, titleImage, message, imageType, 0, buttonLabels) {
			@Override
			protected Control createCustomArea(Composite composite) {
				return createPersonnalArea(composite);
			}

			@Override
			protected void buttonPressed(int buttonId) {
				// Runs before super, which sets the return code and closes the dialog, so the
				// subclass can still read its area's controls and call setReturnedValue.
				btnPressed(buttonId);
				super.buttonPressed(buttonId);
			}
		}.open();
		// Read after the blocking open returns. Closing without pressing a button leaves the last
		// value that was set, and that value also carries over to the next open.
		return returnedValue;
	}

	protected abstract Control createPersonnalArea(Composite parent);

	/** @param btnId l'indice du bouton dans l'ordre des libelles */
	protected abstract void btnPressed(int btnId);
}
