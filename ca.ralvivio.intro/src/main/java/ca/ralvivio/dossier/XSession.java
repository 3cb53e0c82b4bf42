/*
 * getUser reads DossierHibernatePlugin.currentUser on each call, so it follows every login and
 * logout.
 */
package ca.ralvivio.dossier;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.User;

/** The session: its user is the logged-in user. */
public class XSession {

	public User getUser() {
		return DossierHibernatePlugin.currentUser;
	}
}
