/*
 * Wraps a row of the table and reads its cells by position: 0 id, 1 client code, 2 rental end, 3
 * extension, 4 workstations, 5 server right, 6 error limit, 7 password validity, 8 error log
 * counter.
 */
package ca.ralvivio.dossier.hibernate.login;

import ca.ralvivio.dossier.database.ConnectionFactory;

/** The row of table global_preference: the clinic's licence data and its rules. */
public class GlobalPreference {

	private final Object[] row;

	/** @param row a row of SELECT * FROM global_preference */
	public GlobalPreference(Object[] row) {
		this.row = row;
	}

	public String getClientCode() {
		return (String) row[1];
	}

	public void setClientCode(String clientCode) {
		row[1] = clientCode;
	}

	/** The end of the rental (ms), or null. */
	public Long getLocationEndDate() {
		return (Long) row[2];
	}

	public Integer getLocationExtention() {
		return (Integer) row[3];
	}

	/** How many workstations the licence accepts. */
	public int getNbWorkstations() {
		// The int and boolean getters unbox, so a null cell throws NullPointerException.
		return (Integer) row[4];
	}

	public boolean hasRightServerDatabase() {
		return (Boolean) row[5];
	}

	public int getNumberOfPasswordErrorBeforeLock() {
		return (Integer) row[6];
	}

	/** Days before a password expires, 0 for never. */
	public int getPasswordValidityDays() {
		return (Integer) row[7];
	}

	public int getErrorLogCounter() {
		return (Integer) row[8];
	}

	public void save() {
		// Writes only the client code, finding the row by its id.
		ConnectionFactory.update("UPDATE global_preference SET client_code = ? WHERE id = ?", row[1], row[0]); //$NON-NLS-1$
	}
}
