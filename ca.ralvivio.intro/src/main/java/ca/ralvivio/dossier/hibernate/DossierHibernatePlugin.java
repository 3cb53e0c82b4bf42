/*
 * A static holder of the logged-in user, with lookups of the patient record's global preference
 * and of the current user's preferences.
 */
package ca.ralvivio.dossier.hibernate;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.hibernate.login.User;
import ca.ralvivio.dossier.hibernate.login.UserPreferences;

import java.util.List;

/** The session's user and the patient record's preferences. */
public class DossierHibernatePlugin {

	/** The logged-in user, or null; the same storage as get/setCurrentUser. */
	public static User currentUser;

	private static UserPreferences userPreferences;

	public static User getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(User user) {
		currentUser = user;
	}

	/** The global preference of the open patient record, or null when none is open. */
	public static GlobalPreference getGlobalPreference() {
		// Checks without opening a connection, so it returns null rather than connecting; only the
		// first row of the table is used.
		if (ConnectionFactory.getPatientRecord(false) == null)
			return null;
		List<Object[]> rows = ConnectionFactory.query("SELECT * FROM global_preference"); //$NON-NLS-1$
		return rows.isEmpty() ? null : new GlobalPreference(rows.get(0));
	}

	/** The preferences of the current user. */
	public static UserPreferences getUserPreferences() {
		// Cached until currentUser refers to a different object: a new User object for the same
		// person reloads, and a null user gives preferences with nothing loaded.
		if (userPreferences == null || userPreferences.getUser() != currentUser)
			userPreferences = new UserPreferences(currentUser);
		return userPreferences;
	}
}
