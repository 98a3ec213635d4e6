/*
 * Stand-in for the servers the app talks to, which can't be had here: the app's REST backend (AllUrl.NetUrl: the
 * OAuth2 token endpoint and the JSON resources), its Qiniu-style photo upload host (photo.FormUploader.UPLOAD_URL =
 * url() + "/upload"), the photo host http://photos.example/KEY (this server answers it when a run uses it as its
 * HTTP proxy: http.proxyHost=127.0.0.1, http.proxyPort=PORT), and the base library's aejob server
 * (GLOBAL_VAR.SERVER_ADDR, POST /api/Search/aejob_browse, gzip). It listens on 127.0.0.1 only.
 *
 * All state is kept in memory: it starts from the seed file (System property stub.seed, default stubs/seed.json,
 * pictures named by its "files" relative to it) and every answer is computed from that state and the request.
 * JSON shapes are those the app's parsers read. Settings (System properties): stub.port (default
 * 0 = any free port), stub.seed, stub.tokenSeconds (access token lifetime, default 3600; expireTokens() ends them
 * all at once), stub.log=true (prints each request and its status).
 * Standalone: java -cp <classes>:<gson.jar> stubserver.StubBackend
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

public class StubBackend {

	private static StubBackend instance;

	private static final String PHOTO_HOST = "photos.example";
	private static final String[][] RELATIONSHIPS = { { "FATHER", "爸爸" }, { "MOTHER", "妈妈" },
			{ "GRAND_FATHER", "爷爷" }, { "GRAND_MOTHER", "奶奶" }, { "MATERNAL_GRAND_FATHER", "外公" },
			{ "MATERNAL_GRAND_MOTHER", "外婆" } };

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final JsonObject seed;
	private final Map<String, byte[]> seedFiles = new HashMap<String, byte[]>();

	// the state, back to the seed on reset()
	private JsonObject db;
	private final long tokenSeconds = Long.getLong("stub.tokenSeconds", 3600);
	private Map<String, String> accessTokens; // token -> username
	private Map<String, Long> tokenEnds; // token -> end of its life (epoch ms)
	private Map<String, String> refreshTokens; // token -> username
	private Set<String> uploadTokens;
	private Map<String, byte[]> files; // photo key -> bytes
	private List<JsonObject> smsCodes, invitations, joinRequests;

	/** Starts the server once per class loader; later calls return the same one. */
	public static synchronized StubBackend start() {
		if (instance == null) {
			try {
				instance = new StubBackend(new File(System.getProperty("stub.seed", "stubs/seed.json")),
						Integer.getInteger("stub.port", 0));
			} catch (IOException e) {
				throw new RuntimeException("stub backend: " + e, e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		StubBackend backend = start();
		System.out.println("Stub backend on " + backend.url() + " (seed " + System.getProperty("stub.seed", "stubs/seed.json")
				+ "); photos.example through it as HTTP proxy; Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	private StubBackend(File seedFile, int port) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		File dir = seedFile.getAbsoluteFile().getParentFile();
		for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
			seedFiles.put(f.getKey(), Files.readAllBytes(new File(dir, f.getValue().getAsString()).toPath()));
		}
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		// started from a daemon thread, so the server's own thread is a daemon too and never keeps a test JVM alive
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Puts the state back to the seed: issued tokens, uploads, SMS codes, invitations and requests are gone. */
	public synchronized void reset() {
		db = seed.deepCopy();
		accessTokens = new HashMap<String, String>();
		tokenEnds = new HashMap<String, Long>();
		refreshTokens = new HashMap<String, String>();
		uploadTokens = new HashSet<String>();
		files = new HashMap<String, byte[]>(seedFiles);
		smsCodes = new ArrayList<JsonObject>();
		invitations = new ArrayList<JsonObject>();
		joinRequests = new ArrayList<JsonObject>();
	}

	/** Every access token issued so far now answers {"error":{"code":10011}}; refresh tokens still work. */
	public synchronized void expireTokens() {
		for (String token : accessTokens.keySet()) {
			tokenEnds.put(token, 0L);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static class Reply {
		int status;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		boolean gzip;

		Reply(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			URI uri = exchange.getRequestURI();
			String host = exchange.getRequestHeaders().getFirst("Host");
			byte[] body = readAll(exchange.getRequestBody());
			if (PHOTO_HOST.equals(uri.getHost()) || (host != null && host.split(":")[0].equals(PHOTO_HOST))) {
				reply = photo(uri.getPath().substring(1));
			} else {
				String path = uri.getPath();
				while (path.length() > 1 && path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
				synchronized (this) {
					reply = route(exchange.getRequestMethod(), path, query(uri.getRawQuery()), exchange, body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(500, 500, e.toString());
		}
		byte[] out = reply.body;
		if (reply.gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(zipped);
			gz.write(out);
			gz.close();
			out = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		if (Boolean.getBoolean("stub.log")) {
			System.out.println("stub backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private Reply route(String method, String path, Map<String, String> q, HttpExchange exchange, byte[] body)
			throws Exception {
		String[] s = path.substring(1).split("/");
		boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");

		// open endpoints
		if (post && path.equals("/oauth/token")) {
			return token(query(new String(body, StandardCharsets.UTF_8)), exchange.getRequestHeaders().getFirst("Authorization"));
		} else if (post && path.equals("/sms")) {
			return sms(json(body));
		} else if (post && path.equals("/users/register")) {
			return register(json(body));
		} else if (put && path.equals("/users/password")) {
			return resetPassword(json(body));
		} else if (post && path.equals("/upload")) {
			return upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		} else if (post && path.equals("/api/Search/aejob_browse")) {
			return aejob(json(body));
		}

		// resources: a valid access token first
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
		boolean live = token != null && tokenEnds.containsKey(token) && tokenEnds.get(token) > System.currentTimeMillis();
		JsonObject me = live ? findBy("users", "username", accessTokens.get(token)) : null;
		if (me == null) {
			return error(401, 10011, "invalid or expired access token");
		}
		JsonObject in = json(body);

		if (get && path.equals("/users")) {
			JsonArray list = new JsonArray();
			list.add(userJson(me));
			return data(list);
		} else if (put && is(s, "users", null)) {
			return putUser(me, s[1], in);
		} else if (get && path.equals("/schools")) {
			JsonArray list = new JsonArray();
			for (JsonObject school : schoolsOf(me)) {
				list.add(school.deepCopy());
			}
			return data(list);
		} else if (get && path.equals("/schools/search")) {
			JsonArray list = new JsonArray();
			for (JsonObject school : all("schools")) {
				if (matches(school, q.get("name"))) {
					list.add(school.deepCopy());
				}
			}
			return data(list);
		} else if (get && is(s, "schools", null, "classes", "search")) {
			JsonObject school = find("schools", s[1]);
			if (school == null) {
				return error(404, 40401, "幼儿园不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject c : all("classes")) {
				if (num(c, "school") == num(school, "id") && matches(c, q.get("name"))) {
					list.add(classJson(c));
				}
			}
			return data(list);
		} else if (is(s, "classes", null, null)) {
			JsonObject c = find("classes", s[1]);
			if (c == null) {
				return error(404, 40402, "班级不存在");
			}
			if (get && s[2].equals("parents")) {
				JsonArray list = new JsonArray();
				for (JsonObject p : parentsOf(c)) {
					list.add(parentJson(p));
				}
				return data(list);
			} else if (get && s[2].equals("teachers")) {
				JsonArray list = new JsonArray();
				for (JsonObject t : teachersOf(num(c, "id"))) {
					list.add(teacherJson(t));
				}
				return data(list);
			} else if (post && s[2].equals("kids")) {
				return inviteKid(c, in);
			} else if (post && s[2].equals("parents")) {
				return joinAsParent(me, c, in);
			} else if (post && s[2].equals("teachers")) {
				return addTeacher(c, in);
			}
		} else if (get && path.equals("/parents/search")) {
			JsonObject p = findBy("parents", "mobile", q.get("mobile"));
			return p == null ? data(new JsonPrimitive("")) : data(parentJson(p));
		} else if (is(s, "parents", null) || is(s, "parents", null, null)) {
			JsonObject p = s[1].equals("me") ? parentOf(me) : find("parents", s[1]);
			if (p == null && !s[1].equals("me")) {
				return error(404, 40403, "家长不存在");
			}
			if (put && s.length == 2) {
				return putParent(me, p, in);
			} else if (get && s.length == 3 && s[2].equals("classes")) {
				JsonArray list = new JsonArray();
				for (JsonObject c : classesOf(p)) {
					list.add(classJson(c));
				}
				return data(list);
			} else if (get && s.length == 3 && s[2].equals("kids")) {
				JsonArray list = new JsonArray();
				for (JsonObject k : kidsOf(p)) {
					list.add(kidJson(k));
				}
				return data(list);
			} else if (get && s.length == 3 && s[2].equals("teachers")) {
				Set<JsonObject> teachers = new LinkedHashSet<JsonObject>();
				for (JsonObject c : classesOf(p)) {
					teachers.addAll(teachersOf(num(c, "id")));
				}
				JsonArray list = new JsonArray();
				for (JsonObject t : teachers) {
					list.add(teacherJson(t));
				}
				return data(list);
			}
		} else if (post && path.equals("/kids/requests")) {
			return joinRequest(me, in);
		} else if (is(s, "kids", null) || is(s, "kids", null, "classes")) {
			JsonObject k = find("kids", s[1]);
			if (k == null) {
				return error(404, 40404, "宝宝不存在");
			}
			if (get && s.length == 3) {
				JsonArray list = new JsonArray();
				for (JsonObject c : all("classes")) {
					if (ids(k, "classes").contains(num(c, "id"))) {
						list.add(classJson(c));
					}
				}
				return data(list);
			} else if (put && s.length == 2) {
				return putKid(me, k, in);
			}
		} else if (post && (path.equals("/invitation") || path.equals("/invitation/parent"))) {
			return invite(me, in);
		} else if (get && path.equals("/feeds/posts")) {
			return feed(me, "posts", path, q);
		} else if (get && path.equals("/feeds/photos")) {
			return feed(me, "photos", path, q);
		} else if (post && is(s, "feeds", null, "read")) {
			JsonObject notice = find("posts", s[1]);
			if (notice == null) {
				return error(404, 40405, "通知不存在");
			}
			JsonArray readBy = notice.getAsJsonArray("readBy");
			if (!readBy.contains(me.get("username"))) {
				readBy.add(me.get("username"));
			}
			return data(postJson(notice, me));
		} else if (get && path.equals("/photos/uploadToken")) {
			String upload = newToken();
			uploadTokens.add(upload);
			JsonObject answer = new JsonObject();
			answer.addProperty("token", upload);
			return json(200, answer);
		}
		return error(404, 404, "no such endpoint: " + method + " " + path);
	}

	// ---------------------------------------------------------------- tokens and accounts

	private Reply token(Map<String, String> form, String auth) {
		boolean client = false;
		if (auth != null && auth.startsWith("Basic ")) {
			String[] idSecret = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			for (JsonObject c : all("clients")) {
				client |= idSecret.length == 2 && str(c, "id").equals(idSecret[0]) && str(c, "secret").equals(idSecret[1]);
			}
		}
		if (!client) {
			return oauthError(401, "invalid_client");
		}
		String grant = form.get("grant_type"), username;
		if ("password".equals(grant)) {
			JsonObject user = findBy("users", "username", form.get("username"));
			if (user == null || !str(user, "password").equals(form.get("password"))) {
				return oauthError(400, "invalid_grant");
			}
			username = str(user, "username");
			user.addProperty("lastLoginAt", now());
		} else if ("refresh_token".equals(grant)) {
			username = refreshTokens.get(form.get("refresh_token"));
			if (username == null) {
				return oauthError(400, "invalid_grant");
			}
		} else {
			return oauthError(400, "unsupported_grant_type");
		}
		String access = newToken();
		accessTokens.put(access, username);
		tokenEnds.put(access, System.currentTimeMillis() + tokenSeconds * 1000);
		// a refresh token stays valid until the password changes, so parallel refreshes can't lock the user out
		String refresh = "refresh_token".equals(grant) ? form.get("refresh_token") : newToken();
		refreshTokens.put(refresh, username);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", access);
		answer.addProperty("token_type", "bearer");
		answer.addProperty("expires_in", tokenSeconds);
		answer.addProperty("refresh_token", refresh);
		return json(200, answer);
	}

	private Reply sms(JsonObject in) {
		String mobile = str(in, "mobile");
		if (!isMobile(mobile)) {
			return error(400, 40001, "手机号码格式不正确");
		}
		JsonObject sms = new JsonObject();
		sms.addProperty("id", String.valueOf(smsCodes.size() + 1));
		sms.addProperty("mobile", mobile);
		sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		smsCodes.add(sms);
		if (Boolean.getBoolean("stub.log")) {
			System.out.println("stub backend: SMS to " + mobile + ": " + str(sms, "code"));
		}
		// the code goes to the phone only; the answer names the SMS by its id
		JsonObject answer = sms.deepCopy();
		answer.remove("code");
		return data(answer);
	}

	/** The code last sent by SMS to mobile, as the phone shows it (for tests); null if none was sent. */
	public synchronized String smsCode(String mobile) {
		for (int i = smsCodes.size() - 1; i >= 0; i--) {
			if (str(smsCodes.get(i), "mobile").equals(mobile)) {
				return str(smsCodes.get(i), "code");
			}
		}
		return null;
	}

	/** The latest SMS code sent to mobile (or the one with that id) if code is it; it is then used up. */
	private boolean useSms(String mobile, String code, String id) {
		for (int i = smsCodes.size() - 1; i >= 0; i--) {
			JsonObject sms = smsCodes.get(i);
			if (str(sms, "mobile").equals(mobile) && (id == null || id.equals(str(sms, "id")))) {
				if (sms.has("used") || !str(sms, "code").equals(code)) {
					return false;
				}
				sms.addProperty("used", now());
				return true;
			}
		}
		return false;
	}

	private Reply register(JsonObject in) {
		String mobile = str(in, "username"), password = str(in, "password");
		if (!isMobile(mobile) || password == null || password.isEmpty()) {
			return error(400, 40001, "手机号码或密码格式不正确");
		} else if (findBy("users", "username", mobile) != null) {
			return error(400, 40003, "该手机号已注册");
		} else if (!useSms(mobile, str(in, "code"), null)) {
			return error(400, 40002, "验证码错误");
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", nextId("users"));
		user.addProperty("username", mobile);
		user.addProperty("password", password);
		user.add("name", JsonNull.INSTANCE);
		user.add("avatar", JsonNull.INSTANCE);
		user.addProperty("createdAt", now());
		user.add("lastLoginAt", JsonNull.INSTANCE);
		db.getAsJsonArray("users").add(user);
		return data(userJson(user));
	}

	private Reply resetPassword(JsonObject in) {
		String mobile = str(in, "username"), password = str(in, "password");
		JsonObject user = findBy("users", "username", mobile);
		if (user == null) {
			return error(400, 40004, "该手机号未注册");
		} else if (password == null || password.isEmpty()) {
			return error(400, 40001, "密码不能为空");
		} else if (!useSms(mobile, str(in, "code"), str(in, "id"))) {
			return error(400, 40002, "验证码错误");
		}
		user.addProperty("password", password);
		// the old password's sessions end
		accessTokens.values().removeAll(Collections.singleton(mobile));
		refreshTokens.values().removeAll(Collections.singleton(mobile));
		return data(userJson(user));
	}

	private Reply putUser(JsonObject me, String id, JsonObject in) {
		if (!id.equals(str(me, "id"))) {
			return error(403, 40300, "只能修改自己的资料");
		}
		for (String field : new String[] { "name", "avatar" }) {
			if (in.has(field)) {
				me.add(field, in.get(field));
			}
		}
		return data(userJson(me));
	}

	// ---------------------------------------------------------------- parents, kids, classes

	private Reply putParent(JsonObject me, JsonObject p, JsonObject in) {
		if (p == null || !str(p, "mobile").equals(str(me, "username"))) {
			return error(403, 40300, "只能修改自己的资料");
		}
		// the mobile links the parent to its account, so it stays as it is
		if (in.has("name")) {
			p.add("name", in.get("name"));
		}
		String code = relationshipCode(in.get("relationship"));
		if (code != null) {
			p.addProperty("relationship", code);
		}
		return data(userJson(me));
	}

	private Reply putKid(JsonObject me, JsonObject k, JsonObject in) {
		JsonObject p = parentOf(me);
		if (p == null || !ids(p, "kids").contains(num(k, "id"))) {
			return error(403, 40300, "只能修改自己的宝宝");
		}
		setKid(k, in);
		return data(kidJson(k));
	}

	private void setKid(JsonObject k, JsonObject in) {
		if (in.has("name")) {
			k.add("name", in.get("name"));
		}
		String birthdate = str(in, "birthdate");
		if (birthdate != null) {
			LocalDate.parse(birthdate.substring(0, Math.min(10, birthdate.length()))); // throws on a bad date
			k.addProperty("birthdate", birthdate.length() == 10 ? birthdate + "T00:00:00" : birthdate);
		}
		JsonElement gender = in.get("gender");
		if (gender != null && gender.isJsonObject()) {
			gender = gender.getAsJsonObject().get("id");
		}
		if (gender != null && !gender.isJsonNull() && gender.getAsString().matches("[12]")) {
			k.addProperty("gender", gender.getAsInt());
		}
	}

	/** Async_Invite: a new kid in the class, with the parents named by mobile (new ones have no profile yet). */
	private Reply inviteKid(JsonObject c, JsonObject in) {
		JsonArray parents = in.has("parents") ? in.getAsJsonArray("parents") : new JsonArray();
		for (JsonElement e : parents) {
			if (!isMobile(str(e.getAsJsonObject(), "mobile"))) {
				return error(400, 40001, "手机号码格式不正确");
			}
		}
		if (parents.size() == 0) {
			return error(400, 40001, "没有家长手机号");
		}
		JsonObject k = newKid(c);
		for (JsonElement e : parents) {
			JsonObject p = parentByMobile(str(e.getAsJsonObject(), "mobile"));
			String name = str(e.getAsJsonObject(), "name");
			if (str(p, "name") == null && name != null && !name.isEmpty()) {
				p.addProperty("name", name);
			}
			p.getAsJsonArray("kids").add(num(k, "id"));
		}
		return data(kidJson(k));
	}

	/** Async_AddParents: the user (or the mobile given) becomes a parent of a new kid in the class. */
	private Reply joinAsParent(JsonObject me, JsonObject c, JsonObject in) {
		JsonObject parent = in.has("parent") ? in.getAsJsonObject("parent") : new JsonObject();
		JsonObject kid = in.has("kid") ? in.getAsJsonObject("kid") : new JsonObject();
		String mobile = str(parent, "mobile") != null ? str(parent, "mobile") : str(me, "username");
		if (!isMobile(mobile) || isBlank(str(parent, "name")) || isBlank(str(kid, "name"))) {
			return error(400, 40001, "家长和宝宝的姓名不能为空");
		}
		JsonObject k = newKid(c);
		setKid(k, kid);
		JsonObject p = parentByMobile(mobile);
		p.addProperty("name", str(parent, "name"));
		String code = relationshipCode(parent.get("relationship"));
		if (code != null) {
			p.addProperty("relationship", code);
		}
		p.getAsJsonArray("kids").add(num(k, "id"));
		return data(parentJson(p));
	}

	private Reply addTeacher(JsonObject c, JsonObject in) {
		String mobile = str(in, "mobile");
		if (!isMobile(mobile) || isBlank(str(in, "name"))) {
			return error(400, 40001, "老师姓名或手机号码不正确");
		}
		JsonObject t = findBy("teachers", "mobile", mobile);
		if (t == null) {
			t = new JsonObject();
			t.addProperty("id", nextId("teachers"));
			t.addProperty("name", str(in, "name"));
			t.addProperty("mobile", mobile);
			t.add("avatar", JsonNull.INSTANCE);
			t.add("classes", new JsonArray());
			db.getAsJsonArray("teachers").add(t);
		}
		if (!ids(t, "classes").contains(num(c, "id"))) {
			t.getAsJsonArray("classes").add(num(c, "id"));
		}
		return data(teacherJson(t));
	}

	private Reply joinRequest(JsonObject me, JsonObject in) {
		JsonObject c = find("classes", str(in.getAsJsonObject("class"), "id"));
		JsonObject k = find("kids", str(in.getAsJsonObject("kid"), "id"));
		if (c == null || k == null) {
			return error(404, 40402, c == null ? "班级不存在" : "宝宝不存在");
		}
		JsonObject request = in.deepCopy();
		request.addProperty("id", joinRequests.size() + 1);
		request.addProperty("status", "PENDING");
		request.addProperty("requestedAt", now());
		request.addProperty("requestedByUser", str(me, "username"));
		joinRequests.add(request);
		return data(request);
	}

	/** One answer for both readers: ye_invite reads "result", MyListAdapter and the others read "data". */
	private Reply invite(JsonObject me, JsonObject in) {
		JsonObject answer = new JsonObject();
		if (!isMobile(str(in, "inviteeMobile"))) {
			answer.addProperty("result", false);
			answer.add("error", errorJson(40001, "被邀请人手机号码不正确"));
			return json(400, answer);
		}
		JsonObject invitation = in.deepCopy();
		invitation.addProperty("id", invitations.size() + 1);
		invitation.addProperty("invitedBy", str(me, "username"));
		invitation.addProperty("createdAt", now());
		invitations.add(invitation);
		answer.addProperty("result", true);
		answer.add("data", invitation);
		return json(200, answer);
	}

	// ---------------------------------------------------------------- feeds, uploads, photos

	private Reply feed(JsonObject me, String coll, String path, Map<String, String> q) {
		JsonObject p = parentOf(me);
		if (p == null || !status(me).equals("1")) {
			return error(403, 40301, "请先完善个人信息");
		}
		Set<Integer> classes = new HashSet<Integer>();
		for (JsonObject c : classesOf(p)) {
			classes.add(num(c, "id"));
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject item : all(coll)) {
			if (classes.contains(num(item, "class"))) {
				items.add(item);
			}
		}
		Collections.sort(items, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "sentAt").compareTo(str(a, "sentAt"));
			}
		});
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : db.get("pageSize").getAsInt();
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		JsonArray list = new JsonArray();
		for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
			list.add(coll.equals("posts") ? postJson(items.get(i), me) : photoJson(items.get(i), me));
		}
		JsonObject answer = new JsonObject();
		answer.add("data", list);
		answer.addProperty("previous", offset > 0 ? path + "?offset=" + Math.max(0, offset - limit) + "&limit=" + limit : null);
		answer.addProperty("next", offset + limit < items.size() ? path + "?offset=" + (offset + limit) + "&limit=" + limit : null);
		answer.addProperty("offset", offset);
		return json(200, answer);
	}

	/** Qiniu-style form upload: token (from /photos/uploadToken), key, file, optional crc32 and x: params. */
	private Reply upload(String contentType, byte[] body) throws Exception {
		Map<String, byte[]> parts = multipart(contentType, body);
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		byte[] file = parts.get("file");
		// Only membership in uploadTokens is checked here, and a token stays good until reset();
		// Qiniu's own upload tokens are signed upload policies that carry a deadline, and Qiniu
		// refuses one whose deadline has passed.
		if (token == null || !uploadTokens.contains(token)) {
			return oauthError(401, "bad token");
		} else if (file == null) {
			return oauthError(400, "file is empty");
		}
		if (parts.containsKey("crc32")) {
			CRC32 crc = new CRC32();
			crc.update(file);
			if (crc.getValue() != Long.parseLong(new String(parts.get("crc32"), StandardCharsets.UTF_8))) {
				return oauthError(406, "crc32 not match");
			}
		}
		// Qiniu's etag of a small file: 0x16 then its SHA-1, URL-safe Base64
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
		byte[] etag = new byte[21];
		etag[0] = 0x16;
		System.arraycopy(sha1, 0, etag, 1, 20);
		String hash = Base64.getUrlEncoder().encodeToString(etag);
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
		files.put(key, file);
		JsonObject answer = new JsonObject();
		answer.addProperty("key", key);
		answer.addProperty("hash", hash);
		return json(200, answer);
	}

	private synchronized Reply photo(String key) {
		byte[] file = files.get(key);
		if (file == null) {
			return error(404, 404, "no such photo: " + key);
		}
		Reply reply = new Reply(200, file);
		reply.type = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G' ? "image/png" : "image/jpeg";
		return reply;
	}

	// ---------------------------------------------------------------- the base library's aejob server

	/** Rows whose flight_date has not ended before the asked instant (epoch ms), or equal to other asked columns. */
	private Reply aejob(JsonObject in) {
		JsonObject auth = in.has("Auth") ? in.getAsJsonObject("Auth") : new JsonObject();
		boolean known = false;
		for (JsonElement u : db.getAsJsonObject("aejob").getAsJsonArray("users")) {
			known |= str(u.getAsJsonObject(), "user_code").equals(str(auth, "user_code"))
					&& str(u.getAsJsonObject(), "password").equals(str(auth, "password"));
		}
		Reply reply;
		if (!known) {
			reply = error(401, 401, "wrong user_code or password");
		} else {
			JsonArray rows = new JsonArray();
			for (JsonElement e : db.getAsJsonObject("aejob").getAsJsonArray("rows")) {
				boolean keep = true;
				for (JsonElement f : in.has("SearchForm") ? in.getAsJsonArray("SearchForm") : new JsonArray()) {
					String column = str(f.getAsJsonObject(), "os_column"), value = str(f.getAsJsonObject(), "os_value");
					String cell = str(e.getAsJsonObject(), column);
					if ("flight_date".equals(column)) {
						long dayEnd = LocalDate.parse(cell).plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
						keep &= dayEnd > Long.parseLong(value);
					} else {
						keep &= value == null || value.equals(cell);
					}
				}
				if (keep) {
					rows.add(e);
				}
			}
			reply = new Reply(200, gson.toJson(rows).getBytes(StandardCharsets.UTF_8));
		}
		reply.gzip = true;
		return reply;
	}

	// ---------------------------------------------------------------- answers as the app reads them

	private JsonObject userJson(JsonObject u) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "id", "username", "lastLoginAt" }) {
			o.add(f, u.get(f));
		}
		o.addProperty("status", status(u));
		for (String f : new String[] { "createdAt", "name", "avatar" }) {
			o.add(f, u.get(f));
		}
		JsonObject p = parentOf(u), t = findBy("teachers", "mobile", str(u, "username"));
		o.add("parent", p == null ? JsonNull.INSTANCE : parentJson(p));
		o.add("teacher", t == null ? JsonNull.INSTANCE : teacherJson(t));
		return o;
	}

	/**
	 * A status the seed gives a user as it is; else "1" for a teacher or a parent with name, relationship and a kid,
	 * and "0" while the profile is not complete.
	 */
	private String status(JsonObject u) {
		if (u.has("status")) {
			return str(u, "status");
		}
		if (findBy("teachers", "mobile", str(u, "username")) != null) {
			return "1";
		}
		JsonObject p = parentOf(u);
		return p != null && !isBlank(str(p, "name")) && str(p, "relationship") != null && !ids(p, "kids").isEmpty() ? "1" : "0";
	}

	/** relationship is left out when the parent has none (yet_Myinfor reads it when present). */
	private JsonObject parentJson(JsonObject p) {
		JsonObject o = new JsonObject();
		o.add("id", p.get("id"));
		o.add("name", p.get("name"));
		o.add("mobile", p.get("mobile"));
		JsonObject user = findBy("users", "username", str(p, "mobile"));
		o.add("avatar", user == null ? JsonNull.INSTANCE : user.get("avatar"));
		String code = str(p, "relationship");
		if (code != null) {
			JsonObject r = new JsonObject();
			r.addProperty("code", code);
			r.addProperty("text", relationshipText(code));
			o.add("relationship", r);
		}
		JsonArray kids = new JsonArray();
		for (JsonObject k : kidsOf(p)) {
			JsonObject kid = new JsonObject();
			kid.add("id", k.get("id"));
			kid.add("name", k.get("name"));
			kid.add("birthdate", k.get("birthdate"));
			kid.add("gender", k.get("gender"));
			kids.add(kid);
		}
		o.add("kids", kids);
		JsonArray classes = new JsonArray();
		for (JsonObject c : classesOf(p)) {
			classes.add(classJson(c));
		}
		o.add("classes", classes);
		return o;
	}

	private JsonObject kidJson(JsonObject k) {
		JsonObject o = new JsonObject();
		o.add("id", k.get("id"));
		o.add("name", k.get("name"));
		if (str(k, "gender") == null) {
			o.add("gender", JsonNull.INSTANCE);
		} else {
			JsonObject g = new JsonObject();
			g.add("id", k.get("gender"));
			g.addProperty("text", num(k, "gender") == 1 ? "男" : "女");
			o.add("gender", g);
		}
		o.add("birthdate", k.get("birthdate"));
		return o;
	}

	private JsonObject teacherJson(JsonObject t) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "id", "name", "mobile", "avatar" }) {
			o.add(f, t.get(f));
		}
		return o;
	}

	/** size: how many parents have a kid in the class, null when none. */
	private JsonObject classJson(JsonObject c) {
		JsonObject o = new JsonObject();
		o.add("id", c.get("id"));
		o.add("name", c.get("name"));
		int size = parentsOf(c).size();
		o.add("size", size == 0 ? JsonNull.INSTANCE : new JsonPrimitive(size));
		JsonObject school = find("schools", str(c, "school")), s = new JsonObject();
		s.add("id", school.get("id"));
		s.add("name", school.get("name"));
		o.add("school", s);
		return o;
	}

	private JsonObject postJson(JsonObject post, JsonObject me) {
		JsonObject o = new JsonObject();
		o.add("id", post.get("id"));
		o.add("title", post.get("title"));
		o.addProperty("read", post.getAsJsonArray("readBy").contains(me.get("username")));
		for (String f : new String[] { "message", "href", "activity", "type" }) {
			o.add(f, post.get(f));
		}
		o.add("author", authorJson(post));
		o.add("sentAt", post.get("sentAt"));
		return o;
	}

	private JsonObject photoJson(JsonObject photo, JsonObject me) {
		String link = "http://" + PHOTO_HOST + "/" + str(photo, "key");
		JsonObject o = new JsonObject();
		o.add("id", photo.get("id"));
		o.addProperty("href", link);
		o.addProperty("read", photo.getAsJsonArray("readBy").contains(me.get("username")));
		o.add("author", authorJson(photo));
		o.add("sentAt", photo.get("sentAt"));
		JsonObject url = new JsonObject();
		for (String size : new String[] { "hdpi", "xhdpi", "mdpi" }) {
			url.addProperty(size, link);
		}
		o.add("url", url);
		return o;
	}

	private JsonObject authorJson(JsonObject item) {
		JsonObject t = find("teachers", str(item, "author")), o = new JsonObject();
		JsonObject user = findBy("users", "username", str(t, "mobile"));
		o.add("id", t.get("id"));
		o.add("name", t.get("name"));
		o.add("username", t.get("mobile"));
		o.add("avatar", t.get("avatar"));
		o.add("lastLoginAt", user == null ? JsonNull.INSTANCE : user.get("lastLoginAt"));
		return o;
	}

	// ---------------------------------------------------------------- relations in the state

	private JsonObject parentOf(JsonObject user) {
		return findBy("parents", "mobile", str(user, "username"));
	}

	private JsonObject parentByMobile(String mobile) {
		JsonObject p = findBy("parents", "mobile", mobile);
		if (p == null) {
			p = new JsonObject();
			p.addProperty("id", nextId("parents"));
			p.add("name", JsonNull.INSTANCE);
			p.addProperty("mobile", mobile);
			p.add("relationship", JsonNull.INSTANCE);
			p.add("kids", new JsonArray());
			db.getAsJsonArray("parents").add(p);
		}
		return p;
	}

	private JsonObject newKid(JsonObject c) {
		JsonObject k = new JsonObject();
		k.addProperty("id", nextId("kids"));
		k.add("name", JsonNull.INSTANCE);
		k.add("gender", JsonNull.INSTANCE);
		k.add("birthdate", JsonNull.INSTANCE);
		JsonArray classes = new JsonArray();
		classes.add(num(c, "id"));
		k.add("classes", classes);
		db.getAsJsonArray("kids").add(k);
		return k;
	}

	private List<JsonObject> kidsOf(JsonObject p) {
		List<JsonObject> kids = new ArrayList<JsonObject>();
		for (JsonObject k : all("kids")) {
			if (p != null && ids(p, "kids").contains(num(k, "id"))) {
				kids.add(k);
			}
		}
		return kids;
	}

	private List<JsonObject> classesOf(JsonObject p) {
		Set<Integer> ids = new HashSet<Integer>();
		for (JsonObject k : kidsOf(p)) {
			ids.addAll(ids(k, "classes"));
		}
		List<JsonObject> classes = new ArrayList<JsonObject>();
		for (JsonObject c : all("classes")) {
			if (ids.contains(num(c, "id"))) {
				classes.add(c);
			}
		}
		return classes;
	}

	private List<JsonObject> parentsOf(JsonObject c) {
		List<JsonObject> parents = new ArrayList<JsonObject>();
		for (JsonObject p : all("parents")) {
			for (JsonObject k : kidsOf(p)) {
				if (ids(k, "classes").contains(num(c, "id"))) {
					parents.add(p);
					break;
				}
			}
		}
		return parents;
	}

	private List<JsonObject> teachersOf(int classId) {
		List<JsonObject> teachers = new ArrayList<JsonObject>();
		for (JsonObject t : all("teachers")) {
			if (ids(t, "classes").contains(classId)) {
				teachers.add(t);
			}
		}
		return teachers;
	}

	/** The schools of the user's classes, as a parent or as a teacher. */
	private List<JsonObject> schoolsOf(JsonObject user) {
		Set<Integer> classIds = new HashSet<Integer>();
		for (JsonObject c : classesOf(parentOf(user))) {
			classIds.add(num(c, "id"));
		}
		JsonObject t = findBy("teachers", "mobile", str(user, "username"));
		if (t != null) {
			classIds.addAll(ids(t, "classes"));
		}
		Set<Integer> schoolIds = new HashSet<Integer>();
		for (Integer id : classIds) {
			schoolIds.add(num(find("classes", String.valueOf(id)), "school"));
		}
		List<JsonObject> schools = new ArrayList<JsonObject>();
		for (JsonObject school : all("schools")) {
			if (schoolIds.contains(num(school, "id"))) {
				schools.add(school);
			}
		}
		return schools;
	}

	private static String relationshipText(String code) {
		for (String[] r : RELATIONSHIPS) {
			if (r[0].equals(code)) {
				return r[1];
			}
		}
		return code;
	}

	/** The code of {"code":C} or {"text":T} (a label such as 妈妈, or a code); null when neither names one. */
	private static String relationshipCode(JsonElement relationship) {
		if (relationship == null || !relationship.isJsonObject()) {
			return null;
		}
		String code = str(relationship.getAsJsonObject(), "code"), text = str(relationship.getAsJsonObject(), "text");
		for (String[] r : RELATIONSHIPS) {
			if (r[0].equals(code) || r[0].equals(text) || r[1].equals(text)) {
				return r[0];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- small helpers

	private List<JsonObject> all(String coll) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(coll)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject find(String coll, String id) {
		return findBy(coll, "id", id);
	}

	private JsonObject findBy(String coll, String field, String value) {
		for (JsonObject o : all(coll)) {
			if (value != null && value.equals(str(o, field))) {
				return o;
			}
		}
		return null;
	}

	private int nextId(String coll) {
		int max = 0;
		for (JsonObject o : all(coll)) {
			max = Math.max(max, num(o, "id"));
		}
		return max + 1;
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String field) {
		return o.get(field).getAsInt();
	}

	private static Set<Integer> ids(JsonObject o, String field) {
		Set<Integer> ids = new HashSet<Integer>();
		for (JsonElement e : o.getAsJsonArray(field)) {
			ids.add(e.getAsInt());
		}
		return ids;
	}

	private static boolean matches(JsonObject o, String name) {
		return name == null || str(o, "name").contains(name.trim());
	}

	private static boolean is(String[] s, String... pattern) {
		if (s.length != pattern.length) {
			return false;
		}
		for (int i = 0; i < s.length; i++) {
			if (pattern[i] != null && !pattern[i].equals(s[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private String newToken() {
		byte[] bytes = new byte[18];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().encodeToString(bytes);
	}

	private static JsonObject json(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return q;
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headersEnd < 0 || name < 0 || name > headersEnd) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(headersEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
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

	private Reply json(int status, JsonElement body) {
		return new Reply(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Reply data(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		return json(200, answer);
	}

	private static JsonObject errorJson(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		return error;
	}

	private Reply error(int status, int code, String message) {
		JsonObject answer = new JsonObject();
		answer.add("error", errorJson(code, message));
		return json(status, answer);
	}

	/** OAuth2 (RFC 6749 5.2) and Qiniu both answer {"error": "..."}. */
	private Reply oauthError(int status, String error) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", error);
		return json(status, answer);
	}
}
