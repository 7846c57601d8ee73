/*
 * The market server stand-in's member services: the medicine chest (collected goods), the pharmacist
 * call-back for prescription goods, prescriptions (uploaded photos, kept and served back; opened
 * e-prescriptions), and the gift coupons and cash coupons (red envelopes) a new user is given.
 */
package stubs.market;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class Member {

	private final MarketServer server;
	private int nextFavId = 1;
	private int nextRxId = 1;
	private int nextPicId = 1;
	private int nextCouponId = 1;

	Member(MarketServer server) {
		this.server = server;
		server.route("family_addmedicine", r -> {
			User u = server.accounts.user(r);
			JSONObject g = server.catalogue.goods(Integer.parseInt(r.need("goods_id")));
			int special = r.str("type").equals("1") ? r.num("activity_id", 0) : 0;
			JSONObject fav = favourite(u, g.optInt("id"), special);
			if (fav == null) {
				fav = new JSONObject().put("favo_id", nextFavId++).put("goods_id", g.optInt("id")).put("activity_id", special)
						.put("add_time", now());
				u.chest.add(0, fav);
			}
			return new JSONObject().put("rec_id", fav.optInt("favo_id")).put("msg", "已加入家庭药箱");
		});
		server.route("family_delmedicine", r -> {
			User u = server.accounts.user(r);
			for (JSONObject fav : u.chest) {
				if (String.valueOf(fav.optInt("favo_id")).equals(r.str("fav_id"))) {
					u.chest.remove(fav);
					return new JSONObject().put("msg", "已从家庭药箱移除");
				}
			}
			throw new MarketServer.Fail(MarketServer.NOT_FOUND, "家庭药箱中没有该药品");
		});
		server.route("callback_otcgoods", r -> { // asked for by phone number, logged in or not
			JSONObject g = server.catalogue.goods(Integer.parseInt(r.need("goods_id")));
			if (!r.str("mobile").matches("1\\d{10}")) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请输入正确的手机号");
			}
			if (g.optInt("rx") != 1) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该商品不是处方药");
			}
			System.out.println("call back " + r.str("mobile") + " about " + g.optString("name"));
			return new JSONObject().put("msg", "药师将致电" + r.str("mobile"));
		});
		server.route("family_medicine", r -> {
			User u = server.accounts.user(r);
			JSONArray list = new JSONArray();
			for (JSONObject fav : Catalogue.page(u.chest, r.num("page", 1), r.num("page_size", 10))) {
				JSONObject g = server.catalogue.goods(fav.optInt("goods_id"));
				list.put(new JSONObject(fav.toString()).put("goods_name", g.optString("name")).put("goods_logo", server.catalogue.img("goods", g.optInt("id"))));
			}
			return new JSONObject().put("total", u.chest.size()).put("list", list);
		});
		prescriptions();
		coupons();
	}

	private void prescriptions() {
		server.route("prescriptions_list", r -> {
			User u = server.accounts.user(r);
			JSONArray list = new JSONArray();
			for (JSONObject rx : Catalogue.page(u.prescriptions, r.num("page", 1), r.num("page_size", 10))) {
				list.put(rx);
			}
			return new JSONObject().put("total", u.prescriptions.size()).put("prescriptions", list);
		});
		server.route("prescriptions_upload", r -> {
			User u = server.accounts.user(r);
			JSONArray shots = new JSONArray();
			for (String id : Catalogue.ids(r.str("img_ids"))) { // photos already on the server, from another prescription
				shots.put(new JSONObject(snapshot(u, id).toString()));
			}
			keep(r, shots);
			if (shots.length() == 0) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请提交处方单");
			}
			JSONObject rx = prescription(u, r.str("title"), shots, new JSONArray(), 0);
			return new JSONObject().put("rx_id", rx.optInt("rx_id")).put("msg", "上传成功");
		});
		server.route("prescriptions_updata", r -> {
			User u = server.accounts.user(r);
			JSONObject rx = mine(u, r.need("pre_id"));
			if (rx.optInt("is_check") == 1) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "已审核的处方单不能修改");
			}
			List<String> removed = Catalogue.ids(r.str("img_ids"));
			JSONArray shots = new JSONArray();
			for (JSONObject shot : Catalogue.each(rx.optJSONArray("snapshoots"))) {
				if (!removed.contains(String.valueOf(shot.optInt("pic_id")))) {
					shots.put(shot);
				}
			}
			keep(r, shots);
			if (shots.length() == 0) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请提交处方单");
			}
			rx.put("snapshoots", shots).put("title", r.str("title").isEmpty() ? "未知处方单" : r.str("title")).put("is_check", 0);
			return new JSONObject().put("msg", "修改成功");
		});
		server.route("prescriptions_del", r -> {
			User u = server.accounts.user(r);
			JSONObject rx = mine(u, r.need("rx_id"));
			if (rx.optInt("is_check") == 1) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "已审核的处方单不能删除");
			}
			u.prescriptions.remove(rx);
			return new JSONObject().put("msg", "删除成功");
		});
		server.route("prescriptions_open", r -> {
			User u = server.accounts.user(r);
			String name = r.need("buyer_name");
			if (!r.str("sex").matches("[12]") || !r.str("age").matches("\\d{1,3}")) {
				throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请输入性别和年龄");
			}
			JSONArray drugs = new JSONArray();
			for (String cartId : Catalogue.ids(r.need("cart_ids"))) {
				JSONObject line = server.shop.line(u, cartId);
				JSONObject g = server.catalogue.goods(line.optInt("goods_id"));
				drugs.put(new JSONObject().put("goods_id", g.optInt("id")).put("goods_name", g.optString("name")).put("activity_id", line.optInt("activity_id")));
			}
			int pic = nextPicId++;
			String url = server.catalogue.img("rx", pic); // the e-prescription the doctor writes
			JSONArray shots = new JSONArray().put(new JSONObject().put("pic_id", pic).put("img_id", pic).put("pic_url", url).put("pic_big_url", url));
			JSONObject rx = prescription(u, name + "的处方单", shots, drugs, 1);
			System.out.println("e-prescription " + rx.optInt("rx_id") + " for " + name + " (" + (r.str("sex").equals("1") ? "男" : "女") + ", " + r.str("age") + ")");
			return new JSONObject().put("rx_id", rx.optInt("rx_id"));
		});
		server.route("prescriptions_rxdetail", r -> { // asked by id alone
			for (User u : server.accounts.all()) {
				for (JSONObject rx : u.prescriptions) {
					if (String.valueOf(rx.optInt("rx_id")).equals(r.need("id"))) {
						return rx;
					}
				}
			}
			throw new MarketServer.Fail(MarketServer.NOT_FOUND, "处方单不存在");
		});
	}

	private void coupons() {
		server.route("list_coupon", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : Shop.usable(server.accounts.user(r).coupons, Double.MAX_VALUE)) {
				list.put(new JSONObject().put("detail_desc", c.optString("desc")).put("start_date", c.optString("start_date")).put("end_date", c.optString("end_date")));
			}
			return new JSONObject().put("coupon", list);
		});
		server.route("list_bonus", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject b : Shop.usable(server.accounts.user(r).bonus, Double.MAX_VALUE)) {
				list.put(new JSONObject().put("detail_desc", b.optString("desc")).put("start_date", b.optString("start_date"))
						.put("end_date", b.optString("end_date")).put("price", Catalogue.money(b.optDouble("price"))));
			}
			return new JSONObject().put("bonus", list);
		});
	}

	/** a new user's welcome coupons (catalogue "welcome") */
	void welcome(User u) throws Exception {
		JSONObject welcome = server.catalogue.data.optJSONObject("welcome");
		for (String kind : new String[]{"bonus", "coupon"}) {
			for (JSONObject t : Catalogue.each(welcome.optJSONArray(kind))) {
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
				long now = System.currentTimeMillis();
				JSONObject c = new JSONObject().put("id", nextCouponId++).put("desc", t.optString("desc")).put("price", t.optDouble("price"))
						.put("min", t.optDouble("min")).put("start_date", day.format(new Date(now)))
						.put("end_date", day.format(new Date(now + t.optLong("days") * 86400000L))).put("used", false);
				(kind.equals("bonus") ? u.bonus : u.coupons).add(c);
			}
		}
	}

	/** sets a prescription's review: 1 passed (then read-only), 2 refused */
	void review(String rxId, int isCheck) throws Exception {
		for (User u : server.accounts.all()) {
			for (JSONObject rx : u.prescriptions) {
				if (String.valueOf(rx.optInt("rx_id")).equals(rxId)) {
					rx.put("is_check", isCheck);
				}
			}
		}
	}

	private JSONObject prescription(User u, String title, JSONArray shots, JSONArray drugs, int isCheck) throws Exception {
		JSONObject rx = new JSONObject().put("rx_id", nextRxId++).put("title", title.isEmpty() ? "未知处方单" : title).put("time", now())
				.put("is_check", isCheck).put("snapshoots", shots).put("drugs", drugs);
		u.prescriptions.add(0, rx);
		return rx;
	}

	/** the uploaded files (files1..n) become snapshots served from this server */
	private void keep(Req r, JSONArray shots) throws Exception {
		for (byte[] file : r.files.values()) {
			int pic = nextPicId++;
			String url = server.serve("upload/" + pic + ".jpg", file);
			shots.put(new JSONObject().put("pic_id", pic).put("img_id", pic).put("pic_url", url).put("pic_big_url", url));
		}
	}

	private static JSONObject mine(User u, String rxId) throws MarketServer.Fail {
		for (JSONObject rx : u.prescriptions) {
			if (String.valueOf(rx.optInt("rx_id")).equals(rxId)) {
				return rx;
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "处方单不存在");
	}

	private static JSONObject snapshot(User u, String picId) throws MarketServer.Fail {
		for (JSONObject rx : u.prescriptions) {
			for (JSONObject shot : Catalogue.each(rx.optJSONArray("snapshoots"))) {
				if (String.valueOf(shot.optInt("pic_id")).equals(picId)) {
					return shot;
				}
			}
		}
		throw new MarketServer.Fail(MarketServer.NOT_FOUND, "处方图片不存在");
	}

	/** the user's chest entry for these goods (in that special), or null */
	JSONObject favourite(User u, int goodsId, int special) {
		for (JSONObject fav : u.chest) {
			if (fav.optInt("goods_id") == goodsId && fav.optInt("activity_id") == special) {
				return fav;
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
