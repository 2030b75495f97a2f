/*
 * Replacement of the app's server (which can't be had): a small HTTP server on 127.0.0.1 that does
 * the server's work for every request the app sends (accounts, sport/sleep/heart-rate sync, friends,
 * rankings, PK, versions, head images, help and suggestion pages). Plain JDK, no Android.
 * It sends no mail: a mail is printed on its console and shown at /mail/<account>.
 *
 * Start: see README.md ("Server replacement"). Port 8686 unless the system property
 * appserver.port or the first argument says otherwise. Tests call AppServer.ensureRunning().
 */
package com.sz.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	public static final int DEFAULT_PORT = 8686;

	private static HttpServer running;

	/** Runs the server in the foreground: java com.sz.stubs.server.AppServer [port]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
		start(port);
		System.out.println("App server replacement on http://127.0.0.1:" + port + "/ (data: " + ServerApi.dataDir() + ")");
	}

	public static int port() {
		return Integer.getInteger("appserver.port", DEFAULT_PORT);
	}

	/**
	 * Starts the server in this JVM unless something already answers on the port. The server is
	 * loaded by its own class loader (on the JDK only), so that a test framework's class loaders
	 * (Robolectric instruments what it loads) neither touch nor duplicate it, and it runs on daemon
	 * threads so it never keeps a test JVM alive.
	 */
	public static synchronized void ensureRunning() {
		int port = port();
		if (answers(port)) {
			return;
		}
		try {
			String self = AppServer.class.getName().replace('.', '/') + ".class";
			String where = AppServer.class.getClassLoader().getResource(self).toString();
			URL root = new URL(where.substring(0, where.length() - self.length()));
			ClassLoader loader = new URLClassLoader(new URL[] { root }, ClassLoader.getPlatformClassLoader());
			final Class<?> server = loader.loadClass(AppServer.class.getName());
			final Throwable[] failure = new Throwable[1];
			// Threads inherit the daemon flag of the thread that creates them.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					try {
						server.getMethod("start", int.class).invoke(null, port);
					} catch (Throwable e) {
						failure[0] = e.getCause() != null ? e.getCause() : e;
					}
				}
			}, "appserver-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			if (failure[0] != null && !(failure[0] instanceof BindException)) {
				throw new IllegalStateException("server replacement did not start", failure[0]);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("server replacement did not start", e);
		}
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static synchronized void start(int port) throws IOException {
		if (running != null) {
			return;
		}
		final ServerApi api = new ServerApi();
		final Pages pages = new Pages(api);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(Thread.currentThread().isDaemon());
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, api, pages);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		running = server;
	}

	private static void serve(HttpExchange exchange, ServerApi api, Pages pages) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> fields = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), fields);
		if ("POST".equals(exchange.getRequestMethod())) {
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), fields);
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());

		if (path.startsWith("/api/")) {
			String reply = api.handle(path.substring(5), fields, base);
			if (reply != null) {
				send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else if (path.startsWith("/img/")) {
			byte[] image = api.image(path.substring(5));
			if (image != null) {
				send(exchange, 200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
				return;
			}
		} else if (path.startsWith("/files/")) {
			byte[] file = api.file(path.substring(7));
			if (file != null) {
				send(exchange, 200, "application/octet-stream", file);
				return;
			}
		} else if (path.startsWith("/mail/")) {
			String mail = api.mail(path.substring(6));
			if (mail != null) {
				send(exchange, 200, "text/plain; charset=utf-8", mail.getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else {
			String page = pages.page(path, fields);
			if (page != null) {
				send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void parseForm(String form, Map<String, String> fields) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
