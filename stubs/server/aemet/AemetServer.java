// Stand-in for AEMET's XML forecast service, which cannot be reached here. It answers GET or POST
// of /xml/municipios/localidad_CODE.xml with the file of that name from a folder, 404 without one.
// The test JVM resolves www.aemet.es to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file).
package aemet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AemetServer {

	private static final String PREFIX = "/xml/municipios/";

	private final HttpServer server;

	/** Starts serving the forecast files of folder on 127.0.0.1:80. */
	public AemetServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext(PREFIX, (HttpExchange exchange) -> {
			String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
			File file = new File(folder, name);
			boolean found = file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
			exchange.getResponseHeaders().set("Content-Type", found ? "text/xml" : "text/plain");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
