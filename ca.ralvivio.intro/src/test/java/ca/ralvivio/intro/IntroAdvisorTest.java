/*
 * Sends error statuses through IntroAdvisor.sendLogToWebService to a local log server stub, which
 * stores each posted log as a file in the received folder, then reads the stored fields back. It
 * also checks LibPlugin's internet check against ClientPlugin.urlServer. setUp prepares the H2
 * record info, the stub and a bundle version before every test, and tearDown closes the record and
 * clears the URL.
 */
package ca.ralvivio.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.web.client.ClientPlugin;
import ca.ralvivio.intro.login.LoginPerspective;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

import stubs.server.LogServerStub;

/** Error reports to the log server stand-in, from an H2 patient record made in a temporary MEDOFFICE_HOME. */
class IntroAdvisorTest {

	/**
	 * Serves as MEDOFFICE_HOME; the H2 record lives here.
	 */
	@TempDir
	Path home;

	/**
	 * The stub writes one file here for each log it receives.
	 */
	@TempDir
	Path received;

	/** The header reads the OSGi runtime's environment, which a plain test has not. */
	private final IntroAdvisor advisor = new IntroAdvisor() {
		@Override
		protected String getHeader() {
			return SESSION;
		}
	};

	@BeforeEach
	void setUp() throws Exception {
		LibPlugin.MEDOFFICE_HOME = home + "/"; //$NON-NLS-1$
		LibPlugin.dataBaseInfoFile = home + "/DatabaseInfo.xml"; //$NON-NLS-1$
		LoginPerspective.createDatabaseInfoSolo(4, 4);
		// Binds port 0 for a free port and closes it so the stub can take it.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		LogServerStub.main(new String[] { received.toString(), String.valueOf(port) });
		// The advisor and LibPlugin reach the server through this static field.
		ClientPlugin.urlServer = "http://127.0.0.1:" + port; //$NON-NLS-1$
		// VersionPlugin reads the version of the plug-in's bundle, which a plain test has not
		Field bundle = Plugin.class.getDeclaredField("bundle"); //$NON-NLS-1$
		bundle.setAccessible(true);
		// Sets the bundle of a fresh IntroPlugin to a proxy that answers every Bundle method with
		// version 1.0.0.
		bundle.set(new IntroPlugin(), Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (p, m, a) -> Version.parseVersion("1.0.0"))); //$NON-NLS-1$
	}

	@AfterEach
	void tearDown() {
		IntroPlugin.shutdownDatabase();
		// Reset so that tests elsewhere see no server.
		ClientPlugin.urlServer = null;
	}

	@Test
	void repeatedErrorIsSentOnce() throws Exception {
		// Creates the H2 record so client_code can be set; a log is sent only when a client code
		// exists.
		ConnectionFactory.getPatientRecord(true);
		ConnectionFactory.update("UPDATE global_preference SET client_code = ?", "12345"); //$NON-NLS-1$ //$NON-NLS-2$
		IStatus status = new Status(IStatus.ERROR, "ca.ralvivio.intro", "erreur", new IllegalStateException("erreur")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		advisor.sendLogToWebService(status);
		// Sends the same status a second time, yet only one file may arrive.
		advisor.sendLogToWebService(status);
		List<Path> stored = Files.list(received).toList();
		assertEquals(1, stored.size());
		Properties fields = new Properties();
		try (Reader in = Files.newBufferedReader(stored.get(0))) {
			// The stub's files are in the properties format that the client posted.
			fields.load(in);
		}
		assertEquals("12345", fields.getProperty("numeroClient")); //$NON-NLS-1$ //$NON-NLS-2$
		// The log text arrives as UTF-8, gzip-compressed and then base64-encoded in this field.
		byte[] zip = Base64.getDecoder().decode(fields.getProperty("logTextZip")); //$NON-NLS-1$
		String log = new String(new GZIPInputStream(new ByteArrayInputStream(zip)).readAllBytes(), StandardCharsets.UTF_8);
		// The stored log holds the exception's string on its message line.
		assertTrue(log.contains("!MESSAGE: java.lang.IllegalStateException: erreur")); //$NON-NLS-1$
	}

	@Test
	void withoutClientCodeNothingIsSent() throws Exception {
		// This test never sets client_code, so the advisor posts nothing.
		advisor.sendLogToWebService(new Status(IStatus.ERROR, "ca.ralvivio.intro", "sans client")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0, Files.list(received).count());
	}

	@Test
	void internetConnectionNeedsTheServer() {
		// Returns true while the stub answers at urlServer.
		assertTrue(LibPlugin.checkInternetConnection());
		// No stub listens on port 1 of this machine.
		ClientPlugin.urlServer = "http://127.0.0.1:1"; //$NON-NLS-1$
		assertFalse(LibPlugin.checkInternetConnection());
		ClientPlugin.urlServer = null;
		assertFalse(LibPlugin.checkInternetConnection());
	}
}
