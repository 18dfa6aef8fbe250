/*
 * Stand-in for the passport servers: the account server (https://account.example/)
 * and the sign-up server (https://signup.example/), which are not available here.
 * It runs on the JDK alone and keeps its accounts, bindings and session keys in
 * memory. The SDK reaches it as an HTTP proxy (http.proxyHost / http.proxyPort)
 * that tunnels (CONNECT) to its TLS side, whose certificate for both hosts is in
 * passport.p12 (password passport); it refuses requests in cleartext.
 *
 * Start: java stubs/server/PassportServer.java PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PassportServer {

	private final HttpsServer server;

	private final ServerSocket proxy;

	private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();

	private final Map<String, String> smsKeys = new HashMap<String, String>();

	private final List<String> captchaKeys = new ArrayList<String>();

	private final Map<String, Map<String, Object>> bindings = new HashMap<String, Map<String, Object>>();

	private int serial = 10000;

	public PassportServer(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", exchange -> handle(exchange));
		server.start();
		proxy = tunnel(port, server.getAddress().getPort());
	}

	public int getPort() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
		}
		server.stop(0);
	}

	/** The TLS side's key and certificate, from passport.p12 beside this file. */
	public static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/server/passport.p12")) {
			keyStore.load(in, "passport".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "passport".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** A proxy on port that tunnels each CONNECT to the TLS server on target. */
	public static ServerSocket tunnel(int port, int target) throws IOException {
		ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					new Thread(() -> connect(client, target)).start();
				}
			} catch (IOException closed) {
			}
		}).start();
		return proxy;
	}

	private static void connect(Socket client, int target) {
		try (client) {
			StringBuilder head = new StringBuilder();
			int c;
			while ((c = client.getInputStream().read()) != -1 && !head.toString().endsWith("\r\n\r")) {
				head.append((char) c);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				return;
			}
			try (Socket tls = new Socket("127.0.0.1", target)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				new Thread(() -> copy(client, tls)).start();
				copy(tls, client);
			}
		} catch (IOException e) {
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		PassportServer passportServer = new PassportServer(Integer.parseInt(args[0]));
		System.out.println("passport servers on 127.0.0.1:" + passportServer.getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		Map<String, Object> answer;
		try {
			answer = path.startsWith("/user/") ? signUp(path, query) : account(path, query);
		} catch (RuntimeException e) {
			answer = refusal(!path.startsWith("/user/"), 1, String.valueOf(e.getMessage()));
		}
		byte[] body = json(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The sign-up server: answers status, message and its fields at the top. */
	private Map<String, Object> signUp(String path, Map<String, String> query) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", 0);
		if (path.equals("/user/validate-code.json")) {
			String key = "img" + (++serial);
			captchaKeys.add(key);
			answer.put("sessionKey", key);
			answer.put("isNeedValidateCode", false);
			answer.put("imgSrc", "https://signup.example/user/captcha.jpg?sessionKey=" + key);
		} else if (path.equals("/user/register/quick.json")) {
			String name = "rv" + (++serial);
			String password = "pw" + Long.toHexString(System.nanoTime());
			String[] user = newAccount(name, password);
			answer.put("sndaId", user[0]);
			answer.put("bfAccount", name);
			answer.put("password", password);
			answer.put("ptId", name);
		} else if (path.equals("/user/register/username.json")) {
			String name = required(query, "userName");
			if (!captchaKeys.contains(query.get("sessionKey"))) {
				return refusal(false, 2, "invalid captcha session key");
			}
			if (accounts.containsKey(name)) {
				return refusal(false, 3, "user name already exists");
			}
			answer.put("sndaId", newAccount(name, required(query, "password"))[0]);
			answer.put("username", name);
		} else if (path.startsWith("/user/existence/")) {
			String name = required(query, "username");
			boolean existing = accounts.containsKey(name);
			if (!path.endsWith("/username")) {
				existing |= !namesBoundTo(path.endsWith("/mobile") ? "mobile" : "email", name).isEmpty();
			} else if (existing) {
				answer.put("recommendNames", recommend(name));
			}
			answer.put("existing", existing);
		} else {
			return refusal(false, 404, "no such service");
		}
		return answer;
	}

	/** The account server: answers return_code, return_message and its fields under data. */
	private Map<String, Object> account(String path, Map<String, String> query) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		answer.put("return_code", 0);
		answer.put("return_message", "success");
		answer.put("data", data);
		if (path.equals("/cas/validate.signature")) {
			String ticket = required(query, "ticket");
			String[] user = userOf(ticket);
			if (user == null) {
				user = accounts.get(ticket);
			}
			if (user == null) {
				return refusal(true, 2, "invalid ticket");
			}
			answer.put("sndaId", user[0]);
			answer.put("displayAccount", user[1]);
			answer.put("inputUserId", ticket);
			answer.put("userIdType", ticket.equals(user[0]) ? 1 : 0);
			answer.put("loginType", 0);
			answer.put("ekeyBindFlag", 0);
			answer.put("ecardBindFlag", 0);
			answer.put("emailBindFlag", binding(user[0], "email") == null ? 0 : 1);
			answer.put("mobileBindFlag", binding(user[0], "mobile") == null ? 0 : 1);
		} else if (path.equals("/msc/info/sendCode")) {
			String target = query.containsKey("mobile") ? query.get("mobile") : required(query, "loginAccount");
			String key = "sms" + (++serial);
			smsKeys.put(key, target);
			System.out.println("sms session key for " + target + ": " + key);
			data.put("smsSessionKey", key);
		} else if (path.equals("/msc/info/validCode")) {
			required(query, "vcode");
			smsKey(query, null);
		} else if (path.equals("/msc/info/bindPhoneNew") || path.equals("/msc/info/bindEmailNew")) {
			String type = path.contains("Phone") ? "mobile" : "email";
			String sndaId = sndaId(query);
			String target = required(query, type);
			if (type.equals("mobile")) {
				smsKey(query, target);
			}
			Map<String, Object> bound = new HashMap<String, Object>();
			bound.put("target", target);
			bound.put("fromId", query.get("appId"));
			bound.put("ip", query.get("clientIp"));
			bound.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			bindings.put(sndaId + "/" + type, bound);
		} else if (path.equals("/msc/info/unbindPhone") || path.equals("/msc/info/unbindEmail")) {
			if (bindings.remove(sndaId(query) + (path.endsWith("Phone") ? "/mobile" : "/email")) == null) {
				return refusal(true, 4, "nothing is bound");
			}
		} else if (path.equals("/authen/realInfoPhone/query") || path.equals("/authen/realInfoEmail/query")) {
			String type = path.contains("Phone") ? "phone" : "email";
			Map<String, Object> bound = binding(sndaId(query), type.equals("phone") ? "mobile" : "email");
			if (bound != null) {
				for (String prefix : new String[] { "p", "v" }) {
					data.put(prefix + type, bound.get("target"));
					data.put(prefix + "fromId", bound.get("fromId"));
					data.put(prefix + "verifyType", type);
					data.put(prefix.equals("p") ? "pvaliDateTime" : "vvalidateTime", bound.get("time"));
					data.put(prefix + "effectTime", bound.get("time"));
					data.put(prefix + "lastUpdateIp", bound.get("ip"));
				}
			}
		} else if (path.equals("/msc/info/querySndaIdByPhone")) {
			String mobile = required(query, "mobile");
			smsKey(query, mobile);
			data.put("bfAccount", namesBoundTo("mobile", mobile));
		} else if (path.equals("/msc/user/newModifyPwd")) {
			String[] user = accounts.get(required(query, "username"));
			if (user == null || !user[2].equals(query.get("oldPwd"))) {
				return refusal(true, 5, "wrong user name or password");
			}
			user[2] = required(query, "newPwd");
		} else {
			return refusal(true, 404, "no such service");
		}
		return answer;
	}

	private String[] newAccount(String name, String password) {
		String[] user = { String.valueOf(++serial), name, password };
		accounts.put(name, user);
		return user;
	}

	private String[] userOf(String sndaId) {
		for (String[] user : accounts.values()) {
			if (user[0].equals(sndaId)) {
				return user;
			}
		}
		return null;
	}

	private String sndaId(Map<String, String> query) {
		String sndaId = required(query, "sndaId");
		if (userOf(sndaId) == null) {
			throw new RuntimeException("no such user");
		}
		return sndaId;
	}

	private Map<String, Object> binding(String sndaId, String type) {
		return bindings.get(sndaId + "/" + type);
	}

	private List<String> namesBoundTo(String type, String target) {
		List<String> names = new ArrayList<String>();
		for (String[] user : accounts.values()) {
			Map<String, Object> bound = binding(user[0], type);
			if (bound != null && bound.get("target").equals(target)) {
				names.add(user[1]);
			}
		}
		return names;
	}

	private String recommend(String name) {
		String names = "";
		for (int i = 1; names.split(",").length < 3; i++) {
			if (!accounts.containsKey(name + i)) {
				names += (names.isEmpty() ? "" : ",") + name + i;
			}
		}
		return names;
	}

	private void smsKey(Map<String, String> query, String target) {
		String issuedFor = smsKeys.get(query.get("smsSessionKey"));
		if (issuedFor == null || (target != null && !target.equals(issuedFor))) {
			throw new RuntimeException("invalid sms session key");
		}
	}

	private static String required(Map<String, String> query, String name) {
		String value = query.get(name);
		if (value == null || value.isEmpty()) {
			throw new RuntimeException("missing " + name);
		}
		return value;
	}

	private static Map<String, Object> refusal(boolean accountServer, int code, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put(accountServer ? "return_code" : "status", code);
		answer.put(accountServer ? "return_message" : "message", message);
		return answer;
	}

	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object each : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(each));
			}
			return out.append(']').toString();
		}
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

}
