/*
 * The constructor builds a small modal, always-on-top shell holding one progress bar, centres it
 * on its parent and opens it at once. The bar is held in a static field that each constructor
 * overwrites, so addProgression needs no reference to a dialog. stop disposes only this dialog's
 * shell.
 */
package ca.ralvivio.dossier.lib;

import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** Fenetre de progression, fermee par stop(). */
public class LoadingDialog {

	private static ProgressBar bar;
	private final Shell shell;

	/** @param style style de la barre de progression */
	public LoadingDialog(Shell parent, int style) {
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shell.setLayout(new FillLayout());
		bar = new ProgressBar(shell, style);
		shell.setSize(300, 30);
		UI.centerComposite(shell, parent);
		shell.open();
	}

	/** Avance la barre de la derniere fenetre ouverte. */
	public static void addProgression(int step) {
		// The step is added to the current selection. SWT clamps the result to the bar's maximum,
		// which is 100 by default.
		bar.setSelection(bar.getSelection() + step);
	}

	public void stop() {
		shell.dispose();
	}
}
