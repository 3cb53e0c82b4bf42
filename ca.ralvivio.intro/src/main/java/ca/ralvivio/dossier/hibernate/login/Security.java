/*
 * Holds a workstation's row values in fields. save updates the row by MAC address, or inserts it
 * when no row matched.
 */
package ca.ralvivio.dossier.hibernate.login;

import ca.ralvivio.dossier.database.ConnectionFactory;

/** A row of table security: a workstation, by MAC address, and whether it may connect (1) or not (0). */
public class Security {

	private String macAddress;
	private String userName;
	private String localTimeZone;
	private Long lastDateUsed;
	private Integer acceptConnection;

	public void save() {
		// One array serves both statements, since both list the columns in the same order with
		// mac_address last.
		Object[] values = { userName, localTimeZone, lastDateUsed, acceptConnection, macAddress };
		// Zero rows updated means the MAC address is new, so the row is inserted.
		if (ConnectionFactory.update("UPDATE security SET user_name = ?, local_time_zone = ?, last_date_used = ?, accept_connection = ? WHERE mac_address = ?", values) == 0) //$NON-NLS-1$
			ConnectionFactory.update("INSERT INTO security (user_name, local_time_zone, last_date_used, accept_connection, mac_address) VALUES (?, ?, ?, ?, ?)", values); //$NON-NLS-1$
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLocalTimeZone(String localTimeZone) {
		this.localTimeZone = localTimeZone;
	}

	public void setLastDateUsed(Long lastDateUsed) {
		this.lastDateUsed = lastDateUsed;
	}

	public Integer getAcceptConnection() {
		return acceptConnection;
	}

	public void setAcceptConnection(Integer acceptConnection) {
		this.acceptConnection = acceptConnection;
	}
}
