/*
 * Publishes workbench source variables so that expressions can react to whether a user is logged
 * in and to the user's role. getCurrentState builds a snapshot from the two private helpers, and
 * refresh pushes the same two values to listeners through fireSourceChanged. Nothing in the class
 * watches the session itself, so callers must invoke refresh after a login or logout for listeners
 * to see the new state.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
	An {@link org.eclipse.ui.ISourceProvider} which exposes the login state and the user role.
*/
public class SessionSourceProvider extends AbstractSourceProvider
{

    private static final Logger logger = Logger.getLogger(SessionSourceProvider.class.getName());

    public static final String USER_ROLE = "ca.ralvivio.ofys.ui.userRole"; //$NON-NLS-1$
    public static final String USER_ROLE_IS_HEALTCARE = "ca.ralvivio.ofys.ui.userRole.healtcare"; //$NON-NLS-1$
    public static final String USER_ROLE_IS_ADMIN = "ca.ralvivio.ofys.ui.userRole.admin"; //$NON-NLS-1$
    public static final String USER_ROLE_IS_INFODATA = "ca.ralvivio.ofys.ui.userRole.infodata"; //$NON-NLS-1$
    public static final String USER_ROLE_IS_SECMED = "ca.ralvivio.ofys.ui.userRole.secmed"; //$NON-NLS-1$
    public static final String USER_ROLE_IS_SEC = "ca.ralvivio.ofys.ui.userRole.sec"; //$NON-NLS-1$

    public static final String SESSION_ROLE_IS_SECMED = "ca.ralvivio.ofys.ui.sessionRole.secmed"; //$NON-NLS-1$
    public static final String SESSION_ROLE_IS_ADMIN = "ca.ralvivio.ofys.ui.sessionRole.admin"; //$NON-NLS-1$

    public static final String LOGGED_IN = "ca.ralvivio.ofys.ui.loggedIn"; //$NON-NLS-1$

    public static final String HAS_MODULE_LABO = "ca.ralvivio.ofys.ui.hasModuleLabo"; //$NON-NLS-1$
    public static final String HAS_MODULE_SCAN = "ca.ralvivio.ofys.ui.hasModuleScan"; //$NON-NLS-1$
    public static final String HAS_MODULE_ENCOUNTER = "ca.ralvivio.ofys.ui.hasModuleEncounter"; //$NON-NLS-1$
    public static final String HAS_MODULE_APPOINTMENT = "ca.ralvivio.ofys.ui.hasModuleAppointment"; //$NON-NLS-1$
    public static final String HAS_MODULE_DSQ = "ca.ralvivio.ofys.ui.hasModuleDsq"; //$NON-NLS-1$
    public static final String HAS_MODULE_BILLING = "ca.ralvivio.ofys.ui.hasModuleBilling"; //$NON-NLS-1$
    public static final String HAS_MODULE_INDEX = "ca.ralvivio.ofys.ui.hasModuleIndex"; //$NON-NLS-1$

    @Override
    public void dispose() {}

    @Override
    public Map<String, String> getCurrentState()
    {
        Map<String, String> currentState = new HashMap<String, String>(1);

        currentState.put(USER_ROLE, getUserRole());
        currentState.put(LOGGED_IN, isLoggedIn());

        return currentState;
    }

    /**
     * Returns the login flag as the string "t" or "f", the form in which it is stored in the state
     * map and fired. If reading the current user throws, the exception is logged and the result is
     * "f".
     */
    private static String isLoggedIn()
    {
        boolean loggedIn = false;
        try
        {
            loggedIn = DossierHibernatePlugin.currentUser != null;
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Failed to get isLoggedIn. default to false.", e); //$NON-NLS-1$
        }
        return loggedIn ? "t" : "f";
    }

    /**
     * Always returns "nobody", so USER_ROLE keeps the same value whether or not a user is logged
     * in.
     */
    private static String getUserRole()
    {
        return "nobody";
    }

    @Override
    public String[] getProvidedSourceNames()
    {
        // Declares all nine names, including the module flags, even though getCurrentState and
        // refresh give values only to LOGGED_IN and USER_ROLE.
        return new String[] { LOGGED_IN, USER_ROLE, HAS_MODULE_APPOINTMENT, HAS_MODULE_BILLING, HAS_MODULE_DSQ,
                HAS_MODULE_ENCOUNTER, HAS_MODULE_INDEX, HAS_MODULE_LABO, HAS_MODULE_SCAN };
    }

    /**
     * Fires both values under the WORKBENCH priority, one event per variable, each with a freshly
     * computed value.
     */
    public void refresh()
    {
        fireSourceChanged(ISources.WORKBENCH, LOGGED_IN, isLoggedIn());
        fireSourceChanged(ISources.WORKBENCH, USER_ROLE, getUserRole());
    }

}
