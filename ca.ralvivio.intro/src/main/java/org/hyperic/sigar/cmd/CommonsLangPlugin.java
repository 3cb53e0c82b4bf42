/*
 * Holds one shared instance and gives the native libraries' location by asking
 * IntroPlugin.getLocation for the plug-in folder.
 */
package org.hyperic.sigar.cmd;

import ca.ralvivio.intro.IntroPlugin;

/** The part that holds the system-information native libraries: they live in the plug-in folder. */
public class CommonsLangPlugin {

	private static final CommonsLangPlugin plugin = new CommonsLangPlugin();

	public static CommonsLangPlugin getDefault() {
		return plugin;
	}

	public static String getLocation() {
		return IntroPlugin.getLocation();
	}
}
