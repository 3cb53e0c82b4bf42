/*
 * Drives the workbench lifecycle. It supplies the window advisor, opens the login perspective
 * first, stores shared colors after startup, and on shutdown saves the user's preferences, may
 * upload the log, runs an automatic backup and closes the database. Error reports go through
 * sendLogToWebService. It drops messages already sent within the last ten seconds using a static
 * cache, and builds the report from either the on-disk log or a status. It uploads the report with
 * client, station and user details, or logs it locally when no client code is configured.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.database.Database;
import ca.ralvivio.dossier.database.DatabaseElement;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.base.BaseWebLinksDAO;
import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.hibernate.valid.base.BaseAccsstDAO;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.version.VersionPlugin;
import ca.ralvivio.dossier.web.client.ByteSerialiser;
import ca.ralvivio.dossier.web.client.ClientPlugin;
import ca.ralvivio.intro.login.LoginPerspective;
import ca.ralvivio.oscmd.OscmdPlugin;
import ca.ralvivio.stats2.MedoLogApp;
import ca.ralvivio.stats2.client.WSClientMedoLogPut;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.hyperic.sigar.cmd.CommonsLangPlugin;

/**
 * This class is used to control the life cycle of the workbench. Use this
 * class to configure the workbench before it opens, perform advanced
 * initialization, or alter standard workbench policies and styles.
 */
public class IntroAdvisor extends WorkbenchAdvisor {
    
    /**
     * Created lazily by getWorkbenchErrorHandler and then reused for every later request.
     */
    MyStatusHandler myStatusHandler;


    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        // The window's status line manager is published to IntroPlugin before the window advisor
        // is built, so other code can write to that status line.
        IntroPlugin.setStatusLineManager(configurer.getActionBarConfigurer().getStatusLineManager());
        return new IntroWindowAdvisor(configurer);
    }
    
    
    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
    }


    @Override
    public String getInitialWindowPerspectiveId() {
    	boolean doInitialCalls = false;
    	// LibPlugin.showDatabaseList and dataBaseInfoFile are set in IntroApplication.start before
    	// the workbench runs, so this branch is taken only when the single-file database setup was
    	// found.
    	if (!LibPlugin.showDatabaseList && new File(LibPlugin.dataBaseInfoFile).exists()){
    		//Utilisation en poste seul
    		
    		//Nous travaillons avec la database patient_record
	        Database lstBd = Database.getListDatabase("patient_record"); //$NON-NLS-1$
	        DatabaseElement element = null;
	        // Guards against a missing or empty database list before reading the first element.
	        if (lstBd != null && lstBd.getDatabaseElements().length > 0) {
	        	element = lstBd.getDatabaseElements()[0];
	        }
	
	        //Nous travaillons avec la database validdata
	        lstBd = Database.getListDatabase("validdata"); //$NON-NLS-1$
	        if (doInitialCalls && lstBd != null && lstBd.getDatabaseElements().length > 0) {
				doInitialCalls = false;
	        	element = lstBd.getDatabaseElements()[0];
	        }
	
	        if (doInitialCalls){
	            BaseUserDAO.getInstance();
	            BaseWebLinksDAO.getInstance();
	            BaseAccsstDAO.getInstance();
	            
	        }
    	}

		// Like the VersionPlugin call below, these calls are made only to load the plugins; the
		// returned instances are not kept.
		CommonsLangPlugin.getDefault();
        
		OscmdPlugin.getDefault();
        
		//la ligne ne sert ici simplement qu'a s'assurer que le plugin soit déclenché
		VersionPlugin.getDefault();

        // Points the sigar library's path property at the CommonsLangPlugin location before the
        // first perspective opens.
        System.setProperty("org.hyperic.sigar.path", CommonsLangPlugin.getLocation());


        // The returned id is the login perspective's fully qualified class name, so the
        // perspective has to be registered under that same id.
        return LoginPerspective.class.getName();
    }


	@Override
	public void postStartup() {
		super.postStartup();
		// System colors belong to the display and are not disposed by callers; they are read here
		// because the display exists once startup is done.
		LibPlugin.white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		LibPlugin.red = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		LibPlugin.green = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
		LibPlugin.blue = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
		LibPlugin.black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	}

	
	@Override
	public boolean preShutdown() {
	    	    
		try {
			// User-related work is done only when a user is logged in and the patient-record
			// connection is available.
			if (DossierHibernatePlugin.currentUser != null && ConnectionFactory.getPatientRecord(false) != null){
				String name = DossierHibernatePlugin.currentUser.getName();
				// The fixed account name skips both the preference save and the log upload.
				if (!name.equals("acmesoft")){ //$NON-NLS-1$
		            DossierHibernatePlugin.getUserPreferences().setUser(DossierHibernatePlugin.currentUser);
		            // Preferences are always attached to the user, but they are saved only for a
		            // user that already has an id.
		            if (DossierHibernatePlugin.currentUser.getId() != null)
		            	DossierHibernatePlugin.getUserPreferences().save();
		            GlobalPreference global = DossierHibernatePlugin.getGlobalPreference();
		            if (global != null){
			            // Upload is attempted only when global preferences exist and an internet
			            // connection is detected; the null status makes it send the whole log
			            // file.
			            if (LibPlugin.checkInternetConnection())
							sendLogToWebService();
		            }
		            
				}
			}
			// The backup runs even when no user is logged in, but a RuntimeException thrown
			// earlier in the block skips it.
			IntroPlugin.getDefault().doAutomaticBackup();
		} catch (RuntimeException e) {
			// ignor\u00e9 lors de la fermeture
		}
		// Always true, so shutdown goes on even if saving, upload or backup failed.
		return true;
	}

	
	@Override
	public void postShutdown() {
		System.out.println("postShutdown"); //$NON-NLS-1$
        // The database is shut down only after the workbench has closed, which is after
        // preShutdown's backup.
        IntroPlugin.shutdownDatabase();
	}
	
	public void postWindowClose() {
		System.out.println("PostWindowClose"); //$NON-NLS-1$
	}


	@Override
	public synchronized AbstractStatusHandler getWorkbenchErrorHandler() {
		// Synchronized so that concurrent callers get the same single handler instead of each
		// creating one.
		if (myStatusHandler == null){
			myStatusHandler = new MyStatusHandler(this); 
		}
		return myStatusHandler;
	}
	
	
	
	/**
	 * Envoi du fichier LOG au webservice
	 */
	private void sendLogToWebService() {
		sendLogToWebService(null);
	}
	
	
	
	
    private String formatStackTraceElement(StackTraceElement ste){
        // Formats one frame the way Java stack traces do, for example Foo.bar(Foo.java:12); a
        // native frame gives Foo.bar(Native Method), a file with a negative line gives
        // Foo.bar(Foo.java), and no file gives Foo.bar(Unknown Source).
        return ste.getClassName()+"."+ste.getMethodName() //$NON-NLS-1$
        +(ste.isNativeMethod()
                ?"(Native Method)" //$NON-NLS-1$
                :(ste.getFileName()!=null && ste.getLineNumber()>=0
                        ?"("+ste.getFileName()+":"+ste.getLineNumber()+")" //$NON-NLS-1$ //$NON-NLS-2$
                        :(ste.getFileName()!=null
                                ?"("+ste.getFileName()+")" //$NON-NLS-1$ //$NON-NLS-2$
                                :"(Unknown Source)"))); //$NON-NLS-1$
    }
    
    
    private String getStackTraceInString(StackTraceElement[] trace) {
    	String s = ""; //$NON-NLS-1$
    	for (StackTraceElement element : trace) {
    		// Each frame is indented by eight spaces and ends with "\n", not LINE_SEPARATOR.
    		s += "        " + formatStackTraceElement(element) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    	
    	return s;
    	
    }
  

    /**
     * Pairs the message part of a report with the time it was queued for upload, for duplicate
     * suppression.
     */
    private static class ErrCache {
    	final String errMsg;
    	final long time;
    	public ErrCache(String errMsg, long time) {
			this.errMsg = errMsg;
			this.time = time;
		}
    }
    
    /**
     * Static, so every instance shares it; entries older than ten seconds are pruned at the start
     * of each sendLogToWebService call.
     */
    private static List<ErrCache> errCache = new ArrayList<ErrCache>();
    
    protected static final String SESSION = "!SESSION"; //$NON-NLS-1$
    
    protected static final String MESSAGE = "!MESSAGE"; //$NON-NLS-1$
    
    protected static final String STACK = "!STACK"; //$NON-NLS-1$

    protected static final String LINE_SEPARATOR;
    static {
		String s = System.getProperty("line.separator"); //$NON-NLS-1$
	    // Falls back to "\n" when the line.separator property is not set.
	    LINE_SEPARATOR = (s == null) ? "\n" : s; //$NON-NLS-1$
    }
    
    protected static final String TAB_STRING = "\t"; //$NON-NLS-1$
   
	/**
	 * Envoi du fichier LOG au webservice
	 */
	protected void sendLogToWebService(IStatus status) {
		//On supprime de la liste les exceptions qui ont plus de 10 secondes d'écart
		long now = System.currentTimeMillis();
		List<ErrCache> errCacheDead = new ArrayList<ErrCache>();
		for (ErrCache ec : errCache) {
			// For example, an entry stored at 1000 ms is pruned on a call at 11001 ms (gap 10001 >
			// 10000) but kept at 11000 ms.
			if (now - ec.time > 10 * 1000){
				errCacheDead.add(ec);
			}
		}
		// Pruning also happens on null-status calls, which never add entries.
		errCache.removeAll(errCacheDead);
		try {
			byte[] logFileByte = null;
			String logFileName = System.getProperty("user.home") + "/.medoffice" + "/.metadata" + "/.log"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			File logFile = new File(logFileName);
			MedoLogApp ml = new MedoLogApp();
			boolean useLogFile = false;
			// A null status sends the whole log file at WARNING level, but only when no update is
			// running and the file exists; otherwise nothing is built.
			if (status == null){
				if (!ConnectionFactory.isDoingAnUpdate() && logFile.exists()){
					ml.setIdLevel(new Integer(Level.WARNING.intValue()));
					useLogFile = true;
					// The log text is read whole, then serialized into the byte array that is
					// uploaded.
					logFileByte = ByteSerialiser.serialize(LibPlugin.fileToStr(logFileName));
				}
			} else {
				// While an update is running, a status is only written to the local workbench log
				// and nothing is uploaded.
				if (!ConnectionFactory.isDoingAnUpdate()) {
					String header = getHeader();
					String message =
						"!MESSAGE: " + (status.getException() == null ? status.getMessage() : status.getException().toString());  //$NON-NLS-1$

					// The report is the header, a !MESSAGE line, a !STACK line and the exception's
					// frames; with no exception the stack part is empty.
					String log = header + LINE_SEPARATOR + message + LINE_SEPARATOR + "!STACK" + LINE_SEPARATOR + (status.getException() == null ? "" : getStackTraceInString(status.getException().getStackTrace())); //$NON-NLS-1$ //$NON-NLS-2$

					if (status.getException() != null){
						Throwable cause = status.getException().getCause();
						if (cause != null){
							Throwable cause2 = cause.getCause();

				                log += LINE_SEPARATOR
				                  + "Caused by: " //$NON-NLS-1$
				                  + (cause2 == null ? "" : cause2.toString()) //$NON-NLS-1$
				                  + cause.getMessage()
				                  + LINE_SEPARATOR;
				                log += getStackTraceInString(cause.getStackTrace());
						}
					}
					// The duplicate key is everything after the last !MESSAGE marker: message,
					// stack and cause. The same exception reported twice within ten seconds
					// returns at the loop below and is uploaded only once.
					String errMsg = StringUtils.substringAfterLast(log, MESSAGE);
					for (ErrCache ec : errCache) {
						if (errMsg.equals(ec.errMsg)){
							//On n'envoit l'exception qu'une seule fois
							return;
						}
					}
					// Recorded before the upload, so a repeat is suppressed even if the upload
					// itself fails.
					errCache.add(new ErrCache(errMsg, System.currentTimeMillis()));
					// Reports containing this phrase are sent at WARNING level; all other status
					// reports are sent as SEVERE.
					if (log.indexOf("a eu lieu lors d'envoi vers le serveur") != -1){ //$NON-NLS-1$
						ml.setIdLevel(new Integer(Level.WARNING.intValue()));
					} else {
						ml.setIdLevel(new Integer(Level.SEVERE.intValue()));
					}
					logFileByte = ByteSerialiser.serialize(log);
				} else {
					WorkbenchPlugin.getDefault().getLog().log(status);
				}
			}
			// Still null when there was nothing to send, which skips the upload block.
			if (logFileByte != null) {
		            GlobalPreference gp = null;
		  
		            String userName = System.getProperty("user.name"); //$NON-NLS-1$
		            int errorLogCounter = 0;

		            // This default stays unless global preferences give a client code; while it
		            // stays, the report is written to the local log and not uploaded.
		            String clientCode = "00000"; //$NON-NLS-1$
		            
		            // Failures reading global preferences are ignored, leaving the counter at 0
		            // and the default client code.
		            try {
						gp = DossierHibernatePlugin.getGlobalPreference();
					} catch (Exception e1) {
					}

					if (gp != null){
						try {
							errorLogCounter = gp.getErrorLogCounter();
							if (gp.getClientCode() != null) {
								clientCode = gp.getClientCode();
							}

						} catch (Exception e) {
							
						}
					}
		            if ("00000".equals(clientCode)) { //$NON-NLS-1$
		            	WorkbenchPlugin.getDefault().getLog().log(status);
		            } else {
		                // The application user's name is preferred; the operating-system user name
		                // is used when nobody is logged in.
		                userName = (DossierHibernatePlugin.getCurrentUser() != null ? DossierHibernatePlugin.getCurrentUser().getName() : System.getProperty("user.name")); //$NON-NLS-1$
		                ml.setIpPoste(IntroPlugin.systemCompleteInfo.getIpConfig());
		                ml.setLogDate(new Long(Calendar.getInstance().getTimeInMillis()));
		                ml.setLogTexte("LOG no: " + errorLogCounter); //$NON-NLS-1$
		                ml.setLogTextZip(logFileByte);
		                ml.setNomPoste(IntroPlugin.systemCompleteInfo.getNomPoste());
		                ml.setNumeroClient(clientCode);
		                ml.setNomUtilisateur(userName);
		                ml.setIdApplication(new Integer(1));
		                ml.setIdProvider(new Integer(1));
		                ml.setVersionMedo(VersionPlugin.getVersion());
		                WSClientMedoLogPut c = WSClientMedoLogPut.getInstance(ClientPlugin.urlServer);
		                c.addMedoLogProvApp(new Integer(1), "acmesoft", ml);//$NON-NLS-1$
		                // The local log file is deleted only after the upload call returns; if the
		                // upload throws, the file is kept for a later attempt.
		                if (useLogFile)
		                	logFile.delete();
		            }
			}

		} catch (Exception e) {
			// Any failure is printed and swallowed, so error reporting never throws to its caller.
			e.printStackTrace();
		}
    }

    
    /**
     * 
     * @return l'entete constituée du nom de la session, de la version java, etc
     */
    protected String getHeader() {
        // The header has a !SESSION line with the date, a Java version line, the platform OS,
        // ARCH, WS and NL values, and the command-line arguments when there are any.
        StringBuffer sb = new StringBuffer();
        sb.append(SESSION).append(" ").append(getDate()).append(LINE_SEPARATOR); //$NON-NLS-1$

        try {
            String key = "java.fullversion"; //$NON-NLS-1$
            String value = System.getProperty(key);
            // When java.fullversion is missing, java.version and java.vendor are written on two
            // lines instead.
            if (value == null) {
                key = "java.version"; //$NON-NLS-1$
                value = System.getProperty(key);
                sb.append(key + "=" + value + "").append(LINE_SEPARATOR); //$NON-NLS-1$ //$NON-NLS-2$ 
                key = "java.vendor"; //$NON-NLS-1$
                value = System.getProperty(key);
                sb.append(key + "=" + value + "").append(LINE_SEPARATOR); //$NON-NLS-1$ //$NON-NLS-2$  
            } else {
                sb.append(key + "=" + value + "").append(LINE_SEPARATOR); //$NON-NLS-1$ //$NON-NLS-2$ 
            }
        } catch (Exception e) {
        	//Erreur de Securite
        }
        sb.append("BootLoader constants: OS=" //$NON-NLS-1$
            + InternalPlatform.getDefault().getEnvironmentInfoService().getOS());
        sb.append(", ARCH=" + InternalPlatform.getDefault().getEnvironmentInfoService().getOSArch()); //$NON-NLS-1$
        sb.append(", WS=" + InternalPlatform.getDefault().getEnvironmentInfoService().getWS());  //$NON-NLS-1$
        sb.append(", NL=" + InternalPlatform.getDefault().getEnvironmentInfoService().getNL()); //$NON-NLS-1$
        sb.append("" + LINE_SEPARATOR); //$NON-NLS-1$

        String[] args = InternalPlatform.getDefault().getApplicationArgs();
        // The arguments line is written only when the application has at least one argument.
        if (args != null && args.length > 0) {
            sb.append("Command-line arguments:"); //$NON-NLS-1$
            for (String arg : args) {
                sb.append(" " + arg + ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
            sb.append("" + LINE_SEPARATOR); //$NON-NLS-1$
        }
        
        return sb.toString();
    }
    
    
    /**
     * 
     * @return la date actuelle
     */
    protected String getDate() {
        try {
            DateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss.SS" ); //$NON-NLS-1$
            return formatter.format(new Date());
        } catch (Exception e) {
            // If formatting fails, the current time in epoch milliseconds is used instead.
            return Long.toString(System.currentTimeMillis());
        }
    }
}
