/*
 * Runs FtpBackups against a local FTP stub that serves a folder tree. It checks that only a
 * client's .backup files are listed and downloaded, and that with no server URL configured the
 * call throws IOException.
 */
package ca.ralvivio.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ftp.FtpStub;

class FtpBackupsTest {

	@Test
	void listsAndDownloadsTheBackupsOfTheClient(@TempDir Path dir) throws Exception {
		// The served root holds one folder per client number.
		Path client = Files.createDirectories(dir.resolve("ftp/999912345"));
		Files.writeString(client.resolve("a.backup"), "sauvegarde");
		Files.writeString(client.resolve("notes.txt"), "x");
		int port;
		// Binds port 0 to get a free port, then releases it for the stub.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpStub.main(new String[] { dir.resolve("ftp").toString(), String.valueOf(port) });
		// FtpBackups reads the server URL from this system property.
		System.setProperty("ca.ralvivio.medo.ftp.url", "ftp://127.0.0.1:" + port);
		try {
			FTPFile[] files = FtpBackups.list("999912345");
			assertEquals(1, files.length);
			assertEquals("a.backup", files[0].getName());
			assertEquals("sauvegarde", Files.readString(FtpBackups.download("999912345", files[0], dir.toFile()).toPath()));
		} finally {
			// Cleared so that noServerConfigured sees no server.
			System.clearProperty("ca.ralvivio.medo.ftp.url");
		}
	}

	@Test
	void noServerConfigured() {
		assertThrows(IOException.class, () -> FtpBackups.list("999912345"));
	}
}
