package ca.ralvivio.stats2.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.ralvivio.dossier.web.client.ByteSerialiser;
import ca.ralvivio.stats2.MedoLogApp;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.LogServerStub;

class WSClientMedoLogPutTest {

	@Test
	void postedLogReachesTheServer(@TempDir Path dir) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		LogServerStub.main(new String[] { dir.toString(), String.valueOf(port) });
		MedoLogApp log = new MedoLogApp();
		log.setNumeroClient("12345");
		log.setLogTextZip(ByteSerialiser.serialize("!MESSAGE: erreur"));
		WSClientMedoLogPut.getInstance("http://127.0.0.1:" + port).addMedoLogProvApp(1, "acmesoft", log);

		List<Path> stored = Files.list(dir).toList();
		assertEquals(1, stored.size());
		Properties fields = new Properties();
		try (Reader in = Files.newBufferedReader(stored.get(0))) {
			fields.load(in);
		}
		assertEquals("12345", fields.getProperty("numeroClient"));
		assertEquals("acmesoft", fields.getProperty("provider"));
		byte[] zip = Base64.getDecoder().decode(fields.getProperty("logTextZip"));
		assertEquals("!MESSAGE: erreur", new String(new GZIPInputStream(new ByteArrayInputStream(zip)).readAllBytes(), "UTF-8"));
	}
}
