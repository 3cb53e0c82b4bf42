/*
 * Application entry point. It finds where the database info file lives, records that file and the
 * database-list flag in LibPlugin for IntroAdvisor to read, creates the SWT display, and runs the
 * workbench with IntroAdvisor until it exits. The display is disposed on every exit path.
 */
package ca.ralvivio.intro;

import ca.ralvivio.commonsLang.StrUtils;
import ca.ralvivio.dossier.lib.LibPlugin;

import java.io.File;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class IntroApplication implements IApplication {

	
	/**
	 * Constructor for IntroApplication.
	 */
	public IntroApplication() {
		super();
	}

	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context)
			throws Exception {

		// Accessed first so the plugin is started before its path fields are read.
		LibPlugin.getDefault();
        //On gère la destination du fichier DataBaseInfo.xml
        String dataBaseInfoPath = LibPlugin.MEDO_PATH;
        // If userfile.txt exists, its content chooses the folder: exactly user-medo selects
        // MEDOFFICE_HOME, and an absolute: prefix keeps the rest, so absolute:/data/x gives
        // /data/x (the prefix is 9 characters).
        if (new File(dataBaseInfoPath + "userfile.txt").exists()) { //$NON-NLS-1$
          String path = StrUtils.getFileToString(dataBaseInfoPath + "userfile.txt"); //$NON-NLS-1$
          if (path.equals("user-medo")){ //$NON-NLS-1$
            dataBaseInfoPath = LibPlugin.MEDOFFICE_HOME;
          } else if (path.startsWith("absolute:")){ //$NON-NLS-1$
            dataBaseInfoPath = path.substring(9);
          }
        }
        // Finding the plural DatabaseInfos.xml turns on the database list; otherwise the singular
        // file name is recorded even if that file does not exist.
        if (new File(dataBaseInfoPath + "/DatabaseInfos.xml").exists()) { //$NON-NLS-1$
        	LibPlugin.dataBaseInfoFile = dataBaseInfoPath + "/DatabaseInfos.xml"; //$NON-NLS-1$
        	LibPlugin.showDatabaseList = true;
        } else {
        	LibPlugin.dataBaseInfoFile = dataBaseInfoPath + "/DatabaseInfo.xml"; //$NON-NLS-1$
        }

        
        boolean showSleak = false;
        // Only the exact value 1 enables resource tracking; an unset or other value uses the
        // normal display.
        if (System.getenv("show_sleak") != null) //$NON-NLS-1$
        	showSleak = System.getenv("show_sleak").equals("1"); //$NON-NLS-1$ //$NON-NLS-2$
		Display display;
		if (showSleak){
			DeviceData data = new DeviceData();
			// Tracking makes the display record the graphics resources it allocates, and it must
			// be set before the Display is created.
			data.tracking = true;
			display = new Display(data);
			new Sleak().open();
		} else {
			display = PlatformUI.createDisplay();
		}

		try {
			int code = PlatformUI.createAndRunWorkbench(display, new IntroAdvisor());
			// A workbench restart code maps to EXIT_RESTART; every other code maps to EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} catch (Exception e) {
			String cause = e.getCause() != null && e.getCause().getMessage() != null ? e.getCause().getMessage() : "Cause nulle"; //$NON-NLS-1$
			String msg = e.getMessage() != null ? e.getMessage().toLowerCase() : "Message d'erreur null"; //$NON-NLS-1$
			// Exceptions whose lowercased message or whose cause message mentions disposed are not
			// logged; every exception still ends with EXIT_OK.
			if (msg.indexOf("disposed") != -1|| cause.indexOf("disposed") != -1){ //$NON-NLS-1$ //$NON-NLS-2$
				
			} else {
				LibPlugin.log("Exception Catch\ufffd", e); //$NON-NLS-1$
			}
			return IApplication.EXIT_OK;
		} finally {
			// Runs on normal return and after an exception; a display that is already disposed is
			// left alone.
			if (display != null && !display.isDisposed()){
				display.dispose();
			}
		}

	}


	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
        // do nothing
	}

}
