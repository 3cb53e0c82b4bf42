/*
 * Modal activation dialog that reads a client code in the form 99999-999 and checks its last three
 * digits against a checksum computed from the first five. The constructor opens the shell and
 * waits for it to close. On a valid code, btnOkPressed either keeps the five digits in codeClient,
 * when the dialog serves a database restore, or writes them into GlobalPreference and saves it,
 * and then sets okPressed. Callers read isOkPressed and getCodeClient afterwards.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog permettant d'entrer le code client.
 */
public class ClientNumberDialog {

	private final Shell dialog;
	
	private MyMaskedText txtClientCode;
	
	private final GlobalPreference globalPreference;
	
	private boolean okPressed = false;
	
	
	/**
	 * Set in the constructor; decides whether a valid code goes into codeClient or is saved to the
	 * global preferences.
	 */
	private boolean toRestoreBd = false;
	/**
	 * Stays empty unless a valid code is accepted in restore mode.
	 */
	private String codeClient = "";
	
	/**
	 * Constructeur.
	 * 
	 * @param parent parent
	 * @param globalPreference preference
	 * @param toRestoreDatabase true si le code sert a la restauration de la BD
	 */
	public ClientNumberDialog(Shell parent, GlobalPreference globalPreference, boolean toRestoreDatabase) {
		this.globalPreference = globalPreference;
		toRestoreBd = toRestoreDatabase;
		dialog = new Shell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.BORDER | SWT.DIALOG_TRIM);
		dialog.setText(Messages.getString("ClientNumberDialog.activation")); //$NON-NLS-1$
		
		createControls(dialog);
		dialog.pack();

		// une largeur reglementaire de 350
		if (dialog.getSize().x < 300)
			dialog.setSize(350, dialog.getSize().y);
		
		UI.centerComposite(dialog, parent);
		dialog.open();
		txtClientCode.setFocus();
		// Blocks until the dialog is closed, so the results can be read once the constructor
		// returns.
		UI.waitForWindowToClose(dialog);
	}

	/**
	 * Creation de l'interface du dialog.
	 * 
	 * @param parent parent
	 */
	private void createControls(Composite parent) {

		parent.setBackground(LibPlugin.white);
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		Button btnOk = new Button(parent, SWT.PUSH);
		btnOk.setText(Messages.getString("ClientNumberDialog.ok")); //$NON-NLS-1$
		btnOk.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				btnOkPressed();
			}
		});

		Label lblClientCode = new Label(parent, SWT.NONE);
		lblClientCode.setBackground(LibPlugin.white);
		lblClientCode.setText(Messages.getString("ClientNumberDialog.veuillezSaisirCodeClient")); //$NON-NLS-1$

		txtClientCode = new MyMaskedText(parent, SWT.BORDER, "99999-999"); //$NON-NLS-1$
		
		// positionnement
		FormData data = new FormData();
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		data.width = 100;
		btnOk.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(10);
		lblClientCode.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblClientCode);
		data.left = new FormAttachment(10);
		data.right = new FormAttachment(40);
		txtClientCode.setLayoutData(data);
	}

	/**
	 * Si le code entre est bon, on enregistre le numero de client dans les preferences globales,
	 * sinon on affiche un message d'erreur.
	 * 
	 */
	protected void btnOkPressed() {
		if (validClientCode()) { // Le code entre est valide -> on enregistre et ferme le dialog
			if (isToRestoreBd()) {
				// Only the first five characters are kept; the checksum part is dropped.
				setCodeClient(txtClientCode.getBdText().substring(0, 5));
			} else {
				globalPreference.setClientCode(txtClientCode.getBdText().substring(0, 5)); 
				globalPreference.save();
			}
			okPressed = true;
			dialog.close();

		} else { // Le code entre n'est pas valide -> affichage message d'erreur
			// For an invalid code the dialog stays open and okPressed keeps its value.
			MessageBox msg = new MessageBox(dialog, SWT.ICON_WARNING);
			msg.setText(Messages.getString("ClientNumberDialog.codenonvalide")); //$NON-NLS-1$
			msg.setMessage(Messages.getString("ClientNumberDialog.codeClientNonValide") + '\r' + //$NON-NLS-1$
					Messages.getString("ClientNumberDialog.CallInfodata")); //$NON-NLS-1$
			msg.open();
		}
	}
	
	/**
	 * Le code entre est-il bon?
	 * 
	 * @return true si le checksum est bon
	 */
	private boolean validClientCode() {
		boolean valid = true;
		
		String code = txtClientCode.getBdText();
		
		// Code trop court OU code client 00000
		if ((code.length() < 8) || (code.substring(0, 5).equals("00000"))) { //$NON-NLS-1$
			valid = false;

		} else if (!validCode(code.substring(0, 5), code.substring(5))) {
			valid = false;
		}
		
		return valid;
	}

	/**
	 * Le code entre est-il bon?
	 * 
	 * @param code code
	 * @param checksum checksum
	 * @return true si le checksum est bon
	 */
	private boolean validCode(String code, String checksum) {
		boolean valid = true;

		// Each of the five digits gets its own offset here and its own weight below.
		int chk1 = Integer.parseInt(code.substring(0, 1)) + 3;
		int chk2 = Integer.parseInt(code.substring(1, 2)) + 22;
		int chk3 = Integer.parseInt(code.substring(2, 3)) + 50;
		int chk4 = Integer.parseInt(code.substring(3, 4)) + 9;
		int chk5 = Integer.parseInt(code.substring(4, 5)) + 1;

		int check = 0;
		check += (chk1 * 123);
		check += (chk2 * 132);
		check += (chk3 * 213);
		check += (chk4 * 231);
		check += (chk5 * 312);
		// With digits 0 to 9 the weighted sum lies between 16314 and 25413, so the product lies
		// between 15286218 and 23811981: it always has eight digits and cannot overflow an int.
		check *= 937;

		String checkValid = String.valueOf(check);
		// The product is folded by adding its last three digits to the rest: for example 15286218
		// gives 15286 + 218 = 15504.
		check = Integer.parseInt(checkValid.substring(0, checkValid.length() - 3))
			+ Integer.parseInt(checkValid.substring(checkValid.length() - 3));
		checkValid = String.valueOf(check);

		// The folded sum is at most 23811 + 999, a five-digit number, so its last three digits
		// always exist; in the example above they are 504. Leading zeros are kept, so a sum ending
		// in 088 needs the checksum typed as 088.
		valid = checksum.equals(checkValid.substring(checkValid.length() - 3));

		return valid;
	}
	
	
	/**
	 * Si ok.
	 * 
	 * @return si ok
	 */
	public boolean isOkPressed() {
		return okPressed;
	}

	/**
	 * Si ok.
	 * 
	 * @param okPressed si ok
	 */
	public void setOkPressed(boolean okPressed) {
		this.okPressed = okPressed;
	}

	public final boolean isToRestoreBd() {
		return toRestoreBd;
	}

	public final void setToRestoreBd(boolean toRestoreBd) {
		this.toRestoreBd = toRestoreBd;
	}

	public final String getCodeClient() {
		return codeClient;
	}

	public final void setCodeClient(String codeClient) {
		this.codeClient = codeClient;
	}
}
