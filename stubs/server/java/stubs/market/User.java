/*
 * A user of the market server stand-in and everything that belongs to it.
 */
package stubs.market;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class User {

	final String id;
	String phone; // "" while no phone is bound
	String password; // "" for a third-party account that has set none
	final boolean third; // made by a third-party login (WeChat)
	String openid = "";
	String nickname;
	final String cardNo;
	String pKey = "";
	int points;
	final List<JSONObject> cart = new ArrayList<JSONObject>();
	final List<JSONObject> chest = new ArrayList<JSONObject>(); // the medicine chest (collected goods)
	final List<JSONObject> addresses = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<JSONObject> prescriptions = new ArrayList<JSONObject>();
	final List<JSONObject> coupons = new ArrayList<JSONObject>(); // gift coupons (礼品券)
	final List<JSONObject> bonus = new ArrayList<JSONObject>(); // cash coupons (现金券, 红包)

	User(int id, String phone, String password, boolean third) {
		this.id = String.valueOf(id);
		this.phone = phone;
		this.password = password;
		this.third = third;
		this.cardNo = String.format("6688%06d", id);
		this.nickname = phone.isEmpty() ? "微信用户" + id : phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
