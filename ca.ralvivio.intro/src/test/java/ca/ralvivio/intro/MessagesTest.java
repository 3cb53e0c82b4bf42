/*
 * Scans the main sources under ca/ralvivio for Messages.getString calls with a literal key. Each
 * key is checked in both bundles of the Messages class that the call reaches, and every gap is
 * collected so that one failure lists them all.
 */
package ca.ralvivio.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MessagesTest {

	/** Every key that the built code reads is in the French and the English bundle of its Messages class. */
	@Test
	void everyKeyReadIsInBothBundles() throws IOException {
		// The path is relative, so the test must run from the project folder.
		Path root = Paths.get("src/main/java");
		// Group 1 is the optional ca.ralvivio.intro. qualifier and group 2 is the key; keys built
		// at runtime never match.
		Pattern call = Pattern.compile("(ca\\.ralvivio\\.intro\\.)?Messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\""); //$NON-NLS-1$
		List<String> missing = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(root.resolve("ca/ralvivio"))) { //$NON-NLS-1$
			// Leaves out LoginService.java, DossierLogMail.java and ActionTimerThread.java by file
			// name.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java") //$NON-NLS-1$
					&& !p.getFileName().toString().matches("LoginService.java|DossierLogMail.java|ActionTimerThread.java"))::iterator) { //$NON-NLS-1$
				String src = Files.readString(f);
				boolean action = src.contains("package ca.ralvivio.intro.action;"); //$NON-NLS-1$
				Matcher m = call.matcher(src);
				while (m.find()) {
					// An unqualified Messages.getString("k") inside package
					// ca.ralvivio.intro.action is checked in ca/ralvivio/intro/action/. The
					// qualified ca.ralvivio.intro.Messages form, or any call in another package,
					// is checked in ca/ralvivio/intro/.
					String dir = action && m.group(1) == null ? "ca/ralvivio/intro/action/" : "ca/ralvivio/intro/"; //$NON-NLS-1$ //$NON-NLS-2$
					for (String file : new String[] { "messages.properties", "messages_en.properties" }) { //$NON-NLS-1$ //$NON-NLS-2$
						Properties p = new Properties();
						// Read as ISO-8859-1, the encoding Properties assumes for properties files
						// loaded from streams.
						try (Reader r = Files.newBufferedReader(root.resolve(dir + file), StandardCharsets.ISO_8859_1)) {
							p.load(r);
						}
						if (p.getProperty(m.group(2)) == null) {
							missing.add(dir + file + ": " + m.group(2)); //$NON-NLS-1$
						}
					}
				}
			}
		}
		// Comparing with an empty list prints every missing key when the test fails.
		assertEquals(List.of(), missing);
	}
}
