package stubs.server;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the MED-Office log and licence web server, on 127.0.0.1.
 * Usage: <code>java -jar serverstub.jar &lt;folder&gt; [port, 8089 by default]</code>; the program finds it
 * through the system property ca.ralvivio.medo.log.url=http://127.0.0.1:&lt;port&gt;.
 * <ul>
 * <li>POST /log: the log's fields as properties text; stored as is in the folder, one file per log;</li>
 * <li>POST /licence: always refused (403).</li>
 * </ul>
 */
public class LogServerStub {

	public static void main(String[] args) throws Exception {
		Path folder = Files.createDirectories(Path.of(args[0]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8089), 0);
		server.createContext("/log", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				Files.write(Files.createTempFile(folder, "log-", ".properties"), in.readAllBytes());
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.createContext("/licence", ex -> {
			ex.sendResponseHeaders(403, -1);
			ex.close();
		});
		server.start();
	}
}
