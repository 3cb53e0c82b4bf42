package ca.ralvivio.controls;

import org.eclipse.swt.SWT;

/** Table de BaseSwitchTable. */
public interface ListTable {

	/** Boutons au-dessus de la table. */
	int TOP = SWT.TOP;

	/** Element affiche sur une ligne de la table. */
	interface IListTableItem {
		/** @return le texte de chaque colonne */
		String[] getColumns();
	}
}
