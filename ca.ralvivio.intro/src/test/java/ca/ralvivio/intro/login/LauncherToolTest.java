package ca.ralvivio.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.ralvivio.intro.MedoLauncherStreamGobbler.VersionInfo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stubs.launcher.MedoLauncher;

class MedoLauncherStreamGobblerTest {

	/** The answer LauncherTool.isInstalledVersionValid reads: no update, so the installed version is valid. */
	@Test
	void launcherReportsNoUpdate() throws Exception {
		String cp = Path.of(MedoLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		Process proc = new ProcessBuilder("java", "-cp", cp, MedoLauncher.class.getName(), "-versioninfo", "-need-normal-stream").start();
		VersionInfo info = new MedoLauncherStreamGobbler(proc.getInputStream(), "A OUT").getProp();
		assertEquals(Boolean.FALSE, info.updateAvailabled);
		assertEquals(Boolean.FALSE, info.mustUpdateNow);
		assertEquals(0, proc.waitFor());
	}
}
