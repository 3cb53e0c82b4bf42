/*
 * Encodes String.valueOf(text) as UTF-8 and gzips it in memory, so a null argument is sent as the
 * four letters null.
 */
package ca.ralvivio.dossier.web.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Turns a log text into the bytes sent to the log server: UTF-8, gzipped.
 */
public class ByteSerialiser {

	public static byte[] serialize(Object text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the GZIP stream at the end of the try writes its trailer, so toByteArray returns
		// a complete archive.
		try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
			zip.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
