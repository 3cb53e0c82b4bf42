/*
 * Edits one Database editor input, with a name field at the top and a DatabaseControl below that
 * lists its connection elements. showListDatabase loads the name and elements into the widgets,
 * and doCancel reuses it to discard changes. doSave validates through the control, reads each
 * row's element back in table order and writes them with the name to the input. Edit-state events
 * from the control go to the editor's temporary or real dirty flag. When no global preference
 * exists, a valid save closes the active editor and resets the perspective once no editor remains.
 */
package ca.ralvivio.intro.database;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.IEditionListener;
import ca.ralvivio.dossier.database.Database;
import ca.ralvivio.dossier.database.DatabaseElement;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.lib.BaseEditor;
import ca.ralvivio.intro.IntroPlugin;
import ca.ralvivio.intro.Messages;
import ca.ralvivio.ofys.ui.controls.form.FormGroup;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public class DatabaseEditor extends BaseEditor {
	private Text txtDatabaseName;
	private DatabaseControl control;
	private MyLabel lblDatabaseName;
	private FormGroup grpDataBaseName;
	/**
	 * Rebuilt by each validControls call from the control's error text.
	 */
	private String szErrors;

	public Database getListDatabase() {
		return (Database) getEditorInput();
	}

	public void createMyControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);

		grpDataBaseName = new FormGroup(parent, SWT.NULL, toolkit);
		grpDataBaseName.setText(Messages.getString("DatabaseEditor.bd"));   //$NON-NLS-1$
		grpDataBaseName.setLayout(new FormLayout());
		toolkit.adapt(grpDataBaseName);

		lblDatabaseName = new MyLabel(grpDataBaseName, Messages.getString("DatabaseEditor.nom"), SWT.NONE, //$NON-NLS-1$
				toolkit);
		txtDatabaseName = toolkit.createText(grpDataBaseName, "", SWT.BORDER);   //$NON-NLS-1$

		control = new DatabaseControl(parent, toolkit);
		// Temporary edit states go to setTempDirty and committed ones to setDirty, keeping the two
		// dirty flags apart.
		control.addEditionListener(new IEditionListener() {
			public void editionStateChanged(boolean drt, boolean isTemp) {
				if (isTemp) {
					setTempDirty(drt);
				} else {
					setDirty(drt);
				}
			}
		});
		// Columns are added before showListDatabase adds any rows.
		control.addColumn(140);
		control.addColumn(160);
		control.addColumn(120);
		control.addColumn(60);
		control.addColumn(400);

		showListDatabase();

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(99);

		grpDataBaseName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(2);
		lblDatabaseName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDatabaseName.getControl());
		data.left = new FormAttachment(2);
		data.right = new FormAttachment(70);
		txtDatabaseName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(grpDataBaseName);
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(99);

		data.bottom = new FormAttachment(98);
		control.setLayoutData(data);
	}

	private void showListDatabase() {
		// The name field stays editable only while the input still carries the placeholder name
		// for a new database, so an existing database keeps its name.
		if (!Messages.getString("DatabaseEditor.newBd").equals(getListDatabase().getName())) {   //$NON-NLS-1$
			txtDatabaseName.setEnabled(false);
		}
		setPartName(getListDatabase().getName());
		txtDatabaseName.setText(getListDatabase().getName());
		// The database name becomes the path the control proposes for the second connection type.
		control.setPath(getListDatabase().getName());
		// Clearing first lets doCancel call this again without duplicating rows.
		control.clearList();
		DatabaseElement[] info = getListDatabase().getDatabaseElements();
		for (DatabaseElement element : info) {
			control.addItem(element);
		}
	}

	protected void dirtyChanged(boolean newIsDirty) {
	}

	public boolean doSave() {
		boolean boolReturn = false;
		if (validControls()) {
			// Each row's data is cast to DatabaseElement, so the saved array keeps the table's row
			// order.
			TableItem[] items = control.getTable().getItems();
			DatabaseElement[] info = new DatabaseElement[items.length];
			for (int i = 0; i < items.length; i++) {
				info[i] = (DatabaseElement) items[i].getData();
			}
			getListDatabase().setDatabaseElements(info, txtDatabaseName.getText());
			setDirty(false);
			boolReturn = true;
			// Without global preferences, close the editor and reset the perspective once none is left
			if (DossierHibernatePlugin.getGlobalPreference() == null) {
				IWorkbenchPage page = ControlsPlugin.getActivePage();
				if (page != null) {
					page.closeEditor(page.getActiveEditor(), false);
					// The perspective is reset only when closing left no active editor.
					if (page.getActiveEditor() == null) {
						page.resetPerspective();
					}
				}
			}
		}

		// Views refresh after every save attempt, including one that failed validation.
		IntroPlugin.getDefault().refreshViews(getElementToRefresh());
		return boolReturn;
	}

	public void doCancel() {
		setDirty(false);
		showListDatabase();
	}

	public String getErrorMessage() {
		return szErrors;
	}

	public boolean validControls() {
		boolean valid = true;
		// Starts empty on each call so errors from an earlier call are not repeated.
		szErrors = new String();
		if (!control.validDataBaseString()) {
			szErrors += control.getErrors();
			valid = false;
		}
		return valid;
	}

	public void doLog(String string) {
	}

	protected boolean getOriginalDirty() {
		return false;
	}
}
