/*
 * Reads and updates rows of the users table through ConnectionFactory, as one singleton that keeps
 * no state of its own. Every finder passes its SQL and parameters to find, which turns each
 * returned row into a User. recordAttempt keeps the bad_attempts counter that
 * countPreviousBadAttempsToLogInSinceLastSuccess reads back. deactivateOldUsers switches off
 * non-administrators by the date of their last login.
 */
package ca.ralvivio.dossier.hibernate.login.base;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.hibernate.login.User;

import java.util.ArrayList;
import java.util.List;

/** The users of the patient record. */
public class BaseUserDAO {

	private static final BaseUserDAO instance = new BaseUserDAO();

	/** A user who hasn't logged in for a year is deactivated, administrators excepted. */
	private static final long OLD_USER_MS = 365L * 24 * 60 * 60 * 1000;

	public static BaseUserDAO getInstance() {
		return instance;
	}

	/** The user named name, or null. */
	public User findByName(String name) {
		// Names must match exactly. This query has no ORDER BY, so when several rows share a name,
		// the first row the database returns is used.
		List<User> users = find("SELECT * FROM users WHERE name = ?", name); //$NON-NLS-1$
		return users.isEmpty() ? null : users.get(0);
	}

	/** The active administrators, Infodata's included. */
	public List<User> findAdmins() {
		return find("SELECT * FROM users WHERE role > 0 AND active ORDER BY id"); //$NON-NLS-1$
	}

	/** The clinic's administrator, or null. */
	public User findAdmin() {
		// Only role = 1 is taken, unlike the role > 0 of findAdmins, and inactive rows are not
		// filtered out. ORDER BY id makes the row with the lowest id the one returned.
		List<User> users = find("SELECT * FROM users WHERE role = 1 ORDER BY id"); //$NON-NLS-1$
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * The params are bound in order to the ? placeholders. The result is an empty list, never
	 * null, when no row matches.
	 */
	private List<User> find(String sql, Object... params) {
		List<User> users = new ArrayList<User>();
		for (Object[] row : ConnectionFactory.query(sql, params))
			users.add(new User(row));
		return users;
	}

	/** Counts a failed attempt of the user named name, or clears the count after a success. */
	public void recordAttempt(String name, boolean success) {
		// A success resets the counter to 0 instead of lowering it by one. A name with no row
		// updates nothing.
		ConnectionFactory.update(success ? "UPDATE users SET bad_attempts = 0 WHERE name = ?" //$NON-NLS-1$
				: "UPDATE users SET bad_attempts = bad_attempts + 1 WHERE name = ?", name); //$NON-NLS-1$
	}

	/**
	 * Returns the bad_attempts column kept by recordAttempt, or 0 when no row has this name. The
	 * cast needs the column to come back as an Integer.
	 */
	public int countPreviousBadAttempsToLogInSinceLastSuccess(String name) {
		List<Object[]> rows = ConnectionFactory.query("SELECT bad_attempts FROM users WHERE name = ?", name); //$NON-NLS-1$
		return rows.isEmpty() ? 0 : (Integer) rows.get(0)[0];
	}

	public void deactivateUser(String name) {
		ConnectionFactory.update("UPDATE users SET active = FALSE WHERE name = ?", name); //$NON-NLS-1$
	}

	public void deactivateOldUsers() {
		// The cutoff is now minus 31,536,000,000 ms (365 days), so last_log_date must hold epoch
		// milliseconds. role = 0 leaves administrators active whatever their last login.
		ConnectionFactory.update("UPDATE users SET active = FALSE WHERE role = 0 AND last_log_date < ?", System.currentTimeMillis() - OLD_USER_MS); //$NON-NLS-1$
	}
}
