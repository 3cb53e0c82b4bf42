/*
 * Logs the current user out after a period without activity. run waits 30 seconds, picks a timeout
 * in minutes from the user's role, then counts minutes. Once the count reaches the timeout, it
 * queues on the UI thread the closing of editors and pages and a call to IntroPlugin logOut. The
 * minute counter is shared with callers, who restart it through resetTimer, and loggingOut keeps a
 * second logout from being queued while one is pending.
 */
package ca.ralvivio.intro;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.Employee;
import ca.ralvivio.dossier.hibernate.Professionnal;
import ca.ralvivio.dossier.hibernate.base.BaseEmployeeDAO;
import ca.ralvivio.dossier.hibernate.base.BaseProfessionnalDAO;
import ca.ralvivio.dossier.hibernate.login.User;
import ca.ralvivio.dossier.lib.LibPlugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Thread qui attend un certain temps, puis ferme les editeurs et deconnecte l'utilisateur.
 */
public class ActionTimerThread extends Thread {

	/**
	 * Minutes counted since the last reset; volatile so that a reset from another thread is seen
	 * by the counting loop.
	 */
	private volatile int time = 0;
	
	private boolean stopTimer = false;
	
	static Listener actionListener;
	
	static ActionTimerThread actionTimerThread;
	
	/**
	 * Set before the logout is queued and cleared by the UI runnable once it has run, so the loop,
	 * which keeps passing the timeout every minute, does not queue another logout meanwhile; if
	 * the workbench is closing the runnable leaves it set.
	 */
	volatile boolean loggingOut = false;
	
	
	/**
	 * Singleton design pattern
	 */
	public static ActionTimerThread getInstance() {
		if (ActionTimerThread.actionTimerThread == null)
			actionTimerThread = new ActionTimerThread();
		
		return actionTimerThread;
	}
	
	public void startTimer() {
	}
	
	public void stopTimer(boolean andStartShutDownTimer) {
	}
	
	
	public void resetTimer() {
		time = 0;
	}

	@Override
	public void run() {

		try {
			// Without a logged-in user or global preferences there is no timeout to apply, so the
			// thread ends at once.
			if (DossierHibernatePlugin.getCurrentUser() == null || DossierHibernatePlugin.getGlobalPreference() == null)
				return;
			
			// on attend 30 sec
			int stopTime = 5;
			Thread.sleep(30000);
			
			// quel employe ?
			Professionnal prof = null;
			Employee emp = null;
			if (DossierHibernatePlugin.getCurrentUser() != null) {
				User user = DossierHibernatePlugin.getCurrentUser();
				// Admins take the timeout for argument 1000, professionals the one for 100,
				// employees the one for their type; a person found as a professional is never
				// looked up as an employee, and anyone else keeps the default of 5 minutes.
				if (user.isAdmin() || user.isInfodataAdmin())
					stopTime = DossierHibernatePlugin.getGlobalPreference().getSessionTimeout(1000);
				else if (user.getIdPerson() != null) {
					prof = BaseProfessionnalDAO.getInstance().findByPersonId(user.getIdPerson());
					if (prof != null)
						stopTime = DossierHibernatePlugin.getGlobalPreference().getSessionTimeout(100);
					else
						emp = BaseEmployeeDAO.getInstance().findByPersonId(user.getIdPerson());
					
					if (emp != null)
						stopTime = DossierHibernatePlugin.getGlobalPreference().getSessionTimeout(emp.getType());
				}
			}
			
			// on recommence maintenant l'attente selon le temps
			while (!this.stopTimer) {

				// on attend un temps
				Thread.sleep(60000); // 1 MINUTE
				// The counter is not cleared after a logout here; it only restarts through
				// resetTimer.
				time++;
				
				// puis on fait l'action
				if (!this.stopTimer && !loggingOut && time >= stopTime) {
					loggingOut = true;
					Display.getDefault().asyncExec(new Runnable() {
						
						public void run() {
							if (!IntroPlugin.getDefault().getWorkbench().isClosing()) {
								// si la premiere fenetre est nulle, on active le shell principal
								if (IntroPlugin.getDefault().getWorkbench().getWorkbenchWindows().length > 0 
										&& IntroPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0] == null && !LibPlugin.getDefault().getShell().isDisposed())
									LibPlugin.getDefault().getShell().setActive();
								
								// on s'es trouve une page...
								IWorkbenchPage page = ControlsPlugin.getActivePage();
								if (page != null) {
									// false closes the editors without asking to save them.
									page.closeAllEditors(false);
									page.close();
								}
								
								IntroPlugin.getDefault().logOut();
								loggingOut = false;
							}
						}
					});
				}
					
			}
		} catch (InterruptedException ex) {
			// An interrupt during either sleep ends the thread after logging.
			LibPlugin.log("Erreur", ex);
		}
	}
	
}
