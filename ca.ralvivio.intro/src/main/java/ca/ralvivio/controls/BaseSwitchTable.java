/*
 * A composite whose StackLayout shows one of two pages. The first is a list page, with Nouveau and
 * Modifier buttons above or below a single-selection table. The second is the edit form cEdit,
 * built by the subclass. The buttons call the subclass's createNewItem or editItem and then flip
 * the page. The subclass then calls save or updated to refresh the table. Every page change or
 * table change goes to the edition listeners as a dirty and temporary flag pair.
 */
package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Alterne entre une table d'elements (boutons Nouveau et Modifier) et le formulaire d'edition
 * cEdit que construit la sous-classe.
 */
public abstract class BaseSwitchTable extends Composite {

	/**
	 * Created before createEditionControl runs, so the subclass builds its form inside it.
	 */
	public Composite cEdit;
	protected FormToolkit toolkit;
	private final Composite cList;
	private final Table table;
	private final StackLayout stack = new StackLayout();
	private final List<IEditionListener> listeners = new ArrayList<>();

	public BaseSwitchTable(Composite parent, int buttonsPosition, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		toolkit.adapt(this);
		setLayout(stack);
		cList = toolkit.createComposite(this);
		cList.setLayout(new GridLayout(2, false));
		Button btnNew = toolkit.createButton(cList, "Nouveau", SWT.PUSH); //$NON-NLS-1$
		Button btnEdit = toolkit.createButton(cList, "Modifier", SWT.PUSH); //$NON-NLS-1$
		table = toolkit.createTable(cList, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// moveAbove(null) makes the table the first child, so GridLayout places it before the
		// buttons, which then sit below it.
		if (buttonsPosition != ListTable.TOP) {
			table.moveAbove(null);
		}
		btnNew.addListener(SWT.Selection, e -> {
			createNewItem();
			switchFocus();
		});
		btnEdit.addListener(SWT.Selection, e -> {
			// Edit acts only on exactly one selected row; the row's data is the item that addItem
			// stored.
			if (table.getSelectionCount() == 1) {
				editItem((ListTable.IListTableItem) table.getSelection()[0].getData());
				switchFocus();
			}
		});
		// toolkit and cEdit must exist before createEditionControl, and the form must exist before
		// the search for its save button.
		cEdit = toolkit.createComposite(this);
		createEditionControl(this);
		// Le premier bouton poussoir du formulaire est celui d'enregistrement.
		findSaveButton(cEdit).addListener(SWT.Selection, e -> btnSaveSelected(false, false));
		stack.topControl = cList;
	}

	/**
	 * Searches depth-first in child order: a composite is searched entirely before its later
	 * siblings, and the first push button found is returned, or null when there is none.
	 */
	private static Button findSaveButton(Composite parent) {
		for (Control child : parent.getChildren()) {
			Button found = child instanceof Composite ? findSaveButton((Composite) child)
					: child instanceof Button && (child.getStyle() & SWT.PUSH) != 0 ? (Button) child : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected abstract void createNewItem();

	protected abstract void editItem(ListTable.IListTableItem selection);

	protected abstract void createEditionControl(BaseSwitchTable base);

	public abstract void btnSaveSelected(boolean nothing, boolean yet);

	public void addEditionListener(IEditionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	private void fireEdition(boolean dirty, boolean isTemp) {
		for (IEditionListener listener : listeners) {
			listener.editionStateChanged(dirty, isTemp);
		}
	}

	/**
	 * Add columns in the same order and number as the strings that getColumns returns.
	 */
	public void addColumn(int width) {
		new TableColumn(table, SWT.NONE).setWidth(width);
	}

	public void clearList() {
		table.removeAll();
	}

	public void addItem(ListTable.IListTableItem item) {
		TableItem row = new TableItem(table, SWT.NONE);
		row.setData(item);
		row.setText(item.getColumns());
	}

	public Table getTable() {
		return table;
	}

	/** Ajoute un nouvel element a la table. */
	public void save(ListTable.IListTableItem item) {
		addItem(item);
		fireEdition(true, false);
	}

	/** Rafraichit la table apres la modification d'un element. */
	public void updated() {
		// Rows keep their item objects, so items edited in place show their new values once the
		// columns are read again.
		for (TableItem row : table.getItems()) {
			row.setText(((ListTable.IListTableItem) row.getData()).getColumns());
		}
		fireEdition(true, false);
	}

	/** Passe de la table au formulaire d'edition, ou l'inverse. */
	public void switchFocus() {
		// True when leaving the list for the form, which fires (true, true); going back to the
		// list fires (false, true).
		boolean editing = stack.topControl == cList;
		stack.topControl = editing ? cEdit : cList;
		layout();
		fireEdition(editing, true);
	}
}
