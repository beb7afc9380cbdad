/*
 * Stand-in of the CRM REST server for tests (not the real server): a small working replacement
 * that answers every call the app makes from data held in memory. Started in-process through
 * CrmServer.start(port, office365) by the tests and by the README's start command; the app's
 * endpoint is then getEndpoint(), e.g. http://127.0.0.1:8080/crm.
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import crmserver.Call.Reply;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The CRM REST server stand-in: listens on 127.0.0.1 under the base path "/crm", checks each
 * request's Basic credentials against the stored users (401 otherwise) and answers from its
 * {@link Store}. Every request is logged in the table "RequestLog" (Method, Path, Query, User,
 * Status, AccessToken).
 */
public final class CrmServer {

	private static final String BASE = "/crm/";

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Store mStore;
	private final Api mApi;

	private CrmServer(HttpServer server, Store store) {
		mServer = server;
		mStore = store;
		mApi = new Api(store);
		mExecutor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "crm-server");
			t.setDaemon(true);
			return t;
		});
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
	}

	/**
	 * Starts the stand-in on the port (0 takes a free one) with the seed of the folder in the system
	 * property "crm.seed" (default stubs/crm-server/seed); office365 loads settings-office365.json,
	 * which switches the app's Office 365 path on, instead of settings.json.
	 */
	public static CrmServer start(int port, boolean office365) {
		try {
			Store store = Store.load(new File(System.getProperty("crm.seed", "stubs/crm-server/seed")), office365);
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			CrmServer crm = new CrmServer(server, store);
			server.start();
			return crm;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The endpoint the app is pointed at, e.g. http://127.0.0.1:8080/crm. */
	public String getEndpoint() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/crm";
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public Store getStore() {
		return mStore;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getRawPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (mStore) {
				Map<String, Object> user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
				if (user == null) {
					reply = new Reply(401, "");
				} else if (!path.startsWith(BASE)) {
					reply = Reply.notFound();
				} else {
					Call call = new Call(exchange.getRequestMethod(), path.substring(BASE.length()),
							exchange.getRequestURI().getRawQuery(), body, user);
					reply = mApi.handle(call);
					log(call, reply);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, "");
		}
		byte[] bytes = reply.mBody.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.mStatus, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The stored user whose LoginName (any case) and Password match the Basic credentials, or null. */
	private Map<String, Object> authenticate(String header) {
		if (header == null || !header.startsWith("Basic "))
			return null;
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		if (colon < 0)
			return null;
		Map<String, Object> user = mStore.first("CRMUser", "LoginName", credentials.substring(0, colon));
		return user != null && credentials.substring(colon + 1).equals(user.get("Password")) ? user : null;
	}

	private void log(Call call, Reply reply) {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("PrimaryKey", Store.newKey());
		entry.put("Method", call.mMethod);
		entry.put("Path", String.join("/", call.mSegments));
		entry.put("Query", call.mQuery);
		entry.put("User", call.userId());
		entry.put("Status", (long) reply.mStatus);
		entry.put("AccessToken", call.mAccessToken);
		mStore.table("RequestLog").add(entry);
	}
}
