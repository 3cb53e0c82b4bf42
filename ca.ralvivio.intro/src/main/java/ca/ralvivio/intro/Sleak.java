/*
 * A separate shell with a refresh button over two lists: the left list counts the tracked graphic
 * resources per class name, and the right list shows the chosen class's objects. refresh copies
 * the Display's DeviceData objects into byType, rebuilds the type list and then calls showObjects.
 * showObjects finds the chosen type by its position in that map, which the TreeMap keeps sorted by
 * name.
 */
package ca.ralvivio.intro;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Fenetre de suivi des ressources graphiques (fuites) : compte par type les ressources que le
 * Display suit (DeviceData.tracking doit etre vrai a sa creation) et liste celles du type choisi.
 */
public class Sleak {

	/**
	 * Rebuilt by every refresh. Its sorted key order must match the row order of lstTypes, because
	 * showObjects maps a row index back to a type through it.
	 */
	private final Map<String, ArrayList<Object>> byType = new TreeMap<String, ArrayList<Object>>();

	private Shell shell;

	private List lstTypes;

	private List lstObjects;

	public void open() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout(2, true));
		Button btnRefresh = new Button(shell, SWT.PUSH);
		btnRefresh.setText("Actualiser"); //$NON-NLS-1$
		btnRefresh.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		lstTypes = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		lstTypes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		lstObjects = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		lstObjects.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		btnRefresh.addListener(SWT.Selection, e -> refresh());
		lstTypes.addListener(SWT.Selection, e -> showObjects());
		shell.setSize(700, 450);
		refresh();
		shell.open();
	}

	/** Relit les ressources suivies et les regroupe par type. */
	void refresh() {
		// The array is a snapshot: resources created or disposed after it appear only after the
		// next refresh.
		Object[] objects = shell.getDisplay().getDeviceData().objects;
		byType.clear();
		for (Object o : objects) {
			// Grouped by simple class name, so every Font lands under Font, each list keeping
			// snapshot order.
			byType.computeIfAbsent(o.getClass().getSimpleName(), k -> new ArrayList<Object>()).add(o);
		}
		lstTypes.removeAll();
		for (Map.Entry<String, ArrayList<Object>> type : byType.entrySet()) {
			lstTypes.add(type.getKey() + " (" + type.getValue().size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The title shows the total count, for example Sleak - 42 ressources.
		shell.setText("Sleak - " + objects.length + " ressources"); //$NON-NLS-1$ //$NON-NLS-2$
		// removeAll also clears the selection of lstTypes, so after a refresh the objects list
		// stays empty until a type is picked again.
		showObjects();
	}

	private void showObjects() {
		lstObjects.removeAll();
		int index = lstTypes.getSelectionIndex();
		if (index < 0) {
			return;
		}
		// The map's values are copied into a list to reach the index-th type, so row 2 of lstTypes
		// is the third type in name order.
		for (Object o : new ArrayList<ArrayList<Object>>(byType.values()).get(index)) {
			lstObjects.add(o.toString());
		}
	}
}
