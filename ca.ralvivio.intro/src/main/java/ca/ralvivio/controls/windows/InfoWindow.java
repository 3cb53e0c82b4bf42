/*
 * Opens a small always-on-top tool shell with a title line and wrapped text, sized to its content.
 * It sits at the bottom right of the primary monitor and is disposed after millis. Must run on the
 * display's thread, and titleAndText needs at least two entries.
 */
package ca.ralvivio.controls.windows;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Fenetre d'information (titre et texte) en bas a droite de l'ecran, fermee apres le delai. */
public class InfoWindow {

	public InfoWindow(Display display, String[] titleAndText, int millis, Font font) {
		Shell shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		shell.setText(titleAndText[0]);
		shell.setLayout(new GridLayout());
		// Le titre est une ligne de la fenetre : une barre de titre depend du gestionnaire de fenetres.
		Label title = new Label(shell, SWT.NONE);
		title.setText(titleAndText[0]);
		title.setFont(font);
		Label label = new Label(shell, SWT.WRAP);
		label.setText(titleAndText[1]);
		label.setFont(font);
		shell.pack();
		Rectangle screen = display.getPrimaryMonitor().getClientArea();
		Rectangle r = shell.getBounds();
		// The shell's right and bottom edges meet those of the client area: with an area of
		// 0,0,1920x1040 and a 300x120 shell, it goes to 1620,920.
		shell.setLocation(screen.x + screen.width - r.width, screen.y + screen.height - r.height);
		shell.open();
		// The timer runs on the UI thread, and nothing else holds the shell.
		display.timerExec(millis, shell::dispose);
	}
}
