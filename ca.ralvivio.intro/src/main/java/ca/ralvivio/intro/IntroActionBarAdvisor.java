/*
 * Builds the menu bar and cool bar of the workbench window. The base class runs makeActions, which
 * stores the window and creates a quit action with a localized label. fillActionBars then checks
 * each flag bit and adds the navigate, language and help menus to the configurer's menu manager,
 * and an editor group marker to the cool bar. All visible labels come from the Messages bundle.
 */
package ca.ralvivio.intro;

import ca.ralvivio.intro.action.ChangeLangueAction;
import ca.ralvivio.intro.action.LogAndOpenAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * This class is used for configuring the main menu bar of the window.
 */
public class IntroActionBarAdvisor extends ActionBarAdvisor {

    /**
     * Resolved once, when the class is initialized, so the stored label text does not follow later
     * changes to the bundle.
     */
    private static final String FMEDX = Messages.getString("IntroActionBarAdvisor.FMEDX"); //$NON-NLS-1$

    private static final String ADMINISTRATION = Messages.getString("IntroActionBarAdvisor.ADMINISTRATION"); //$NON-NLS-1$

    private static final String ADMINISTRATION_MEDOFFICE = Messages.getString("IntroActionBarAdvisor.ADMINISTRATION_MEDOFFICE"); //$NON-NLS-1$

    
    /**
     * Kept so fillActionBars can reach the menu and cool bar managers of the same configurer
     * passed to the base class.
     */
    private final IActionBarConfigurer configurer;

    /**
     * Null until makeActions runs; the menu builders pass it along, so menus must be built after
     * makeActions.
     */
    private IWorkbenchWindow window;

    private ActionFactory.IWorkbenchAction quitAction;

    /**
     * Constructeur pour la barre de menu de l'application
     * @param configurer
     */
    public IntroActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
        this.configurer = configurer;
    }

    @Override
    protected void makeActions(IWorkbenchWindow window) {
        super.makeActions(window);
        
        this.window = window;

        // The factory creates a quit action bound to this window; its default label is then
        // replaced with the localized text.
        quitAction = ActionFactory.QUIT.create(window);
        quitAction.setText(Messages.getString("IntroActionBarAdvisor.quitter")); //$NON-NLS-1$
    }
    

    @Override
    public void fillActionBars(int flags) {
        // Calling the base first lets it run makeActions (unless the flags ask for a proxy fill),
        // so the window field is set before the menus below are built.
        super.fillActionBars(flags);
        
        // The flags may combine several FILL_ bits, so each bit is tested on its own rather than
        // compared for equality.
        if ((flags & ActionBarAdvisor.FILL_MENU_BAR) != 0) {
           fillMenuBar(configurer);
        }
        
        if ((flags & ActionBarAdvisor.FILL_COOL_BAR) != 0) {
            ICoolBarManager cbManager = configurer.getCoolBarManager();
            fillCoolBar(cbManager);
            
            // Added after fillCoolBar so that contributions targeting group.editor go after
            // whatever fillCoolBar added.
            cbManager.add(new GroupMarker("group.editor")); //$NON-NLS-1$
        }        
    }
    

    private void fillMenuBar(IActionBarConfigurer configurer) {
        IMenuManager menuBar = configurer.getMenuManager();
        // Menus appear in the order added: navigation, then language, then help.
        menuBar.add(createNavigateMenu(window));
        menuBar.add(createLangueMenu(window));
        menuBar.add(createHelpMenu(window));
    }


    private MenuManager createFileMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.File"), IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
        menu.add(new Separator());
        menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
        menu.add(new Separator());
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menu.add(new Separator());
        menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
        return menu;
    }

    
    private MenuManager createEditMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.edit"), IWorkbenchActionConstants.M_EDIT); //$NON-NLS-1$
        menu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_START));

        menu.add(new GroupMarker(IWorkbenchActionConstants.CUT_EXT));
        menu.add(new Separator());

        menu.add(new GroupMarker(IWorkbenchActionConstants.ADD_EXT));
        menu.add(new Separator());

        menu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_END));
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    
    private MenuManager createNavigateMenu(IWorkbenchWindow window) {
        // Holds only named slots and an additions separator, so the menu shows items only when
        // other code contributes into those slots.
        MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.naviguation"), IWorkbenchActionConstants.M_NAVIGATE); //$NON-NLS-1$
        menu.add(new GroupMarker(IWorkbenchActionConstants.NAV_START));
        menu.add(new GroupMarker(IWorkbenchActionConstants.NAV_END));
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    
    private MenuManager createLangueMenu(IWorkbenchWindow window) {
        // Registered under the standard window-menu id, so contributions aimed at that id land in
        // this language menu.
        MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.langue"), IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
        menu.add(ChangeLangueAction.getFrancais());
        menu.add(ChangeLangueAction.getEnglish());
        return menu;
    }

    
    private MenuManager createWindowMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.window"), IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$

        LogAndOpenAction oPersFmedx = new LogAndOpenAction();
        oPersFmedx.setDescription(IntroActionBarAdvisor.FMEDX);
        oPersFmedx.setText(IntroActionBarAdvisor.FMEDX);
        oPersFmedx.setPerspective("ca.ralvivio.dossier.FmedxPerspective"); //$NON-NLS-1$
        menu.add(oPersFmedx);

        menu.add(new Separator());

        LogAndOpenAction oPersAdministration = new LogAndOpenAction();
        oPersAdministration.setDescription(IntroActionBarAdvisor.ADMINISTRATION);
        oPersAdministration.setText(IntroActionBarAdvisor.ADMINISTRATION_MEDOFFICE);
        oPersAdministration.setPerspective("ca.ralvivio.dossier.AdminPerspective"); //$NON-NLS-1$
        menu.add(oPersAdministration);

        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        IAction prefAction = ActionFactory.PREFERENCES.create(window);
        menu.add(prefAction);
        menu.add(ContributionItemFactory.OPEN_WINDOWS.create(window));
        return menu;
    }

    
    private MenuManager createHelpMenu(IWorkbenchWindow window) {
        // Contains only the additions marker; help entries appear only if something contributes
        // them.
        MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.aide"), IWorkbenchActionConstants.M_HELP); //$NON-NLS-1$
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

        return menu;
    }

    
    public void fillCoolBar(ICoolBarManager coolBar) {
    }
    
    
}
