/*
 * Keeps a single XSession, created at class load, for every caller.
 */
package ca.ralvivio.dossier;

/** The instances shared by the whole program. */
public class GlobalInstances {

	private static final XSession session = new XSession();

	public static XSession getSession() {
		return session;
	}
}
