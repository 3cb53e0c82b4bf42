/*
 * A job base that shows its title on the status line when created and reports its end there.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.lib.LibPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class MyClassJob extends Job{
	protected static final String END = Messages.getString("myclassjob.end");
	
	public MyClassJob(String jobTitle) {
		super(jobTitle);
		LibPlugin.getStatusLineManager().setMessage(jobTitle);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// ASYNC_FINISH leaves the job running until done is called, so a subclass that keeps this
		// result must call isDone.
		return ASYNC_FINISH;
	}//override me in your extension

	public void isDone(IStatus result) {
		// The end message is queued to the UI thread through StatusLineMessageTimer with 3000,
		// while done runs at once on the caller's thread.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				new StatusLineMessageTimer(END + getName(), 3000);
			}
		});
		done(result);
	}
}
