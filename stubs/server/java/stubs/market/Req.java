/*
 * A request to the market server stand-in as loopj's RequestParams send it: a GET query string, a POST
 * application/x-www-form-urlencoded body (UTF-8) or a multipart/form-data body with files.
 */
package stubs.market;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

	final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	public Req(HttpExchange ex, byte[] body) {
		path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** the param, trimmed; "" when absent */
	public String str(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	String need(String name) throws MarketServer.Fail {
		String v = str(name);
		if (v.isEmpty()) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "缺少参数" + name);
		}
		return v;
	}

	int num(String name, int def) {
		try {
			return Integer.parseInt(str(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void form(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length + 2; // past the boundary and its CRLF ("--" ends the body)
			int next = indexOf(body, mark, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // the CRLF before the boundary
			String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				files.put(name, data);
			} else {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
