/*
 * The market server stand-in's shop: each user's cart (cash goods and points goods) with prices, stock
 * and purchase limits from the catalogue.
 */
package stubs.market;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Shop {

	private final MarketServer server;
	private final Catalogue catalogue;
	private int nextCartId = 1;

	Shop(MarketServer server) {
		this.server = server;
		this.catalogue = server.catalogue;
		server.route("shopcart_add", r -> {
			User u = server.accounts.user(r);
			boolean score = r.str("is_score_goods").equals("1");
			JSONObject g = goods(score, Integer.parseInt(r.need("goods_id")));
			if (g.optInt("on_sale", 1) == 0) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该商品已下架");
			}
			if (g.optInt("rx") == 1 && g.optInt("rx_online_buy", 1) == 0) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该处方药不能在线购买,请咨询药师");
			}
			int special = !score && r.str("goods_type").equals("8") ? r.num("activity_id", 0) : 0;
			if (special != 0 && catalogue.price(g, special) == g.optDouble("price")) {
				special = 0; // not (or no longer) in that special
			}
			List<String> items = Catalogue.ids(r.str("sku_items"));
			JSONObject sku = catalogue.sku(g, items);
			int number = r.num("goods_number", 0);
			if (number < 1) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "最少购买1件");
			}
			JSONObject line = null;
			for (JSONObject c : u.cart) {
				if (c.optBoolean("score") == score && c.optInt("goods_id") == g.optInt("id") && c.optInt("activity_id") == special
						&& c.optString("sku").equals(sku.optString("text"))) {
					line = c;
				}
			}
			int total = number + (line == null ? 0 : line.optInt("number"));
			checkNumber(g, sku, total);
			if (line == null) {
				line = new JSONObject().put("cart_id", nextCartId++).put("score", score).put("goods_id", g.optInt("id"))
						.put("activity_id", special).put("sku_items", String.join(",", items)).put("sku", sku.optString("text"));
				u.cart.add(line);
			}
			line.put("number", total);
			return new JSONObject().put("msg", "添加成功").put("cart_id", line.optInt("cart_id")).put("cart_goods_num", count(u));
		});
		server.route("shopcart_list", r -> {
			User u = server.accounts.user(r);
			JSONArray goods = new JSONArray();
			for (JSONObject c : u.cart) {
				goods.put(row(c));
			}
			return new JSONObject().put("goods", goods);
		});
		server.route("shopcart_changeNumber", r -> {
			User u = server.accounts.user(r);
			JSONObject c = line(u, r.need("cart_id"));
			int number = r.num("goods_number", 0);
			if (number < 1) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "最少购买1件");
			}
			JSONObject g = goods(c.optBoolean("score"), c.optInt("goods_id"));
			checkNumber(g, catalogue.sku(g, Catalogue.ids(c.optString("sku_items"))), number);
			c.put("number", number);
			return new JSONObject().put("msg", "修改成功").put("cart_goods_num", count(u));
		});
		server.route("shopcart_delete", r -> {
			User u = server.accounts.user(r);
			u.cart.remove(line(u, r.need("cart_id")));
			return new JSONObject().put("msg", "删除成功").put("cart_goods_num", count(u));
		});
	}

	/** the number of goods in the user's cart (the badge) */
	static int count(User u) {
		int n = 0;
		for (JSONObject c : u.cart) {
			n += c.optInt("number");
		}
		return n;
	}

	JSONObject goods(boolean score, int id) throws MarketServer.Fail {
		return score ? catalogue.integral(id) : catalogue.goods(id);
	}

	JSONObject line(User u, String cartId) throws MarketServer.Fail {
		for (JSONObject c : u.cart) {
			if (String.valueOf(c.optInt("cart_id")).equals(cartId)) {
				return c;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "购物车中没有该商品");
	}

	/** a cart row as shopcart_list gives it; the price (goods_price, goods_score) is today's */
	JSONObject row(JSONObject c) throws Exception {
		boolean score = c.optBoolean("score");
		JSONObject g = goods(score, c.optInt("goods_id"));
		JSONObject sku = catalogue.sku(g, Catalogue.ids(c.optString("sku_items")));
		int special = c.optInt("activity_id");
		boolean expired = special != 0 && catalogue.price(g, special) == g.optDouble("price");
		boolean onSale = g.optInt("on_sale", 1) == 1;
		String message = !onSale ? "该商品已下架" : sku.optInt("stock") < 1 ? "该商品已售完" : "";
		double add = sku.optDouble("add");
		return new JSONObject().put("cart_id", c.optInt("cart_id")).put("activity_id", special).put("goods_id", g.optInt("id"))
				.put("goods_logo", catalogue.img("goods", g.optInt("id"))).put("goods_name", g.optString("name"))
				.put("goods_number", c.optInt("number")).put("restriction_number", g.optInt("limit"))
				.put("goods_price", Catalogue.money(score ? 0 : catalogue.price(g, special) + add))
				.put("market_price", Catalogue.money(g.optDouble("market") + add))
				.put("is_score_goods", score ? 1 : 0).put("goods_score", score ? g.optInt("integral") : 0)
				.put("is_prescription", g.optInt("rx")).put("activity_expired", expired ? 1 : 0)
				.put("activity_status", special != 0 && !expired ? 1 : 0).put("is_on_sale", message.isEmpty() ? 1 : 0)
				.put("message", message).put("sku_attr", sku.optString("text"));
	}

	private static void checkNumber(JSONObject g, JSONObject sku, int number) throws MarketServer.Fail {
		if (number > sku.optInt("stock")) {
			throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, sku.optInt("stock") < 1 ? "该商品已售完" : "库存不足,仅剩" + sku.optInt("stock") + "件");
		}
		if (g.optInt("limit") > 0 && number > g.optInt("limit")) {
			throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "每人限购" + g.optInt("limit") + "件");
		}
	}
}
