/*
 * Modal dialog that asks for a user name and password and records whether they match one of the
 * admin users returned by BaseUserDAO findAdmins. The constructor builds the controls, opens the
 * shell and runs the event loop until the shell is disposed, so it returns only after the dialog
 * closes; callers then read isBoolIsOkToDo. Both the Ok button and Enter in the password field go
 * to onOk. onOk closes the shell on a match and otherwise clears the password and shakes the
 * window.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.hibernate.login.User;
import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.login.LogInView;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Connexion au service par le mot de passe et le nom d'usager entres afin
 * de determiner si il possede bien les privileges de connexion.
 *
 */
public class AdminLogDialog {


	/**
	 * Shell parent
	 */
	private final Shell shell;

	/**
	 * Champ permettant d'entrer le nom d'usager
	 */
	private Text txtName;

	/**
	 * Champ permettant d'entrer le mot de passe
	 */
	private Text txtPass;

	/**
	 * Result read by callers after the constructor returns; it stays false on cancel, when the
	 * window is closed by the user, or when the lookup throws.
	 */
	private boolean boolIsOkToDo = false;


	/**
	 * Constructeur de la classe.
	 *
	 * @param parent Le shell parent.
	 */
	public AdminLogDialog(Shell parent) {

		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.BORDER | SWT.DIALOG_TRIM );
		this.shell.setText(Messages.getString("AdminLogDialog.DroitsAdmin"));
		this.createControls(this.shell);

		this.shell.pack();

		// une largeur reglementaire de 300
		if (this.shell.getSize().x < 300)
			this.shell.setSize(300, this.shell.getSize().y);

		UI.centerComposite(this.shell, parent);
		this.shell.open();
		// Nested event loop: the constructor blocks here until onOk or onCancel closes the shell,
		// or the user closes it from the title bar.
		while (!shell.isDisposed()) {
			if (!Display.getDefault().readAndDispatch())
				Display.getDefault().sleep();
		}
	}

	/**
	 * Creation du look de l'interface de connexion.
	 *
	 * @param parent Le shell parent.
	 */
	private void createControls(Composite parent) {

		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		parent.setBackground(LibPlugin.white);

		Label lblName = new Label(parent, SWT.NONE);
		lblName.setText(Messages.getString("AdminLogDialog.userName")); //$NON-NLS-1$
		lblName.setBackground(LibPlugin.white);

		this.txtName = new Text(parent, SWT.BORDER);
		this.txtName.setTextLimit(30);

		Label lblPass = new Label(parent, SWT.NONE);
		lblPass.setText(Messages.getString("AdminLogDialog.password")); //$NON-NLS-1$
		lblPass.setBackground(LibPlugin.white);

		this.txtPass = new Text(parent, SWT.PASSWORD | SWT.BORDER);
		this.txtPass.setTextLimit(30);

		Label lblHelp = new Label(parent, SWT.NONE);
		lblHelp.setForeground(LibPlugin.red);
		lblHelp.setBackground(LibPlugin.white);
		// The two help messages are joined by a carriage return.
		lblHelp.setText(Messages.getString("AdminLogDialog.EnterUserPswd") + '\r' + Messages.getString("AdminLogDialog.adminToDoThis")); //$NON-NLS-1$

		Button btnOk = new Button(parent, SWT.PUSH);
		this.txtPass.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Only Enter in the password field submits; Enter in the name field does nothing.
				if (e.character == SWT.CR) 
					onOk();
			}
		});
		btnOk.setText(Messages.getString("AdminLogDialog.Ok")); //$NON-NLS-1$
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onOk();
			}

		});
		Button btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText(Messages.getString("AdminLogDialog.cancel")); //$NON-NLS-1$
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onCancel();
			}

		});

		// on place le tout
		FormData data = new FormData();
		// Controls are stacked top to bottom, each attached below the previous one: help text,
		// name label and field, password label and field, then the two buttons side by side.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(2);
		lblHelp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHelp);
		data.left = new FormAttachment(2);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName);
		data.left = new FormAttachment(2);
		data.right = new FormAttachment(85);
		this.txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtName);
		data.left = new FormAttachment(2);
		lblPass.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPass);
		data.left = new FormAttachment(2);
		data.right = new FormAttachment(85);
		this.txtPass.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPass);
		data.left = new FormAttachment(0, 2);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPass);
		// Cancel sits right of Ok with a 2 pixel gap, both at the standard button width.
		data.left = new FormAttachment(btnOk, 2);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnCancel.setLayoutData(data);

	}

	/**
	 * Ferme le dialog si cancel est appuye
	 */
	protected void onCancel() {
		this.shell.close();
	}

	/**
	 * Si 'Ok' a ete appuye et que le nom et le mots de passe
	 * sont reconnus, on retourne 'true' pour indiquer le succes
	 * sinon 'false'
	 */
	protected void onOk() {

		// Reset first so that an earlier attempt cannot leave the flag true.
		this.boolIsOkToDo = false;
		try {

			// on va valider le nom et le mots de passe avec les usagers
			// autorises
			List<User> lstAdmins = BaseUserDAO.getInstance().findAdmins();
			for (int i = 0; i < lstAdmins.size(); i++) {
				User user = lstAdmins.get(i);
				// Name and password must both match exactly, case included; any matching admin
				// sets the flag, and the loop still runs through the whole list.
				if (user.getName().equals(this.txtName.getText()) && user.getPassword().equals(this.txtPass.getText())) {
					this.boolIsOkToDo = true;
				}
			}

			// on ferme si ok, sinon on vide le mot de passe
			// et on agite le dialog
			if (this.boolIsOkToDo) {
				// Closing the shell ends the event loop in the constructor.
				this.shell.close();
			} else {
				this.txtPass.setText(""); //$NON-NLS-1$
				LogInView.shakeIt(this.shell);
			}
		} catch (Exception e) {
			// A failure during validation is logged and the dialog stays open.
			LibPlugin.log("Erreur", e); //$NON-NLS-1$
		}
	}

	/**
	 * Retourne 'true' si les privileges sont suffisants.
	 *
	 * @return 'true' si les privileges sont suffisants.
	 */
	public boolean isBoolIsOkToDo() {
		return this.boolIsOkToDo;
	}

}
