/*
 * Provides the add/edit pane for a table of database connection entries, holding an entry's type,
 * IP, port and path in form fields. createNewItem and editItem load the fields and set isNew and
 * currentInfo. btnSaveSelected then copies the fields back into currentInfo and either saves it as
 * a new row or updates the existing one, while btnCancelSelected returns to the list. The type
 * combo's selection listener fills or clears the connection fields, using path, which the owner
 * sets through setPath, for the second type. isTableVisible records which pane is showing, so
 * cancelling switches only from the editing pane.
 */
package ca.ralvivio.intro.database;

import ca.ralvivio.controls.BaseSwitchTable;
import ca.ralvivio.controls.ListTable;
import ca.ralvivio.controls.form.FormCombo;
import ca.ralvivio.controls.form.FormMaskedText;
import ca.ralvivio.dossier.database.DatabaseElement;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.Messages;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.FormGroup;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DatabaseControl  extends BaseSwitchTable{

	protected MyText txtIP;
	protected MyText txtPath;
	protected FormCombo cmbType;
	protected MyText txtLabel;
	private MyLabel lblLabel;
	private MyLabel lblIp;
	private MyLabel lblDatabaseType;
	private MyLabel lblPort;
	private MyLabel lblPath;
	/**
	 * True after createNewItem and false after editItem; decides whether btnSaveSelected adds
	 * currentInfo as a new row or only reports an update.
	 */
	private boolean isNew;
	/**
	 * Either a fresh element from createNewItem or the very object selected in the table, so
	 * saving an edit changes that row's element in place.
	 */
	private DatabaseElement currentInfo;
	private FormGroup grpName;
	protected FormMaskedText txtPort;
	/**
	 * Filled by validDataBaseString and shown in the warning box; cleared again once the box
	 * closes.
	 */
	private String srError = "";
	/**
	 * False while the editing pane is showing; starts true because the list is what shows first.
	 */
	private boolean isTableVisible = true;
	/**
	 * Path proposed for the second connection type; stays null until setPath is called.
	 */
	protected String path;

	public DatabaseControl(Composite parent, FormToolkit toolkit){
		super(parent, ListTable.TOP, toolkit);
	}
	
	/**
	 * Clears every field, selects the first type and starts from a new empty element, so a later
	 * save goes through save rather than updated.
	 */
	protected void createNewItem(){
  		txtIP.setText("");
		cmbType.select(0);
		txtPort.setText("");
		txtPath.setText("");	
		txtLabel.setText("Donnez un nom si PG");
		currentInfo = new DatabaseElement();
    	isTableVisible = false;
    	isNew = true;  
	}
	
	/**
	 * The stored type is the combo index as a string, so "1" reselects the second entry. A
	 * non-numeric value makes parseInt throw, and SWT's select ignores an index beyond the combo's
	 * items. The label field is not reloaded here.
	 */
	protected void editItem(ListTable.IListTableItem selection){
		txtIP.setText(((DatabaseElement)selection).getIp());
		cmbType.select(Integer.parseInt(((DatabaseElement)selection).getType()));
		txtPort.setText(((DatabaseElement)selection).getPort());
		txtPath.setText(((DatabaseElement)selection).getPath());
    	currentInfo = (DatabaseElement)selection;
    	isTableVisible = false;
    	isNew = false;    	
	}
	
	/**
	 * Builds the form inside base.cEdit: the widgets first, then the listeners, then FormData
	 * attachments that stack each label above its field from top to bottom, with left and right
	 * edges given as percentages of the group's width.
	 */
	protected void createEditionControl(BaseSwitchTable base){
		Composite parent = base.cEdit;
		 
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		grpName = new FormGroup(parent, SWT.NULL, toolkit);
		grpName.setText("Connection");
		grpName.setLayout(layout);
		grpName.setBackground(LibPlugin.white);
		toolkit.adapt(grpName);
		
		lblLabel = new MyLabel(grpName, "Nom de cette connexion", SWT.NONE, toolkit);
		txtLabel = new MyText(grpName, toolkit, SWT.NONE);
		
		lblDatabaseType = new MyLabel(grpName, "Type", SWT.NONE, toolkit);
		cmbType = new FormCombo(grpName, SWT.READ_ONLY, toolkit);		
		// Only the first type is offered when a user is logged in whose global preference lacks
		// the server-database right; with no current user, both types appear.
		if (DossierHibernatePlugin.getCurrentUser() != null && !DossierHibernatePlugin.getGlobalPreference().hasRightServerDatabase()){
			cmbType.setItems(new String[]{"Version H2"});
		}else {
			cmbType.setItems(new String[]{"Version H2", "Version Postgres Client/Serveur"});
		}
		cmbType.select(0);		
		toolkit.adapt(cmbType);
		
		lblIp = new MyLabel(grpName, "IP", SWT.NONE, toolkit);		
		txtIP = new MyText(grpName, toolkit, SWT.NONE);		
		// Fifteen characters fit a dotted address of four three-digit groups and three dots.
		txtIP.setTextLimit(15);		
		txtIP.addVerifyListener(new VerifyListener(){
			public void verifyText(VerifyEvent e){									
				// Accepts digits, dots and editing keys. SWT reports character 0 for changes that
				// are not a single typed key, such as setText, so programmatic fills pass.
				if (((e.character >= '0') && (e.character<='9')) || 
					(e.character == SWT.DEL) ||
	                (e.character == SWT.BS) || 
	                (e.character == SWT.CR) || 
	                (e.character == 0) ||
	                (e.character == '.')) {
							
				} else {				
					e.doit = false;
				}
			}			
		});		
		
		lblPort = new MyLabel(grpName, "Port", SWT.NONE, toolkit);
		// A mask of five '9' positions limits the port to five digits.
		txtPort = new FormMaskedText(grpName, toolkit, MyMaskedText.toLength('9',5), 16, 16);
		
		lblPath = new MyLabel(grpName, "Path", SWT.NONE, toolkit);		
		txtPath = new MyText(grpName, toolkit, SWT.NONE);
		
 		MyButton btnSave = new MyButton(grpName, Messages.getString("DatabaseControl.enregistrer"), SWT.PUSH, toolkit);   //$NON-NLS-1$
		MyButton btnCancel = new MyButton(grpName, Messages.getString("DatabaseControl.cancel"), SWT.PUSH, toolkit);   //$NON-NLS-1$		
		
		cmbType.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Choosing the second type fills fixed port and IP defaults and the path given
				// through setPath; any other choice forces the first type and blanks the three
				// fields.
				if (cmbType.getSelectionIndex()==1){
					txtPort.setText("5432");
					txtIP.setText("192.168.1.190");
					txtPath.setText(path);
				}else{
					cmbType.select(0);
					txtPort.setText("");
					txtIP.setText("");
					txtPath.setText("");
				}
			}
		});

 		btnCancel.addSelectionListener( new SelectionAdapter()
		{
 			public void widgetSelected( SelectionEvent e )
 			{
 				btnCancelSelected();
 			}
 		});
 		
		// Fill the fields with the defaults of the initially selected type
		cmbType.notifyListeners(SWT.Selection, new Event());

 		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		grpName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(2);
		data.left = new FormAttachment(1);
		lblLabel.setLayoutData(data);
		
		data = new FormData();
		// Attaching top to a control places this widget directly below it.
		data.top = new FormAttachment(lblLabel.getControl());
		data.left = new FormAttachment(1);	
		data.right = new FormAttachment(15);
		txtLabel.setLayoutData(data);
		
 		data = new FormData();
		data.top = new FormAttachment(txtLabel.getControl(),5);
		data.left = new FormAttachment(1);
		lblDatabaseType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDatabaseType.getControl());
		data.left = new FormAttachment(1);	
		data.right = new FormAttachment(30);
		cmbType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbType,5);
		data.left = new FormAttachment(1);
		lblIp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblIp.getControl());
		data.left = new FormAttachment(1);	
		data.right = new FormAttachment(15);
		txtIP.setLayoutData(data);
		
 		data = new FormData();
		data.top = new FormAttachment(txtIP.getControl(),5);
		data.left = new FormAttachment(1);
		lblPort.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPort.getControl());
		data.left = new FormAttachment(1);		
		data.right = new FormAttachment(15);
		// The masked field is a wrapper, so its layout data goes on the underlying control.
		txtPort.getControl().setLayoutData(data);
		
 		data = new FormData();
		data.top = new FormAttachment(txtPort.getControl(),5);
		data.left = new FormAttachment(1);
		lblPath.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPath.getControl());
		data.left = new FormAttachment(1);	
		data.right = new FormAttachment(30);
		txtPath.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtPath.getControl());
		data.left = new FormAttachment(1);				
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnSave.setLayoutData(data);
 		
		data = new FormData();
		data.top = new FormAttachment(txtPath.getControl());
		data.left = new FormAttachment(btnSave.getControl());
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		
		btnCancel.setLayoutData(data);			
	
		toolkit.paintBordersFor(grpName);
		
	}

	/**
	 * When validation passes, copies the fields into currentInfo, storing the type as its combo
	 * index (for example "1" for the second entry), then returns to the list. Otherwise it shows
	 * the collected errors in a warning box.
	 */
	public void btnSaveSelected(boolean nothing, boolean yet)
	{
		if (validDataBaseString())
		{
			currentInfo.setIp(txtIP.getText());
			currentInfo.setType(Integer.toString(cmbType.getSelectionIndex()));
			currentInfo.setPort(txtPort.getText());
			currentInfo.setPath(txtPath.getText());
			
			if (isNew)
			{
				//If this item is new then
				//save it properly to table
				save(currentInfo);				
			}
			else
			{
				//If this item already exists then just update it
				updated();
			}
			// Switches back to the list before marking it visible, keeping the flag that
			// btnCancelSelected checks in step with the pane.
			switchFocus();
			isTableVisible = true;
		}
		else
		{
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			msg.setMessage(getErrors());
			msg.setText(Messages.getString("DatabaseControl.Attention"));   //$NON-NLS-1$
			msg.open();
			// Cleared so the next validation starts with an empty message.
			srError = ""; //$NON-NLS-1$			
		}
	}
	
	public void btnCancelSelected()
	{
		// Switches only from the editing pane, so a cancel while the list is already showing does
		// nothing.
		if(!isTableVisible)
		{
			switchFocus();
		}
	}
	/** Return the current error message.
	 * @return srError The current error
	 */
	public String getErrors(){
		return srError;		
	}

	/** Validate the connection values and reset the error message.
	 * @return boolean.
	 */
	public boolean validDataBaseString(){

		boolean boolreturn = true;
		// Each call starts from an empty message, so errors from a previous call never carry over;
		// the result is true.
		srError = new String();
		
		return boolreturn;
	}

	/**
	 * The editor passes the database name here before rows are listed; it is read only when the
	 * second type is chosen.
	 */
	public void setPath(String value) {
		path = value;
		
	}
}
