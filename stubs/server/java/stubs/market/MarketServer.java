/*
 * Stand-in for the market app's API server: the remote config (MyConfig.API_URL, config/app/v2.0) and
 * every LinkKeys URL at http://api.market.example/v2.0/<key>, which can't be had. A small JDK HTTP server
 * on 127.0.0.1 and a free port, working on in-memory state (users, SMS codes, sessions, cart, orders, ...)
 * and the catalogue in stubs/server/catalogue.json. Replies are JSON objects; a failure carries err_code
 * and err_msg (JsonBean.ERR_CODE / ERR_MSG), success has no error code.
 */
package stubs.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MarketServer {

	/** the app's own URL list (its keys are the LinkKeys) and the catalogue, relative to the project root */
	static final String APPCONF = "src/main/res/raw/appconf.json";
	static final String CATALOGUE = "stubs/server/catalogue.json";
	static final String CITIES = "src/main/res/raw/citydata.json";

	interface Route {
		JSONObject handle(Req req) throws Exception;
	}

	/** a failure reply: {err_code, err_msg} */
	static class Fail extends Exception {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	// error codes
	static final String BAD_PARAM = "440001";
	static final String BAD_LOGIN = "440002";
	static final String BAD_VCODE = "440003";
	static final String PHONE_USED = "440004";
	static final String NO_SUCH_PHONE = "440005";
	static final String LOGIN_DUE = "440008"; // MyConfig.LOGIN_DUE: unknown user
	static final String PHONE_BOUND = "440009"; // WB_BindPhoneVIPFragment: phone bound to another account
	static final String NOT_FOUND = "450001";
	static final String NOT_ALLOWED = "450002";

	private HttpServer http;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	final JSONObject appconf;
	final Accounts accounts;
	final Catalogue catalogue;
	final Shop shop;
	final Member member;

	private MarketServer() throws Exception {
		appconf = new JSONObject(read(APPCONF)).getJSONObject("api_url");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::exchange);
		accounts = new Accounts(this);
		catalogue = new Catalogue(this);
		shop = new Shop(this);
		member = new Member(this);
	}

	public static MarketServer start() throws Exception {
		MarketServer server = new MarketServer();
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** after stop(): up again on the same port, with the same state (the app keeps its URLs) */
	public void restart() throws IOException {
		http = HttpServer.create(http.getAddress(), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** the last SMS code "sent" to this phone, or null */
	public synchronized String smsCode(String phone) {
		return accounts.smsCode(phone);
	}

	/** lets the code sent to this phone run out, as if its time had passed */
	public synchronized void expireSmsCode(String phone) {
		accounts.expireSmsCode(phone);
	}

	/** a registered user with this phone and password; returns its user_id */
	public synchronized String addUser(String phone, String password) throws Exception {
		return accounts.add(phone, password, false).id;
	}

	public synchronized void setPoints(String phone, int points) {
		accounts.byPhone(phone).points = points;
	}

	/** a pharmacist's review of a prescription: true passes it (is_check 1), false refuses it (2) */
	public synchronized void reviewPrescription(String rxId, boolean passed) throws Exception {
		member.review(rxId, passed ? 1 : 2);
	}

	void route(String key, Route route) {
		routes.put(key, route);
	}

	/** a file served at the returned URL */
	synchronized String serve(String path, byte[] data) {
		files.put(path, data);
		return url() + path;
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private JSONObject config() throws Exception {
		JSONObject api = new JSONObject();
		Iterator<String> keys = appconf.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			api.put(key, url() + "v2.0/" + key);
		}
		return new JSONObject().put("api_url", api);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			synchronized (this) {
				byte[] file = files.get(path);
				Route route = null;
				if (path.startsWith("v2.0/")) {
					route = routes.get(path.substring(5).split("/")[0]);
				}
				if (file != null) {
					out = file;
					type = "image/jpeg";
				} else if (path.startsWith("img/") && path.endsWith(".png")) {
					out = png(path.hashCode());
					type = "image/png";
				} else if (path.startsWith("page/") && catalogue.page(path) != null) {
					out = catalogue.page(path).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else if (path.equals("config/app/v2.0")) {
					out = bytes(config());
				} else if (route != null) {
					out = bytes(reply(route, new Req(ex, body(ex.getRequestBody()))));
				} else {
					status = 404;
					out = bytes(error(NOT_FOUND, "no such page: " + path));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"err_code\":\"500\",\"err_msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject reply(Route route, Req req) throws Exception {
		try {
			return route.handle(req);
		} catch (Fail f) {
			return error(f.code, f.getMessage());
		} catch (NumberFormatException e) {
			return error(BAD_PARAM, "参数错误");
		}
	}

	private static JSONObject error(String code, String msg) throws Exception {
		return new JSONObject().put("err_code", code).put("err_msg", msg);
	}

	private static byte[] bytes(JSONObject json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] body(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** a plain 64x64 PNG of one colour: the placeholder for every catalogue image */
	static byte[] png(int rgb) throws IOException {
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + size * 3);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
		deflater.write(raw);
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.ISO_8859_1));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** runs the stand-in on its own (from the project root) until stopped */
	public static void main(String[] args) throws Exception {
		MarketServer server = start();
		System.out.println("market server stand-in at " + server.url() + " (config: " + server.url() + "config/app/v2.0)");
	}
}
