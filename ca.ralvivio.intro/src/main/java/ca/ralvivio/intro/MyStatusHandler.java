/*
 * Handles workbench statuses by showing them in a workbench status dialog, printing their
 * exceptions, and logging them either to a web service or to the workbench log. handle picks the
 * thread and the blocking mode, then showStatusAdapter feeds the dialog manager, which is built on
 * first use and kept in statusDialog for later calls. Logging drops disposed-widget errors during
 * shutdown and Item not added errors.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.lib.LibPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.statushandlers.WorkbenchStatusDialogManager;

/**
 * Shows statuses in the workbench status dialog and logs or reports them.
 *
 */
public class MyStatusHandler extends AbstractStatusHandler {

  /**
   * Null until the first show unless set through setStatusDialog; getStatusDialogManager creates
   * it on demand.
   */
  private WorkbenchStatusDialogManager statusDialog;

private final IntroAdvisor introAdvisor;

public MyStatusHandler(IntroAdvisor introAdvisor) {
	this.introAdvisor = introAdvisor;
}

  void setStatusDialog(WorkbenchStatusDialogManager dialog) {
    statusDialog = dialog;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.statushandlers.AbstractStatusHandler#handle(org.eclipse.ui.statushandlers.StatusAdapter,
   *      int)
   */
  public void handle(final StatusAdapter statusAdapter, int style) {  
	  try{
		  // == binds tighter than |, so this reads as (SHOW without BLOCK) or (BLOCK set): SHOW
		  // alone, BLOCK alone and SHOW plus BLOCK are all shown, and a style with neither is not.
		  if((style & (StatusManager.SHOW | StatusManager.BLOCK)) == StatusManager.SHOW | (style & StatusManager.BLOCK)==StatusManager.BLOCK){
			    if(statusAdapter.getStatus().getSeverity()==Status.OK||
			       	statusAdapter.getStatus().getSeverity()==Status.CANCEL){
			    	// shown statuses are at least informational
			    	IStatus status = statusAdapter.getStatus();
			    	// OK and CANCEL become INFO with the same plugin, message and exception.
			    	statusAdapter.setStatus(new Status(
			    			Status.INFO,
			    			status.getPlugin(),
			    			status.getMessage(),
			    			status.getException())
			    	);
			    }
			    boolean block = (style & StatusManager.BLOCK)==StatusManager.BLOCK;
			    // Off the UI thread, a blocking show waits in syncExec until the dialog step
			    // finishes, while a non-blocking one is queued with asyncExec.
			    if (Display.getCurrent() != null){
			      showStatusAdapter(statusAdapter, block);
			    }else{
				    if (block){
	                    Display.getDefault().syncExec(new Runnable() {
	                      public void run() {
	                        showStatusAdapter(statusAdapter, true);
	                      }
	                    });
				    }else{
				    	Display.getDefault().asyncExec(new Runnable() {
				    		public void run() {
				    			showStatusAdapter(statusAdapter, false);
				    		}
				    	});
				    }
			    }
		  }
		    
          // Stays empty when there is no exception, so the filter below then never matches.
          String message="";
          if(statusAdapter.getStatus().getException()!=null){
        	  message = statusAdapter.getStatus().getException().toString();
	    	  System.out.println("+++MESSAGE: " + statusAdapter.getStatus().getMessage() + '\r' + "   " +message);
	    	  statusAdapter.getStatus().getException().printStackTrace();
          }
      if((style & StatusManager.LOG)==StatusManager.LOG){
    	  // Disposed errors are dropped only while the workbench is closing, and Item not added is
    	  // dropped at any time; a dropped status still prints its stack trace but is neither
    	  // recorded nor sent.
    	  if(message!=null && ((
	    		  (	message.indexOf("disposed")!=-1 && 
	    			PlatformUI.getWorkbench().isClosing()
	    		) ||  message.indexOf("Item not added")!=-1))){
	    	  if(statusAdapter.getStatus().getException()!=null)
	    		  statusAdapter.getStatus().getException().printStackTrace();
	    	  return;
	      }
    	StatusManager.getManager().addLoggedStatus(statusAdapter.getStatus());	

		// Sent to the web service only when online and no update is running; otherwise it goes to
		// the workbench log.
		if(LibPlugin.checkInternetConnection() && !ConnectionFactory.isDoingAnUpdate()){
			introAdvisor.sendLogToWebService(statusAdapter.getStatus());
    	}else{
    		WorkbenchPlugin.getDefault().getLog().log(statusAdapter.getStatus());
    	}
      }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }
  
  void showStatusAdapter(final StatusAdapter statusAdapter, boolean block) {
    // Ensure workbench is properly initialized before showing error dialog.
    // Otherwise the error will not be properly handled.
    //
    if (!PlatformUI.isWorkbenchRunning()
        || (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().isClosing())) {    	
      return;
    }

    getStatusDialogManager().addStatusAdapter(statusAdapter, block);

    if (block) {
    	Shell shell;
        //this will allow disposals to process
        while((shell = LibPlugin.getDefault().getShell())!=null && !LibPlugin.getDefault().getShell().isDisposed()){
            if (!shell.getDisplay().readAndDispatch()){
              Thread.yield();
            }
        }
    }
  }

  /**
   * Retrieve the status dialog manager, creating it when needed.
   */
  private WorkbenchStatusDialogManager getStatusDialogManager() {
    if (statusDialog == null) {
      initStatusDialogManager();
    }
    return statusDialog;
  }

  /**
   * Allow subclasses to configure the status dialog manager before it is used.
   *
   * @param statusDialog
   */
  protected void configureStatusDialog(WorkbenchStatusDialogManager statusDialog) {
  }

  /**
   * Workbench status customization.
   */
  private void initStatusDialogManager() {
    // configureStatusDialog runs once, right after creation and before any status is added.
    statusDialog = new WorkbenchStatusDialogManager(null);
    configureStatusDialog(statusDialog);
  }

}
