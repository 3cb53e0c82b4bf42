/*
 * Reads and writes one named section of the XML info file through JFace DialogSettings, turning
 * its numbered subsections into DatabaseElement objects. Every read and every write loads the file
 * again, so each instance is a snapshot. Read or write errors are logged; a read then gives null,
 * and a failed write leaves the instance unchanged. The instance is also an editor input, with no
 * image, persistence or adapters.
 */
package ca.ralvivio.dossier.database;

import ca.ralvivio.dossier.lib.LibPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * One section of LibPlugin.dataBaseInfoFile ("validdata", "patient_record"): its numbered subsections
 * "0", "1"... are the databases, the first one being used. Also the input of DatabaseEditor.
 */
public class Database implements IEditorInput {

	private String name;
	private DatabaseElement[] databaseElements;

	public Database(IDialogSettings section) {
		name = section.getName();
		List<DatabaseElement> elements = new ArrayList<DatabaseElement>();
		// Stops at the first missing number: subsections "0", "1" and "3" give two elements.
		for (IDialogSettings s; (s = section.getSection(Integer.toString(elements.size()))) != null;) {
			DatabaseElement e = new DatabaseElement();
			e.setType(s.get("type")); //$NON-NLS-1$
			e.setPath(s.get("path")); //$NON-NLS-1$
			e.setIp(s.get("ip")); //$NON-NLS-1$
			e.setPort(s.get("port")); //$NON-NLS-1$
			// Only label defaults to ""; any other missing key is set to null.
			e.setLabel(s.get("label") == null ? "" : s.get("label")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			elements.add(e);
		}
		databaseElements = elements.toArray(new DatabaseElement[elements.size()]);
	}

	/** The section named databaseName of the info file, or null. */
	public static Database getListDatabase(String databaseName) {
		try {
			// A missing file loads as empty, so the result is null.
			IDialogSettings section = load().getSection(databaseName);
			return section == null ? null : new Database(section);
		} catch (IOException e) {
			LibPlugin.log("Erreur lors de l'ouverture des données xml", e); //$NON-NLS-1$
			return null;
		}
	}

	private static DialogSettings load() throws IOException {
		DialogSettings xml = new DialogSettings("databaseInfo"); //$NON-NLS-1$
		if (new File(LibPlugin.dataBaseInfoFile).exists())
			xml.load(LibPlugin.dataBaseInfoFile);
		return xml;
	}

	public DatabaseElement[] getDatabaseElements() {
		return databaseElements;
	}

	/** Writes infos, in their order, as the section databaseName of the info file; the other sections stay. */
	public void setDatabaseElements(DatabaseElement[] infos, String databaseName) {
		try {
			DialogSettings xml = load();
			// Removing the whole section first drops any numbered subsections beyond the new
			// count.
			xml.removeSection(databaseName);
			IDialogSettings section = xml.addNewSection(databaseName);
			for (int i = 0; i < infos.length; i++) {
				IDialogSettings s = section.addNewSection(Integer.toString(i));
				s.put("type", infos[i].getType()); //$NON-NLS-1$
				s.put("path", infos[i].getPath()); //$NON-NLS-1$
				s.put("ip", infos[i].getIp()); //$NON-NLS-1$
				s.put("port", infos[i].getPort()); //$NON-NLS-1$
				s.put("label", infos[i].getLabel()); //$NON-NLS-1$
			}
			xml.save(LibPlugin.dataBaseInfoFile);
			name = databaseName;
			// Keeps the given array itself, and sets it only after the save has succeeded.
			databaseElements = infos;
		} catch (IOException e) {
			LibPlugin.log("Erreur lors de l'enregistrement des données xml", e); //$NON-NLS-1$
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return name;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
