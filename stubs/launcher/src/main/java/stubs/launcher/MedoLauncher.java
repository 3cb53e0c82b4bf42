package stubs.launcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Stand-in for the MED-Office launcher/updater program, run as
 * <code>java -jar &lt;parent of instance area&gt;/launcher/MedoLauncher.jar &lt;options&gt;</code>.
 * It has no update server. Options:
 * <ul>
 * <li>-versioninfo: prints newVersionAvailable=false and mustUpdateNow=false;</li>
 * <li>-change-langage: switches the language saved in the file "langue" beside this jar (fr or en, fr
 * when missing), which the start command passes as -nl;</li>
 * <li>-update-ofys: nothing to fetch;</li>
 * <li>-wait: waits until the program that started this one has exited, then runs the start command;</li>
 * <li>-create-shortcut: writes MED-Office.desktop in $XDG_DESKTOP_DIR (~/Desktop by default), running the
 * start command.</li>
 * </ul>
 * The start command is the executable named by the environment variable MEDO_START. Exit 0 on success.
 */
public class MedoLauncher {

	public static void main(String[] args) throws Exception {
		List<String> opts = List.of(args);
		String start = System.getenv("MEDO_START");
		if (opts.contains("-versioninfo")) {
			System.out.println("newVersionAvailable=false");
			System.out.println("mustUpdateNow=false");
		}
		if (opts.contains("-change-langage")) {
			Path langue = new File(MedoLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.toPath().resolveSibling("langue");
			boolean en = Files.exists(langue) && Files.readString(langue).trim().equals("en");
			Files.writeString(langue, en ? "fr\n" : "en\n");
		}
		if (opts.contains("-update-ofys")) {
			System.out.println("Aucune mise à jour.");
		}
		if ((opts.contains("-wait") || opts.contains("-create-shortcut")) && start == null) {
			System.err.println("MEDO_START n'est pas défini.");
			System.exit(1);
		}
		if (opts.contains("-create-shortcut")) {
			String dir = System.getenv("XDG_DESKTOP_DIR");
			Path desktop = Path.of(dir != null ? dir : System.getenv("HOME") + "/Desktop");
			Files.createDirectories(desktop);
			Files.writeString(desktop.resolve("MED-Office.desktop"), "[Desktop Entry]\nType=Application\nName=MED-Office\nExec=\"" + start
					+ "\"\nTerminal=false\n");
		}
		if (opts.contains("-wait")) {
			ProcessHandle.current().parent().ifPresent(p -> p.onExit().join());
			new ProcessBuilder(start).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		}
	}
}
