/*
 * Intro action that closes the active page, with its editors, and then opens a perspective. If no
 * user is logged in it opens the login perspective; otherwise it opens the requested one. The
 * perspective id can come from the intro framework's "perspective" property, from a direct
 * run(String) call, or from the field set by setPerspective when run() is used.
 */
package ca.ralvivio.intro.action;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.login.LoginPerspective;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 *
 * @see org.eclipse.ui.intro.config.IIntroAction
 */
public class LogAndOpenAction extends Action implements IIntroAction{

    private String perspective;


    /**
     * {@inheritDoc}
     * @see org.eclipse.ui.intro.config.IIntroAction#run(org.eclipse.ui.intro.IIntroSite, java.util.Properties)
     */
    public void run(IIntroSite site, Properties properties) {
        // A missing property yields null, which is passed on as the perspective id.
        run(properties.getProperty("perspective"));
    }

    public void run(String perspective) {
        try {
            IWorkbench workbench= PlatformUI.getWorkbench();

            IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();

            // Editors are closed only when both the active window and the page from ControlsPlugin
            // exist; otherwise the switch happens without closing anything.
            final IWorkbenchPage page= ControlsPlugin.getActivePage();
            if ((window != null) && (page != null)) {
        

                List<IEditorReference> editorList= new ArrayList<IEditorReference>();
                for (final IEditorReference editorRef : page.getEditorReferences()) {
                    editorList.add(editorRef);
                }

                // Copies the page's editor references, in order, into an array sized to the list
                // for closeEditors.
                final IEditorReference[] editorRefs= new IEditorReference[editorList.size()];
                int i= 0;
                for (final Iterator<IEditorReference> iter= editorList.iterator(); iter.hasNext();) {
                    editorRefs[i]= iter.next();
                    i++;
                }
                // The true flag lets the user save dirty editors before they close.
                page.closeEditors(editorRefs, true);
                try {
                    // A failure closing the page is printed and does not stop the perspective
                    // switch below.
                    page.close();
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                }
            }
            // Without a current user the requested perspective is ignored and the login
            // perspective is shown instead.
            if (DossierHibernatePlugin.currentUser == null) {
                try {
                    workbench.showPerspective(LoginPerspective.class.getName(), window);
                } catch(RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // If no perspective id was set, it is passed on as null and any runtime
                    // failure is logged.
                    workbench.showPerspective(perspective, window);
                } catch(RuntimeException e) {
                    LibPlugin.log("Erreur", e);
                }
            }

        } catch(Exception e) {
            // Catches any other failure, such as an unavailable workbench, so the action never
            // throws to its caller.
            LibPlugin.log("Erreur dans l'ouverture de la page de logIn", e);
        }
    }

    public void run() {
        // Uses the id stored by setPerspective, which is null until that is called.
        run(getPerspective());
    }

    public final String getPerspective() {
        return perspective;
    }

    /**
     * @param perspective The perspective to set.
     */
    public final void setPerspective(String perspective) {
        this.perspective= perspective;
    }

}
