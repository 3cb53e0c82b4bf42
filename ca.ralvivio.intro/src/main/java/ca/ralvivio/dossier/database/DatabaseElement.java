/*
 * Holds the five settings of one database as strings, all starting as "". It copies them between
 * instances and shows them as a row of BaseSwitchTable.
 */
package ca.ralvivio.dossier.database;

import ca.ralvivio.controls.ListTable;

/** One database of a Database: its type ("1" PostgreSQL, otherwise H2), path, ip, port and label. */
public class DatabaseElement implements ListTable.IListTableItem {

	private String type = ""; //$NON-NLS-1$
	private String path = ""; //$NON-NLS-1$
	private String ip = ""; //$NON-NLS-1$
	private String port = ""; //$NON-NLS-1$
	private String label = ""; //$NON-NLS-1$

	/**
	 * Copies all five fields into other, overwriting what it held.
	 */
	public void copyTo(DatabaseElement other) {
		other.type = type;
		other.path = path;
		other.ip = ip;
		other.port = port;
		other.label = label;
	}

	/** Nothing to keep: the first element of the array given to Database.setDatabaseElements is the first one. */
	public void setIsFirst(Boolean isFirst) {
	}

	/** Nothing to keep: the elements follow each other in the order of the array given to Database.setDatabaseElements. */
	public void setNext(DatabaseElement next) {
	}

	@Override
	public String[] getColumns() {
		// The columns come in this order: label, type name, ip, port, path. Type "1" shows
		// PostgreSQL; anything else, "" included, shows H2.
		return new String[] { label, "1".equals(type) ? "PostgreSQL" : "H2", ip, port, path }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
