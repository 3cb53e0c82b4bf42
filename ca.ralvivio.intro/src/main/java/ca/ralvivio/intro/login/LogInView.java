/*
 * Builds the login panel: user and password fields, a keep-info checkbox, a server-validation
 * checkbox, an H2 repair section, an optional table of patient_record databases and an embedded
 * news browser. The login button, Enter in either text field, and Space or Enter in the table all
 * lead to logUnlog. That method logs out, or runs IntroPlugin.logIn on a worker thread and handles
 * its int result on the UI thread, or repairs the H2 patient_record database and exits.
 * getLoginInfo, called last in createMyPartControl, restores the form from an XML settings file,
 * and setLoginInfo rewrites that file before every attempt. loginInOrLoginOut blocks a second
 * attempt until the current one resets it.
 */
package ca.ralvivio.intro.login;

import ca.ralvivio.autolog.client.ADManager;
import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.DateUtil;
import ca.ralvivio.controls.windows.InfoWindow;
import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.database.Database;
import ca.ralvivio.dossier.database.DatabaseElement;
import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.Security;
import ca.ralvivio.dossier.hibernate.login.base.BaseSecurityDAO;
import ca.ralvivio.dossier.hibernate.login.base.BaseUserDAO;
import ca.ralvivio.dossier.lib.BaseView;
import ca.ralvivio.dossier.lib.DesEncrypter;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.lib.LoadingDialog;
import ca.ralvivio.intro.IntroPlugin;
import ca.ralvivio.intro.Messages;
import ca.ralvivio.intro.MyClassJob;
import ca.ralvivio.intro.PerspectiveManager;
import ca.ralvivio.intro.SessionSourceProvider;
import ca.ralvivio.intro.action.LogAndOpenAction;
import ca.ralvivio.ofys.ui.controls.form.FormGroup;
import ca.ralvivio.ofys.ui.controls.form.FormRadio;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.services.ISourceProviderService;
import org.h2.api.ErrorCode;
import org.h2.tools.Recover;
import org.h2.tools.RunScript;

public class LogInView extends BaseView {
	/**
	 * When true at createMyPartControl, the current user is cleared before anything is built, so
	 * the view always starts in its logged-out layout.
	 */
	public static boolean logInOut = false;

	/**
	 * These user-visible strings are read from the Messages bundle once, at class initialisation,
	 * so every key must be present there.
	 */
	private static final String JAVA_DOIT_U00EATRE_MIS_U00E0_JOUR = Messages.getString("LogInView.JAVA_DOIT_U00EATRE_MIS_U00E0_JOUR"); //$NON-NLS-1$
	private static final String LOG = Messages.getString("LogInView.seConnecter"); //$NON-NLS-1$
	protected static final String UNLOG = Messages.getString("LogInView.seDeconnecter"); //$NON-NLS-1$
	private static final String TITRE = Messages.getString("LogInView.entrerDataUser"); //$NON-NLS-1$
	private static final String USER_NAME = Messages.getString("LogInView.userName"); //$NON-NLS-1$
	private static final String USER_PASS = Messages.getString("LogInView.motPasse"); //$NON-NLS-1$
	private static final String KEEP_INFO = Messages.getString("LogInView.ConserverData"); //$NON-NLS-1$
	private static final String VALID_AVEC_SERVEUR = Messages.getString("LogInView.VALID_AVEC_SERVEUR"); //$NON-NLS-1$
	private static final String ERREUR_MOT_PASSE = Messages.getString("LogInView.ERREUR_MOT_PASSE"); //$NON-NLS-1$
	private static final String MODIFY_PASSWORD = Messages.getString("LogInView.MODIFY_PASSWORD"); //$NON-NLS-1$
	protected static final String OPEN_FMEDX = Messages.getString("LogInView.openFmedx"); //$NON-NLS-1$
	private static final String SEE_MENU_FENETRE = Messages.getString("IntroPlugin.SEE_MENU_FENETRE"); //$NON-NLS-1$
	private static final String OPTION_H2 = Messages.getString("LogInView.OPTION_H2"); //$NON-NLS-1$
	private static final String REPAIR_SIMPLE_H2 = Messages.getString("LogInView.REPAIR_SIMPLE_H2"); //$NON-NLS-1$
	private static final String REPAIR_COMPLEX_H2 = Messages.getString("LogInView.REPAIR_COMPLEX_H2"); //$NON-NLS-1$
	final static String VEUILLEZ_RELANCER_MEDO = Messages.getString("LogInView.VEUILLEZ_RELANCER_MEDO"); //$NON-NLS-1$

	final static String NOTER_LANCEMEN_MEDO_LONG = Messages.getString("LogInView.NOTER_LANCEMEN_MEDO_LONG"); //$NON-NLS-1$

	final static String REPAIR = Messages.getString("LogInView.REPAIR"); //$NON-NLS-1$
	final static String REPAIR_PATIENCE = Messages.getString("LogInView.REPAIR_PATIENCE"); //$NON-NLS-1$
	final static String REPAIR_5_120_MIN = Messages.getString("LogInView.REPAIR_5_120_MIN"); //$NON-NLS-1$


	protected MyButton btnLog;
	protected MyButton btnOpenPerspective;
	protected Text txtUser;
	protected Text txtPassWord;
	protected MyButton chkKeepInfo;
	protected MyButton chkDoGenericOperation;
	protected MyButton btnAdminPass;
	protected MyButton btnWorkspaceStandard;

	protected MyLabel errorLogin;

	protected Section sectionOptionsH2;
	protected FormRadio opgSOH2;
	protected FormRadio opgRepairSimpleH2;
	protected FormRadio opgRepairComplexH2;
	protected Composite composite;
	protected Browser newsBrowser;
	private DialogSettings loginInfo;
	private String loginInfoFile;
	private FormToolkit toolkit;
	private Form form;
	/**
	 * Re-entry guard for logUnlog: it is set when an attempt starts, and each branch that finishes
	 * resets it to false. A path that leaves it true makes every later click and Enter key do
	 * nothing.
	 */
	boolean loginInOrLoginOut = false;
	/**
	 * Mirrors chkDoGenericOperation. It is passed as the third argument of IntroPlugin.logIn and
	 * stored under VALIDATESERVER by setLoginInfo.
	 */
	private boolean validateServer = false;

	/**
	 * Created on the UI thread by the login runnable before logIn runs, and stopped after the
	 * result has been handled.
	 */
	protected LoadingDialog dialog;

	public static MyClassJob loadingMessage;
	public static Thread msgThread;
	public static Thread loadThread;

	/**
	 * Stays null unless LibPlugin.showDatabaseList is on and nobody is logged in; fillTableList
	 * and the table listeners assume it exists.
	 */
	protected Table databaseTable = null;

	/**
	 * The constructor.
	 */
	public LogInView() {
	}

	/**
	 * Recomputed from the current user each time the view is built. It is set true on a successful
	 * login and false on logout, and it decides whether the admin-password button, the
	 * open-perspective button and the end-date label get any height.
	 */
	protected static boolean hasLogged = false;
	/**
	 * Reset to null whenever another database is selected in the table, so that it is derived
	 * again for the new database.
	 */
	public static String noAgence = null;
	/**
	 * Set only when the first patient_record entry has type 4. The repair code appends file names
	 * to it directly, e.g. "patient_record" + ".mv." + "db", so it is expected to end with a path
	 * separator.
	 */
	protected static String h2DatabasePath = null;
	@Override
	public void setFocus() {
		// Sends keyboard focus to the user field whenever the view is activated.
		txtUser.setFocus();
	}

	/**
	 * Creates the widgets, wires their listeners, detects whether the first patient_record
	 * database is H2, and then lays everything out in one left-hand column. Finally it switches to
	 * the logged-in state or restores the saved login fields.
	 */
	public void createMyPartControl(final Composite parent) {
		// Clearing the user first means that hasLogged, computed on the next line, comes out
		// false.
		if (logInOut) {
			DossierHibernatePlugin.setCurrentUser(null);
		}
		hasLogged = DossierHibernatePlugin.getCurrentUser() != null;
		toolkit = new FormToolkit(parent.getDisplay());
		 form = toolkit.createForm(parent);
		form.setText(TITRE);

		composite = form.getBody();
		composite.setLayout(new FormLayout());

		errorLogin = new MyLabel(composite, ERREUR_MOT_PASSE, SWT.NONE, toolkit);
		errorLogin.myLabel.setFont(LibPlugin.fontBold);
		errorLogin.setVisible(false);

		// ***** Labels ********
		MyLabel lblUser = new MyLabel(composite, USER_NAME, SWT.NONE, toolkit);
		MyLabel lblPassWord = new MyLabel(composite, USER_PASS, SWT.NONE, toolkit);
		MyLabel lblDateFinLocation = new MyLabel(composite, "", SWT.NONE, toolkit); //$NON-NLS-1$
		btnWorkspaceStandard = new MyButton(form.getBody(), Messages.getString("COMMENCER_STANDARD"), SWT.PUSH, toolkit); //$NON-NLS-1$
		btnWorkspaceStandard.setVisible(false);
		btnAdminPass = new MyButton(composite, MODIFY_PASSWORD, SWT.PUSH, toolkit);
		// When nobody is logged in, the password-change button is hidden here, and its layout
		// height is also forced to 0 further down.
		if (DossierHibernatePlugin.currentUser == null) {
			btnAdminPass.setVisible(false);
		}
		// **** Buttons and Textfields ****************
		txtUser = toolkit.createText(composite, ""); //$NON-NLS-1$
		txtPassWord = toolkit.createText(composite, "", SWT.PASSWORD); //$NON-NLS-1$
		chkKeepInfo = new MyButton(composite, KEEP_INFO, SWT.CHECK, toolkit);
		chkKeepInfo.setVisible(true);
		chkDoGenericOperation = new MyButton(composite, VALID_AVEC_SERVEUR, SWT.CHECK, toolkit);

		// A collapsible twistie holding three radios. S/O is selected by default, and while it
		// stays selected logUnlog takes the normal login path instead of a repair.
		sectionOptionsH2= toolkit.createSection(composite, Section.TWISTIE);
		toolkit.createCompositeSeparator(sectionOptionsH2);
		sectionOptionsH2.setText(OPTION_H2);
		FormGroup grpOptionH2 = new FormGroup(sectionOptionsH2, SWT.NONE, toolkit);
		sectionOptionsH2.setClient(grpOptionH2);
		grpOptionH2.setLayout(new FormLayout());
		opgSOH2 = new FormRadio(grpOptionH2, "S/O", SWT.RADIO, toolkit); //$NON-NLS-1$
		opgRepairSimpleH2= new FormRadio(grpOptionH2, REPAIR_SIMPLE_H2, SWT.RADIO, toolkit);
		opgRepairComplexH2= new FormRadio(grpOptionH2, REPAIR_COMPLEX_H2, SWT.RADIO, toolkit);
		opgSOH2.setSelection(true);

		btnLog = new MyButton(composite, LOG, SWT.PUSH, toolkit);
		btnOpenPerspective= new MyButton(composite, OPEN_FMEDX, SWT.PUSH, toolkit);
		btnOpenPerspective.setVisible(hasLogged);
		// The database chooser exists only before login; once a user is logged in, the database
		// can no longer be switched from this view.
		if (LibPlugin.showDatabaseList && !hasLogged) {
		    this.databaseTable = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		    GridData data = new GridData( SWT.FILL, SWT.FILL, true, true);
		    databaseTable.setLayoutData(data);
		    databaseTable.setHeaderVisible(true);
		    fillTableList();

	        databaseTable.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseDoubleClick(final MouseEvent event) {
	                // Rien

	            } // end mouseDoubleClick
	        });

		    // The selected database is moved to the head of the list and the list is saved
		    databaseTable.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Fires for clicks and for the synthetic Selection event sent by the
                    // Space/Enter handler. The chosen entry is moved to the head of the saved
                    // list, and the list is written back.
                    if (databaseTable.getSelectionIndex() > -1) {
                        // The cached patient record, home folder, FTP client code and agency
                        // belong to the previous database. Clearing them forces each one to be
                        // derived again for the new first entry.
                        ConnectionFactory.setPatientRecord(null);
                        LibPlugin.setFMEDX_HOME(null);
                        IntroPlugin.getDefault().setCodeClientFtp(null);
			            IntroPlugin.getDefault().setHasChangedPatientRecord(true);
                        LogInView.noAgence = null;
                        // Example with rows A, B, C and B selected (index 1): info[0] is a copy of
                        // B marked first. A has j-1=0, so it is stored at info[1]. B matches, so
                        // it is skipped and selectedElement becomes -1, which guarantees no later
                        // row is skipped. C then goes to info[2], giving [B, A, C].
                        int selectedElement = databaseTable.getSelectionIndex();
                        TableItem item = databaseTable.getItem(selectedElement);
                        DatabaseElement element = (DatabaseElement) item.getData();
                        DatabaseElement prevItem = new DatabaseElement();
                        element.copyTo(prevItem);
                        prevItem.setIsFirst(Boolean.TRUE);
                        TableItem[] items = databaseTable.getItems();
                        DatabaseElement[] info = new DatabaseElement[items.length];
                        int j = 1;
                        info[0] = prevItem;
                        for (TableItem tableItem : items) {
                            if (j - 1 == selectedElement){
                                selectedElement  = -1;
                                continue;
                            }
                            info[j] =(DatabaseElement) tableItem.getData();
                            prevItem.setNext(info[j]);
                            prevItem = new DatabaseElement();
                            info[j].copyTo(prevItem);
                            j++;
                        }
                        // The reordered array is stored under patient_record, then the table is
                        // rebuilt. fillTableList selects row 0, which is now the chosen database;
                        // a programmatic select does not fire this listener again.
                        Database dbs = LogInView.getListDatabase("patient_record"); //$NON-NLS-1$
                        dbs.setDatabaseElements(info, "patient_record"); //$NON-NLS-1$
                        fillTableList();
                        return;
                    }

                }

            });



		    databaseTable.addFocusListener(new FocusAdapter() {



		        @Override
		        public void focusLost(FocusEvent e) {
		        }

		    });

		    databaseTable.addKeyListener(new KeyListener() {
		        @Override
		        public void keyPressed(final KeyEvent ke) {
		            // keyCode 32 is Space, and '\r' is Enter. Cancelling the key and firing the
		            // selection listener first means the highlighted database is moved to the head
		            // and saved before the login attempt starts.
		            if (ke.keyCode == 32 || ke.character == '\r') {
		                ke.doit = false;
		                databaseTable.notifyListeners(SWT.Selection, new Event());
		                logUnlog();
		            }
		        }

		        @Override
		        public void keyReleased(final KeyEvent ke) {
		            // /Rien

		        }

		    });


		}

		// **** Browser with links to ressources ****************
		newsBrowser = new Browser(form.getBody(), SWT.NONE);

		// The news page URL comes from the ca.ralvivio.medo.news.url system property; without it,
		// the browser shows about:blank.
		final String newsUrl = System.getProperty("ca.ralvivio.medo.news.url");
		newsBrowser.setUrl(newsUrl == null ? "about:blank" : newsUrl);
		newsBrowser.addProgressListener(new ProgressAdapter() {

			@Override
			public void completed(final ProgressEvent event) {
			}

		});

		// Schedules periodic refreshes through UI.loopExecForWidget, passing 5000 and two hours
		// (7,200,000 ms). The disposal check keeps refresh calls off a browser that has been
		// closed.
		UI.loopExecForWidget(5000, TimeUnit.HOURS.toMillis(2), -1, true, newsBrowser,
				new Runnable() {

					public void run() {
						if (!newsBrowser.isDisposed()) {
							newsBrowser.refresh();
						}
					}
				});

		// Exposes an open_java function to the page's JavaScript. Its first argument must be a URL
		// string, which is opened in the external browser, or in a workbench browser with id
		// loginView when no external one is returned.
		new BrowserFunction(newsBrowser, "open_java") {

			@Override
			public Object function(final Object[] arguments) {
				String href = null;

				try {
					href = (String) arguments[0];
					IWebBrowser browser = PlatformUI.getWorkbench()
							.getBrowserSupport().getExternalBrowser();

					if (browser == null) {
						// Fallback
						browser = PlatformUI.getWorkbench().getBrowserSupport()
								.createBrowser("loginView");
					}

					final URL url = new URL(href);
					browser.openURL(url);
				}

				catch (final Exception e) {
					LibPlugin.log("WARNING: Failed to open url " + href, e);
				}

				return null;
			}

		};

		// **** Listeners ***************************


		btnAdminPass.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				changeAdminPass();
			}
		});


		// Enter in the user field submits the form just as the button does.
		txtUser.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent e) {

				if (e.character == '\r') {
					logUnlog();
				}
			}
		});

		// Selecting the whole text on focus lets a returning user type over the saved value. The
		// redraw on focus loss refreshes the custom button's look.
		txtUser.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				Text txt = (Text) e.getSource();
				txt.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				btnLog.myButton.redraw();
			}

		});
		txtPassWord.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.character == '\r') {
					logUnlog();
				}
			}
		});
		txtPassWord.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				Text txt = (Text) e.getSource();
				txt.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				btnLog.myButton.redraw();
			}

		});

		btnLog.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				logUnlog();
			}
		});

		// PerspectiveManager is initialised before every open, because this button can be pressed
		// in a session that never went through the login code here.
		btnOpenPerspective.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				PerspectiveManager.initialize();
				PerspectiveManager.open(
						PerspectiveManager.Perspective.FMEDX_PERSPECTIVE, true,
						true);
			}
		});


		chkDoGenericOperation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				setValidateServer(chkDoGenericOperation.getSelection());
			}
		});

		// Only the first patient_record entry is examined, since the table listener keeps the
		// active database at the head of the list. Integer.parseInt throws if the type is not
		// numeric, which would stop the view from being built.
		boolean isH2 = false;
		Database lstBd = Database.getListDatabase("patient_record"); //$NON-NLS-1$
		if (lstBd != null && lstBd.getDatabaseElements().length > 0) {
			DatabaseElement element = lstBd.getDatabaseElements()[0];
			isH2 = Integer.parseInt(element.getType()) == 4;
			if (isH2) {
				String ptRecDerbyH2Path = element.getPath();
				// A blank path falls back to LibPlugin.MEDOFFICE_HOME. A relative path is anchored
				// to user.dir: with user.dir "/opt/app" and path "./db/", the result is
				// "/opt/app/./db/".
				ptRecDerbyH2Path = ptRecDerbyH2Path.trim().length() == 0
						? LibPlugin.MEDOFFICE_HOME
						: ptRecDerbyH2Path.trim();
				ptRecDerbyH2Path = ptRecDerbyH2Path.startsWith(".") //$NON-NLS-1$
						? System.getProperty("user.dir") + "/" + ptRecDerbyH2Path //$NON-NLS-1$ //$NON-NLS-2$
						: ptRecDerbyH2Path;
				h2DatabasePath = ptRecDerbyH2Path;
			}
		}

		// **** Managers ************************
		LibPlugin.refreshFontRecursively(btnAdminPass);

		// **** LAYOUT ******************************
		FormData data = new FormData();
		data.top = new FormAttachment(0, 20);
		data.left = new FormAttachment(0, 20);
		lblUser.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblUser.getControl(), 5);
		data.left = new FormAttachment(0, 20);
		data.width = 300;
		txtUser.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtUser, 8);
		data.left = new FormAttachment(0, 20);
		lblPassWord.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPassWord.getControl(), 5);
		data.left = new FormAttachment(0, 20);
		data.width = 300;
		txtPassWord.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtPassWord, 5);
		data.left = new FormAttachment(0, 20);
		data.width = 300;
		chkKeepInfo.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(chkKeepInfo.getControl(), 5);
		data.left = new FormAttachment(0, 20);
		data.width = 300;
		chkDoGenericOperation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkDoGenericOperation.getControl(), 5);
		data.left = new FormAttachment(0, 20);
		data.width = 300;
		// For a database that is not H2, the section is hidden and given height 0, so btnLog ends
		// up directly under the server checkbox. This also keeps the repair radios unreachable.
		if (!isH2) {
			data.height = 0;
			sectionOptionsH2.setVisible(false);
		}
		sectionOptionsH2.setLayoutData(data);
		if (isH2) {
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			opgSOH2.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(opgSOH2);
			data.left = new FormAttachment(0);
			opgRepairSimpleH2.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(opgRepairSimpleH2);
			data.left = new FormAttachment(0);
			opgRepairComplexH2.setLayoutData(data);
		}
		
		
		// The three buttons take their left and right edges from txtPassWord, so they line up with
		// the fields.
		data = new FormData();
		data.top = new FormAttachment(sectionOptionsH2, 5);
		data.left = new FormAttachment(txtPassWord, 0, SWT.LEFT);
		data.right = new FormAttachment(txtPassWord, 0, SWT.RIGHT);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnLog.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnLog.getControl(), 1);
		data.left = new FormAttachment(txtPassWord, 0, SWT.LEFT);
		data.right = new FormAttachment(txtPassWord, 0, SWT.RIGHT);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		// When not logged in, a zero height collapses the admin-password button and the two rows
		// below it, so errorLogin moves up under btnLog.
		if (!hasLogged) {
			data.height = 0;
		}
		btnAdminPass.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAdminPass.getControl(), 1);
		data.left = new FormAttachment(txtPassWord, 0, SWT.LEFT);
		data.right = new FormAttachment(txtPassWord, 0, SWT.RIGHT);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		if (!hasLogged) {
			data.height = 0;
		}
		btnOpenPerspective.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnOpenPerspective.getControl(), 0);
		data.left = new FormAttachment(0, 20);
		if (!hasLogged) {
			data.height = 0;
		}
		lblDateFinLocation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDateFinLocation.getControl(), 0);
		data.left = new FormAttachment(0, 20);
		// errorLogin was hidden when it was created, so this test is false here and the label
		// keeps its natural height.
		if (errorLogin.getVisible()) {
			data.height = 0;
		}
		errorLogin.setLayoutData(data);

		// The database table sits to the right of the user field. It runs from the top down to
		// errorLogin and stretches to 20 pixels from the right edge.
		if (LibPlugin.showDatabaseList && !hasLogged) {
		    data = new FormData();
		    data.top = new FormAttachment(0, 20);
		    data.left = new FormAttachment(txtUser, 20);
		    data.bottom = new FormAttachment(this.errorLogin.getControl());
		    data.right = new FormAttachment(100, -20);
		    this.databaseTable.setLayoutData(data);
		}

		// Logged-in state: the button becomes the logout button, every input is locked, the repair
		// options are hidden, and the label shows the location end date as formatted by
		// DateUtil.dtoc.
		if (DossierHibernatePlugin.currentUser != null) {
			btnLog.setText(UNLOG);
			txtUser.setText(DossierHibernatePlugin.getCurrentUser().getName());
			txtUser.setEnabled(false);
			txtPassWord.setEnabled(false);
			chkKeepInfo.setEnabled(false);
			chkDoGenericOperation.setEnabled(false);
			sectionOptionsH2.setVisible(false);
			lblDateFinLocation.setText(Messages
					.getString("LogInView.DateFinLocation")
					+ DateUtil.dtoc(DateUtil.getDateFromLong(DossierHibernatePlugin.getGlobalPreference().getLocationEndDate().longValue())));
		} else {
			btnLog.setText(LOG);
		}
		// The news browser fills all the space left below errorLogin.
		data = new FormData();
		data.top = new FormAttachment(this.errorLogin.getControl(), 0);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(100, 0);
		newsBrowser.setLayoutData(data);
		toolkit.paintBordersFor(composite);
		// This must run after every widget exists, because it writes into them. When the saved
		// KEEP flag is true, it replaces the user name set above with the stored one.
		getLoginInfo();
	}

	private final boolean useWindowsDomain = false;
	protected String uid;

	/**
	 * Caches ADManager.getUID in uid. On any exception it logs the failure and returns null.
	 */
	private String getUID() {
		try {
			uid = ADManager.getUID();
			return uid;
		} catch (final Exception e) {
			LibPlugin.log("Failed to get sid", e);

			return null;
		}
	}


	/**
	 * Single entry point for the login button and the Enter keys. It does one of three things:
	 * repairs the H2 database and exits, logs the current user out and reopens LoginPerspective,
	 * or validates the fields and runs IntroPlugin.logIn on a worker thread. Whatever the result
	 * code, the attempt is then handled on the UI thread.
	 */
	protected void logUnlog() {
		if (!loginInOrLoginOut) {
			loginInOrLoginOut = true;

			// Runtimes whose version starts with "1.6" or "1.7" get a warning, and the attempt
			// stops there. "1.8.0_281" and "11.0.2" both pass the test.
			String javaVersion = System.getProperty("java.version");
			boolean canLogin = true;
			String titre = JAVA_DOIT_U00EATRE_MIS_U00E0_JOUR;
			if (javaVersion.startsWith("1.6") || javaVersion.startsWith("1.7")) {
				MessageDialog
						.openWarning(
								LibPlugin.getDefault().getShell(),
								titre,
								"Veuillez installer la dernière version de Java...'.");  //$NON-NLS-1$ //$NON-NLS-2$
				canLogin = false;
			}

			if (canLogin) {
				final String user = txtUser.getText();
				final String pass = txtPassWord.getText();
				// A repair option is selected: repair the H2 database, then exit
				if (!opgSOH2.getSelection()) {
					// Returning Job.ASYNC_FINISH keeps this job running, and visible as a progress
					// entry, until job.done is called after the repair. The repair itself runs on
					// the UI thread below.
					JobInterne job = new JobInterne(REPAIR) 
					   {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								return Job.ASYNC_FINISH;
							}

							@Override
							protected int jobToDo() {
								return 0;
							}
					   };
					 job.schedule();
					 // The warning is modal, so the repair starts only after the user dismisses
					 // it.
					 MessageDialog
							.openWarning(
									LibPlugin.getDefault().getShell(),
									REPAIR_PATIENCE,
									REPAIR_5_120_MIN); 

					// tempdb holds a timestamped copy of the database file, taken before anything
					// is changed.
					if (!new File(h2DatabasePath + "tempdb").exists()) { //$NON-NLS-1$
						new File(h2DatabasePath + "tempdb").mkdir(); //$NON-NLS-1$
					}
					boolean error = false;
					StringBuilder errMsg = new StringBuilder();
					// The stamp has an eight-digit date, an underscore, then hour, a literal H and
					// minutes, so a run at 14:05 ends in "_14H05". The simple repair writes its
					// SQL script to this .backup file.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH'H'mm"); //$NON-NLS-1$
					String backupFile = h2DatabasePath + dateFormat.format(new Date()) + ".backup"; //$NON-NLS-1$
					// With h2NewPage equal to ".mv.", the copy is named
					// tempdb/patient_record_<stamp>.mv.db. If the copy fails, error is set, every
					// repair step is skipped, and the method goes straight to the exit dialog.
					File copiedFile = new File(h2DatabasePath + "tempdb/" + "patient_record" + "_" + dateFormat.format(new Date()) + ConnectionFactory.h2NewPage + "db"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					error = !LibPlugin.copyFile(new File(h2DatabasePath + "patient_record" + ConnectionFactory.h2NewPage + "db"), copiedFile); //$NON-NLS-1$
					try {
						// Loads the H2 driver by class name. Each of the three failures adds its
						// message to errMsg, so the file-level repair is not attempted.
						Class.forName("org.h2.Driver").newInstance(); //$NON-NLS-1$
					} catch (InstantiationException e) {
						errMsg.append(getAllErrorMsg(e));
						LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
						error = true;
					} catch (IllegalAccessException e) {
						errMsg.append(getAllErrorMsg(e));
						LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
						error = true;
					} catch (ClassNotFoundException e) {
						errMsg.append(getAllErrorMsg(e));
						LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
						error = true;
					}

					if (!error) {
						Connection bdConnection = null;
						String sqlStmtRestore = ""; //$NON-NLS-1$
						// Simple repair, step one: open the database, export its whole content
						// with SCRIPT SIMPLE NOPASSWORDS to the UTF-8 backup file, then shut it
						// down. A shutdown failure also counts as an error.
						if (opgRepairSimpleH2.getSelection()) {
							if (!error) {
								try {
									bdConnection = DriverManager.getConnection("jdbc:h2:" + h2DatabasePath + "patient_record", "PUBLICH2", "DB_PASSWORD_PLACEHOLDER"); //$NON-NLS-1$ //$NON-NLS-2$ 
								} catch (SQLException e) {
									errMsg.append(getAllErrorMsg(e));
									LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
									error = true;
								}
								if (!error && bdConnection != null) {
									String sqlstmt = "SCRIPT SIMPLE NOPASSWORDS TO '" + backupFile + "' CHARSET 'UTF-8'"; //$NON-NLS-1$ //$NON-NLS-2$ 
									try {
										CallableStatement cs = bdConnection.prepareCall(sqlstmt);
										cs.execute();
										cs.close();
									} catch (SQLException e) {
										errMsg.append(getAllErrorMsg(e));
										LibPlugin.log("bdConnection.prepareCall: " + sqlstmt, e); //$NON-NLS-1$
										error = true;
									}
								}
							}
							error |= shutDownH2Database(bdConnection, errMsg);
						}else if (opgRepairComplexH2.getSelection()) {
							// Complex repair, step one: the H2 Recover tool reads the raw files in
							// h2DatabasePath and writes patient_record.h2.sql, which becomes
							// backupFile below. Errors from it are recorded, and the code then
							// opens the database to shut it down.
							try {
								new Recover().runTool(new String[] {"-dir", h2DatabasePath, "-db", "patient_record"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							} catch (SQLException e2) {
								errMsg.append(getAllErrorMsg(e2));
								LibPlugin.log("Recover().run: path:db=" + h2DatabasePath + ":" + "patient_record", e2); //$NON-NLS-1$ //$NON-NLS-2$
								error = true;
							}
							try {
								bdConnection = DriverManager.getConnection("jdbc:h2:" + h2DatabasePath + "patient_record", "PUBLICH2", "DB_PASSWORD_PLACEHOLDER"); //$NON-NLS-1$ //$NON-NLS-2$ 
							} catch (SQLException e) {
								errMsg.append(getAllErrorMsg(e));
								LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
								// A corrupt database may not open: the repair goes on from the script, unless another program holds it
								error |= e.getErrorCode() == ErrorCode.DATABASE_ALREADY_OPEN_1;
							}
							// shutDownH2Database returns true for a null connection, because the
							// NullPointerException is caught as an error. The null check discards
							// that case, so a database that could not be opened does not block the
							// rebuild.
							error |= shutDownH2Database(bdConnection, errMsg) && bdConnection != null;
							backupFile = h2DatabasePath + "patient_record" + ".h2.sql"; //$NON-NLS-1$ //$NON-NLS-2$
							sqlStmtRestore = "RUNSCRIPT FROM '" + backupFile + "'"; //$NON-NLS-1$ //$NON-NLS-2$
						}
						// Old files are deleted only if every earlier step succeeded. The ".mv."
						// format has a single file, while the other format has separate index,
						// data and trace files.
						if (!error) {
							if (ConnectionFactory.h2NewPage.equals(".mv.")){ //$NON-NLS-1$
								ControlsPlugin.deleteFile(h2DatabasePath + "patient_record" + ConnectionFactory.h2NewPage + "db", 2); //$NON-NLS-1$
							}else {
								ControlsPlugin.deleteFile(h2DatabasePath + "patient_record" + ".index.db", 2); //$NON-NLS-1$ //$NON-NLS-2$
								ControlsPlugin.deleteFile(h2DatabasePath + "patient_record" + ".data.db", 2); //$NON-NLS-1$ //$NON-NLS-2$
								ControlsPlugin.deleteFile(h2DatabasePath + "patient_record" + ".trace.db", 2); //$NON-NLS-1$ //$NON-NLS-2$
							}
							// Simple repair, step two: a new empty database is filled from the
							// backup script through RunScript.execute with continueOnError true.
							// It is then opened once more and shut down.
							if (opgRepairSimpleH2.getSelection()) {
								try {
									RunScript.execute("jdbc:h2:" + h2DatabasePath + "patient_record", "PUBLICH2", "DB_PASSWORD_PLACEHOLDER", backupFile, StandardCharsets.UTF_8, true); //$NON-NLS-1$ //$NON-NLS-2$ 
								} catch (SQLException e) {
									errMsg.append(getAllErrorMsg(e));
									LibPlugin.log("RunScript.execute  (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
									error = true;
								}
								try {
									bdConnection = DriverManager.getConnection("jdbc:h2:" + h2DatabasePath + "patient_record", "PUBLICH2", "DB_PASSWORD_PLACEHOLDER"); //$NON-NLS-1$ //$NON-NLS-2$ 
								} catch (SQLException e) {
									errMsg.append(getAllErrorMsg(e));
									LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
									error = true;
								}
								shutDownH2Database(bdConnection, errMsg);
							}else if (opgRepairComplexH2.getSelection()) {
								try {
									bdConnection = DriverManager.getConnection("jdbc:h2:" + h2DatabasePath + "patient_record", "PUBLICH2", "DB_PASSWORD_PLACEHOLDER"); //$NON-NLS-1$ //$NON-NLS-2$ 
								} catch (SQLException e) {
									errMsg.append(getAllErrorMsg(e));
									LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
									error = true;
								}
								if (bdConnection != null) {
									try {
										CallableStatement cs = bdConnection.prepareCall(sqlStmtRestore);
										cs.execute();
										cs.close();
										// SHUTDOWN IMMEDIATELY drops what H2 2.x has not yet written
										bdConnection.prepareCall("CHECKPOINT").execute(); //$NON-NLS-1$
									} catch (SQLException e) {
										errMsg.append(getAllErrorMsg(e));
										LibPlugin.log("bdConnection.prepareCall: " + sqlStmtRestore, e); //$NON-NLS-1$
										error = true;
									}
									shutDownH2Database(bdConnection, errMsg);
								}
								try {
									bdConnection = DriverManager.getConnection("jdbc:h2:" + h2DatabasePath + "patient_record", "PUBLICH2", "DB_PASSWORD_PLACEHOLDER"); //$NON-NLS-1$ //$NON-NLS-2$ 
								} catch (SQLException e) {
									errMsg.append(getAllErrorMsg(e));
									LibPlugin.log("getConnection (jdbc:h2:" + h2DatabasePath + "patient_record" + ") ", e); //$NON-NLS-1$ //$NON-NLS-2$ 
									error = true;
								}
								if (bdConnection != null) {
									try {
										CallableStatement cs = bdConnection.prepareCall("DROP USER PUBLICH3"); //$NON-NLS-1$
										cs.execute();
										cs.close();
									} catch (SQLException e) {
									}
									shutDownH2Database(bdConnection, errMsg);
						            // The recovery script is deleted only when no step reported an
						            // error, so a failed run leaves it available.
						            if (!error) {
						                ControlsPlugin.deleteFile(backupFile, 0);
						            }

								}
							}
							// All messages collected in errMsg are shown together in a single
							// error dialog.
							if (error) {
					            MessageDialog.openError(LibPlugin.getDefault().getShell(), "ERREUR RE-INDEX/REPAIR", errMsg.toString()); //$NON-NLS-1$
							}
						}
						// Completes the ASYNC_FINISH job, which removes its progress entry.
						job.setActive(false);
						job.done(Status.OK_STATUS);
					}
					// Every repair outcome ends here. The user is told to restart, and
					// System.exit(0) ends the process, so the login code after this block never
					// runs for a repair.
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog
							.openInformation(
									LibPlugin.getDefault().getShell(),
									"BD PatientRecord",
									Messages.getString("LogInView.VEUILLEZ_RELANCER_MEDO")); //$NON-NLS-1$
							System.exit(0);
						}});
				}
				// The login fields are saved before they are validated, so the keep-info and
				// server-validation choices are written even if this attempt is rejected.
				setLoginInfo();

						if (DossierHibernatePlugin.currentUser == null) {
							// Blank user or password (after trimming) shows the error label,
							// shakes the window and clears the guard without contacting
							// IntroPlugin.
							if ((user.trim().length() == 0)
									|| (pass.trim().length() == 0)) {
								errorLogin.setVisible(true);
								shakeIt(PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getShell());
								txtUser.setFocus();
								loginInOrLoginOut = false;
								return;
							}

							// Runs on a worker thread so that logIn does not freeze the UI. Widget
							// access is wrapped in syncExec before and after the call, which also
							// makes the worker wait until the result has been handled.
							final Runnable loginRunnable = new Runnable() {

							    @Override
							    public void run() {
							        Display.getDefault().syncExec(new Runnable() {

							            @Override
							            public void run() {
							                dialog = new LoadingDialog(getSite()
							                        .getWorkbenchWindow().getShell(), SWT.HORIZONTAL);
							                LoadingDialog.addProgression(1);

							            }
							        });

							        final int logged = IntroPlugin.getDefault().logIn(user, pass, isValidateServer());
							        Display.getDefault().syncExec(new Runnable() {
							            @Override
							            public void run() {
							                // Every result clears loginInOrLoginOut. Results 7, 5
							                // and 3 show a warning and then close the main shell,
							                // while 4 and 2 show a warning and leave the form open
							                // for another try.
							                switch (logged) {
							                    case 4: {
							                            loginInOrLoginOut = false;
							                            MessageBox msgbox = new MessageBox(LibPlugin.getDefault().getShell(), SWT.OK);
							                            msgbox.setText(Messages
							                                    .getString("LogInView.Avertissement"));
							                            msgbox.setMessage(Messages
							                                    .getString("LogInView.OperationAvantDemarrageErreur"));
							                            msgbox.open();
							                        }
							                        break;
							                    case 7: {
							                            loginInOrLoginOut = false;
							                            MessageBox msgbox = new MessageBox(LibPlugin.getDefault().getShell(), SWT.OK);
							                            msgbox.setText(Messages
							                                    .getString("LogInView.Avertissement"));
							                            msgbox.setMessage(Messages
							                                    .getString("LogInView.ValidationDateValideEchec"));
							                            msgbox.open();
							                            LibPlugin.getDefault().getShell().close();
							                        }
							                        break;
							                    case 5: {
							                            loginInOrLoginOut = false;
							                            MessageBox msgbox = new MessageBox(LibPlugin.getDefault().getShell(), SWT.OK);
							                            msgbox.setText(Messages
							                                    .getString("LogInView.Avertissement"));
							                            msgbox.setMessage(Messages
							                                    .getString("LogInView.ValidationDeSecuriteEchec"));
							                            msgbox.open();
							                            LibPlugin.getDefault().getShell().close();
							                        }
							                        break;
							                    case 3: {
							                            loginInOrLoginOut = false;
							                            MessageBox msgbox = new MessageBox(LibPlugin.getDefault().getShell(), SWT.OK);
							                            msgbox.setText(Messages
							                                    .getString("LogInView.Avertissement"));
							                            msgbox.setMessage(Messages
							                                    .getString("LogInView.FinLocationDepassee"));
							                            msgbox.open();
							                            LibPlugin.getDefault().getShell().close();
							                         }
							                        break;
							                    case 2: {
							                            loginInOrLoginOut = false;
							                            MessageBox msgbox = new MessageBox(LibPlugin.getDefault().getShell(), SWT.OK);
							                            msgbox.setText(Messages
							                                    .getString("LogInView.Avertissement"));
							                            msgbox.setMessage(Messages
							                                    .getString("LogInView.LimiteDePostesAtteintes"));
							                            msgbox.open();
							                        }
							                        break;
							                    // Result 1: the error label is shown and the
							                    // password cleared. accessAttemps counts failures in
							                    // this process, while the DAO counts the user's
							                    // failures since the last success. With a limit of
							                    // 3, the account is deactivated once the DAO reports
							                    // 3 or more.
							                    case 1: {
                                                        loginInOrLoginOut = false;
                                                        if ((errorLogin != null)
                                                                && !errorLogin.isDisposed()) {
                                                            errorLogin.setVisible(true);
                                                        }
                                                        shakeIt(PlatformUI
                                                                .getWorkbench()
                                                                .getActiveWorkbenchWindow()
                                                                .getShell());
                                                        txtPassWord.setText(""); //$NON-NLS-1$
                                                        IntroPlugin.accessAttemps++;
                                                        final int maxBadLogin = DossierHibernatePlugin
                                                                .getGlobalPreference()
                                                                .getNumberOfPasswordErrorBeforeLock();
                                                        final int totalBadLogin = BaseUserDAO
                                                                .getInstance()
                                                                .countPreviousBadAttempsToLogInSinceLastSuccess(
                                                                        user);
                                                        if (totalBadLogin >= maxBadLogin) {
                                                            BaseUserDAO.getInstance()
                                                                    .deactivateUser(
                                                                            user);
                                                        }
                                                        // Too many attempts from this workstation: block it
                                                        if (IntroPlugin.accessAttemps >= maxBadLogin) {
                                                            // When no MAC address can be read, the workstation
                                                            // block is skipped and only the account rules above
                                                            // apply.
                                                            final String strMacAddress = LibPlugin
                                                                    .getMacAddress();
                                                            if (strMacAddress != null) {
                                                                final Security macAddr = new Security();
                                                                macAddr
                                                                        .setMacAddress(strMacAddress);
                                                                macAddr
                                                                        .setLastDateUsed(new Long(
                                                                                Calendar
                                                                                        .getInstance()
                                                                                        .getTimeInMillis()));
                                                                macAddr.setUserName(System
                                                                        .getProperty("user.name")); //$NON-NLS-1$
                                                                macAddr
                                                                        .setLocalTimeZone(TimeZone
                                                                                .getDefault()
                                                                                .getID());
                                                                // A workstation with no Security row gets a new one
                                                                // with acceptConnection 0. An existing row is
                                                                // updated in place with acceptConnection 0 and a
                                                                // fresh last-used time.
                                                                if (!BaseSecurityDAO
                                                                        .getInstance()
                                                                        .getMacAddressExist(
                                                                                macAddr)) {
                                                                    macAddr
                                                                            .setAcceptConnection(new Integer(0));
                                                                    macAddr.save();
                                                                } else {
                                                                    final Security security = BaseSecurityDAO
                                                                            .getInstance()
                                                                            .getSecurityFromMacAddress(
                                                                                    strMacAddress);
                                                                    security
                                                                            .setAcceptConnection(new Integer(0));
                                                                    security
                                                                            .setLastDateUsed(new Long(
                                                                                    Calendar
                                                                                            .getInstance()
                                                                                            .getTimeInMillis()));
                                                                    security
                                                                            .save();
                                                                }
                                                            }
                                                        }
							                        }
							                        break;
							                    // Result 0: the session is marked logged in, the
							                    // shared user name is published to ControlsPlugin,
							                    // and the failure counter is reset. The inputs are
							                    // locked only if the view still exists.
							                    case 0: {
							                            hasLogged = true;
							                            ControlsPlugin.loggedUserName = DossierHibernatePlugin
							                                    .getCurrentUser().getName();
							                            IntroPlugin.accessAttemps = 0;
							                            if (!btnLog.isDisposed()) {
							                                btnLog.setText(UNLOG);
							                                txtUser.setEnabled(false);
							                                txtPassWord.setEnabled(false);
							                                chkKeepInfo.setEnabled(false);
							                                chkDoGenericOperation.setEnabled(false);
							                            }

												         // When fewer than 31 days remain before the location
												         // end date, a 4000 ms InfoWindow shows the number of
												         // days. The same window is shown a second time when
												         // the LocationExtention preference equals 1.
												         if (LibPlugin.getNbDaysBeforeLocationEnd()<31){
														        Display.getDefault().asyncExec(new Runnable() {
														        	public void run() {
																		 Display.getDefault().syncExec(new Runnable() {
																			 	public void run() {
																			 		 	new InfoWindow(Display.getDefault(), new String[]{Messages.getString("LogInView.Avertissement"),Messages.getString("LogInView.LocationPrendFinLe")+LibPlugin.getNbDaysBeforeLocationEnd() + Messages.getString("LogInView.Jours")},4000,LibPlugin.fontNormal); //$NON-NLS-1$
																			 	}});
																		 if (DossierHibernatePlugin.getGlobalPreference().getLocationExtention().intValue() ==1)
																		 Display.getDefault().syncExec(new Runnable() {
																			 	public void run() {
																			 		 	new InfoWindow(Display.getDefault(), new String[]{Messages.getString("LogInView.Avertissement"),Messages.getString("LogInView.LocationPrendFinLe")+LibPlugin.getNbDaysBeforeLocationEnd() + Messages.getString("LogInView.Jours")},4000,LibPlugin.fontNormal); //$NON-NLS-1$
																			 	}});
														        	} });
												         }
									                                // Refreshing the ca.ralvivio.ofys.ui.loggedIn source
									                                // provider asynchronously re-evaluates UI state that
									                                // depends on being logged in. A missing provider is
									                                // simply skipped.
									                                ISourceProviderService service = (ISourceProviderService) LibPlugin
									                                        .getDefault()
									                                        .getWorkbench()
									                                        .getService(
									                                                ISourceProviderService.class);
									                                final SessionSourceProvider provider = (SessionSourceProvider) service
									                                        .getSourceProvider("ca.ralvivio.ofys.ui.loggedIn"); //$NON-NLS-1$
									                                     Display.getDefault().asyncExec(new Runnable() {
									          							public void run() {
									                               						  if (provider != null) { 
									                               						     provider.refresh();
														  								  }
									          									        	}});
									                                // The guard is cleared first, so a failure while
									                                // saving the last login date or deactivating old
									                                // users only gets logged and does not lock the form.
									                                // The perspective still opens afterwards.
									                                try {
									                                    loginInOrLoginOut = false;
									                                    DossierHibernatePlugin
									                                            .getCurrentUser()
									                                            .setLastLogDate(
									                                                    new Long(
									                                                            Calendar
									                                                                    .getInstance()
									                                                                    .getTimeInMillis()));
									                                    DossierHibernatePlugin
									                                            .getCurrentUser().save();
									                                    BaseUserDAO.getInstance()
									                                            .deactivateOldUsers();
									                                } catch (final RuntimeException e) {
									                                    LibPlugin.log("Erreur", e); //$NON-NLS-1$
									                                }
							                            new LogAndOpenAction().run("ca.ralvivio.dossier.FmedxPerspective"); //$NON-NLS-1$
														break;
							                    	}

							                    // Result 6: a password change is required. If it is
							                    // confirmed, the current user's stored password is
							                    // put in the field, the user is cleared, and
							                    // logUnlog runs again, which starts a fresh login
							                    // with it. The code reads getCurrentUser here, so
							                    // logIn must have set it for this result.
							                    case 6:
							                        loginInOrLoginOut = false;
							                        final PasswordChangeDialog dialog = new PasswordChangeDialog(
							                                btnAdminPass.getShell());
							                        dialog.open();
							                        if (dialog.isOkPressed()) {
							                            txtPassWord.setText(DossierHibernatePlugin
							                                    .getCurrentUser().getPassword());
							                            DossierHibernatePlugin.setCurrentUser(null);
							                            logUnlog();
							                        } else {
							                            DossierHibernatePlugin.setCurrentUser(null);
							                        }
							                    break;

							                    }
							                // Stops the loading dialog of this attempt. A nested
							                // logUnlog from result 6 cannot replace the field
							                // first, because its own syncExec waits until this
							                // UI-thread block returns.
							                LogInView.this.dialog.stop();
							                }

							        });
							    }
							};

							// Each attempt gets its own single-thread executor. Calling shutdown
							// right after queuing the task lets that thread end once the task is
							// done.
							final ExecutorService executor = Executors.newSingleThreadExecutor();
							executor.execute(loginRunnable);
							executor.shutdown();

						} else {
							// Logout: IntroPlugin ends the session, the login perspective is
							// reopened, and both flags go back to their logged-out values.
							IntroPlugin.getDefault().logOut();
							new LogAndOpenAction().run(LoginPerspective.class.getName());
							loginInOrLoginOut = false;
							hasLogged = false;

						}
					}
		}
	}

	/**
	 * Sends SHUTDOWN IMMEDIATELY so H2 releases its files before they are copied, deleted or
	 * rebuilt. It returns true on any failure, including a null connection, and adds the message
	 * to errMsg.
	 */
	private boolean shutDownH2Database(Connection bdConnection, StringBuilder errMsg) {
		boolean error = false;
		try {
			CallableStatement cs = bdConnection.prepareCall("SHUTDOWN IMMEDIATELY"); //$NON-NLS-1$
			cs.execute();
			cs.close();
		} catch (Exception e) {
			errMsg.append(getAllErrorMsg(e));
			LibPlugin.log("bdConnection.prepareCall: SHUTDOWN IMMEDIATELY", e); //$NON-NLS-1$
			error = true;
		}
		return error;
	}

	/**
	 * Opens the blocking password dialog, then calls logUnlog. The button is only visible while a
	 * user is logged in, so this call logs that user out.
	 */
	protected void changeAdminPass() {
		 new PasswordChangeDialog(this.btnAdminPass.getShell()).open();
		 logUnlog();
	}

	/**
	 * Without a .login.xml in MEDOFFICE_HOME, server validation defaults to on and the fields stay
	 * empty. Otherwise the user and password are decrypted into the fields only when KEEP is true,
	 * using the same one-argument and keyed DesEncrypter forms that setLoginInfo writes with. The
	 * two methods must stay paired.
	 */
	private DialogSettings getLoginInfo() {
		loginInfo = new DialogSettings("login"); //$NON-NLS-1$
		loginInfoFile = LibPlugin.MEDOFFICE_HOME + ".login.xml"; //$NON-NLS-1$
		if (!new File(loginInfoFile).exists()) {
			loginInfo = null;
			chkDoGenericOperation.setSelection(true);
			validateServer = true;
		} else {
			try {
				loginInfo.load(loginInfoFile);
				String user = loginInfo.get("USER"); //$NON-NLS-1$
				String pswd = loginInfo.get("PSWD"); //$NON-NLS-1$
				boolean keep = loginInfo.getBoolean("KEEP"); //$NON-NLS-1$
				try {
					loginInfo.get("CLIENT"); //$NON-NLS-1$
				} catch (RuntimeException e) {
				}

				if (keep) {
					txtUser.setText(DesEncrypter.decryptMe(user));
					txtPassWord.setText(DesEncrypter.decryptMe(pswd, "DES_KEY_PLACEHOLDER", false)); //$NON-NLS-1$
					chkKeepInfo.setSelection(keep);

				}

				// isValidate starts true and keeps that value only when reading VALIDATESERVER
				// throws. Whatever value results drives both the checkbox and validateServer.
				boolean isValidate = true;
				try {
					isValidate = loginInfo.getBoolean("VALIDATESERVER");
				}catch (RuntimeException e) {
				}
				chkDoGenericOperation.setSelection(isValidate);
				validateServer = isValidate;
			}catch (IOException e2) {
				// An unreadable file is logged and treated like a missing one for the return
				// value. The fields and checkbox keep whatever they held before.
				LibPlugin.log("Exception Catch\ufffd", e2);
				loginInfo = null;
			}
		}

		return loginInfo;
	}

	/**
	 * Rewrites the whole file from a new DialogSettings each time, always with AUTOLOG false. When
	 * keep-info is unchecked, USER and PSWD are stored as an encrypted single space with KEEP
	 * false, so the next getLoginInfo leaves the fields empty. Save failures are only logged.
	 */
	private void setLoginInfo() {
		loginInfoFile = LibPlugin.MEDOFFICE_HOME + ".login.xml"; //$NON-NLS-1$
		String user = txtUser.getText();
		String pswd = txtPassWord.getText();
		loginInfo = new DialogSettings("login"); //$NON-NLS-1$
		loginInfo.put("AUTOLOG", "false"); //$NON-NLS-1$ //$NON-NLS-2$

		if (chkKeepInfo.getSelection() == false) {
			loginInfo.put("USER", DesEncrypter.encryptMe(" ")); //$NON-NLS-1$ //$NON-NLS-2$
			loginInfo.put("PSWD", DesEncrypter.encryptMe(" ", "DES_KEY_PLACEHOLDER")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			loginInfo.put("KEEP", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			loginInfo.put("VALIDATESERVER", isValidateServer());
			try {
				loginInfo.save(loginInfoFile);
			} catch (IOException e2) {
				LibPlugin.log("Exception Catch\ufffd", e2);
			}
		} else {
			loginInfo.put("USER", DesEncrypter.encryptMe(user)); //$NON-NLS-1$
			loginInfo.put("PSWD", DesEncrypter.encryptMe(pswd, "DES_KEY_PLACEHOLDER")); //$NON-NLS-1$ //$NON-NLS-2$
			loginInfo.put("KEEP", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			loginInfo.put("VALIDATESERVER", isValidateServer());
			try {
				loginInfo.save(loginInfoFile);
			} catch (IOException e2) {
				LibPlugin.log("Exception Catch\ufffd", e2);

			}
		}
	}

	/**
	 * Moves the shell alternately 5 pixels left and right of its position eight times, 50 ms
	 * apart, which blocks the calling thread for about 400 ms. It then restores the original
	 * bounds. It must run on the UI thread, and the calls in this view do.
	 */
	public static void shakeIt(final Shell shell) {

		if ((shell != null) && !shell.isDisposed()) {

			Point loc = shell.getLocation();
			Point siz = shell.getSize();
			Rectangle r0 = new Rectangle(loc.x, loc.y, siz.x, siz.y);
			Rectangle[] r = new Rectangle[2];
			r[0] = new Rectangle((loc.x - 5), loc.y, siz.x, siz.y);
			r[1] = new Rectangle((loc.x + 5), loc.y, siz.x, siz.y);

			for (int i = 0; i < 8; i++) {
				shell.setBounds(r[i % 2]);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					LibPlugin.log("Exception Catch\ufffd", e1);

				}
			}
			shell.setBounds(r0);

		}

	}

	@Override
	public void dispose() {
		// The toolkit owns the colours and resources behind the form widgets, so it is released
		// together with the view.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Read by the login runnable and by setLoginInfo. Its value is set from the saved settings and
	 * from the server checkbox.
	 */
	public final boolean isValidateServer() {
		return validateServer;
	}

	public final void setValidateServer(final boolean validateServer) {
		this.validateServer = validateServer;
	}

    /**
     * Rebuilds the table from the saved patient_record list. Columns are created on the first call
     * only, and each row shows the label plus host, path and port, e.g. "srv:db:9092". Row 0 is
     * selected again 10 ms later on the UI thread, and the one-shot Timer then cancels its own
     * thread.
     */
    protected void fillTableList() {
        Database dbs = getListDatabase("patient_record"); //$NON-NLS-1$
        DatabaseElement[] dbes = dbs.getDatabaseElements();
        databaseTable.clearAll();
        databaseTable.removeAll();
        if (databaseTable.getColumnCount() == 0) {
            TableColumn column = new TableColumn(databaseTable, SWT.NONE);
            column.setWidth(150);
            column.setText("Nom");
            column = new TableColumn(databaseTable, SWT.NONE);
            column.setWidth(300);
            column.setText("Description");
        }
        for (DatabaseElement element : dbes) {
            System.out.println(element.getLabel() + " = " + element.getIp() + ":" + element.getPath() + ":" + element.getPort()); //$NON-NLS-1$
            TableItem item = new TableItem(databaseTable, SWT.NONE);
            item.setText(0, element.getLabel());
            item.setText(1, element.getIp() + ":" + element.getPath() + ":" + element.getPort()); //$NON-NLS-1$
            item.setData(element);
        }
        databaseTable.select(0);
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!databaseTable.isDisposed()) {
                            databaseTable.select(0);
                            databaseTable.showSelection();
                        }
                    }
                });
                t.cancel();

            }
        };
        t.schedule(tt, 10);

    }


    /**
     * Returns one Database for each top-level section of LibPlugin.dataBaseInfoFile. It returns an
     * empty array when the file is missing or cannot be loaded, because the array is replaced only
     * after loading succeeds.
     */
    public static Database[] getAllListDatabase() {
        Database[] info = new Database[0];
        if (new File(LibPlugin.dataBaseInfoFile).exists()) {
            try {
                DialogSettings xml = new DialogSettings("databaseInfo"); //$NON-NLS-1$
                xml.load(LibPlugin.dataBaseInfoFile);
                IDialogSettings[] sections = xml.getSections();
                info = new Database[sections.length];
                for (int i = 0; i < sections.length; i++) {
                    info[i] = new Database(sections[i]);
                }
                return info;
            } catch (final IOException e) {
                LibPlugin.log("Erreur lors de l'ouverture des donn\ufffdes xml", e);
            }
        }
        return info;
    }

	/**
	 * Returns the first section whose name equals databaseName. It returns null when the file is
	 * missing, cannot be read, or has no such section, so callers must handle null.
	 */
	public static Database getListDatabase(String databaseName) {
		Database info= null;
		if (new File(LibPlugin.dataBaseInfoFile).exists()){
			try {
				DialogSettings xml = new DialogSettings("databaseInfo"); //$NON-NLS-1$
				xml.load(LibPlugin.dataBaseInfoFile);
				IDialogSettings[] sections = xml.getSections();
				for (IDialogSettings element : sections) {
					if (element.getName().equals(databaseName)){
						info = new Database(element);
						return info;
					}
				}

			}catch (final IOException e) {
				LibPlugin.log("Erreur lors de l'ouverture des donn\ufffdes xml",e);
			}
		}
		return info;
	}
	/**
	 * Loads the existing database info file if there is one, adds a section named databaseName,
	 * and saves the result back to the same path. Errors are only logged.
	 */
	public void setDatabaseElements(DatabaseElement[] infos, String databaseName) {
		try{
			DialogSettings xml = new DialogSettings("databaseInfo"); //$NON-NLS-1$
			if (new File(LibPlugin.dataBaseInfoFile).exists()){
				xml.load(LibPlugin.dataBaseInfoFile);
			}
			xml.addNewSection(databaseName);
			xml.save(LibPlugin.dataBaseInfoFile);
		}catch (final Exception e) {
			LibPlugin.log("Erreur lors de l'ouverture des donn\ufffdes xml",e);
		}
	}

	/**
	 * Builds the text shown in the repair error dialog: the message followed by a carriage return,
	 * then "Cause: " and the cause's toString. An exception with message "x" and no cause gives
	 * "x\r".
	 */
	protected String getAllErrorMsg(Exception e) {
		StringBuffer s = new StringBuffer(""); //$NON-NLS-1$
		if (e.getMessage() != null) {
			s.append(e.getMessage()).append('\r');
		}
		if (e.getCause() != null) {
			s.append("Cause: ").append(e.getCause()); //$NON-NLS-1$
		}
		return s.toString();
	}

	/**
	 * Base for background jobs with SHORT priority. Its run reports CANCEL_STATUS and sets cancel
	 * when the monitor is already cancelled; otherwise it calls jobToDo, ignores its int result,
	 * and returns OK. Subclasses that override run, as logUnlog's repair job does, bypass all of
	 * this.
	 */
	public abstract class JobInterne extends Job {
		protected boolean cancel = false;
		protected boolean active = true;

		protected JobInterne(final String jobTitle) {
			super(jobTitle);
			setPriority(Job.SHORT);
		}

		protected IStatus run(final IProgressMonitor monitor) {
			if (monitor.isCanceled()) {
				cancelJob();

				return Status.CANCEL_STATUS;
			}
			jobToDo();
			monitor.done();
			return Status.OK_STATUS;
		}
		protected abstract int jobToDo();

		public void cancelJob() {
			setCancel(true);
		}

		/**
		 * @return Returns the cancel.
		 */
		public final boolean isCancel() {
			return cancel;
		}

		/**
		 * @param cancel
		 *            The cancel to set.
		 */
		public final void setCancel(boolean cancel) {
			this.cancel = cancel;
		}

		public final boolean isActive() {
			return active;
		}

		public final void setActive(boolean active) {
			this.active = active;
		}


	}


}
