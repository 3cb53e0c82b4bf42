/*
 * Describes this workstation on each call, with nothing cached: the free space on the disk of
 * MEDOFFICE_HOME, and the local host's address and name.
 */
package ca.ralvivio.intro;

import ca.ralvivio.dossier.lib.LibPlugin;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This workstation: free disk space, address and name.
 */
public class SystemCompleteInfo {

	/** Free space in MB on the disk of MEDOFFICE_HOME, -1 when unknown. */
	public long getFreeSpace() {
		File home = new File(LibPlugin.MEDOFFICE_HOME);
		// getUsableSpace gives bytes, which are divided by 1,048,576 and truncated, so 1,572,864
		// bytes gives 1 MB. A missing folder gives -1 without reading any disk.
		return home.exists() ? home.getUsableSpace() / (1024 * 1024) : -1;
	}

	/** The IP address, null when unknown. */
	public String getIpConfig() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** The host name, null when unknown. */
	public String getNomPoste() {
		try {
			// Like getIpConfig, this resolves the local host again on every call and returns null
			// only when the host cannot be resolved.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
