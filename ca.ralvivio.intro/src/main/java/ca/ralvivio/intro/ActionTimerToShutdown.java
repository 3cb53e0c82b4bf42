/*
 * Closes the whole workbench once 30 one-minute ticks have passed since the last resetTimer call.
 * The thread is a daemon, so it never keeps the application alive on its own. stopTimer ends the
 * loop after the current minute and drops the singleton, so the next getInstance builds a fresh
 * thread.
 */
package ca.ralvivio.intro;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Thread qui attend un certain temps, puis ferme le workbench.
 */
public class ActionTimerToShutdown extends Thread {

	private int time = 0;
	
	private volatile boolean stopTimer = false;
	
	private static ActionTimerToShutdown actionTimerToShutdown;
	
	private final int beforeShuttingDown = 30; // 30 minutes
	
	private boolean running = false;
	
	/**
	 * Singleton design pattern
	 */
	public static ActionTimerToShutdown getInstance() {
		if (ActionTimerToShutdown.actionTimerToShutdown == null) {
			actionTimerToShutdown = new ActionTimerToShutdown();
			actionTimerToShutdown.setDaemon(true);
		}
		
		return actionTimerToShutdown;
	}
	
	@Override
	public void run() {
		this.running = true;
		while (!this.stopTimer) {

			// on attend un temps
			try {
				// An interrupt is ignored and the minute still counts.
				Thread.sleep(60000); // 1 MINUTE
			} catch (InterruptedException ex) {}
			
			time++;
			
			// puis on fait l'action
			try {
				if (!this.stopTimer && time >= beforeShuttingDown) {
					final IWorkbench workbench = PlatformUI.getWorkbench();
					if (!workbench.isClosing()) {
						final Display display = workbench.getDisplay();
						// syncExec runs the close on the UI thread and holds this thread until it
						// returns; errors from closing are swallowed so the loop keeps going.
						display.syncExec(new Runnable() {

							public void run() {
								if (!display.isDisposed()) {
									try {
										workbench.close();
									} catch (RuntimeException ex) {}
								}
							}
						});
					}
				}
			} catch(RuntimeException ex) {}
		}
		this.running = false;
	}
	
	public void startTimer() {
		if (!this.running)
			start();
	}
	
	public void stopTimer() {
		this.stopTimer = true;
		ActionTimerToShutdown.actionTimerToShutdown = null;
	}
	
	public void resetTimer() {
		time = 0;
	}
	
}
