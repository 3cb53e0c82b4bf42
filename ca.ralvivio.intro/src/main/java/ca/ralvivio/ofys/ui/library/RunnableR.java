/*
 * A task that returns a value; UI.runInSwtThread uses it to carry a result back from the SWT
 * thread.
 */
package ca.ralvivio.ofys.ui.library;

/** Runnable qui retourne une valeur. */
public interface RunnableR<T> {
	T run();
}
