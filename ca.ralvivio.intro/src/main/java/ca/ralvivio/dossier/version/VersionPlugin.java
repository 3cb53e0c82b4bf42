/*
 * Reads the version from IntroPlugin's bundle on every call, so IntroPlugin must already be
 * started. The instance it holds carries no state.
 */
package ca.ralvivio.dossier.version;

import ca.ralvivio.intro.IntroPlugin;

/** The program's version, which is the version of its bundle. */
public class VersionPlugin {

	private static final VersionPlugin plugin = new VersionPlugin();

	public static VersionPlugin getDefault() {
		return plugin;
	}

	public static String getVersion() {
		return IntroPlugin.getDefault().getBundle().getVersion().toString();
	}
}
