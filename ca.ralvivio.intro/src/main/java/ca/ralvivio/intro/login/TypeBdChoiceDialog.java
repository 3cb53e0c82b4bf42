/*
 * Asks the user, in a modal window, how the local database should be set up, and returns the
 * answer as a two-slot int array. open() builds the widgets, centres the shell on the primary
 * monitor and waits for it to close, while each button listener writes into the shared choice
 * array and closes the shell. Slot 0 holds the chosen type (0, 1 or 2 from the TYPE_ constants, 99
 * after a restore, or 4 if no choice was made) and slot 1 holds 4 or 0.
 */
package ca.ralvivio.intro.login;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.ClientNumberDialog;
import ca.ralvivio.intro.IntroPlugin;
import ca.ralvivio.intro.Messages;
import ca.ralvivio.ofys.ui.library.UI;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class TypeBdChoiceDialog {

	private static final String TYPE_DE_BASE_DE_DONNEES = Messages.getString("TypeBdChoiceDialog.TYPE_DE_BASE_DE_DONNEES"); //$NON-NLS-1$
	private static final String CHOISIR_LE_TYPE_DE_BASE_DE_DONNEES_QUI_CORRESPOND = Messages.getString("TypeBdChoiceDialog.CHOISIR_LE_TYPE_DE_BASE_DE_DONNEES_QUI_CORRESPOND"); //$NON-NLS-1$
	private static final String SOLO_PERSONNEL = Messages.getString("TypeBdChoiceDialog.SOLO_PERSONNEL"); //$NON-NLS-1$
	private static final String SOLO_TRANSPORT = Messages.getString("TypeBdChoiceDialog.SOLO_TRANSPORT"); //$NON-NLS-1$
	private static final String AUTRE = Messages.getString("TypeBdChoiceDialog.AUTRE"); //$NON-NLS-1$
	private static final String USE_H2 = Messages.getString("TypeBdChoiceDialog.USE_H2"); //$NON-NLS-1$
	private static final String RESTORE_FROM_FTP = Messages.getString("TypeBdChoiceDialog.RESTORE_FROM_FTP"); //$NON-NLS-1$
	private static final String RESTORE_FROM_FILE = Messages.getString("TypeBdChoiceDialog.RESTORE_FROM_FILE"); //$NON-NLS-1$
	final Shell dialog;
	/**
	 * Both slots start at 4, so a window closed by its trim leaves {4, 4}, and slot 0 then matches
	 * none of the TYPE_ values.
	 */
	final int[] choice = { 4, 4 };

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_SOLO = 1;
	public static final int TYPE_SOLO_TRANSPORT = 2;

	public TypeBdChoiceDialog(Composite parent) {
		super();
		dialog = new Shell(Display.getDefault(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		dialog.setText(TYPE_DE_BASE_DE_DONNEES);
	}

	public int[] open() {
		try {
			createDialog(dialog);
			dialog.pack();
			// The shell is packed first so its height fits the content, then its width is forced
			// to 300 pixels while keeping that packed height.
			dialog.setSize(300, dialog.getSize().y);
			// Center the dialog on the primary monitor
			Display display = dialog.getDisplay();
			Monitor primary = display.getPrimaryMonitor();
			Rectangle bounds = primary.getBounds();
			Rectangle rect = dialog.getBounds();
			// For a 1920-pixel-wide monitor at x 0 and a 300-pixel dialog, x = (1920 - 300) / 2 =
			// 810.
			int x = bounds.x + (bounds.width - rect.width) / 2;
			int y = bounds.y + (bounds.height - rect.height) / 2;

			dialog.setLocation(x, y);
			dialog.open();
			// choice is returned only after this call, by which time any listener that fired has
			// written into it.
			UI.waitForWindowToClose(dialog);
		} catch (RuntimeException e) {
			LibPlugin.log("Erreur", e);
		}
		return choice;
	}

	private void createDialog(Composite parent) {
		parent.setBackground(LibPlugin.white);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 5;
		layout.type = SWT.VERTICAL;
		parent.setLayout(layout);

		Label lblChoice = new Label(parent, SWT.NONE);
		lblChoice.setBackground(LibPlugin.white);
		lblChoice.setText(CHOISIR_LE_TYPE_DE_BASE_DE_DONNEES_QUI_CORRESPOND);

		Button chkUseH2 = new Button(parent, SWT.CHECK);
		chkUseH2.setText(USE_H2);
		// The box starts selected and hidden, so slot 1 keeps its initial 4 unless the selection
		// is changed; unchecking it makes the listener write 0.
		chkUseH2.setSelection(true);
		chkUseH2.setVisible(false);
		chkUseH2.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				choice[1] = ((Button) e.getSource()).getSelection() ? 4 : 0;
			}
		});

		final Button btnSolo = new Button(parent, SWT.PUSH);
		btnSolo.setText(SOLO_PERSONNEL);
		btnSolo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chooseAndClose(TypeBdChoiceDialog.TYPE_SOLO);
			}
		});

		final Button btnSoloTransport = new Button(parent, SWT.PUSH);

		btnSoloTransport.setText(SOLO_TRANSPORT);
		btnSoloTransport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chooseAndClose(TypeBdChoiceDialog.TYPE_SOLO_TRANSPORT);
			}
		});
		final Button btnOther = new Button(parent, SWT.PUSH);
		btnOther.setText(AUTRE);
		btnOther.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chooseAndClose(TypeBdChoiceDialog.TYPE_OTHER);
			}
		});
		final Button btnRestore = new Button(parent, SWT.PUSH);
		btnRestore.setText(RESTORE_FROM_FTP);
		btnRestore.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClientNumberDialog dialog = new ClientNumberDialog(LibPlugin.getDefault().getShell(), null, true);
				if( dialog.isOkPressed() ) {
					// codeClient is a field, so a value from an earlier accepted prompt is reused
					// if this prompt is cancelled.
					codeClient = dialog.getCodeClient();
				}
				if( codeClient != null ) {
					// The FTP client code is the literal "9999" followed by the first five
					// characters of the entered code.
					IntroPlugin.getDefault().setCodeClientFtp("9999" + codeClient.substring(0, 5));
					choice[1] = 4;
					// Setting slot 0 to 99 marks a restore rather than a database type. The solo
					// database info, the H2 dialect and the FTP backup browse are then set up
					// before the window closes.
					choice[0] = 99;
					LoginPerspective.createDatabaseInfoSolo(4, 4);
					ConnectionFactory.setPatientRecordDialectH2();
					IntroPlugin.getDefault().doBrowseFtpBackups();
					// The local ClientNumberDialog variable shadows the field, so the shell has to
					// be reached through the outer instance.
					TypeBdChoiceDialog.this.dialog.close();
				}

			}
		});
		final Button btnRestoreLocal = new Button(parent, SWT.PUSH);
		btnRestoreLocal.setText(RESTORE_FROM_FILE);
		btnRestoreLocal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String path = LibPlugin.getDefault().getPreferenceStore().getString("backupPath");
				// A missing or empty backupPath preference falls back to the application home
				// folder as the file chooser's starting directory.
				if( path == null || path.length() == 0 ) {
					path = LibPlugin.MEDOFFICE_HOME;
				}
				FileDialog fd = new FileDialog(LibPlugin.getDefault().getShell(), SWT.OPEN);
				fd.setText("Ouvrir / Open");
				fd.setFilterPath(path);
				String[] filterExt = { "*.backup" };
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if( selected != null && selected.length() > 0 ) {
					choice[1] = 4;
					choice[0] = 99;
					LoginPerspective.createDatabaseInfoSolo(4, 4);
					File fileDownloaded = new File(selected);
					IntroPlugin.getDefault().restoreThisBackupFile(fileDownloaded);
					dialog.close();
				}
			}
		});
	}

	protected String codeClient = null;

	void chooseAndClose(final int type) {
		// Only slot 0 is set, and slot 1 keeps whatever the H2 box left there.
		choice[0] = type;
		dialog.close();
	}

	/**
	 * Returns the same array that open() returns, not a copy, so later writes by the listeners
	 * show through.
	 */
	public int[] getChoice() {
		return choice;
	}
}
