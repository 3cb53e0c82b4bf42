/*
 * Reads the server address once from the system property when the class loads. validateLicence
 * POSTs the client code and the MAC address as a form body to that address plus /licence.
 */
package ca.ralvivio.dossier.web.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The log and licence web server, named by the system property ca.ralvivio.medo.log.url (unset: no server).
 */
public class ClientPlugin {

	public static String urlServer = System.getProperty("ca.ralvivio.medo.log.url"); //$NON-NLS-1$

	/**
	 * Asks the licence server whether this client may run on this workstation: false when it refuses, can't
	 * be reached or there is no server.
	 */
	public static boolean validateLicence(String clientCode, String macAddress) {
		if (urlServer == null) {
			return false;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(urlServer + "/licence").openConnection(); //$NON-NLS-1$
			// setDoOutput turns the request into a POST. The body is written and closed before the
			// response code is read.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("client=" + clientCode + "&mac=" + macAddress).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Only 200 counts as accepted. Any other status, even 201 or a redirect, is a refusal.
			return c.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}
}
