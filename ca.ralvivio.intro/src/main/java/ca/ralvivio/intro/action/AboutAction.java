/*
 * Shows a modal about dialog for the workbench window given to init, which must be called before
 * run because run uses that window's shell. The dialog has one close button, and its custom area
 * holds a splash image, a version line, a message, three links and two buttons. The content is
 * built in an anonymous MessageDialog subclass that writes into this action's fields main,
 * lblSplash and txtBrowser. That lets showDetails later replace the splash image with a hidden
 * browser showing a local HTML page. Each call to run builds a new dialog and overwrites those
 * fields.
 */
package ca.ralvivio.intro.action;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.version.VersionPlugin;
import ca.ralvivio.intro.IntroPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * La classe A propos !!!
 */
public class AboutAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Tooltip text for both web links, read from the message bundle once when the class loads.
	 */
	static final String SITE_INTERNET = ca.ralvivio.intro.Messages.getString("AboutAction.SITE_INTERNET"); //$NON-NLS-1$

	/**
	 * Set by init and read by run for the dialog's parent shell, so run fails with a
	 * NullPointerException if init was never called.
	 */
	private IWorkbenchWindow window;

	/**
	 * Created hidden with zero bounds for each dialog; showDetails moves it over the splash image
	 * and shows it.
	 */
	protected Browser txtBrowser = null;

	/**
	 * Root of the dialog's custom area, replaced by each new dialog.
	 */
	protected Composite main;

	/**
	 * Splash image label; showDetails disposes it and sets it to null, and that null is how later
	 * calls know the browser is already showing.
	 */
	protected Label lblSplash;

	/**
	 * Label of the dialog's only button, index 0, which is also the default button.
	 */
	private static final String CLOSE = ca.ralvivio.intro.Messages.getString("AboutAction.FERMER"); //$NON-NLS-1$

	static final String OPENSOURCE= ca.ralvivio.intro.Messages.getString("AboutAction.LICENCES_OPEN_SOURCE"); //$NON-NLS-1$
	
	static final String DROIT= ca.ralvivio.intro.Messages.getString("AboutAction.DROITS_DUTILISATION"); //$NON-NLS-1$

	/**
	 * 
	 * {@inheritDoc} 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// No title image and kind NONE, so no icon is shown; createCustomArea adds all the real
		// content below the message.
		MessageDialog msg= new MessageDialog(this.window.getShell() , ca.ralvivio.intro.Messages.getString("AboutTitle"), null, null, MessageDialog.NONE, new String[] {CLOSE}, 0) { //$NON-NLS-1$
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.dialogs.Dialog#createCustomArea(org.eclipse.swt.widgets.Composite)
			 */
			@Override
			protected Control createCustomArea(Composite parent) {
				AboutAction.this.main= new Composite(parent, SWT.NONE);
				AboutAction.this.main.setLayout(new FormLayout());
				// Also whitens the dialog composite around the custom area, so no grey border
				// shows around the white content.
				parent.getParent().setBackground(LibPlugin.white);
				AboutAction.this.main.setBackground(LibPlugin.white);
				AboutAction.this.lblSplash= new Label(AboutAction.this.main, SWT.NONE);
				// The image is loaded from the plugin's install location, and this code owns it,
				// so it must be disposed explicitly.
				final Image image= new Image(Display.getDefault(), IntroPlugin.getLocation() + "splash.bmp"); //$NON-NLS-1$
				AboutAction.this.lblSplash.setImage(image);
				// A Label does not dispose its image, so this listener frees the image when the
				// label goes away, either with the dialog or earlier in showDetails.
				AboutAction.this.lblSplash.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						image.dispose();
					}
				});
				
				Hyperlink hyperlinkPratisys = new Hyperlink(main, SWT.NONE);
				hyperlinkPratisys.setBackground(LibPlugin.white);
				hyperlinkPratisys.setText("http://www.product.example"); //$NON-NLS-1$
				hyperlinkPratisys.setHref("http://www.product.example"); //$NON-NLS-1$
				hyperlinkPratisys.setToolTipText(AboutAction.SITE_INTERNET);
				// Only activation does anything: Program.launch passes the href to the program the
				// system associates with it, normally the web browser.
				hyperlinkPratisys.addHyperlinkListener(new IHyperlinkListener (){

					public void linkEntered(HyperlinkEvent event) {

					}

					public void linkExited(HyperlinkEvent event) {
						
					}

					public void linkActivated(HyperlinkEvent e) {
						Program.launch(e.getHref().toString());
					}});				
				Hyperlink hyperlink= new Hyperlink(AboutAction.this.main, SWT.NONE);
				hyperlink.setBackground(LibPlugin.white);
				hyperlink.setText("http://www.vendor.example"); //$NON-NLS-1$
				hyperlink.setHref("http://www.vendor.example"); //$NON-NLS-1$
				hyperlink.setToolTipText(AboutAction.SITE_INTERNET);
				hyperlink.addHyperlinkListener(new IHyperlinkListener (){

					public void linkEntered(HyperlinkEvent event) {

					}

					public void linkExited(HyperlinkEvent event) {
						
					}

					public void linkActivated(HyperlinkEvent e) {
						Program.launch(e.getHref().toString());
					}});				
				Label lbltxt = new Label (AboutAction.this.main,SWT.WRAP);
				lbltxt.setBackground(LibPlugin.white);
				lbltxt.setText(ca.ralvivio.intro.Messages.getString("AboutMessage")); //$NON-NLS-1$
				
				
				Label lblVersion = new Label(AboutAction.this.main, SWT.CENTER);
				lblVersion.setBackground(LibPlugin.white);
				lblVersion.setText("MED-Office Version " + VersionPlugin.getVersion());

				Hyperlink hyperlinkMail= new Hyperlink(AboutAction.this.main, SWT.NONE);
				hyperlinkMail.setBackground(LibPlugin.white);
				hyperlinkMail.setText("support@vendor.example"); //$NON-NLS-1$
				// The mailto scheme makes Program.launch open the default mail client instead of a
				// browser.
				hyperlinkMail.setHref("mailto:support@vendor.example"); //$NON-NLS-1$
				hyperlinkMail.addHyperlinkListener(new IHyperlinkListener (){

					public void linkEntered(HyperlinkEvent event) {

					}

					public void linkExited(HyperlinkEvent event) {
						
					}

					public void linkActivated(HyperlinkEvent e) {
						System.out.println(e.getHref().toString());
						Program.launch(e.getHref().toString());
					}});				


				Button btnDroit = new Button(AboutAction.this.main, SWT.PUSH);
				btnDroit.setText(DROIT);
				Button btnOpenSource = new Button(AboutAction.this.main, SWT.PUSH);
				btnOpenSource.setText(OPENSOURCE);

				// Controls form a vertical chain in which each control is attached below the
				// previous one: splash, version, text, two web links, mail link, then the two
				// buttons side by side.
				FormData data= new FormData();
				data.top = new FormAttachment(0, 5);
				data.left = new FormAttachment(0, 5);
				data.right = new FormAttachment(100, -5);
				// Preferred size of the splash area, 500 by 330 pixels; the browser later inherits
				// these bounds.
				data.width = 500;  
				data.height = 330;
				AboutAction.this.lblSplash.setLayoutData(data);

				data= new FormData();
				data.top = new FormAttachment(lblSplash, 5);
				data.left = new FormAttachment(0, 5);	
				data.right = new FormAttachment(100, 5);				
				lblVersion.setLayoutData(data);
				
				data = new FormData ();
				data.top = new FormAttachment(lblVersion, 10);
				data.left = new FormAttachment(0, 15);
				data.right  = new FormAttachment(100,-10);
				// A preferred width lets the SWT.WRAP label break its text into lines instead of
				// widening the dialog to one long line.
				data.width = 479;
				lbltxt.setLayoutData(data);
					
				data= new FormData();
				data.top = new FormAttachment(lbltxt, 5);
				data.left = new FormAttachment(0, 15);	
				data.right = new FormAttachment(100);					
				hyperlinkPratisys .setLayoutData(data);

				data= new FormData();
				data.top = new FormAttachment(hyperlinkPratisys, 5);
				data.left = new FormAttachment(0, 15);	
				data.right = new FormAttachment(100);					
				hyperlink.setLayoutData(data);
				
				data= new FormData();
				data.top = new FormAttachment(hyperlink, 5);
				data.left = new FormAttachment(0, 15);	
				data.right = new FormAttachment(100);					
				hyperlinkMail.setLayoutData(data);
				
				// The rights button is pinned 10 pixels from the right edge; the open source
				// button is attached 5 pixels to its left, and both sit 10 pixels below the mail
				// link.
				data = new FormData();
				data.top = new FormAttachment(hyperlinkMail,10);
				data.right = new FormAttachment(100,-10);
				data.width = 235;
				btnDroit.setLayoutData(data);
				btnDroit.addSelectionListener(new SelectionAdapter(){

					@Override
					public void widgetSelected(SelectionEvent event) {
						// Builds a file URL from the plugin location, and showDetails loads it
						// into the browser in place of the splash.
						showDetails("file:///" + IntroPlugin.getLocation() + "legal.html");						
					}});
					
				data= new FormData ();
				data.top = new FormAttachment(hyperlinkMail,10);
				data.right = new FormAttachment(btnDroit,-5);
				data.width  = 235;
				btnOpenSource.setLayoutData(data);
				
				btnOpenSource.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent event) {
						showDetails("file:///" + IntroPlugin.getLocation() + "notice.html");
					}
				});
				// navigateur cache, il prend la place de l'image lors de l'affichage des details
				AboutAction.this.txtBrowser = new Browser(AboutAction.this.main,SWT.BORDER);
				// Zero bounds and hidden, so it takes no visible space until showDetails gives it
				// the splash's bounds.
				AboutAction.this.txtBrowser.setBounds(0, 0, 0, 0);

				AboutAction.this.txtBrowser.setVisible(false);
				return AboutAction.this.main;
			}
		};

		// Blocks until the user closes the dialog, because MessageDialog is modal.
		msg.open();
	}

	/**
	 * On the first call it swaps the splash for the browser; later calls only load the new URL.
	 * For example, clicking the rights button and then the open source button shows legal.html in
	 * the splash's place, then loads notice.html into the same browser.
	 */
	protected void showDetails(String url) {
		if (lblSplash != null) {
			// The bounds must be copied before the label is disposed, because a disposed widget
			// can no longer be queried.
			txtBrowser.setBounds(lblSplash.getBounds());
			lblSplash.setBounds(0, 0, 0, 0);
			lblSplash.dispose();
			lblSplash = null;
			txtBrowser.setVisible(true);
			txtBrowser.setUrl(url);
			// Moving to the top of the z-order makes the browser draw over its siblings.
			txtBrowser.moveAbove(null);
		} else {
			txtBrowser.setUrl(url);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// laisser vide
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// laisser vide
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window= window;
	}

	
}
