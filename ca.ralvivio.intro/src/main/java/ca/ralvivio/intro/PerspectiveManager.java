package ca.ralvivio.intro;

import ca.ralvivio.dossier.GlobalInstances;
import ca.ralvivio.dossier.XSession;
import ca.ralvivio.ofys.ui.library.RunnableR;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * La Perspective e'stant une console d'outils. L'idee seri d'avoir une LoginPerspective et une Perspective
 * pour le traitement du dossier. A rendre plus generique
 * 
 * Utiliser la class pour ouvrir, changer oermer une perspective avec la methode {@link #openInSwtThread(PerspectiveManager.Perspective, boolean, boolean)}
 * 
 * Pour Ajouter une Perspective. <ol>
 * <li>Ajouter la perpesctive a eclipse dans le XML.</li>
 * <li>Ajouter une nouvelle entree dans l'Enum {@link Perspective} en indique l'Id de la perspective.</li>
 * </ol>
 * 
 * NOTE: On doit initialiser la Perspective Manager lors du plugin Activation
 */
public final class PerspectiveManager
{

    public enum Perspective
    {
        LOG_IN_PERSPECTIVE("ca.ralvivio.intro.login.LoginPerspective"), //
        FMEDX_PERSPECTIVE("ca.ralvivio.dossier.FmedxPerspective"); //

        public final String id;

        Perspective(String id)
        {
            this.id = id;
        }

        public static Perspective from(String id)
        {
            for (Perspective p : values())
            {
                if (p.id.equals(id))
                {
                    return p;
                }
            }

            throw new IllegalArgumentException("no Perspective correspond to id " + id);
        }

    }

    private static final Logger logger = Logger.getLogger(PerspectiveManager.class.getName());

    /** nom du fichier qui store la perspective courante. */
    private static final String configFilename = ".loginPerspective.xml"; //$NON-NLS-1$
    /** label de la perspective dans le config.  */
    private static final String lastCurrentPerspectiveSection = "lastCurrentPerspective"; //$NON-NLS-1$

    /** l'Unique instance du manager. nul si n'a pas encore ete initialize. */
    private static PerspectiveManager instance;
    private static boolean initialized;

    protected Perspective currentPerspective;
    protected IPerspectiveDescriptor currentPerspectiveDescriptor;

    /** @return retourne l'instance unique, creee au besoin. {@link #initialize()} doit avoir ete appele lors du start. */
    private static PerspectiveManager getInstance()
    {
        // Every static entry point goes through here, so any call before initialize() throws.
        if (!initialized)
        {
            throw new IllegalStateException("PerspectiveManager is not initialized"); //$NON-NLS-1$
        }

        if (instance == null)
        {
            instance = new PerspectiveManager();
        }
        return instance;
    }

    /** Initialiser la PerspectiveManager lors du start. a utiliser dans l'activator du plugin */
    public static void initialize()
    {
        // The flag is set first because getInstance() throws while initialized is false.
        initialized = true;
        getInstance();
    }

    /** Utiliser {@link #initialize()} au lieu d'instancier. sinon sera responsable de ne pas herediter de deux perspective aumaine neme temps */
    private PerspectiveManager()
    {
        try
        {
            currentPerspective = getInitialPerspective();

            // If there is no active window or page, this chain throws and both fields stay null.
            // The first closeCurrent then has nothing to close.
            currentPerspectiveDescriptor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();

        }
        catch (Exception e)
        {
            currentPerspective = null;
            currentPerspectiveDescriptor = null;
        }

        // This takes the first workbench window and fails if none exists, so initialize() must run
        // once a window is open.
        IWorkbenchWindow w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        w.addPerspectiveListener(new IPerspectiveListener()
        {
            @Override
            public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {}

            @Override
            public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
            {
                // from() throws IllegalArgumentException for any id not in the enum, so activating
                // an unlisted perspective throws inside this listener.
                currentPerspective = Perspective.from(perspective.getId());
                currentPerspectiveDescriptor = perspective;
            }
        });
    }

    /**
     * @see PerspectiveManager#open(Perspective, boolean, boolean)
     */
    public static boolean openLoginPerspective(boolean force)

    {
        return open(Perspective.LOG_IN_PERSPECTIVE, true, force);
    }

    /**
     *  @see PerspectiveManager#open(Perspective, boolean, boolean)
     */
    public static boolean openInSwtThread(final Perspective perspective, final boolean fallbackToLogin, final boolean force) throws Exception
    {
        return UI.runInSwtThread(new RunnableR<Boolean>()
        {
            @Override
            public Boolean run()
            {
                return PerspectiveManager.open(perspective, fallbackToLogin, force);
            }

        });

    }

    /**
    	Ouvrir la Perspective donnee et fermer les autre s 
    	
    	NOTE: peut prendre beaucoup de temps puisqu'il setions la fermeture des editeurs. Il 
    	peut etre souhaitable de pouvoir forcer pour eviter les cas de fermeture impossible.
    	
    	@param perspective Perspective a ouvrir
    	@param fallbackToLogin si vrai, moutre la perspective de login lorsqu'on ne peux pas charger la perspective demandee.
    	@param force si vrai on force l'ouverture en fermant tous les editeurs sous jacents.
    	@return false si une des deux operations (fermer ou ouvrir) echoue.
    */
    public static boolean open(Perspective perspective, boolean fallbackToLogin, boolean force)
    {
        if (perspective == null)
        {
            throw new IllegalArgumentException("perspective to open cant be null"); //$NON-NLS-1$
        }

        PerspectiveManager manager = getInstance();

        // The current perspective is closed before the new one opens; if closing fails, for
        // example when a save prompt is cancelled, nothing opens and false is returned.
        if (manager.shouldOpen(perspective))
        {
            if (manager.closeCurrent(force))
            {
                return manager.open(perspective);
            }
        }
        else
        {
            if (fallbackToLogin)
            {
                // This branch runs only when the requested perspective is already current. With
                // fallback, a current perspective other than login is closed and the login
                // perspective opens in its place.
                if (manager.currentPerspective != Perspective.LOG_IN_PERSPECTIVE)
                {
                    if (manager.closeCurrent(force))
                    {
                        return manager.open(Perspective.LOG_IN_PERSPECTIVE);
                    }
                }
            }
        }
        // False is also returned when the requested perspective is already current and no switch
        // to login happens.
        return false;
    }


    private boolean shouldOpen(Perspective perspective)

    {
        boolean should = true;

        //TODO: on se donne le droit d'afficher la login si on est au login. Montrer un truc genre error
        should = should || perspective == Perspective.LOG_IN_PERSPECTIVE;
        // The result is true exactly when the requested perspective differs from the current one.
        should = should && perspective != currentPerspective;

        return should;
    }

    /**
    	@param force 
    	@return false si ne peux fermer la perspective.
    */
    private boolean closeCurrent(boolean force)
    {
        boolean closed = true;

        if (currentPerspectiveDescriptor != null)
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchPage page = workbench.getActiveWorkbenchWindow() == null ? null : workbench.getActiveWorkbenchWindow().getActivePage();
            if (page != null)
            {
                // With force, save is false, so editors close without a save prompt. When there is
                // no descriptor or no active page, closed stays true.
                boolean allClosed = closed = page.closeAllEditors(!force);

                if (allClosed)
                {
                    try
                    {
                        page.closePerspective(currentPerspectiveDescriptor, true, true);
                    }
                    catch (Exception e)
                    {
                        // A failure here still returns true, because closed reflects only the
                        // editor closing.
                        e.printStackTrace();
                    }
                }
            }
        }

        return closed;
    }

    /**
     @param force si vrai, les editeurs sont fermes sans proposer de sauvegarder.
     @return true si la fermeture a reussi 
    */
    public static boolean closeAll(boolean force)
    {
        boolean closed = true;

        // The fields are reset first so that the next open() does not match a perspective as
        // already current.
        getInstance().currentPerspective = null;
        getInstance().currentPerspectiveDescriptor = null;

        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow != null)
        {
            for (IWorkbenchPage page : activeWorkbenchWindow.getPages())
            {
                // A page whose editors refuse to close stays open and makes the result false.
                boolean allClosed = page.closeAllEditors(!force);
                closed = closed && allClosed;
                //closer toutes les pages est le seul moyen d'effacer l'etat des perspectives ouvers.  
                if (allClosed)
                    page.close();
            }
        }

        return closed;
    }

    /**
    	@param perspective
    	@return le succes de l'ouverture.
    */
    private boolean open(Perspective perspective)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();

        try
        {
            workbench.showPerspective(perspective.id, workbench.getActiveWorkbenchWindow());
            currentPerspective = perspective;
            // The descriptor is read back from the active page so that closeCurrent closes what is
            // actually shown.
            currentPerspectiveDescriptor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
            return true;
        }
        catch (WorkbenchException e)
        {
            logger.log(Level.SEVERE, "Failed to open perspective " + perspective, e); //$NON-NLS-1$
        }

        return false;
    }

    /**
    	Ne fait rien pour l'instant.
    */
    public static void storeCurrentPerspectiveToFile()

    {
    }

    /**
     * @return false si le perspective n'a pas pu etre ouverte
     */
    public static boolean openLastPerspectiveFromFile()

    {
        // No force, so editors with unsaved changes can stop the switch; on failure the login
        // perspective is tried.
        return open(retrieveLastPerspectiveFromFile(), true, false);
    }

    /** @return toujours la perspective initiale pour l'instant. */
    public static Perspective retrieveLastPerspectiveFromFile()

    {
        return getInstance().getInitialPerspective();
    }

    /** @return la cle associee a l'usager de la session, ou null s'il n'y a pas d'usager. */
    private static String getKey()

    {
        String key = null;

        XSession session = GlobalInstances.getSession();
        if (session != null && session.getUser() != null)
        {
            // A user hash of 42 gives "PER42", and a negative hash keeps its sign, as in "PER-7".
            key = "PER" + session.getUser().hashCode(); //$NON-NLS-1$
        }
        return key;
    }

    /**
     @return retourne la Perspective courant.
     */
    public static Perspective getCurrentPerspective()

    {
        return getInstance().currentPerspective;
    }

    /**
     @return retourne le nom de la Perspective courante.
     */
    public static String getCurrentPerspectiveName()

    {
        // This indexes the first window and first page, so it throws if either is absent.
        return IntroPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0].getPerspective().getLabel();
    }

    public static Perspective getInitialPerspective()
    {
        return Perspective.LOG_IN_PERSPECTIVE;
    }
}
