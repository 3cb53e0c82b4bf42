/*
 * Base for perspective factories that gate their content on a rights check. createInitialLayout
 * asks the subclass for a status through getRightStatus and lets the subclass fill the layout
 * through createMyInitialLayout only when that status is STATUS_OK. Any other status shows a
 * warning box and then returns the user to the intro page, leaving the perspective empty. closeAll
 * is a static helper that closes the editors and pages of the active window.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.lib.LibPlugin;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

/**
 * Classe de base pour les perspectives. Contient les methodes
 * d'interactions avec le systeme. 
 */
public abstract class BasePerspective implements IPerspectiveFactory {

	private static final String LUTILISATEUR_ACTUEL_NA_PAS_LES_DROITS_NECESSAIRES = Messages.getString("BasePerspective.LUTILISATEUR_ACTUEL_NA_PAS_LES_DROITS_NECESSAIRES"); //$NON-NLS-1$

	private static final String LA_LIMITE_DE_POSTES_POUVANT_ACCEDER_A_CETTE_FONCTION_A_ETE_ATTEINTE = Messages.getString("BasePerspective.LA_LIMITE_DE_POSTES_POUVANT_ACCEDER_A_CETTE_FONCTION_A_ETE_ATTEINTE"); //$NON-NLS-1$


	private static final String ATTENTION = Messages.getString("BasePerspective.Avertissement"); //$NON-NLS-1$

	/**
	 * Status values returned by getRightStatus; rightNotOk has a message only for STATUS_BAD_RIGHT
	 * and STATUS_NO_MORE_WORKSTATION.
	 */
	public static final int STATUS_OK = 0;

	public static final int STATUS_BAD_RIGHT = 1;

	public static final int STATUS_NO_MORE_WORKSTATION = 2;

	
	/** image de la loupe */
	protected static final String searchPtImg = "search_pt48.gif";
	/** image de la bulle de message */
	protected static final String sendMessageImg = "message_bulle.gif";
	/** image de la bulle de message avec le 'N' */
	protected static final String sendMessageImgNew = "message_bulle_new.gif";
	/** image des fleches de refresh */
	protected static final String refreshImg = "refresh48.gif";
	/** image du calendrier avec les 'RV' */
	protected static final String rdvImg = "R_V-48_48.gif";
	
	/**
	 * Constructeur.
	 */
	public BasePerspective() {
		super();
	}

	/**
	 * Creation des elements de la perspective.
	 *
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 * @param layout la structure de la perspective.
	 */
	public final void createInitialLayout(IPageLayout layout) {
		// Declared final so every subclass goes through the rights check; an exception from the
		// check or from the subclass layout is logged and the layout is left as it was.
		try {
			
			int rightStatus = getRightStatus();

			// Permission accordee -> on garnit
			if (rightStatus == BasePerspective.STATUS_OK)
				createMyInitialLayout(layout);

			// Permission refusee -> on prepare l'erreur
			else
				rightNotOk(rightStatus);

		} catch (Exception e) {
			LibPlugin.log(Messages.getString("BasePerspective.ErreurCheckDroits"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Definit ce qu'on affiche dans la perspective.
	 * 
	 * @param layout la structure de la perspective.
	 */
	public abstract void createMyInitialLayout(IPageLayout layout);

	/**
	 * On doit choisir quelle erreur afficher selon le status.
	 * 
	 * @param rightStatus status
	 */
	protected final void rightNotOk(int rightStatus) {
		Shell currentShell = LibPlugin.getDefault().getShell();
		// The box is modal: open returns only after the user dismisses it, so the intro is
		// scheduled only once the warning is closed.
		MessageBox msg = new MessageBox(currentShell, SWT.OK); 
		msg.setText(ATTENTION); 
	
		// Any other status leaves the message empty.
		if (rightStatus == STATUS_BAD_RIGHT)
			msg.setMessage(LUTILISATEUR_ACTUEL_NA_PAS_LES_DROITS_NECESSAIRES); 
		else if (rightStatus == STATUS_NO_MORE_WORKSTATION)
			msg.setMessage(LA_LIMITE_DE_POSTES_POUVANT_ACCEDER_A_CETTE_FONCTION_A_ETE_ATTEINTE); 
		
		msg.open();
	
		// The intro is shown through timerExec, one second later on the UI thread, not from within
		// createInitialLayout.
		currentShell.getDisplay().timerExec(1000, new Runnable() {

			public void run() {
				// Show intro page
				IWorkbench workbench = PlatformUI.getWorkbench();
				// Skipped if the workbench is shutting down or has no window.
				if (!workbench.isClosing() && workbench.getWorkbenchWindowCount() > 0) {
					final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

					IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
					// The intro is first shown in standby mode (true) and given focus, then
					// switched to full mode (false).
					intro.showIntro(window, true);
					IIntroPart part = intro.getIntro();
					part.setFocus();
					PlatformUI.getWorkbench().getIntroManager().showIntro(window, false);
				}
			}
		}); 
	}

	/**
	 * Retourne le status de l'utilisateur.
	 * 
	 */
	public abstract int getRightStatus();
	
	public abstract Class<?> getChildClass();
	
	public abstract int getFlag();
	
	/**
	 * Ajoute les boutons dans la barre d'outils.
	 */
	public abstract void fillToolBar(IContributionManager cMngr);
		
	public void perspectiveActivated() {
	}
	
	/**
	 * Permet de fermer toutes les pages, avec la possibilite de
	 * faire partir un dialog pour enregistrer les choses en cours si demande.
	 * 
	 * Elle ferme tous les editeurs et pages (toutes les perspectives
	 * ouvertes et retourne true si tout s'est bien passe)
	 * 
	 * @param closeWithoutAsking true si on veut fermer sans demander 
	 * @return true si tout c'est bien passe.
	 */
	public static boolean closeAll(boolean closeWithoutAsking) {
		// Starts true, so with no active window or no pages the result is true.
		boolean closed = true;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) { 
			IWorkbenchPage[] pages = activeWorkbenchWindow.getPages();
			for (IWorkbenchPage page : pages) {
				// The argument asks to save when closeWithoutAsking is false. A page is closed
				// only if all its editors closed, and one page that kept editors makes the result
				// false while later pages are still processed.
				boolean allClosed = page.closeAllEditors(!closeWithoutAsking); 
				closed = closed && allClosed;
				if (allClosed)
					page.close();
			}
		}
		
		return closed;
	}
	
}
