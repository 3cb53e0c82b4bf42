/*
 * Checks that DesEncrypter's two encrypt/decrypt pairs undo each other: one pair takes an explicit
 * key and the other takes none.
 */
package ca.ralvivio.dossier.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The pairs that write and read .login.xml. */
class DesEncrypterTest {

	@Test
	void pairsAreInverse() throws IOException {
		String key = "une clé de test"; //$NON-NLS-1$
		String crypted = DesEncrypter.encryptMe("mot de passe", key); //$NON-NLS-1$
		// The cipher text must differ from the plain text.
		assertNotEquals("mot de passe", crypted); //$NON-NLS-1$
		assertEquals("mot de passe", DesEncrypter.decryptMe(crypted, key, false)); //$NON-NLS-1$
		assertEquals("usager", DesEncrypter.decryptMe(DesEncrypter.encryptMe("usager"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Text that was never encrypted makes decryptMe throw IOException instead of returning
		// garbage.
		assertThrows(IOException.class, () -> DesEncrypter.decryptMe("pas du DES")); //$NON-NLS-1$
	}
}
