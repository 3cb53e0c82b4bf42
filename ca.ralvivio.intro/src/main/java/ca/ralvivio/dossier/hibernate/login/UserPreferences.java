/*
 * Loads a saved user's last opened perspective when constructed. save writes it back by user id,
 * updating the row or inserting one when none matched.
 */
package ca.ralvivio.dossier.hibernate.login;

import ca.ralvivio.dossier.database.ConnectionFactory;

import java.util.List;

/** A row of table user_preferences: a user and the perspective last opened. */
public class UserPreferences {

	private User user;
	private String lastOpenedPerspective;

	/** The preferences kept for user (none yet when null or not saved). */
	public UserPreferences(User user) {
		this.user = user;
		if (user != null && user.getId() != null) {
			List<Object[]> rows = ConnectionFactory.query("SELECT last_opened_perspective FROM user_preferences WHERE user_id = ?", user.getId()); //$NON-NLS-1$
			// Only the first matching row counts; when none matches, the value stays null.
			lastOpenedPerspective = rows.isEmpty() ? null : (String) rows.get(0)[0];
		}
	}

	public void save() {
		// user must be set and saved, since its id is the row's key. Zero rows updated means there
		// is no row yet, so one is inserted.
		if (ConnectionFactory.update("UPDATE user_preferences SET last_opened_perspective = ? WHERE user_id = ?", lastOpenedPerspective, user.getId()) == 0) //$NON-NLS-1$
			ConnectionFactory.update("INSERT INTO user_preferences (last_opened_perspective, user_id) VALUES (?, ?)", lastOpenedPerspective, user.getId()); //$NON-NLS-1$
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setLastOpenedPerspective(String lastOpenedPerspective) {
		this.lastOpenedPerspective = lastOpenedPerspective;
	}
}
