/*
 * Checks that Perspective.from maps the fully qualified name of a perspective class to its enum
 * constant and rejects any other class name.
 */
package ca.ralvivio.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.ralvivio.dossier.FmedxPerspective;
import ca.ralvivio.intro.PerspectiveManager.Perspective;
import ca.ralvivio.intro.login.LoginPerspective;

import org.junit.jupiter.api.Test;

class PerspectiveManagerTest {

	@Test
	void perspectiveIsFoundByTheIdOfItsClass() {
		assertEquals(Perspective.LOG_IN_PERSPECTIVE, Perspective.from(LoginPerspective.class.getName()));
		assertEquals(Perspective.FMEDX_PERSPECTIVE, Perspective.from(FmedxPerspective.class.getName()));
		// A name that matches no constant throws IllegalArgumentException instead of returning
		// null or a default.
		assertThrows(IllegalArgumentException.class, () -> Perspective.from("ca.ralvivio.dossier.AdminPerspective")); //$NON-NLS-1$
	}
}
