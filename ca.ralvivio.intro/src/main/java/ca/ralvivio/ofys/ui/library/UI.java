/*
 * Static SWT helpers: one runs the event loop until a shell closes, one centers a composite, one
 * runs code on the UI thread for a result, and one repeats a task on a timer for as long as a
 * widget lives.
 */
package ca.ralvivio.ofys.ui.library;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class UI {

	/** Traite les evenements jusqu'a la fermeture de la fenetre. */
	public static void waitForWindowToClose(Shell shell) {
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			// Sleeps when no event is waiting, so the loop does not spin.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Centre la composante sur son parent, ou sur l'ecran principal sans parent. */
	public static void centerComposite(Composite composite, Composite parent) {
		// For an 800×600 parent at (0,0) and a 200×100 composite, the new location is (300,250).
		Rectangle p = parent == null ? composite.getDisplay().getPrimaryMonitor().getBounds() : parent.getBounds();
		Rectangle r = composite.getBounds();
		composite.setLocation(p.x + (p.width - r.width) / 2, p.y + (p.height - r.height) / 2);
	}

	/** Execute dans le thread SWT et retourne le resultat. */
	public static <T> T runInSwtThread(RunnableR<T> runnable) {
		// Blocks the caller until the UI thread has run the task, then returns its value.
		return Display.getDefault().syncCall(runnable::run);
	}

	/**
	 * Execute runnable apres delay ms, puis aux period ms, count fois (-1: sans fin) tant que le
	 * widget n'est pas dispose, dans le thread SWT ou dans un nouveau thread.
	 */
	public static void loopExecForWidget(long delay, long period, long count, boolean inSwtThread, Widget widget, Runnable runnable) {
		// A count of 0 ends the chain. A count of -1 only decreases further and never reaches 0,
		// so the task repeats until the widget is disposed.
		if (count == 0 || widget.isDisposed()) {
			return;
		}
		// timerExec must be called from the UI thread; the delay is cast to int milliseconds.
		widget.getDisplay().timerExec((int) delay, () -> {
			if (!widget.isDisposed()) {
				if (inSwtThread) {
					runnable.run();
				} else {
					// The new thread is not awaited: the next run is scheduled at once, so slow
					// runs can overlap.
					new Thread(runnable).start();
				}
				// Schedules the next run after period with one fewer left; a count of 3 gives
				// three runs.
				loopExecForWidget(period, period, count - 1, inSwtThread, widget, runnable);
			}
		});
	}
}
