/*
 * Sizes, places and decorates the main workbench window from winpos.xml, and writes the window's
 * last bounds and font size back when a window closes. preWindowOpen reads the file, falls back to
 * defaults or to the display's client area, and sets the initial size. postWindowCreate then moves
 * and resizes the shell and forwards perspective activations to BasePerspective factories.
 * closedBounds is the state that dispose hands to the close listener. After the window opens,
 * login starts and a low disk space warning may show; on close, the last non-login perspective is
 * saved in the user's preferences.
 */
package ca.ralvivio.intro;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.lib.Dialog;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.action.LogAndOpenAction;
import ca.ralvivio.intro.login.LoginPerspective;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class IntroWindowAdvisor extends WorkbenchWindowAdvisor {
    private final IWorkbenchWindowConfigurer configurer;
    /**
     * Set to the most recently constructed advisor; getIntroWindowAdvisor returns it, and returns
     * null before any advisor is constructed.
     */
    private static IntroWindowAdvisor introWindowAdvisor;
    
    /**
     * Holds the keys xs, ys, xl, yl and fontSize, the first four being window bounds; it is loaded
     * in preWindowOpen and rewritten when a window closes.
     */
    public DialogSettings winPos = new DialogSettings("root");
    /**
     * Becomes false only when winpos.xml cannot be read; the window then fills the display's
     * client area and keeps its default location.
     */
    public boolean foundWinSize=true;
    /**
     * Stays null unless winpos.xml supplied a location or was reset to defaults; postWindowCreate
     * moves and resizes the shell only when it is set.
     */
    private Point location = null;
    private Rectangle closedBounds;
	public IntroWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        introWindowAdvisor = this;
        this.configurer = configurer;
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new IntroActionBarAdvisor(configurer);
    }
    
    public Control createEmptyWindowContents(Composite parent) {
        return super.createEmptyWindowContents(parent);
    }
	
	public void createWindowContents(Shell shell) {
		super.createWindowContents(shell);
	}
    
    public void openIntro() {
    	System.out.println("openIntro");
    }
    
    public void postWindowClose() {
    	System.out.println("postWindowClose");
    	super.postWindowClose();
    }
    
    @Override
    public void postWindowCreate() {
    	System.out.println("postWindowCreate");
    	if(location!=null) {
    		configurer.getWindow().getShell().setLocation(location);
    		// Eclipse 4 gives the window the size of its own saved model: winpos.xml's size is set here too.
    		configurer.getWindow().getShell().setSize(configurer.getInitialSize());
    	}
		super.postWindowCreate();
		// let our own perspectives react when they become active in the main window
		final IWorkbenchWindow w=PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		w.addPerspectiveListener(new IPerspectiveListener(){
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor desc) {
				try {
					if((desc instanceof org.eclipse.ui.internal.registry.PerspectiveDescriptor) && 
							page == w.getActivePage()) {
						org.eclipse.ui.internal.registry.PerspectiveDescriptor perspectiveDesc = (org.eclipse.ui.internal.registry.PerspectiveDescriptor)desc;
						// The descriptor's factory is created here only to reach
						// perspectiveActivated; factories that are not BasePerspective are
						// ignored.
						IPerspectiveFactory factory = perspectiveDesc.createFactory();
						if(factory instanceof BasePerspective) {
							((BasePerspective)factory).perspectiveActivated();
						}
					}
				} catch(Exception e) {
					// Errors are logged and kept here rather than thrown back into the workbench's
					// listener call.
					LibPlugin.log("Error", e);
				}
			}

			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective, String changeId) {}
		});
	}
    
    @Override
    public void postWindowOpen() {
      super.postWindowOpen();
      
		System.out.println("postWindowOpen");
		
		// LibPlugin's shell is set before the login action runs, so code that reads it during
		// login sees the main window.
		LibPlugin.getDefault().setShell(IntroPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell()); 
    	new LogAndOpenAction().run(LoginPerspective.class.getName());
    	// A value of -1 is skipped, so only values from 0 to 99 warn: 50 warns, while -1 and 100
    	// do not.
    	if(IntroPlugin.systemCompleteInfo.getFreeSpace()>-1 && IntroPlugin.systemCompleteInfo.getFreeSpace()<100){
    		Dialog.warningAlert(Messages.getString("IntroWindowAdvisor.NOT_MUCH_FREE_DISK_SPACE"));
    	}
    }

	@Override
	public void postWindowRestore() throws WorkbenchException {
		super.postWindowRestore();
	}

    @Override
    public void preWindowOpen() {
		super.preWindowOpen();
		LibPlugin.showTime("1");
         try {
        	// A missing or unreadable file throws IOException, and the size then comes from the
        	// display's client area below.
        	winPos.load(LibPlugin.MEDOFFICE_HOME+ "winpos.xml");
        } catch (IOException e1) {
        	foundWinSize=false;
        }
        Point size = null;
        if(foundWinSize){
	        try{
		        // getInt throws when a key is absent or is not a number, so one bad value among
		        // xs, ys, xl and yl sends control to the reset branch.
		        size = new Point(
		        		winPos.getInt("xs"),
		        		winPos.getInt("ys")
		        		);
		        location = new Point(
		        		winPos.getInt("xl"),
		        		winPos.getInt("yl")
		        		);
		        try{
		        	// fontSize has its own try, so a missing value does not reset the saved
		        	// bounds.
		        	int fontSize = winPos.getInt("fontSize");
		        	LibPlugin.setFontSize(fontSize);
		        }catch (Exception e1){
		        	//if fontSize doesn't exist
		        }
	        }catch (Exception e1){
	        	// The bad file is deleted and replaced with a 1024 by 768 window at 0,0 and the
	        	// current font size, then saved so the next start reads valid values.
	        	new File(LibPlugin.MEDOFFICE_HOME+ "winpos.xml").delete();
	        	winPos.put("xs",1024);
		        winPos.put("ys",768);
		        winPos.put("xl",0);
		        winPos.put("yl",0);
		        winPos.put("fontSize",LibPlugin.getFontSize());
		        size = new Point(
		        		winPos.getInt("xs"),
		        		winPos.getInt("ys")
		        		);
		        location = new Point(
		        		winPos.getInt("xl"),
		        		winPos.getInt("yl")
		        		);
	        	try {
					winPos.save(LibPlugin.MEDOFFICE_HOME+ "winpos.xml");
				} catch (IOException e) {
					LibPlugin.log("Erreur",e);
				}
	        }
        }else{
        	// location stays null here, so postWindowCreate leaves the shell where the workbench
        	// puts it.
        	Rectangle area = Display.getDefault().getClientArea();
        	size = new Point(area.width, area.height);
        } 
        configurer.setInitialSize(size);     
        // Registered on the whole workbench, so bounds are written when any workbench window
        // closes, using the closedBounds captured by this advisor.
        configurer.getWorkbenchConfigurer().getWorkbench().addWindowListener(
            new IWindowListener() {               
                public void windowActivated(IWorkbenchWindow w) {
                    }
                public void windowDeactivated(IWorkbenchWindow w) {
                    }                   
                public void windowClosed(IWorkbenchWindow w) {                
                	// A closed window without bounds kept by dispose() has none to save.
                	if(w==null || closedBounds==null) return;
                	winPos.put("xs", closedBounds.width);
                	winPos.put("ys", closedBounds.height);
                	winPos.put("xl", closedBounds.x);
                	winPos.put("yl", closedBounds.y);
                	winPos.put("fontSize",LibPlugin.getFontSize());
                	try {
						winPos.save(LibPlugin.MEDOFFICE_HOME+ "winpos.xml");
					} catch (IOException e) {
						LibPlugin.log("windowClosed(IWorkbenchWindow w = "+w + ")", e);
					}
                    }
                public void windowOpened(IWorkbenchWindow w) {
                    }});              
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        configurer.setShowMenuBar(true);
        configurer.setShowPerspectiveBar(true);
    }

    /** The window's shell is gone when windowClosed runs: its bounds are kept here, before. */
    @Override
    public void dispose() {
    	closedBounds = configurer.getWindow().getShell().getBounds();
    	super.dispose();
    }

    public boolean preWindowShellClose() {
    	try {
    		// Skipped when no user is logged in or the user has no id yet, so nothing is saved
    		// before login.
    		if(DossierHibernatePlugin.currentUser!=null && DossierHibernatePlugin.getUserPreferences().getUser().getId()!=null) {
	    		IWorkbenchPage page = ControlsPlugin.getActivePage();
	    		// The login perspective is never stored as the last one, so only a working
	    		// perspective is remembered.
	    		if(page!=null && page.getPerspective()!=null &&
	    				!page.getPerspective().getId().equals(LoginPerspective.class.getName())) {
	    			DossierHibernatePlugin.getUserPreferences().setLastOpenedPerspective(page.getPerspective().getId());
	    			DossierHibernatePlugin.getUserPreferences().save();
	    		}
    		}
    	}catch(RuntimeException e){
    		// A runtime error while saving preferences is printed and ignored, so it does not stop
    		// the window from closing.
    		e.printStackTrace();
    	}
        return super.preWindowShellClose();
    }
    
	public final IWorkbenchWindowConfigurer getConfigurer() {
		return configurer;
	}

	public final static IntroWindowAdvisor getIntroWindowAdvisor() {
		return introWindowAdvisor;
	}
}
