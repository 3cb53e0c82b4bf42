/*
 * Each public call opens its own session with connect, does one listing or one download, and
 * disconnects in finally, so no FTP session outlives a call. connect logs in, then switches to
 * passive mode and binary transfers before it returns. list maps the server's entries to FTPFile
 * holders, and download fetches one of them by name into a local file.
 */
package ca.ralvivio.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The FTP server of backups named by the system property ca.ralvivio.medo.ftp.url (ftp://host:port; unset,
 * no server), reached anonymously: one folder per FTP client code holding its *.backup files.
 */
public class FtpBackups {

	private static FTPClient connect() throws IOException {
		String url = System.getProperty("ca.ralvivio.medo.ftp.url"); //$NON-NLS-1$
		if (url == null) {
			throw new IOException("Aucun serveur FTP n'est configuré."); //$NON-NLS-1$
		}
		URI uri = URI.create(url);
		FTPClient ftp = new FTPClient();
		// A URL without a port makes getPort() return -1, so the FTP default port 21 is used.
		ftp.connect(uri.getHost(), uri.getPort() < 0 ? FTP.DEFAULT_PORT : uri.getPort());
		if (!ftp.login("anonymous", "medoffice")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The connection is closed before throwing, because the caller never receives this
			// client.
			ftp.disconnect();
			throw new IOException(ftp.getReplyString());
		}
		// Passive mode lets this side open the data connection, and the binary type keeps the
		// backup bytes unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	/** The *.backup files of this client code. */
	public static FTPFile[] list(String codeClient) throws IOException {
		FTPClient ftp = connect();
		try {
			org.apache.commons.net.ftp.FTPFile[] found = ftp.listFiles(codeClient,
					f -> f.isFile() && f.getName().endsWith(".backup")); //$NON-NLS-1$
			FTPFile[] files = new FTPFile[found.length];
			for (int i = 0; i < found.length; i++) {
				files[i] = new FTPFile();
				files[i].setName(found[i].getName());
				files[i].setSize(found[i].getSize());
				files[i].setModifiedDate(found[i].getTimestamp().getTime());
			}
			return files;
		} finally {
			ftp.disconnect();
		}
	}

	/** Downloads a file of this client code into the folder and returns the local copy. */
	public static File download(String codeClient, FTPFile file, File folder) throws IOException {
		FTPClient ftp = connect();
		// The local file takes the remote name. FileOutputStream truncates any existing file of
		// that name.
		File local = new File(folder, file.getName());
		try (OutputStream out = new FileOutputStream(local)) {
			// A false result from retrieveFile becomes an IOException carrying the server's reply
			// text.
			if (!ftp.retrieveFile(codeClient + "/" + file.getName(), out)) { //$NON-NLS-1$
				throw new IOException(ftp.getReplyString());
			}
		} finally {
			// try-with-resources closes the stream before this finally runs, so the connection is
			// dropped after the file is closed, whether the transfer worked or not.
			ftp.disconnect();
		}
		return local;
	}
}
