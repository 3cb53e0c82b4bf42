/*
 * Builds the initial login page. When the database info file exists, the login view is added to
 * the layout at once. Otherwise an asyncExec runnable asks for the database type with
 * TypeBdChoiceDialog, writes the matching database info file, and then adds and shows the login
 * view. The static pendingLayout ties each deferred runnable to the latest layout. All three
 * writers overwrite LibPlugin.dataBaseInfoFile with the same XML shape: validdata and
 * patient_record sections, each with one entry "0" holding type, path, ip and port items.
 */
package ca.ralvivio.intro.login;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.Messages;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;

public class LoginPerspective implements IPerspectiveFactory {

	/**
	 * Both strings are read from the Messages bundle when the class loads.
	 */
	protected static final String BASE_DE_DONNEES = Messages.getString("LoginPerspective.BASE_DE_DONNEES");
	protected static final String LE_POSTE_ACTUEL_ESTIL_UN_POSTE_EN_MODE_SOLO = Messages.getString("LoginPerspective.LE_POSTE_ACTUEL_ESTIL_UN_POSTE_EN_MODE_SOLO");

	/** The layout of the last page opened without a database info file. */
	private static IPageLayout pendingLayout;

	@Override
	public void createInitialLayout(final IPageLayout layout) {		
		// Only the file's existence is checked here; its content is not read.
		if(new File(LibPlugin.dataBaseInfoFile).exists()) {
			openLoginView(layout);
		} else {
			// Recorded so that the deferred runnable can tell whether this layout is still the
			// latest one.
			pendingLayout = layout;
			// The dialog runs after createInitialLayout returns. Display.getCurrent is non-null
			// only on the UI thread, so this method must be called there.
			Display.getCurrent().asyncExec(
					new Runnable() {
						@Override
						public void run() {
							// A page closed since (IntroWindowAdvisor reopens the login page) asks nothing.
							if (layout != pendingLayout)
								return;
							try {
								final TypeBdChoiceDialog dialog = new TypeBdChoiceDialog(LibPlugin.getDefault().getShell());
								
								// choice[0] selects the database type and choice[1] is passed on
								// as the patient record type; any other choice[0] writes no file
								// but still opens the login view.
								int[] choice = dialog.open();
								if(choice[0]==TypeBdChoiceDialog.TYPE_OTHER) { // PostgreSQL
									createDatabaseInfoPg();
									
								} else if(choice[0]==TypeBdChoiceDialog.TYPE_SOLO) { // solo
									// Both solo writers get 4 as the validdata type. For example,
									// {TYPE_SOLO, 2} writes validdata type 4 and patient_record
									// type 2, with empty path, ip and port.
									createDatabaseInfoSolo(4, choice[1]);
									
								} else if(choice[0]==TypeBdChoiceDialog.TYPE_SOLO_TRANSPORT) { // transport
									createDatabaseInfoSoloTransport(4, choice[1]);
								}
								// Runs even when writing the file failed; the write methods have
								// shown their errors.
								openLoginView(layout);
								// The page is already shown: the view added late must be brought up.
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(LogInView.class.getName());
								
							} catch (Exception e) {
								// An exception here is logged only, and the login view may then
								// not have been added.
								LibPlugin.log("Erreur", e); //$NON-NLS-1$
							}
						}
					});
		}
	}
	
	protected void openLoginView(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// The view takes 95% of the space to the left of the hidden editor area, so it fills
		// nearly the whole page.
		layout.addView(LogInView.class.getName(), IPageLayout.LEFT, 0.95f, layout.getEditorArea());
	}
	
	public static void createDatabaseInfoSolo(int typeValiddata, int typePatientRecord) {
		// Port, path and ip are all written empty, so the two entries differ only by their types.
		String portValiddata = "";
		Writer writer = null;
		try {
			// FileWriter replaces any file already at this path.
			writer = new FileWriter(LibPlugin.dataBaseInfoFile);
			writer.write(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><section name=\"databaseInfo\">" //$NON-NLS-1$
							+"<section name=\"validdata\">"
								+ "<section name=\"0\">"
								+"<item key=\"type\" value=\""+typeValiddata+"\"/>"  //$NON-NLS-1$
								+"<item key=\"path\" value=\"\"/>" //$NON-NLS-1$
								+"<item key=\"ip\" value=\"\"/>"  //$NON-NLS-1$
								+"<item key=\"port\" value=\""+portValiddata+"\"/>" //$NON-NLS-1$
								+ "</section>"
							+ "</section>"
							+"<section name=\"patient_record\">"
								+ "<section name=\"0\">"
								+"<item key=\"type\" value=\""+typePatientRecord+"\"/>" //$NON-NLS-1$
								+"<item key=\"path\" value=\"\"/>" //$NON-NLS-1$
								+"<item key=\"port\" value=\"\"/>" //$NON-NLS-1$
								+"<item key=\"ip\" value=\"\"/>" //$NON-NLS-1$
								+ "</section>"
							+ "</section>"
						+ "</section>"); //$NON-NLS-1$
		} catch(Exception e) {
			// Errors are shown to the user; a partly written file may remain.
			LibPlugin.log("Erreur", e); //$NON-NLS-1$
		} finally {
			// Closing flushes the written text; a failure to close is logged in the same way as a
			// write failure.
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				LibPlugin.log("Erreur", e); //$NON-NLS-1$
			}
		}
	}
	
	public static void createDatabaseInfoPg() {
		String port = "5432";
		Writer writer = null;
		try {
			writer = new FileWriter(LibPlugin.dataBaseInfoFile);
			writer.write(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><section name=\"databaseInfo\">" //$NON-NLS-1$
							+"<section name=\"validdata\">"
								+ "<section name=\"0\">"
								+"<item key=\"type\" value=\"1\"/>"  //$NON-NLS-1$
								+"<item key=\"path\" value=\"validdata\"/>" //$NON-NLS-1$
								+"<item key=\"ip\" value=\"127.0.0.1\"/>"  //$NON-NLS-1$
								+"<item key=\"port\" value=\""+port+"\"/>" //$NON-NLS-1$
								+ "</section>"
							+ "</section>"
							+"<section name=\"patient_record\">"
								+ "<section name=\"0\">"
								+"<item key=\"type\" value=\"1\"/>" //$NON-NLS-1$
								+"<item key=\"path\" value=\"patient_record_99999\"/>" //$NON-NLS-1$
								+"<item key=\"port\" value=\""+port+"\"/>" //$NON-NLS-1$
								+"<item key=\"ip\" value=\"127.0.0.1\"/>" //$NON-NLS-1$
								+ "</section>"
							+ "</section>"
						+ "</section>"); //$NON-NLS-1$
		} catch(Exception e) {
			LibPlugin.log("Erreur", e); //$NON-NLS-1$
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				LibPlugin.log("Erreur", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Unlike the other two writers this is an instance method, so it needs a LoginPerspective
	 * object.
	 */
	public void createDatabaseInfoSoloTransport(int typeValiddata, int typePatientRecord) {
		String portValiddata = "";
		String portptrec = "";
		Writer writer = null;
		try {
			String path = "./";
			if(LibPlugin.ON_MAC) {
				path = "../../../";
			}
			writer = new FileWriter(LibPlugin.dataBaseInfoFile);
			writer.write(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><section name=\"databaseInfo\">" //$NON-NLS-1$
							+"<section name=\"validdata\">"
								+ "<section name=\"0\">"
								+"<item key=\"type\" value=\""+typeValiddata+"\"/>"  //$NON-NLS-1$
								+"<item key=\"path\" value=\""+path+"\"/>" //$NON-NLS-1$
								+"<item key=\"ip\" value=\"127.0.0.1\"/>"  //$NON-NLS-1$
								+"<item key=\"port\" value=\""+portValiddata+"\"/>" //$NON-NLS-1$
								+ "</section>"
							+ "</section>"
							+"<section name=\"patient_record\">"
								+ "<section name=\"0\">"
								+"<item key=\"type\" value=\""+typePatientRecord+"\"/>" //$NON-NLS-1$
								+"<item key=\"path\" value=\""+path+"\"/>" //$NON-NLS-1$
								+"<item key=\"port\" value=\""+portptrec+"\"/>" //$NON-NLS-1$
								+"<item key=\"ip\" value=\"127.0.0.1\"/>" //$NON-NLS-1$
								+ "</section>"
							+ "</section>"
						+ "</section>"); //$NON-NLS-1$
		} catch(Exception e) {
			LibPlugin.log("Erreur", e); //$NON-NLS-1$
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				LibPlugin.log("Erreur", e); //$NON-NLS-1$
			}
		}
	}
}
