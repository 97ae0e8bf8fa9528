package com.fm.server;

import com.fm.service.GsonHelper;
import com.fm.service.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's JSON web service, which can't be had: an in-process HTTP server on the
 * host and port of the app's server_base_url resource, answering with the app's own com.fm.service
 * beans from what the {@link Store} holds. Each domain class registers its routes in the
 * constructor. Standalone: see README.
 */
public class StubServer {

	/** What a route does: returns a Response bean (sent as JSON), a byte[] (JPEG) or a String (HTML). */
	public interface Route {
		Object handle(Call call) throws Exception;
	}

	/** Thrown by {@link Call#me()} when the request has no session; answered with RC_LOGIN_REQUIRED. */
	static class NotSignedIn extends RuntimeException {
	}

	public static final String COOKIE = "JSESSIONID";

	public final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer http;

	public StubServer() {
		new SigninHandler(this);
		new ProfileHandler(this);
		new SyncHandler(this);
		new BlogHandler(this);
		new NotifyHandler(this);
		new OnlineHandler(this);
		new PhotoHandler(this);
		new WebPageHandler(this);
		new EditHandler(this);
		new PurchaseHandler(this);
		new SystemHandler(this);
		new MemberListHandler(this);
		new MemberHandler(this);
		new MessageHandler(this);
	}

	/** Routes "GET json/pm/SyncService" also take longer paths: the rest are the call's args. */
	public void get(String path, Route route) {
		routes.put("GET " + path, route);
	}

	public void post(String path, Route route) {
		routes.put("POST " + path, route);
	}

	/** The app's server_base_url, read from its resources. */
	public static URL configuredUrl() throws IOException {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"server_base_url\"[^>]*>([^<]+)<").matcher(xml);
		m.find();
		return new URL(m.group(1).trim());
	}

	public void start(URL base) throws IOException {
		// A server left in this JVM by another class loader (a Robolectric sandbox) holds the port.
		HttpServer old = (HttpServer) System.getProperties().remove(StubServer.class.getName());
		if (old != null) {
			old.stop(0);
		}
		store.baseUrl = base.toString();
		store.reset();
		http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		http.createContext("/", this::dispatch);
		http.start();
		System.getProperties().put(StubServer.class.getName(), http);
	}

	public void stop() {
		System.getProperties().remove(StubServer.class.getName());
		http.stop(0);
	}

	void dispatch(HttpExchange ex) throws IOException {
		Call call = new Call(this, ex);
		Object reply;
		int status = 200;
		try {
			synchronized (store) {
				reply = call.route == null ? null : call.route.handle(call);
			}
		} catch (NotSignedIn e) {
			reply = new Response(Response.RC_LOGIN_REQUIRED);
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
			status = 500;
		}
		if (reply == null && status == 200) {
			status = 404;
		}
		byte[] body;
		if (reply instanceof byte[]) {
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			body = (byte[]) reply;
		} else if (reply instanceof String) {
			ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			body = ((String) reply).getBytes(StandardCharsets.UTF_8);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			body = reply == null ? new byte[0] : GsonHelper.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** One request: its route's args, its body and its session. */
	public static class Call {
		final StubServer server;
		final HttpExchange ex;
		Route route;
		public String[] args = new String[0];
		private final String body;

		Call(StubServer server, HttpExchange ex) throws IOException {
			this.server = server;
			this.ex = ex;
			String path = ex.getRequestURI().getPath().substring(1);
			String key = ex.getRequestMethod() + " " + path;
			// The longest registered path that the request's path starts with.
			for (int cut = key.length(); route == null && cut > 0; cut = key.lastIndexOf('/', cut - 1)) {
				route = server.routes.get(key.substring(0, cut));
				if (route != null && cut < key.length()) {
					args = key.substring(cut + 1).split("/");
				}
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(type == null ? "" : type);
			// StringEntity without a charset sends ISO-8859-1.
			body = new String(readAll(ex.getRequestBody()), m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1);
		}

		public <T> T body(Class<T> type) {
			return GsonHelper.GSON.fromJson(body, type);
		}

		public int intArg(int i) {
			return Integer.parseInt(args[i]);
		}

		/** The signed-in member; without one the call is answered with RC_LOGIN_REQUIRED. */
		public Store.Member me() {
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile(COOKIE + "=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
			Store.Member me = m.find() ? server.store.sessionMember(m.group(1)) : null;
			if (me == null) {
				throw new NotSignedIn();
			}
			return me;
		}

		/** Starts a session for the member and hands its cookie to the app. */
		public void signIn(Store.Member member) {
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + server.store.newSession(member) + "; Path=/");
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer();
		URL url = configuredUrl();
		server.start(url);
		System.out.println("Stub server listening at " + url);
	}
}
