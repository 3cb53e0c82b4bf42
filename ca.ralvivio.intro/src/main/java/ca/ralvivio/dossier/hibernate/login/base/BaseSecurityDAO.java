/*
 * Looks up rows of the security table by MAC address through ConnectionFactory, from one shared
 * instance.
 */
package ca.ralvivio.dossier.hibernate.login.base;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.hibernate.login.Security;

import java.util.List;

/** The workstations known to the patient record. */
public class BaseSecurityDAO {

	private static final BaseSecurityDAO instance = new BaseSecurityDAO();

	public static BaseSecurityDAO getInstance() {
		return instance;
	}

	/** The workstation of this MAC address, or null. */
	public Security getSecurityFromMacAddress(String macAddress) {
		// The columns are named so the row cells match the setters' order; only the first row is
		// used.
		List<Object[]> rows = ConnectionFactory.query("SELECT mac_address, user_name, local_time_zone, last_date_used, accept_connection FROM security WHERE mac_address = ?", macAddress); //$NON-NLS-1$
		if (rows.isEmpty())
			return null;
		Object[] row = rows.get(0);
		Security security = new Security();
		security.setMacAddress((String) row[0]);
		security.setUserName((String) row[1]);
		security.setLocalTimeZone((String) row[2]);
		security.setLastDateUsed((Long) row[3]);
		security.setAcceptConnection((Integer) row[4]);
		return security;
	}

	public boolean getMacAddressExist(Security security) {
		// True when at least one row has this MAC address.
		return !ConnectionFactory.query("SELECT 1 FROM security WHERE mac_address = ?", security.getMacAddress()).isEmpty(); //$NON-NLS-1$
	}

	/** The accepted workstations other than the one of macAddress. */
	public int countOtherAcceptedWorkstations(String macAddress) {
		// COUNT(*) gives a single row, and the cast through Number accepts the driver's integer
		// type at any width. Example: with stations A and B accepted and C refused, asking for A
		// gives 1.
		return ((Number) ConnectionFactory.query("SELECT COUNT(*) FROM security WHERE accept_connection = 1 AND mac_address <> ?", macAddress).get(0)[0]).intValue(); //$NON-NLS-1$
	}
}
