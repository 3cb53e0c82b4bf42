/*
 * Reads the whole file at path as UTF-8 text and trims both ends; any read failure reaches the
 * caller as the thrown exception.
 */
package ca.ralvivio.commonsLang;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StrUtils {

	/** The content of a text file, without the surrounding blanks and line ends. */
	public static String getFileToString(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
	}
}
