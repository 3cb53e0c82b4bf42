/*
 * Shows a modal SWT dialog in which the user sets a new password, with a message saying whether
 * the old one is temporary or expired. open builds the form, sizes and centers the shell, and then
 * blocks until OK or Cancel closes it. isOkPressed then tells the caller whether a password was
 * saved. The user edited is the current user, or the admin returned by BaseUserDAO.findAdmin when
 * the current user's isInfodataAdmin is true. onOk requires both entries to match and to pass
 * User.validPassword before it saves.
 */
package ca.ralvivio.intro.login;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.User;
import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PasswordChangeDialog {

	private static final String LE_MOT_DE_PASSE_ASSIGNE_PAR_VOTRE_ADMINISTRATEUR_EST_TEMPORAIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU_QUI_NE_SERA_CONNU_QUE_DE_VOUS = Messages.getString("PasswordChangeDialog.LE_MOT_DE_PASSE_ASSIGNE_PAR_VOTRE_ADMINISTRATEUR_EST_TEMPORAIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU_QUI_NE_SERA_CONNU_QUE_DE_VOUS");
	private static final String VOTRE_MOT_DE_PASSE_EST_EXPIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU = Messages.getString("PasswordChangeDialog.VOTRE_MOT_DE_PASSE_EST_EXPIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU");
	private static final String MOT_DE_PASSE = Messages.getString("PasswordChangeDialog.MOT_DE_PASSE");

	/**
	 * The shell is created in the constructor, but its controls are added only when open runs.
	 */
	private final Shell dialog;
	private MyText txtName;
	private MyText txtPass;
	private MyText txtPassConfirm;
	/**
	 * Set to true only after onOk has saved the user; Cancel or closing the window leaves it
	 * false.
	 */
	private boolean okPressed = false;

	private User user;
	private static final String LE_MOT_DE_PASSE_ENTRE_NE_RESPECTE_PAS_LES_VALIDATIONS_DE_SECURITEN = Messages.getString("PasswordChangeDialog.LE_MOT_DE_PASSE_ENTRE_NE_RESPECTE_PAS_LES_VALIDATIONS_DE_SECURITEN");

	public PasswordChangeDialog(Shell parent) {
		dialog = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		dialog.setText(MOT_DE_PASSE);
	}

	public void open() {
		try {

			createDialog(dialog);

			dialog.pack();
			// The width is fixed at 400 pixels; the height is the packed height plus 25.
			dialog.setSize(400, dialog.getSize().y + 25);

			UI.centerComposite(dialog, dialog.getParent());
			dialog.open();
			// Blocks until the shell closes, so isOkPressed has its final value only after open
			// returns.
			UI.waitForWindowToClose(dialog);

		} catch (RuntimeException e) {
			// Only runtime exceptions are caught, and they are logged, not shown to the user.
			LibPlugin.log("Erreur", e); //$NON-NLS-1$
		}
	}

	private void createDialog(Composite parent) {
		final FormToolkit toolkit = new FormToolkit(parent.getShell().getDisplay());
		toolkit.setBackground(LibPlugin.white);
		// The toolkit is disposed together with the shell that uses it.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		parent.setBackground(LibPlugin.white);

		if (!DossierHibernatePlugin.getCurrentUser().isInfodataAdmin()) {
			user = DossierHibernatePlugin.getCurrentUser();
		} else {
			user = BaseUserDAO.getInstance().findAdmin();
		}

		final FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		final MyLabel lblMessage = new MyLabel(parent, "", SWT.WRAP, toolkit);
		// The must-change flag selects the temporary-password message; otherwise the password is
		// treated as expired.
		if(user.getMustChangePassword()) {
			lblMessage.setText(LE_MOT_DE_PASSE_ASSIGNE_PAR_VOTRE_ADMINISTRATEUR_EST_TEMPORAIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU_QUI_NE_SERA_CONNU_QUE_DE_VOUS);
		} else {
			lblMessage.setText(VOTRE_MOT_DE_PASSE_EST_EXPIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU);
		}

		final MyLabel lblName = new MyLabel(parent, Messages.getString("AdminPassDialog.nomUser"), SWT.NONE, toolkit);
		txtName = new MyText(parent, toolkit);
		// The name is displayed but disabled; onOk still writes it back to the user unchanged.
		txtName.setTextLimit(30);
		txtName.setText(user.getName());
		txtName.setEnabled(false);

		final MyLabel lblPass = new MyLabel(parent, Messages.getString("AdminPassDialog.NewMotPasse"), SWT.NONE, toolkit);
		txtPass = new MyText(parent, toolkit, SWT.PASSWORD);
		txtPass.setTextLimit(30);

		final MyLabel lblPassConfirm = new MyLabel(parent, Messages.getString("AdminPassDialog.ConfirmMotPasse"), SWT.NONE, toolkit);
		txtPassConfirm = new MyText(parent, toolkit, SWT.PASSWORD);
		txtPassConfirm.setTextLimit(30);

		// Releasing Enter in the confirm field runs the same check as the OK button.
		txtPassConfirm.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (e.character == SWT.CR) {
					onOk();
				}
			}
		});

		final MyButton btnOk = new MyButton(parent, Messages.getString("AdminPassDialog.Ok"), SWT.PUSH, toolkit);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				onOk();
			}
		});

		final MyButton btnCancel = new MyButton(parent, Messages.getString("AdminPassDialog.Annuler"), SWT.PUSH, toolkit);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				onCancel();
			}
		});

		// Each control is attached below the one before it, from the message down to the confirm
		// field; the message and text fields stretch to the right edge.
		FormData data = new FormData();

		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage.getControl());
		data.left = new FormAttachment(0);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(0);
		lblPass.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPass.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPass.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtPass.getControl());
		data.left = new FormAttachment(0);
		lblPassConfirm.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassConfirm.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPassConfirm.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtPassConfirm.getControl(), LibPlugin.getAjustedPosition());
		data.right = new FormAttachment(100);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		// Cancel is pinned to the right edge and OK sits 5 pixels to its left, both at the
		// standard button width.
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtPassConfirm.getControl(), LibPlugin.getAjustedPosition());
		data.right = new FormAttachment(btnCancel.getControl(), -5);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnOk.setLayoutData(data);
		// Where the toolkit draws no border itself (Linux), the text fields get one painted.
		toolkit.paintBordersFor(parent);
	}

	void onOk() {
		// The match is checked first. For example, abc and abd show the confirm warning and leave
		// the dialog open for another try.
		if (!txtPass.getText().equals(txtPassConfirm.getText())) {

			MessageBox msg = new MessageBox(dialog, SWT.ICON_WARNING | SWT.OK);
			msg.setText(Messages.getString("AdminPassDialog.Avertissement"));
			msg.setMessage(Messages.getString("AdminPassDialog.MotConfirmErreur"));
			msg.open();

		} else {
			// The password rules live in User.validPassword; the warning appends the text returned
			// by the static User.getPasswordErrors.
			if (!User.validPassword(user, txtPass.getText())) {
				MessageBox msg = new MessageBox(dialog, SWT.ICON_WARNING | SWT.OK);
				msg.setText(Messages.getString("AdminPassDialog.Avertissement"));
				msg.setMessage(LE_MOT_DE_PASSE_ENTRE_NE_RESPECTE_PAS_LES_VALIDATIONS_DE_SECURITEN
						+ User.getPasswordErrors());
				msg.open();

			} else {
				// All fields are set before save, and okPressed becomes true only once save
				// returns without throwing.
				user.setName(txtName.getText());
				user.setPassword(txtPass.getText());
				user.setMustChangePassword(false);
				user.save();
				okPressed = true;
				dialog.close();

			}
		}
	}

	/**
	 * Closes without saving, so okPressed stays false.
	 */
	void onCancel() {
		dialog.close();
	}

	public boolean isOkPressed() {
		return okPressed;
	}
}
