/*
 * A BasePerspective that shows only the editor area, adds nothing to the toolbar and uses flag 0.
 */
package ca.ralvivio.dossier;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.intro.BasePerspective;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.ui.IPageLayout;

/**
 * La perspective du dossier, ouverte apres la connexion: la zone d'edition seule. Sans
 * utilisateur connecte, BasePerspective affiche le message des droits puis l'intro.
 */
public class FmedxPerspective extends BasePerspective {

	@Override
	public void createMyInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}

	@Override
	public int getRightStatus() {
		// The rights depend only on whether DossierHibernatePlugin holds a current user.
		return DossierHibernatePlugin.getCurrentUser() != null ? STATUS_OK : STATUS_BAD_RIGHT;
	}

	@Override
	public Class<?> getChildClass() {
		return FmedxPerspective.class;
	}

	@Override
	public int getFlag() {
		return 0;
	}

	@Override
	public void fillToolBar(IContributionManager cMngr) {
	}
}
