// Stand-in for the remote config host (Customization.RemoteSettingsUrl): serves a key=value file and PNG icons over HTTP on loopback.
package org.valrevo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start: java stubs/org/valrevo/stubs/ConfigServer.java PORT FILE... serves each FILE as /name; the game fetches
 * it when the system property RemoteSettingsUrl names it (http://127.0.0.1:PORT/name).
 */
public class ConfigServer
{
	private final HttpServer m_server;
	private final Map<String, byte[]> m_files = new ConcurrentHashMap<>();

	/** Port 0 takes a free one. */
	public ConfigServer(int port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", exchange -> {
			byte[] data = m_files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
			if (data != null)
				try (OutputStream out = exchange.getResponseBody()) { out.write(data); }
			exchange.close();
		});
		m_server.start();
	}

	/** Serves data at /name and returns its URL. */
	public String put(String name, byte[] data)
	{
		m_files.put("/" + name, data);
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/" + name;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		ConfigServer server = new ConfigServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++)
			System.out.println(server.put(Path.of(args[i]).getFileName().toString(), Files.readAllBytes(Path.of(args[i]))));
	}
}
