/*
 * Builds and sends an error-log email to support, but only when an internet connection is
 * available. The constructor reads SMTP settings, client code and error counter from the global
 * preference, sets sender, recipient and subject, then renames the current log to a numbered name
 * and zips it as an attachment. postMail sends only if that zip was created, and after a
 * successful send deleteLog removes both files and stores the next counter value.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.lib.ZipUnzip;
import ca.ralvivio.dossier.version.VersionPlugin;
import ca.ralvivio.lib.axis.Mail;

import java.io.File;

public class DossierLogMail extends Mail {
	private static final String VERSION = Messages.getString("DossierLogMail.VERSION");
	private static final String LOG_NUMERO_ = Messages.getString("DossierLogMail.LOG_NUMERO_");
	private static final String _MEDOFFICE_POUR_CLIENT_ = Messages.getString("DossierLogMail._MEDOFFICE_POUR_CLIENT_");
	
	/**
	 * Set only when the zip exists after zipping; otherwise postMail sends nothing.
	 */
	private boolean hasLog = false;
	private String clientCode = "";
	private int errorLogCounter = 0;
	String logName = "";

	private GlobalPreference gp = null;
	public DossierLogMail() {
		if (LibPlugin.checkInternetConnection()) { 
			gp = DossierHibernatePlugin.getGlobalPreference();
			// User and password are empty strings unless useSmtpUser is exactly 1.
			setMailServer(gp.getSmtpHost(), gp.getSmtpPort(), gp.getUseSmtpUser()==1? gp.getSmtpUser():"", gp.getUseSmtpUser()==1? gp.getSmtpPswd():"");
			
			setMessage(Messages.getString("DossierLogMail.envoiLogMedOffice")); //$NON-NLS-1$
			clientCode = Messages.getString("DossierLogMail.1"); 
			errorLogCounter =gp.getErrorLogCounter(); 
			// A null preference value leaves the default message text as the client code.
			if (gp.getClientCode()!=null) {
				clientCode = gp.getClientCode();  
			}
			setFrom("Med-Office (" + clientCode + ") <nepasrepondre@fournisseur.example>"); 
			setRecipients("support@fournisseur.example"); 
			
			String version = VersionPlugin.getVersion();
			
			setSubject(LOG_NUMERO_ + errorLogCounter + _MEDOFFICE_POUR_CLIENT_ + clientCode 
					+ ", Utilisateur " + System.getProperty("user.name")
					+ " " + VERSION + " : " + version);  
			attachLog();
		}
	}
	
	@Override
	public boolean postMail() {
		boolean done = false;
		// With no connection the constructor sets nothing, so this stays false and false is
		// returned.
		if (hasLog) {
			try {
				done = super.postMail();
				// Cleanup and the counter increment run only on a reported success; an exception
				// is logged and false is returned.
				if (done) deleteLog();
			} catch (Exception e) {
				LibPlugin.log("Erreur",e); 
			}
		}
		return done;
	}
		
	// Renames the current log to a numbered file, zips it and attaches the archive
	private void attachLog() {
		String metadata = System.getProperty("user.home")+"/.medoffice/.metadata/";

		DossierHibernatePlugin.getGlobalPreference().getErrorLogCounter();
		int errCountNo = errorLogCounter; 
		// For client code A1 and counter 3 this names client A1no3.zip inside the metadata folder.
		logName= metadata+"client"+clientCode+"no"+errCountNo+".zip"; 
		String logFile=metadata+".log"; 
		if (new File(logFile).exists()){
			new File(logFile).renameTo(new File(metadata+"client"+clientCode+"no"+errCountNo+".log"));
			logFile=metadata+"client"+clientCode+"no"+errCountNo+".log";
			ZipUnzip.zip(logName, new String[] { logFile });
			if (new File(logName).exists()) {
				addAttachment(logName);
				hasLog = true;
			}
		}
	}

	public void deleteLog() {
		String metadata = System.getProperty("user.home")+"/.medoffice/.metadata/";
		// Rebuilds the numbered log name from attachLog, so clientCode and errorLogCounter must be
		// unchanged.
		String logFile=metadata+"client"+clientCode+"no"+errorLogCounter+".log";
		new File(logFile).delete();
		new File(logName).delete();
		// gp is still null when the object was built without a connection.
		if (gp==null) gp = DossierHibernatePlugin.getGlobalPreference();
		gp.setErrorLogCounter(new Integer(errorLogCounter+1));
		gp.save();
	}	
}
