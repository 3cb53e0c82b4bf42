/*
 * Holds one shared instance, created when the class loads and returned by getDefault.
 */
package ca.ralvivio.oscmd;

/** The operating-system commands part; it has nothing to start in this bundle. */
public class OscmdPlugin {

	private static final OscmdPlugin plugin = new OscmdPlugin();

	public static OscmdPlugin getDefault() {
		return plugin;
	}
}
