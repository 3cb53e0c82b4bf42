/*
 * Checks that LibPlugin.doProcess reports a command's success from its exit status.
 */
package ca.ralvivio.dossier.lib;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibPluginTest {

	/** A command that exits 0 succeeds; a launcher jar that is missing fails. */
	@Test
	void doProcessTellsExitStatus(@TempDir java.nio.file.Path dir) throws Exception {
		LibPlugin lib = new LibPlugin();
		assertTrue(lib.doProcess(new String[] { "java", "-version" })); //$NON-NLS-1$ //$NON-NLS-2$
		// The temporary folder is empty, so java cannot find the jar and exits non-zero.
		assertFalse(lib.doProcess(new String[] { "java", "-jar", dir + "/launcher/MedoLauncher.jar" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
