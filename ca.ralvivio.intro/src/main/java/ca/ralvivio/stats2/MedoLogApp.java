/*
 * Gathers one log's fields as text properties: each setter stores its value under a fixed name.
 * getFields hands out the same Properties object, which WSClientMedoLogPut adds to and posts.
 */
package ca.ralvivio.stats2;

import java.util.Base64;
import java.util.Properties;

/**
 * A log for the log server: its fields by name, as WSClientMedoLogPut posts them.
 */
public class MedoLogApp {

	private final Properties fields = new Properties();

	/**
	 * String.valueOf turns a null value into the text "null" instead of leaving the field out.
	 */
	private void set(String name, Object value) {
		fields.setProperty(name, String.valueOf(value));
	}

	/**
	 * This is the live object, not a copy, so changes made through it show up in this log.
	 */
	public Properties getFields() {
		return fields;
	}

	public void setIdLevel(Integer idLevel) {
		set("idLevel", idLevel); //$NON-NLS-1$
	}

	public void setIpPoste(String ipPoste) {
		set("ipPoste", ipPoste); //$NON-NLS-1$
	}

	public void setLogDate(Long logDate) {
		set("logDate", logDate); //$NON-NLS-1$
	}

	public void setLogTexte(String logTexte) {
		set("logTexte", logTexte); //$NON-NLS-1$
	}

	/** Kept in base64. */
	public void setLogTextZip(byte[] logTextZip) {
		set("logTextZip", Base64.getEncoder().encodeToString(logTextZip)); //$NON-NLS-1$
	}

	public void setNomPoste(String nomPoste) {
		set("nomPoste", nomPoste); //$NON-NLS-1$
	}

	public void setNumeroClient(String numeroClient) {
		set("numeroClient", numeroClient); //$NON-NLS-1$
	}

	public void setNomUtilisateur(String nomUtilisateur) {
		set("nomUtilisateur", nomUtilisateur); //$NON-NLS-1$
	}

	public void setIdApplication(Integer idApplication) {
		set("idApplication", idApplication); //$NON-NLS-1$
	}

	public void setIdProvider(Integer idProvider) {
		set("idProvider", idProvider); //$NON-NLS-1$
	}

	public void setVersionMedo(String versionMedo) {
		set("versionMedo", versionMedo); //$NON-NLS-1$
	}
}
