/*
 * Checks LauncherTool.isValid against the VersionInfo that MedoLauncherStreamGobbler parses from
 * key=value lines. One test reads the output of MedoLauncher run in a child JVM, and the other
 * reads fixed answers held in memory.
 */
package ca.ralvivio.intro.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.intro.MedoLauncherStreamGobbler;
import ca.ralvivio.intro.MedoLauncherStreamGobbler.VersionInfo;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stubs.launcher.MedoLauncher;

/** The launcher's -versioninfo answer, as isInstalledVersionValid reads and judges it. */
class LauncherToolTest {

	@Test
	void standInAnswerIsValid() throws Exception {
		// The child JVM's classpath is the folder or jar that MedoLauncher was loaded from.
		String cp = Path.of(MedoLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// This needs a java command on the PATH.
		Process proc = new ProcessBuilder("java", "-cp", cp, MedoLauncher.class.getName(), "-versioninfo", "-need-normal-stream").start();
		VersionInfo info = new MedoLauncherStreamGobbler(proc.getInputStream(), "A OUT").getProp();
		// Both flags are read back as Boolean values, not as strings.
		assertEquals(Boolean.FALSE, info.updateAvailable);
		assertEquals(Boolean.FALSE, info.mustUpdateNow);
		assertTrue(LauncherTool.isValid(info));
	}

	@Test
	void updateAvailableOrRequiredIsNotValid() {
		// Either flag set to true on its own makes the version invalid.
		assertFalse(LauncherTool.isValid(read("newVersionAvailable=true\nmustUpdateNow=false\n"))); //$NON-NLS-1$
		assertFalse(LauncherTool.isValid(read("newVersionAvailable=false\nmustUpdateNow=true\n"))); //$NON-NLS-1$
	}

	private static VersionInfo read(String answer) {
		return new MedoLauncherStreamGobbler(new ByteArrayInputStream(answer.getBytes())).getProp();
	}
}
