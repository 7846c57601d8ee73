/*
 * The market server stand-in's member services: the medicine chest (collected goods) and the
 * pharmacist call-back for prescription goods.
 */
package stubs.market;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Member {

	private final MarketServer server;
	private int nextFavId = 1;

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
