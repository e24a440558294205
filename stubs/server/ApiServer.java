package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the app's backend: every /v2/ endpoint the app calls, routed by path only, answered from the
 * in-memory Store. Run: java -cp <android-all.jar>:<classes> server.ApiServer [port] [data file].
 */
public final class ApiServer {
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;

	private ApiServer(HttpServer http, ExecutorService pool, Api api) {
		this.http = http;
		this.pool = pool;
		this.api = api;
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port), seeded from dataFile. */
	public static ApiServer start(int port, String dataFile) throws IOException {
		Store store;
		try {
			store = new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Bad data file " + dataFile, e);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		ApiServer server = new ApiServer(http, pool, new Api(store));
		http.createContext("/", server::handle);
		http.setExecutor(pool);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last temporary password sent by send-otp to this phone (the "SMS"), or null. */
	public String getTemporaryPassword(String phone) {
		synchronized (api.store) {
			return api.sms.get(phone);
		}
	}

	/** The support queries received by contactus/submit-query, oldest first. */
	public java.util.List<JSONObject> getQueries() {
		synchronized (api.store) {
			return new java.util.ArrayList<>(api.store.queries);
		}
	}

	/** Replaces the clock that slots, cut-offs and order statuses are computed against. */
	public void setClock(Clock clock) {
		synchronized (api.store) {
			api.store.clock = clock;
		}
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("ApiServer listening on http://127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		int code = 200;
		try {
			JSONObject p = new JSONObject();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) parseForm(query.replace('?', '&'), p);
			byte[] body = readAll(ex.getRequestBody());
			String text = new String(body, StandardCharsets.UTF_8).trim(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.contains("json") || text.startsWith("{")) {
				if (!text.isEmpty()) {
					JSONObject json = (JSONObject) new JSONTokener(text).nextValue();
					for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
						String k = it.next();
						p.put(k, json.get(k));
					}
				}
			} else if (!text.isEmpty()) parseForm(text, p);
			Api.Req r = new Api.Req(ex.getRequestURI().getPath().replaceAll("/+$", ""), p, ex.getRequestHeaders());
			synchronized (api.store) {
				out = api.route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Api.failure("Uh-oh! Something went wrong on our side. Please try again.");
		}
		String contentType = "application/json; charset=utf-8";
		if (out == null) {
			code = 404;
			out = Api.failure("Not found");
		} else if (out instanceof String) contentType = "text/html; charset=utf-8";
		else if (out == PNG_MARK) {
			contentType = "image/png";
			out = PNG;
		}
		byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static final Object PNG_MARK = new Object();

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void parseForm(String s, JSONObject into) throws Exception {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			into.put(k, v);
		}
	}
}
