package ca.ralvivio.autolog.client;

/**
 * Stand-in for the directory sign-in service client: there is no directory here, so the user's
 * identifier is the operating-system account name. Compiled into the bundle (see the README).
 */
public class ADManager {

	public static String getUID() throws Exception {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}
}
