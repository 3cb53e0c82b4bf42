/*
 * Base for form editors. init stores the site and input. createPartControl builds a FormToolkit on
 * the parent's display before it hands control to createMyControl, and dispose releases that
 * toolkit. The workbench sees one dirty state merged from two flags, and each change to either
 * flag fires PROP_DIRTY.
 */
package ca.ralvivio.dossier.lib;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;

/**
 * Editeur de formulaire. L'editeur est modifie quand ses donnees ont change (setDirty) ou
 * pendant une edition en cours (setTempDirty).
 */
public abstract class BaseEditor extends EditorPart {

	protected FormToolkit toolkit;
	private boolean dirty;
	private boolean tempDirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The toolkit is built first so that createMyControl can already use the protected toolkit
		// field.
		toolkit = new FormToolkit(parent.getDisplay());
		toolkit.adapt(parent);
		createMyControl(parent);
	}

	public abstract void createMyControl(Composite parent);

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The progress monitor is not used, and the boolean returned by the subclass's doSave() is
		// discarded here.
		doSave();
	}

	public abstract boolean doSave();

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isDirty() {
		// Either flag alone is enough to report unsaved changes.
		return dirty || tempDirty;
	}

	public void setDirty(boolean newIsDirty) {
		dirty = newIsDirty;
		// Only the data flag calls dirtyChanged; setTempDirty fires the event without it.
		dirtyChanged(newIsDirty);
		firePropertyChange(PROP_DIRTY);
	}

	public void setTempDirty(boolean newIsDirty) {
		tempDirty = newIsDirty;
		firePropertyChange(PROP_DIRTY);
	}

	protected abstract void dirtyChanged(boolean newIsDirty);

	/** @return l'entree de l'editeur, a rafraichir dans les vues apres l'enregistrement */
	public Object getElementToRefresh() {
		return getEditorInput();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Still null when createPartControl never ran.
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}
}
