/*
 * The market server stand-in's catalogue (read from stubs/server/catalogue.json): the home page, the
 * category, body, store, brand and special screens, the goods lists with paging and sorting, the goods
 * detail pages and SKU prices, and the goods description pages.
 */
package stubs.market;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class Catalogue {

	final JSONObject data;
	private final long started = System.currentTimeMillis();
	private final MarketServer server;

	Catalogue(MarketServer server) throws Exception {
		this.server = server;
		data = new JSONObject(MarketServer.read(MarketServer.CATALOGUE));
		server.route("home_index", r -> {
			JSONArray banner = new JSONArray();
			for (JSONObject s : page(running(), 1, 3)) {
				banner.put(new JSONObject().put("img_url", img("banner", s.optInt("id")))
						.put("search_url", server.url() + "page/activity/" + s.optInt("id") + ".html"));
			}
			return new JSONObject().put("banner", banner);
		});
		server.route("home_dept", r -> {
			JSONArray rooms = new JSONArray();
			for (JSONObject room : each(data.optJSONArray("rooms"))) {
				rooms.put(new JSONObject().put("roomid", room.optInt("id")).put("roomname", room.optString("name"))
						.put("disease", diseases(room.optJSONArray("diseases"))));
			}
			return new JSONObject().put("rooms", rooms);
		});
		server.route("home_body", r -> {
			JSONObject reply = new JSONObject();
			for (String sex : new String[]{"male", "female"}) {
				JSONObject sides = new JSONObject();
				for (String side : new String[]{"front", "back"}) {
					JSONArray parts = new JSONArray();
					for (JSONObject part : each(data.optJSONObject("body").optJSONObject(sex).optJSONArray(side))) {
						parts.put(new JSONObject().put("partname", part.optString("name")).put("disease", diseases(part.optJSONArray("diseases"))));
					}
					sides.put(side, parts);
				}
				reply.put(sex, sides);
			}
			return reply;
		});
		server.route("home_malenfemale", r -> {
			List<JSONObject> store = new ArrayList<JSONObject>();
			for (JSONObject s : running()) {
				if (s.optString("gender").equals(r.str("type"))) {
					store.add(s);
				}
			}
			JSONArray cate = new JSONArray(), shortcut = new JSONArray(), rows = new JSONArray();
			for (JSONObject s : store) {
				JSONObject entry = new JSONObject().put("cat_id", s.optInt("id")).put("cname", s.optString("name")).put("logo", img("special", s.optInt("id")));
				(cate.length() < 4 ? cate : shortcut).put(entry);
				JSONArray goods = new JSONArray();
				for (JSONObject g : goodsOf(s)) {
					if (goods.length() < 4) {
						double price = price(g, s.optInt("id"));
						goods.put(new JSONObject().put("goods_id", g.optInt("id")).put("name", g.optString("name"))
								.put("market_price", money(g.optDouble("market"))).put("discount_price", money(price))
								.put("discount", discount(price, g.optDouble("market"))).put("image", img("goods", g.optInt("id"))));
					}
				}
				rows.put(new JSONObject(entry.toString()).put("goods", goods));
			}
			return new JSONObject().put("rec_cate", cate).put("rec_goods_short", shortcut).put("rec_goods", rows);
		});
		server.route("home_brandstreet", r -> {
			JSONArray streets = new JSONArray();
			int n = 0;
			for (JSONObject street : each(data.optJSONArray("streets"))) {
				JSONArray brands = new JSONArray();
				for (int i = 0; i < street.optJSONArray("brands").length(); i++) {
					JSONObject b = brand(street.optJSONArray("brands").optInt(i));
					brands.put(new JSONObject().put("logo", img("brand", b.optInt("id"))).put("brand_manage_id", b.optInt("id")).put("name", b.optString("name")));
				}
				streets.put(new JSONObject().put("name", street.optString("name")).put("slogan", street.optString("slogan"))
						.put("background", img("street", ++n)).put("brands", brands));
			}
			return new JSONObject().put("streat", streets);
		});
		server.route("home_activity", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject s : running()) {
				if (r.str("sub_id").isEmpty() || r.str("sub_id").equals(String.valueOf(s.optInt("sub")))) {
					list.add(s);
				}
			}
			list.sort(Comparator.comparingLong(s -> secondsLeft(s)));
			JSONArray rows = new JSONArray();
			for (JSONObject s : page(list, r.num("page", 1), r.num("page_size", 10))) {
				double best = 10;
				for (JSONObject g : goodsOf(s)) {
					best = Math.min(best, Double.parseDouble(discount(price(g, s.optInt("id")), g.optDouble("market"))));
				}
				rows.put(new JSONObject().put("activity_id", s.optInt("id")).put("name", s.optString("name"))
						.put("logo", img("special", s.optInt("id"))).put("desc", s.optString("desc"))
						.put("discount", String.format("%.1f", best)).put("end_time", secondsLeft(s)));
			}
			return new JSONObject().put("sub_ids", data.optJSONArray("sub_ids"))
					.put("activitis", new JSONObject().put("list", rows).put("total", list.size()));
		});
		server.route("list_search", r -> {
			String key = r.need("keywords");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : onSale()) { // names first, then subtitle, brand and disease matches
				if (g.optString("name").contains(key)) {
					found.add(g);
				}
			}
			for (JSONObject g : onSale()) {
				if (!found.contains(g) && (g.optString("subtitle") + brand(g.optInt("brand")).optString("name") + diseaseNames(g)).contains(key)) {
					found.add(g);
				}
			}
			return list(r, found, 0, "搜索：" + key, r.num("pagesize", 10));
		});
		MarketServer.Route dept = r -> {
			int did = Integer.parseInt(r.need("did"));
			if (!data.optJSONObject("diseases").has(String.valueOf(did))) {
				throw new MarketServer.Fail(MarketServer.NOT_FOUND, "分类不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : onSale()) {
				if (has(g.optJSONArray("diseases"), did)) {
					found.add(g);
				}
			}
			return list(r, found, 0, data.optJSONObject("diseases").optString(String.valueOf(did)), r.num("page_size", 10));
		};
		server.route("list_dept", dept);
		server.route("list_body", dept);
		server.route("list_diease", dept);
		server.route("list_brand", r -> {
			int id = Integer.parseInt(r.need("manage_id"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : onSale()) {
				if (g.optInt("brand") == id) {
					found.add(g);
				}
			}
			return list(r, found, 0, brand(id).optString("name"), r.num("page_size", 10));
		});
		server.route("list_activity", r -> {
			JSONObject s = special(Integer.parseInt(r.need("special_id")));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : goodsOf(s)) {
				if (g.optInt("on_sale", 1) == 1) {
					found.add(g);
				}
			}
			return list(r, found, s.optInt("id"), s.optString("name"), r.num("page_size", 10));
		});
		server.route("list_integral", r -> {
			List<JSONObject> list = each(data.optJSONArray("integral"));
			if (r.str("sort").equals("integral")) {
				list.sort(Comparator.comparingInt(g -> g.optInt("integral")));
				if (r.str("order").equals("1")) {
					java.util.Collections.reverse(list);
				}
			} else if (r.str("sort").equals("hot")) {
				list.sort(Comparator.comparingInt(g -> -g.optInt("exchanged")));
			}
			JSONArray rows = new JSONArray();
			for (JSONObject g : page(list, r.num("page", 1), r.num("page_size", 10))) {
				rows.put(new JSONObject().put("goods_id", g.optInt("id")).put("goods_name", g.optString("name"))
						.put("market_price", money(g.optDouble("market"))).put("goods_thumb", img("goods", g.optInt("id")))
						.put("exchange_integral", g.optInt("integral")).put("exchange_number", g.optInt("exchanged")));
			}
			return new JSONObject().put("total", list.size()).put("goods", rows);
		});
		server.route("detail_integral", r -> {
			JSONObject g = integral(Integer.parseInt(r.need("goods_id")));
			int id = g.optInt("id");
			JSONObject goods = new JSONObject().put("surplus_number", g.optInt("stock")).put("goods_name", g.optString("name"))
					.put("adstr", "兑换所需积分：" + g.optInt("integral") + (g.optInt("limit") > 0 ? ",每人限兑" + g.optInt("limit") + "件" : ""))
					.put("exchange_integral", g.optInt("integral")).put("market_price", money(g.optDouble("market")))
					.put("exchange_number", g.optInt("exchanged")).put("desc", server.url() + "page/integral/" + id + ".html");
			return new JSONObject().put("goods_gallery", new JSONArray().put(new JSONObject().put("thumb_url", img("goods", id + "_1"))))
					.put("goods", goods).put("sku_attrs", skuAttrs(g));
		});
		for (String key : new String[]{"detail_normal", "detail_activity", "detail_dept", "detail_body", "detail_brand"}) {
			server.route(key, this::detail);
		}
		server.route("goods_sku_info", r -> {
			JSONObject g = goods(Integer.parseInt(r.need("goods_id")));
			JSONArray chosen = new JSONArray(r.need("sku_json"));
			List<String> items = new ArrayList<String>();
			for (JSONObject pair : each(chosen)) {
				items.add(pair.optString(pair.keys().next()));
			}
			JSONObject sku = sku(g, items);
			return new JSONObject().put("remaining_number", sku.optInt("stock"))
					.put("buy_price", money(price(g, r.num("special_id", 0)) + sku.optDouble("add")))
					.put("market_price", money(g.optDouble("market") + sku.optDouble("add")));
		});
	}

	/**
	 * detail_normal / _activity / _dept / _body / _brand: the goods page; activity_id prices it in that
	 * special; _dept and _body take the disease_id, _brand the manage_id, of the list it was opened from
	 */
	private JSONObject detail(Req r) throws Exception {
		JSONObject g = goods(Integer.parseInt(r.need("goods_id")));
		boolean byDisease = r.path.endsWith("detail_dept") || r.path.endsWith("detail_body");
		if (byDisease && !has(g.optJSONArray("diseases"), Integer.parseInt(r.need("disease_id")))
				|| r.path.endsWith("detail_brand") && g.optInt("brand") != Integer.parseInt(r.need("manage_id"))) {
			throw new MarketServer.Fail(MarketServer.NOT_FOUND, "商品不存在");
		}
		int specialId = r.path.endsWith("detail_activity") ? r.num("activity_id", 0) : 0;
		double price = price(g, specialId);
		int id = g.optInt("id");
		User u = server.accounts.find(r.str("user_id"));
		JSONObject fav = u == null ? null : server.member.favourite(u, id, specialId);
		JSONObject info = new JSONObject().put("is_on_sale", g.optInt("on_sale", 1)).put("approval_nubmer", approval(g))
				.put("goods_id", id).put("goods_number", g.optInt("stock")).put("limit_number", g.optInt("limit"))
				.put("is_rx", g.optInt("rx")).put("rx_online_buy", g.optInt("rx_online_buy", 1))
				.put("is_collected", fav == null ? 0 : 1).put("rec_id", fav == null ? "0" : fav.optString("favo_id"))
				.put("goods_name", g.optString("name")).put("goods_subtitle", g.optString("subtitle"))
				.put("buy_price", money(price)).put("market_price", money(g.optDouble("market")))
				.put("desc", server.url() + "page/goods/" + id + ".html");
		JSONArray gallery = new JSONArray();
		for (int i = 1; i <= g.optInt("gallery", 1); i++) {
			gallery.put(new JSONObject().put("img_url", img("goods", id + "_" + i)));
		}
		JSONObject share = new JSONObject().put("wx_logo", img("goods", id)).put("wx_title", g.optString("name"))
				.put("wx_content", g.optString("subtitle") + " 仅售￥" + money(price));
		return new JSONObject().put("sharedata", share).put("info", info).put("goods_gallery", gallery).put("sku_attrs", skuAttrs(g));
	}

	JSONArray skuAttrs(JSONObject g) throws Exception {
		JSONArray attrs = new JSONArray();
		for (JSONObject attr : each(g.has("skus") ? g.optJSONArray("skus") : new JSONArray())) {
			JSONArray items = new JSONArray();
			for (JSONObject item : each(attr.optJSONArray("items"))) {
				items.put(new JSONObject().put("item_id", item.optInt("id")).put("item_value", item.optString("value")));
			}
			attrs.put(new JSONObject().put("sku_attr_ids", attr.optInt("id")).put("cat_sku_name", attr.optString("name")).put("sku_items", items));
		}
		return attrs;
	}

	/**
	 * The chosen SKU of goods g from its item ids (one per attribute, in any order):
	 * {text "规格:20袋装", add (to the price), stock}. Goods without SKUs take none.
	 */
	JSONObject sku(JSONObject g, List<String> itemIds) throws Exception {
		StringBuilder text = new StringBuilder();
		double add = 0;
		int stock = g.optInt("stock");
		for (JSONObject attr : each(g.has("skus") ? g.optJSONArray("skus") : new JSONArray())) {
			JSONObject chosen = null;
			for (JSONObject item : each(attr.optJSONArray("items"))) {
				if (itemIds.contains(String.valueOf(item.optInt("id")))) {
					chosen = item;
				}
			}
			if (chosen == null) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请选择商品属性");
			}
			text.append(text.length() == 0 ? "" : " ").append(attr.optString("name")).append(":").append(chosen.optString("value"));
			add += chosen.optDouble("add", 0);
			stock = Math.min(stock, chosen.optInt("stock", stock));
		}
		return new JSONObject().put("text", text.toString()).put("add", add).put("stock", stock);
	}

	static List<String> ids(String commaList) {
		List<String> list = new ArrayList<String>();
		for (String id : commaList.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	/** the HTML page at path (page/goods/<id>.html, page/integral/<id>.html, page/activity/<id>.html), or null */
	String page(String path) throws Exception {
		String[] part = path.replace(".html", "").split("/");
		if (part.length != 3) {
			return null;
		}
		int id = Integer.parseInt(part[2]);
		StringBuilder body = new StringBuilder();
		if (part[1].equals("goods")) {
			JSONObject g = goods(id);
			body.append("<h3>").append(g.optString("name")).append("</h3><p>").append(g.optString("subtitle"))
					.append("</p><p>品牌：").append(brand(g.optInt("brand")).optString("name"))
					.append("</p><p>主治：").append(diseaseNames(g)).append("</p><p>批准文号：").append(approval(g)).append("</p>");
		} else if (part[1].equals("integral")) {
			JSONObject g = integral(id);
			body.append("<h3>").append(g.optString("name")).append("</h3><p>兑换所需积分：").append(g.optInt("integral"))
					.append("</p><p>市场价：￥").append(money(g.optDouble("market"))).append("</p>");
		} else if (part[1].equals("activity")) {
			JSONObject s = special(id);
			body.append("<h3>").append(s.optString("name")).append("</h3><p>").append(s.optString("desc")).append("</p><ul>");
			for (JSONObject g : goodsOf(s)) {
				body.append("<li>").append(g.optString("name")).append(" ￥").append(money(price(g, id))).append("</li>");
			}
			body.append("</ul>");
		} else {
			return null;
		}
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	// ---- lookups ----

	JSONObject integral(int id) throws MarketServer.Fail {
		for (JSONObject g : each(data.optJSONArray("integral"))) {
			if (g.optInt("id") == id) {
				return g;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "商品不存在");
	}

	static String approval(JSONObject g) {
		return "国药准字Z" + (44020000 + g.optInt("id"));
	}

	JSONObject goods(int id) throws MarketServer.Fail {
		for (JSONObject g : each(data.optJSONArray("goods"))) {
			if (g.optInt("id") == id) {
				return g;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "商品不存在");
	}

	JSONObject special(int id) throws MarketServer.Fail {
		for (JSONObject s : each(data.optJSONArray("specials"))) {
			if (s.optInt("id") == id) {
				return s;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "活动不存在");
	}

	JSONObject brand(int id) throws MarketServer.Fail {
		for (JSONObject b : each(data.optJSONArray("brands"))) {
			if (b.optInt("id") == id) {
				return b;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "品牌不存在");
	}

	/** the goods' price, in the special when it is running and holds the goods */
	double price(JSONObject g, int specialId) throws Exception {
		for (JSONObject s : running()) {
			if (s.optInt("id") == specialId && s.optJSONObject("goods").has(String.valueOf(g.optInt("id")))) {
				return s.optJSONObject("goods").optDouble(String.valueOf(g.optInt("id")));
			}
		}
		return g.optDouble("price");
	}

	List<JSONObject> running() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : each(data.optJSONArray("specials"))) {
			if (secondsLeft(s) > 0) {
				list.add(s);
			}
		}
		return list;
	}

	long secondsLeft(JSONObject s) {
		return (started + s.optLong("hours") * 3600000L - System.currentTimeMillis()) / 1000;
	}

	List<JSONObject> goodsOf(JSONObject s) throws MarketServer.Fail {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Iterator<String> ids = s.optJSONObject("goods").keys();
		while (ids.hasNext()) {
			list.add(goods(Integer.parseInt(ids.next())));
		}
		return list;
	}

	String img(String kind, Object id) {
		return server.url() + "img/" + kind + "/" + id + ".png";
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	/** "7.5" for 75% of the market price; "0" when there is no discount */
	static String discount(double price, double market) {
		return price < market ? String.format("%.1f", Math.floor(price / market * 100) / 10) : "0";
	}

	static List<JSONObject> each(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	static boolean has(JSONArray array, int value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return list.subList(Math.min(from, list.size()), Math.min(from + Math.max(size, 1), list.size()));
	}

	private List<JSONObject> onSale() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : each(data.optJSONArray("goods"))) {
			if (g.optInt("on_sale", 1) == 1) {
				list.add(g);
			}
		}
		return list;
	}

	private String diseaseNames(JSONObject g) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < g.optJSONArray("diseases").length(); i++) {
			names.append(data.optJSONObject("diseases").optString(String.valueOf(g.optJSONArray("diseases").optInt(i))));
		}
		return names.toString();
	}

	private JSONArray diseases(JSONArray ids) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			list.put(new JSONObject().put("did", ids.optInt(i)).put("name", data.optJSONObject("diseases").optString(String.valueOf(ids.optInt(i)))));
		}
		return list;
	}

	/**
	 * A goods list page: sharedata and goods{total, list}. Sorted by sort_order (best: as found,
	 * buy_price, discount, sale_number) and sort_desc. Each row carries the special it is priced in as
	 * activity_id (0 outside a special).
	 */
	private JSONObject list(Req r, List<JSONObject> found, int specialId, String title, int size) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : found) {
			double price = price(g, specialId);
			JSONObject row = new JSONObject().put("goods_id", g.optInt("id")).put("activity_id", String.valueOf(specialId))
					.put("goods_name", g.optString("name")).put("market_price", money(g.optDouble("market")))
					.put("discount", discount(price, g.optDouble("market"))).put("buy_price", money(price))
					.put("thumb_img", img("goods", g.optInt("id"))).put("sale_number", g.optInt("sales"));
			rows.add(row);
		}
		String sort = r.str("sort_order");
		if (!sort.isEmpty() && !sort.equals("best")) {
			rows.sort(Comparator.comparingDouble(row -> sort.equals("discount") && row.optString("discount").equals("0") ? 10 : row.optDouble(sort)));
		}
		if (r.str("sort_desc").equals("desc")) {
			java.util.Collections.reverse(rows);
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : page(rows, r.num("page", 1), size)) {
			row.remove("sale_number");
			list.put(row);
		}
		JSONObject share = new JSONObject().put("wx_title", title)
				.put("wx_logo", found.isEmpty() ? "" : img("goods", found.get(0).optInt("id")))
				.put("wx_content", title + "：共" + found.size() + "件商品");
		return new JSONObject().put("sharedata", share)
				.put("goods", new JSONObject().put("total", rows.size()).put("list", list));
	}
}
