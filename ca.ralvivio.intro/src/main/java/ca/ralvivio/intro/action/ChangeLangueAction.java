/*
 * Provides two shared menu actions, one for French and one for English, that switch the
 * application's language and restart it. getFrancais and getEnglish set each action's id and text,
 * and make the entry for the JVM's current default language checked and disabled. setActiveAction
 * does the same from an explicit language code. run asks the user to confirm, runs an external
 * launcher jar to change the language, starts a second launcher process that waits, then closes
 * all perspectives and the workbench.
 */
package ca.ralvivio.intro.action;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.BasePerspective;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Permet de changer le langage et de redemarrer MedOffice
 *
 */
public class ChangeLangueAction extends Action {
    /**
     * Logs failures to start or wait for the launcher processes.
     */
    private static final Logger logger = Logger.getLogger(ChangeLangueAction.class.getName());

    /**
     * Action pour le francais
     *
     */
    public static ChangeLangueAction oFr = new ChangeLangueAction();

    /**
     * Action pour l'anglais
     *
     */
    public static ChangeLangueAction oEn = new ChangeLangueAction();


    /**
     *
     * Configure et retourne l'action pour le francais
     *
     * @return ChangeLangueAction
     */
    public static ChangeLangueAction getFrancais() {

        // For example, a default locale of fr_CA gives "fr", so the French entry is checked and
        // disabled while the English one stays enabled.
        String strLang = Locale.getDefault().getLanguage();

        oFr.setId("FR");
        oFr.setText(Messages.getString("ChangeLangueAction.FRANCAIS")); //$NON-NLS-1$

        oFr.setDescription(Messages.getString("ChangeLangueAction.MEDO_FR")); //$NON-NLS-1$
        oFr.setEnabled(!strLang.equals("fr"));
        oFr.setChecked(strLang.equals("fr"));

        return oFr;
    }

    /**
     *
     * @return ChangeLangueAction
     */
    public static ChangeLangueAction getEnglish() {

        String strLang = Locale.getDefault().getLanguage();

        oEn.setId("EN");
        oEn.setText(Messages.getString("ChangeLangueAction.ENGLISH")); //$NON-NLS-1$
        oEn.setDescription(Messages.getString("ChangeLangueAction.MEDO_ENGLISH")); //$NON-NLS-1$
        oEn.setEnabled(!strLang.equals("en"));
        oEn.setChecked(strLang.equals("en"));

        return oEn;
    }

 
    public static void setActiveAction(String newLang) {

        // Upper-casing lets "fr", "Fr" and "FR" all match; a code other than FR or EN leaves both
        // actions enabled and unchecked.
        newLang = newLang.toUpperCase();

        oFr.setEnabled(!newLang.equals("FR"));
        oFr.setChecked(newLang.equals("FR"));
        oEn.setEnabled(!newLang.equals("EN"));
        oEn.setChecked(newLang.equals("EN"));

    }

    /**
     * Execute l'action
     *
     */
    @Override
    public void run() {
        // The user's answer returned by switchLanguage is not used here.
        switchLanguage(false);
    }
    
    /**
     * Returns the user's answer.
     */
    public static boolean switchLanguage(boolean seeNoUpdateMsg) {

        // Stays true if a launcher call throws after confirmation, so the result reflects only the
        // user's answer.
        boolean mustGo = true;

        // The install directory is taken as the parent of the platform's instance location; the
        // launcher jar is resolved under it.
        File installPath = new File(Platform.getLocation().toString()).getParentFile();

        String command[] =
                { "java", "-jar", installPath.getAbsolutePath() + "/launcher/OfysLauncher.jar", "-versioninfo", "-change-langage" };

        try {

            mustGo = MessageDialog.openConfirm(
                    LibPlugin.getDefault().getShell(), Messages
                            .getString("ChangeLangueAction.CHANGEMENT_DE_LANGUE"), Messages
                            .getString("CHANGE_LANGUAGE.message"));

            if ((PlatformUI.getWorkbench() != null) && mustGo) {
                // Waits for the language-change process to finish before continuing; its exit code
                // is not checked.
                Runtime.getRuntime().exec(command).waitFor();
                String waitCommand[] =
                    { "java", "-jar", installPath.getAbsolutePath() + "/launcher/OfysLauncher.jar", "-wait" };
                // Started without waiting, so this process is still running after the workbench
                // closes below.
                Runtime.getRuntime().exec(waitCommand);

                BasePerspective.closeAll(true);
                PlatformUI.getWorkbench().close();

            }
        } catch (IOException | InterruptedException e) {

            // On failure the workbench is left open and the method still returns the user's
            // answer.
            logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
        }

        return mustGo;
	}

}
