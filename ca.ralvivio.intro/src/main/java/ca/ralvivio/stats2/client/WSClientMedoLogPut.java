/*
 * Sends a MedoLogApp to the log server. getInstance makes a client for one base URL.
 * addMedoLogProvApp adds the provider fields to the log, writes all its fields as a properties
 * text body to the /log path, and treats any reply other than 200 as a failure.
 */
package ca.ralvivio.stats2.client;

import ca.ralvivio.stats2.MedoLogApp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Client of the log server: posts each log to &lt;server&gt;/log as properties text.
 */
public class WSClientMedoLogPut {

	private final String urlServer;

	/**
	 * Every getInstance call builds a new client; nothing is cached.
	 */
	private WSClientMedoLogPut(String urlServer) {
		this.urlServer = urlServer;
	}

	public static WSClientMedoLogPut getInstance(String urlServer) {
		return new WSClientMedoLogPut(urlServer);
	}

	/** Posts the log with the sender's provider id and name. */
	public void addMedoLogProvApp(Integer idProvApp, String provider, MedoLogApp log) throws IOException {
		Properties fields = log.getFields();
		// Written into the log's own Properties, so the MedoLogApp keeps these two fields after
		// the call.
		fields.setProperty("idProvApp", String.valueOf(idProvApp)); //$NON-NLS-1$
		fields.setProperty("provider", provider); //$NON-NLS-1$
		HttpURLConnection c = (HttpURLConnection) new URL(urlServer + "/log").openConnection(); //$NON-NLS-1$
		// Makes the request a POST that carries a body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			fields.store(out, null);
		}
		// Reading the response code sends the request and waits for the reply.
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("Serveur de journaux : " + c.getResponseCode()); //$NON-NLS-1$
		}
	}
}
