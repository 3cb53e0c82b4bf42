/*
 * Shared static state for the screens, plus small helpers. start replaces the installation path
 * with the platform's install location. The fonts are built lazily from the current display's
 * system font on the first getDefault or getFontSize, and setFontSize rebuilds them at a new size.
 * log sends errors to the workbench status manager once the bundle exists, and to standard error
 * before that. The other helpers copy and read files, run processes, probe the ClientPlugin
 * server, and read the rental end date and the MAC address.
 */
package ca.ralvivio.dossier.lib;

import ca.ralvivio.dossier.hibernate.DossierHibernatePlugin;
import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.web.client.ClientPlugin;
import ca.ralvivio.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.BundleContext;

/**
 * The shared library of the screens: paths, colours, fonts, the main shell, the log and small
 * file and process helpers. IntroPlugin starts it with its own bundle context.
 */
public class LibPlugin extends AbstractUIPlugin {

	/** The instance area, where the workbench and the program keep their files. */
	public static String MEDOFFICE_HOME = System.getProperty("user.home") + "/.medoffice/"; //$NON-NLS-1$ //$NON-NLS-2$
	/** The installation folder. */
	public static String MEDO_PATH = System.getProperty("user.dir") + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	public static String dataBaseInfoFile;
	public static boolean showDatabaseList = false;
	/**
	 * Set once from os.name when the class loads, so it never changes afterwards.
	 */
	public static final boolean ON_MAC = System.getProperty("os.name").startsWith("Mac"); //$NON-NLS-1$ //$NON-NLS-2$
	public static boolean isDebug = false;

	public static Color white, red, green, blue, black;
	/**
	 * Both fonts stay null until a thread with a current Display calls initFonts or setFontSize.
	 */
	public static Font fontBold, fontNormal;

	private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;
	/**
	 * -1 means the size has not yet been read from the system font. initFonts replaces it only
	 * while it is negative, so a size stored earlier by setFontSize is kept.
	 */
	private static int fontSize = -1;
	/**
	 * Set by the constructor, so the last LibPlugin created is the one that getDefault and log
	 * use.
	 */
	private static LibPlugin plugin;
	private Shell shell;

	public LibPlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		isDebug = Platform.inDebugMode();
		// Replaces the user.dir default with the platform install location and adds a trailing
		// separator only when it is missing; for example, /opt/medo becomes /opt/medo/.
		String install = new File(Platform.getInstallLocation().getURL().getFile()).getAbsolutePath();
		MEDO_PATH = install.endsWith(File.separator) ? install : install + File.separator;
	}

	public static LibPlugin getDefault() {
		// On the UI thread this call also builds the fonts, so callers need no separate
		// initialisation.
		initFonts();
		return plugin;
	}

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/** Hands the error to the workbench's status handler (MyStatusHandler), which shows it and logs or sends it. */
	public static void log(String message, Throwable e) {
		// When no instance or bundle exists yet there is no plug-in id for a Status, so the
		// message and stack trace go to standard error instead.
		if (plugin != null && plugin.getBundle() != null) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), message, e), StatusManager.SHOW | StatusManager.LOG);
		} else {
			System.err.println(message);
			e.printStackTrace();
		}
	}

	/** The status line of the main window, the one IntroAdvisor hands to IntroPlugin. */
	public static IStatusLineManager getStatusLineManager() {
		return IntroPlugin.getStatusLineManager();
	}

	/** True when the log and licence server named by ClientPlugin.urlServer answers. */
	public static boolean checkInternetConnection() {
		// With no server configured, the answer is false and no network attempt is made.
		if (ClientPlugin.urlServer == null)
			return false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ClientPlugin.urlServer).openConnection();
			// Connect and read are each capped at 3 s, so the probe blocks for about 6 s at most.
			// Any HTTP status, even an error code, counts as reachable, because only an
			// IOException returns false.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.getResponseCode();
			connection.disconnect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs cmd, waits for it, and tells whether it exited with 0. */
	public boolean doProcess(String[] cmd) throws IOException {
		// inheritIO sends the child's output to this program's console, so no pipe has to be
		// drained while waitFor blocks.
		Process process = new ProcessBuilder(cmd).inheritIO().start();
		try {
			return process.waitFor() == 0;
		} catch (InterruptedException e) {
			// The interrupt flag is restored before failure is reported, so callers further up
			// still see the interruption.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static boolean copyFile(File source, File destination) {
		try {
			// REPLACE_EXISTING overwrites the destination. Failures are logged and returned as
			// false, never thrown.
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			log("copyFile " + source + " -> " + destination, e); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	public static String fileToStr(String path) throws Exception {
		// The whole file is read into memory and decoded as UTF-8.
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** The space left between two rows of a form, which grows with the font. */
	public static int getAjustedPosition() {
		// This is the point size itself: a 9-point font gives a gap of 9.
		return getFontSize();
	}

	public static int getFontSize() {
		initFonts();
		return fontSize;
	}

	public static void setFontSize(int size) throws Exception {
		// Off the UI thread only the size is stored. initFonts later keeps this non-negative size
		// instead of reading the system font. Widgets already built keep their old Font until
		// refreshFontRecursively applies the new one.
		fontSize = size;
		createFonts();
	}

	/** Sets the normal font on a control (a MyButton's button) and all its children. */
	public static void refreshFontRecursively(Object control) {
		// A MyButton is unwrapped to its myButton field before the Control check.
		Object c = control instanceof MyButton ? ((MyButton) control).myButton : control;
		// Nothing happens before fontNormal exists, or for objects that are not Controls.
		if (c instanceof Control && fontNormal != null) {
			((Control) c).setFont(fontNormal);
			if (c instanceof Composite) {
				// Recursion reaches every nested Composite, so a whole form can be refreshed from
				// its top control.
				for (Control child : ((Composite) c).getChildren())
					refreshFontRecursively(child);
			}
		}
	}

	/** Days left before the rental end date of the global preference, -1 when there is none. */
	public static int getNbDaysBeforeLocationEnd() {
		GlobalPreference global = DossierHibernatePlugin.getGlobalPreference();
		if (global == null || global.getLocationEndDate() == null)
			return -1;
		// Integer division truncates toward zero: 36 hours left gives 1, 12 hours left gives 0,
		// and 36 hours past the end gives -1, the same value as having no date.
		return (int) ((global.getLocationEndDate().longValue() - System.currentTimeMillis()) / MS_PER_DAY);
	}

	/** The MAC address of this workstation's first network card, or null. */
	public static String getMacAddress() {
		try {
			// The order of getNetworkInterfaces decides which card counts as first. Loopback
			// interfaces and those without a hardware address are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac)
						sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return sb.toString();
				}
			}
		} catch (IOException e) {
			log("getMacAddress", e); //$NON-NLS-1$
		}
		// Also returned when every interface is a loopback or has no hardware address.
		return null;
	}

	private static String FMEDX_HOME;

	public static void setFMEDX_HOME(String home) {
		FMEDX_HOME = home;
	}

	/** Prints how long the program has been running, with a label. */
	public static void showTime(String label) {
		// The uptime comes from the JVM's RuntimeMXBean and is counted in milliseconds from JVM
		// start.
		System.out.println("showTime " + label + " : " + ManagementFactory.getRuntimeMXBean().getUptime() + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void initFonts() {
		// This needs a current Display, that is, the UI thread. On any other thread it does
		// nothing and the fonts stay null.
		if (fontNormal == null && Display.getCurrent() != null) {
			if (fontSize < 0)
				fontSize = Display.getCurrent().getSystemFont().getFontData()[0].getHeight();
			createFonts();
		}
	}

	private static void createFonts() {
		Display display = Display.getCurrent();
		if (display == null)
			return;
		// Only the system font's name is kept. The size comes from fontSize, for both the normal
		// and the bold style.
		FontData data = display.getSystemFont().getFontData()[0];
		fontNormal = new Font(display, data.getName(), fontSize, SWT.NORMAL);
		fontBold = new Font(display, data.getName(), fontSize, SWT.BOLD);
	}
}
