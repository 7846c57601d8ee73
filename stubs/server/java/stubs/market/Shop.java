/*
 * The market server stand-in's shop: each user's cart (cash goods and points goods) with prices, stock
 * and purchase limits from the catalogue; orders made from the cart (points, cash coupons, gift coupons,
 * shipping, status, logistics) and the delivery addresses.
 */
package stubs.market;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Shop {

	private final MarketServer server;
	private final Catalogue catalogue;
	private int nextCartId = 1;
	private int nextOrderId = 1;
	private int nextAddressId = 1;
	private final JSONArray cities;

	// order status: what order_myorders filters on ("0" unpaid, "1" to receive, "2" all)
	static final int UNPAID = 0, TO_RECEIVE = 1, DONE = 3, CANCELLED = 4;
	static final String[] STATUS_TEXT = {"待付款", "待收货", "", "已完成", "已取消"};
	static final String[][] PAY = {{"appalipay", "支付宝支付"}, {"weixinpay", "微信支付"}, {"cod", "货到付款"}, {"point_exchange", "积分兑换"}};

	Shop(MarketServer server) throws Exception {
		this.server = server;
		this.catalogue = server.catalogue;
		cities = new JSONObject(MarketServer.read(MarketServer.CITIES)).getJSONArray("data");
		orders();
		addresses();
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
			return new JSONObject().put("msg", "添加成功");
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
			return new JSONObject().put("msg", "修改成功");
		});
		server.route("shopcart_delete", r -> {
			User u = server.accounts.user(r);
			u.cart.remove(line(u, r.need("cart_id")));
			return new JSONObject().put("msg", "删除成功");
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

	// ---- orders ----

	private void orders() {
		server.route("order_preview", r -> {
			User u = server.accounts.user(r);
			JSONObject bill = bill(u, r.need("cart_ids"), r.str("rx_id"), "", "");
			JSONObject reply = new JSONObject();
			JSONObject address = defaultAddress(u);
			if (address != null) {
				reply.put("default_address", address);
			}
			JSONArray coupons = new JSONArray(), gifts = new JSONArray(), rows = new JSONArray();
			for (JSONObject row : Catalogue.each(bill.optJSONArray("rows"))) {
				rows.put(new JSONObject(row.toString()).put("goods_id", null).put("sku_items", null).put("activity_name", null).put("goods_thumb", null));
			}
			for (JSONObject b : usable(u.bonus, bill.optDouble("goods"))) {
				coupons.put(new JSONObject().put("desc", b.optString("desc")).put("price", Catalogue.money(b.optDouble("price"))).put("coupons_id", b.optInt("id")));
			}
			for (JSONObject c : usable(u.coupons, bill.optDouble("goods"))) { // a gift costs nothing
				gifts.put(new JSONObject().put("desc", c.optString("desc")).put("price", "0").put("gift_id", c.optInt("id")));
			}
			reply.put("default_shipping_limit", shipping("limit")).put("default_shipping_fee", shipping("fee"))
					.put("ship_cost", Catalogue.money(bill.optDouble("shipping"))).put("goods_total_price", Catalogue.money(bill.optDouble("goods")))
					.put("pay_total_price", Catalogue.money(bill.optDouble("amount"))).put("obtain_score", bill.optInt("obtain"))
					.put("expense_socre", bill.optInt("expense")).put("goods", rows)
					.put("coupons", coupons).put("gift", gifts);
			JSONObject rx = prescription(u, r.str("rx_id"));
			if (rx != null) {
				JSONArray shots = new JSONArray();
				for (JSONObject shot : Catalogue.each(rx.optJSONArray("snapshoots"))) {
					shots.put(new JSONObject().put("pic_url", shot.optString("pic_url")));
				}
				reply.put("rx_info", new JSONObject().put("snapshoots", shots));
			}
			return reply;
		});
		server.route("order_create", r -> {
			User u = server.accounts.user(r);
			JSONObject address = address(u, r.need("address_id"));
			JSONObject bill = bill(u, r.need("cart_ids"), r.str("prescription_ids"), r.str("coupon_ids"), r.str("gift_ids"));
			String paycode = r.str("paycode");
			if (bill.optDouble("goods") == 0 ? !paycode.equals("point_exchange") : payName(paycode) == null || paycode.equals("point_exchange")) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请选择支付方式");
			}
			if (bill.optInt("expense") > u.points) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "积分不足");
			}
			// the order is made: stock, points, coupons and cart change
			for (JSONObject c : lines(u, r.need("cart_ids"))) {
				u.cart.remove(c);
			}
			for (JSONObject row : Catalogue.each(bill.optJSONArray("rows"))) {
				stock(row, -1);
			}
			u.points -= bill.optInt("expense");
			for (JSONObject used : bill.optJSONArray("used").length() == 0 ? new ArrayList<JSONObject>() : Catalogue.each(bill.optJSONArray("used"))) {
				used.put("used", true);
			}
			int id = nextOrderId++;
			String now = Member.now();
			JSONObject order = new JSONObject().put("order_id", id).put("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id))
					.put("add_time", now).put("status", UNPAID).put("paycode", paycode).put("remark", r.str("remark"))
					.put("goods", bill.optJSONArray("rows")).put("goods_amount", bill.optDouble("goods")).put("shipping_fee", bill.optDouble("shipping"))
					.put("bonus", bill.optDouble("bonus")).put("order_amount", bill.optDouble("amount")).put("obtain", bill.optInt("obtain"))
					.put("expense", bill.optInt("expense")).put("used", bill.optJSONArray("used")).put("times", new JSONObject().put("add", now))
					.put("consignee", new JSONObject().put("name", address.optString("consignee")).put("mobile", address.optString("mobile"))
							.put("best_time", address.optString("best_time")).put("address", address.optString("address_big") + address.optString("address_small")));
			if (!paycode.equals("appalipay") && !paycode.equals("weixinpay")) {
				ship(order);
			}
			u.orders.add(0, order);
			return new JSONObject().put("order_id", id).put("order_sn", order.optString("order_sn"))
					.put("order_amount", Catalogue.money(order.optDouble("order_amount")));
		});
		server.route("order_myorders", r -> {
			User u = server.accounts.user(r);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject o : u.orders) {
				if (r.str("status").equals("2") || r.str("status").equals(String.valueOf(o.optInt("status")))) {
					found.add(o);
				}
			}
			int page = r.num("page", 1), size = r.num("page_size", 10);
			JSONArray rows = new JSONArray();
			for (JSONObject o : Catalogue.page(found, page, size)) {
				JSONObject first = o.optJSONArray("goods").optJSONObject(0);
				int n = 0;
				for (JSONObject g : Catalogue.each(o.optJSONArray("goods"))) {
					n += g.optInt("goods_num");
				}
				rows.put(new JSONObject().put("order_id", o.optInt("order_id")).put("order_sn", o.optString("order_sn"))
						.put("add_time", o.optString("add_time")).put("order_amount", Catalogue.money(o.optDouble("order_amount")))
						.put("status", STATUS_TEXT[o.optInt("status")]).put("name", first.optString("goods_name"))
						.put("goods_total", n).put("goods_thumb", first.optString("goods_thumb")));
			}
			return new JSONObject().put("orders", rows).put("page", page).put("page_size", size).put("total", found.size());
		});
		server.route("order_detail", r -> {
			JSONObject o = order(server.accounts.user(r), r.need("order_id"));
			JSONObject basic = new JSONObject().put("order_id", o.optInt("order_id")).put("order_sn", o.optString("order_sn"))
					.put("add_time", o.optString("add_time")).put("goods_amount", Catalogue.money(o.optDouble("goods_amount")))
					.put("shipping_fee", Catalogue.money(o.optDouble("shipping_fee"))).put("order_amount", Catalogue.money(o.optDouble("order_amount")))
					.put("status", STATUS_TEXT[o.optInt("status")]).put("bonus_pirce", Catalogue.money(o.optDouble("bonus")))
					.put("obtain_score", o.optInt("obtain"));
			JSONArray goods = new JSONArray();
			for (JSONObject g : Catalogue.each(o.optJSONArray("goods"))) {
				goods.put(new JSONObject().put("goods_name", g.optString("goods_name")).put("activity_name", g.optString("activity_name"))
						.put("goods_thumb", g.optString("goods_thumb")).put("goods_price", g.optString("goods_price"))
						.put("goods_number", g.optInt("goods_num")).put("for_exchange", g.optInt("is_score_goods"))
						.put("goods_score", g.optInt("goods_score")));
			}
			return new JSONObject().put("basicinfo", basic).put("goods", goods).put("consignee", o.optJSONObject("consignee"))
					.put("payinfo", new JSONObject().put("pay_code", o.optString("paycode")).put("pay_name", payName(o.optString("paycode"))))
					.put("wlinfo", new JSONObject().put("wl_number", o.optString("wl_number")).put("wl_company_name", o.optString("wl_company")));
		});
		server.route("order_payment_method", r -> {
			JSONObject o = order(server.accounts.user(r), r.need("order_id"));
			String paycode = r.str("paycode");
			if (o.optInt("status") != UNPAID) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该订单不能更改支付方式");
			}
			if (payName(paycode) == null || paycode.equals("point_exchange")) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请选择支付方式");
			}
			o.put("paycode", paycode);
			if (paycode.equals("cod")) {
				ship(o);
			}
			return new JSONObject().put("msg", "支付方式已更改");
		});
		server.route("order_cancel", r -> {
			User u = server.accounts.user(r);
			JSONObject o = order(u, r.need("order_id"));
			if (o.optInt("status") != UNPAID) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该订单" + STATUS_TEXT[o.optInt("status")] + ",不能取消");
			}
			o.put("status", CANCELLED);
			o.optJSONObject("times").put("cancel", Member.now());
			u.points += o.optInt("expense");
			for (JSONObject used : Catalogue.each(o.optJSONArray("used"))) {
				used.put("used", false);
			}
			for (JSONObject row : Catalogue.each(o.optJSONArray("goods"))) {
				stock(row, 1);
			}
			return new JSONObject().put("msg", "订单已取消");
		});
		server.route("order_receipt", r -> {
			User u = server.accounts.user(r);
			JSONObject o = order(u, r.need("order_id"));
			if (o.optInt("status") != TO_RECEIVE) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该订单" + STATUS_TEXT[o.optInt("status")] + ",不能确认收货");
			}
			o.put("status", DONE);
			o.optJSONObject("times").put("receipt", Member.now());
			u.points += o.optInt("obtain");
			return new JSONObject().put("msg", "已确认收货");
		});
		server.route("order_logistics", r -> { // asked by order_id alone
			JSONObject o = null;
			for (User u : server.accounts.all()) {
				for (JSONObject each : u.orders) {
					if (String.valueOf(each.optInt("order_id")).equals(r.need("order_id"))) {
						o = each;
					}
				}
			}
			if (o == null) {
				throw new MarketServer.Fail(MarketServer.NOT_FOUND, "订单不存在");
			}
			JSONObject times = o.optJSONObject("times");
			JSONArray steps = new JSONArray(); // newest first
			if (times.has("receipt")) {
				steps.put(step(times.optString("receipt"), "已签收,签收人:" + o.optJSONObject("consignee").optString("name")));
			}
			if (times.has("ship")) {
				steps.put(step(times.optString("ship"), "您的订单已出库," + o.optString("wl_company") + " 运单号:" + o.optString("wl_number")));
			}
			if (times.has("cancel")) {
				steps.put(step(times.optString("cancel"), "订单已取消"));
			}
			if (steps.length() > 0) {
				steps.put(step(times.optString("add"), "您的订单已提交"));
			}
			return new JSONObject().put("data", new JSONObject().put("data", steps)
					.put("wl_company", o.optString("wl_company")).put("wl_number", o.optString("wl_number")));
		});
	}

	/**
	 * What the cart lines cost: goods (cash), shipping, bonus (the cash coupon), amount (to pay),
	 * obtain / expense (points), rows (as order_preview lists them) and used (the coupons taken).
	 */
	private JSONObject bill(User u, String cartIds, String rxId, String bonusId, String giftId) throws Exception {
		double goods = 0;
		int expense = 0;
		boolean rx = false;
		JSONArray rows = new JSONArray();
		for (JSONObject c : lines(u, cartIds)) {
			JSONObject row = row(c);
			if (row.optInt("is_on_sale") == 0) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, row.optString("goods_name") + row.optString("message"));
			}
			JSONObject g = goods(c.optBoolean("score"), c.optInt("goods_id"));
			checkNumber(g, catalogue.sku(g, Catalogue.ids(c.optString("sku_items"))), c.optInt("number"));
			goods += Double.parseDouble(row.optString("goods_price")) * c.optInt("number");
			expense += row.optInt("goods_score") * c.optInt("number");
			rx |= row.optInt("is_prescription") == 1;
			rows.put(new JSONObject().put("goods_id", g.optInt("id")).put("sku_items", c.optString("sku_items")).put("goods_name", row.optString("goods_name"))
					.put("activity_name", c.optInt("activity_id") == 0 ? "" : catalogue.special(c.optInt("activity_id")).optString("name"))
					.put("goods_thumb", row.optString("goods_logo")).put("goods_num", c.optInt("number"))
					.put("is_score_goods", row.optInt("is_score_goods")).put("goods_price", row.optString("goods_price"))
					.put("goods_score", row.optInt("goods_score")).put("is_prescription", row.optInt("is_prescription")));
		}
		if (rx && prescription(u, rxId) == null) {
			throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "处方药需要上传处方单");
		}
		JSONArray used = new JSONArray();
		double bonus = 0;
		if (!bonusId.isEmpty()) {
			JSONObject b = pick(usable(u.bonus, goods), bonusId, "现金券");
			bonus = Math.min(goods, b.optDouble("price"));
			used.put(b);
		}
		if (!giftId.isEmpty()) {
			used.put(pick(usable(u.coupons, goods), giftId, "礼品券"));
		}
		double cash = goods - bonus;
		double shipping = goods == 0 || cash >= shipping("limit") ? 0 : shipping("fee");
		return new JSONObject().put("goods", goods).put("bonus", bonus).put("shipping", shipping).put("amount", cash + shipping)
				.put("obtain", (int) Math.floor(cash)).put("expense", expense).put("rows", rows).put("used", used);
	}

	/** an order row's goods leave the stock (sign -1: sold) or come back to it (1: cancelled) */
	private void stock(JSONObject row, int sign) throws Exception {
		boolean score = row.optInt("is_score_goods") == 1;
		JSONObject g = goods(score, row.optInt("goods_id"));
		int n = row.optInt("goods_num") * sign;
		g.put("stock", g.optInt("stock") + n);
		g.put(score ? "exchanged" : "sales", g.optInt(score ? "exchanged" : "sales") - n);
		for (JSONObject attr : Catalogue.each(g.has("skus") ? g.optJSONArray("skus") : new JSONArray())) {
			for (JSONObject item : Catalogue.each(attr.optJSONArray("items"))) {
				if (item.has("stock") && Catalogue.ids(row.optString("sku_items")).contains(String.valueOf(item.optInt("id")))) {
					item.put("stock", item.optInt("stock") + n);
				}
			}
		}
	}

	private List<JSONObject> lines(User u, String cartIds) throws MarketServer.Fail {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String id : Catalogue.ids(cartIds)) {
			lines.add(line(u, id));
		}
		if (lines.isEmpty()) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请选择商品");
		}
		return lines;
	}

	/** the user's unused coupons (or bonus) that an order of this much cash may take */
	static List<JSONObject> usable(List<JSONObject> coupons, double goods) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : coupons) {
			if (!c.optBoolean("used") && c.optDouble("min") <= goods && (c.optString("end_date") + " 23:59:59").compareTo(Member.now()) >= 0) {
				list.add(c);
			}
		}
		return list;
	}

	private static JSONObject pick(List<JSONObject> coupons, String id, String what) throws MarketServer.Fail {
		for (JSONObject c : coupons) {
			if (String.valueOf(c.optInt("id")).equals(id)) {
				return c;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该" + what + "不可用");
	}

	JSONObject prescription(User u, String rxId) {
		for (JSONObject rx : u.prescriptions) {
			if (String.valueOf(rx.optInt("rx_id")).equals(rxId)) {
				return rx;
			}
		}
		return null;
	}

	private JSONObject order(User u, String orderId) throws MarketServer.Fail {
		for (JSONObject o : u.orders) {
			if (String.valueOf(o.optInt("order_id")).equals(orderId)) {
				return o;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "订单不存在");
	}

	/** the order goes out to the courier: it waits to be received */
	private static void ship(JSONObject o) throws Exception {
		o.put("status", TO_RECEIVE).put("wl_company", "顺丰速运").put("wl_number", "SF" + String.format("%010d", 7000000000L + o.optInt("order_id")));
		o.optJSONObject("times").put("ship", Member.now());
	}

	private static JSONObject step(String time, String context) throws Exception {
		return new JSONObject().put("time", time).put("context", context);
	}

	static String payName(String paycode) {
		for (String[] pay : PAY) {
			if (pay[0].equals(paycode)) {
				return pay[1];
			}
		}
		return null;
	}

	private double shipping(String key) {
		return catalogue.data.optJSONObject("shipping").optDouble(key);
	}

	/** counts for the card: {unpaid, to receive, all} */
	static int[] orderCounts(User u) {
		int[] n = new int[3];
		for (JSONObject o : u.orders) {
			n[0] += o.optInt("status") == UNPAID ? 1 : 0;
			n[1] += o.optInt("status") == TO_RECEIVE ? 1 : 0;
			n[2]++;
		}
		return n;
	}

	// ---- addresses ----

	private void addresses() {
		server.route("addr_mylist", r -> {
			User u = server.accounts.user(r);
			JSONArray list = new JSONArray();
			for (JSONObject a : u.addresses) {
				list.put(a);
			}
			return new JSONObject().put("list", list);
		});
		server.route("addr_add", r -> {
			User u = server.accounts.user(r);
			JSONObject a = fill(new JSONObject(), r);
			u.addresses.add(a.put("address_id", nextAddressId++).put("isdefault", u.addresses.isEmpty() ? "yes" : "no"));
			return new JSONObject().put("msg", "添加地址成功");
		});
		server.route("addr_edit", r -> {
			User u = server.accounts.user(r);
			fill(address(u, r.need("address_id")), r);
			return new JSONObject().put("msg", "修改地址成功");
		});
		server.route("addr_del", r -> {
			User u = server.accounts.user(r);
			JSONObject a = address(u, r.need("address_id"));
			u.addresses.remove(a);
			if (a.optString("isdefault").equals("yes") && !u.addresses.isEmpty()) {
				u.addresses.get(0).put("isdefault", "yes");
			}
			return new JSONObject().put("msg", "地址删除成功");
		});
		server.route("addr_default", r -> {
			User u = server.accounts.user(r);
			JSONObject a = address(u, r.need("address_id"));
			for (JSONObject each : u.addresses) {
				each.put("isdefault", "no");
			}
			a.put("isdefault", "yes");
			u.addresses.remove(a);
			u.addresses.add(0, a); // the default is listed first
			return new JSONObject().put("msg", "设置默认地址成功");
		});
	}

	private JSONObject address(User u, String id) throws MarketServer.Fail {
		for (JSONObject a : u.addresses) {
			if (String.valueOf(a.optInt("address_id")).equals(id)) {
				return a;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "地址不存在");
	}

	private static JSONObject defaultAddress(User u) {
		for (JSONObject a : u.addresses) {
			if (a.optString("isdefault").equals("yes")) {
				return a;
			}
		}
		return u.addresses.isEmpty() ? null : u.addresses.get(0);
	}

	/** the address fields from the request; the region's names come from the app's city data */
	private JSONObject fill(JSONObject a, Req r) throws Exception {
		if (r.str("consignee").isEmpty()) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "收货人不能为空");
		}
		if (!r.str("mobile").matches("1\\d{10}")) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请输入11位的手机号");
		}
		if (r.str("address_small").isEmpty() || r.str("address_small").length() > 120) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "详细地址不能为空,且不超过120个字符");
		}
		StringBuilder names = new StringBuilder();
		JSONArray level = cities;
		String[][] keys = {{"province", "p_id", "city"}, {"city", "c_id", "district"}, {"district", "d_id", ""}};
		for (String[] key : keys) {
			JSONObject found = null;
			for (JSONObject place : Catalogue.each(level == null ? new JSONArray() : level)) {
				if (place.optString(key[1]).equals(r.str(key[0]))) {
					found = place;
				}
			}
			if (found == null && (level != null && level.length() > 0 || !r.str(key[0]).isEmpty())) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "省市区不正确");
			}
			names.append(found == null ? "" : found.optString("name"));
			level = found == null ? null : found.optJSONArray(key[2]);
		}
		return a.put("consignee", r.str("consignee")).put("mobile", r.str("mobile")).put("best_time", r.str("best_time"))
				.put("province", r.str("province")).put("city", r.str("city")).put("district", r.str("district"))
				.put("address_small", r.str("address_small")).put("address_big", names.toString());
	}
}
