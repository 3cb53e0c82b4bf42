/*
 * Collects a MessageDialog's kind, title, message, button labels and default button through
 * setters, then buildAndOpen creates and opens the dialog in one step; every setter must run
 * before that call.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/** Construit et ouvre un MessageDialog sur la fenetre active. */
public class MyMessageDialogBuilder {

	/**
	 * Information unless useWarningBundle has switched it to WARNING.
	 */
	private int kind = MessageDialog.INFORMATION;
	private String title;
	private String message;
	private String[] buttonLabels;
	/**
	 * Index into buttonLabels; 0, the default, picks the first label.
	 */
	private int defaultButton;

	public void useWarningBundle() {
		kind = MessageDialog.WARNING;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setButtonLabels(String[] labels) {
		buttonLabels = labels;
	}

	public void setDefaultButton(int index) {
		defaultButton = index;
	}

	/** @return l'indice du bouton choisi, -1 si la fenetre est fermee autrement */
	public int buildAndOpen() {
		return new MessageDialog(Display.getDefault().getActiveShell(), title, null, message, kind, defaultButton, buttonLabels).open();
	}
}
