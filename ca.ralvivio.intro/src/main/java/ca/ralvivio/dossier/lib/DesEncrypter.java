/*
 * Converts strings both ways: encryption turns UTF-8 text into DES cipher bytes wrapped in Base64,
 * and decryption reverses both steps with the same key. The one-argument forms use the built-in
 * KEY. Each call builds a fresh Cipher through cipher, so calls share no state.
 */
package ca.ralvivio.dossier.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES encryption of short texts (those of .login.xml), as Base64. The key's first 8 bytes are used. */
public class DesEncrypter {

	private static final String KEY = "ralvivio.medo"; //$NON-NLS-1$

	public static String encryptMe(String text) {
		return encryptMe(text, KEY);
	}

	public static String encryptMe(String text, String key) {
		try {
			// Security errors are rethrown as an unchecked IllegalStateException, so callers
			// declare nothing.
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptMe(String text) throws IOException {
		return decryptMe(text, KEY, false);
	}

	/** The inverse of encryptMe(text, key); the flag is unused. */
	public static String decryptMe(String text, String key, boolean unused) throws IOException {
		try {
			// The decoder throws IllegalArgumentException on malformed Base64. It is wrapped into
			// IOException along with wrong-key and padding failures.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES"); //$NON-NLS-1$
		// DESKeySpec reads only the first 8 bytes of the UTF-8 key, and it throws when there are
		// fewer than 8.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)))); //$NON-NLS-1$
		return cipher;
	}
}
