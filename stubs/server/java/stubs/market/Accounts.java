/*
 * The market server stand-in's accounts: users, SMS codes and sessions; login (phone and password, or a
 * WeChat auth code), register, password and phone binding, and the user info the health card and the
 * cart badge read.
 */
package stubs.market;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Accounts {

	static final long SMS_TTL = 5 * 60 * 1000L;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String[]> sms = new LinkedHashMap<String, String[]>(); // phone -> {code, expiry}
	private final Random random = new Random();
	private final MarketServer server;

	Accounts(MarketServer server) {
		this.server = server;
		server.route("login", r -> {
			User u = byPhone(r.str("user_name"));
			if (u == null || u.password.isEmpty() || !u.password.equals(r.str("password"))) {
				throw new MarketServer.Fail(MarketServer.BAD_LOGIN, "账号或密码错误");
			}
			return session(u);
		});
		server.route("login_wechat", r -> { // the auth code stands for the WeChat account: one user per code
			String openid = r.need("code");
			User u = byOpenid(openid);
			if (u == null) {
				u = add("", "", true);
				u.openid = openid;
			}
			return session(u);
		});
		server.route("user_sendvcode", r -> {
			String phone = phone(r.str("mobile"));
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL)});
			System.out.println("SMS to " + phone + ": " + code);
			return new JSONObject().put("msg", "发送成功");
		});
		server.route("user_signin", r -> {
			String phone = phone(r.str("user_name"));
			if (byPhone(phone) != null) {
				throw new MarketServer.Fail(MarketServer.PHONE_USED, "该手机号已注册");
			}
			String password = password(r.str("user_pwd"));
			checkCode(phone, r.str("m_vcode"));
			sms.remove(phone);
			return session(add(phone, password, false));
		});
		server.route("user_setpasswd", r -> {
			User u = byPhone(phone(r.str("user_mobile")));
			if (u == null) {
				throw new MarketServer.Fail(MarketServer.NO_SUCH_PHONE, "该手机号未注册");
			}
			String password = password(r.str("user_newpasswd"));
			checkCode(u.phone, r.str("v_code"));
			sms.remove(u.phone);
			u.password = password;
			return new JSONObject().put("msg", "密码已重置");
		});
		server.route("user_info", r -> info(user(r)));
		server.route("user_mobilebind", r -> {
			User u = user(r);
			bindPhone(u, r.str("phone_number"), r.str("vcode"));
			return new JSONObject().put("msg", "绑定成功");
		});
		server.route("user_thirdPartbind", r -> {
			User u = user(r);
			if (!u.third) {
				throw new MarketServer.Fail(MarketServer.NOT_ALLOWED, "该账号不是第三方登录账号");
			}
			String password = password(r.str("password"));
			bindPhone(u, r.str("phone_number"), r.str("vcode"));
			u.password = password;
			return new JSONObject().put("msg", "绑定成功");
		});
		server.route("user_updatebindmobile", r -> {
			User u = user(r);
			if (u.password.isEmpty() || !u.password.equals(r.str("password"))) {
				throw new MarketServer.Fail(MarketServer.BAD_LOGIN, "密码错误");
			}
			bindPhone(u, r.str("mobile"), r.str("vcode"));
			return new JSONObject().put("msg", "更换成功");
		});
		server.route("user_updatepwd", r -> {
			User u = user(r);
			if (!u.password.equals(r.str("old_password"))) {
				throw new MarketServer.Fail(MarketServer.BAD_LOGIN, "原密码错误");
			}
			u.password = password(r.str("new_password"));
			return new JSONObject().put("msg", "修改成功");
		});
	}

	User add(String phone, String password, boolean third) throws Exception {
		User u = new User(users.size() + 1, phone, password, third);
		users.put(u.id, u);
		server.member.welcome(u);
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	User byOpenid(String openid) {
		for (User u : users.values()) {
			if (openid.equals(u.openid)) {
				return u;
			}
		}
		return null;
	}

	Iterable<User> all() {
		return users.values();
	}

	User find(String userId) {
		return users.get(userId);
	}

	/** the user named by the request's user_id; an unknown one has to log in again */
	User user(Req r) throws MarketServer.Fail {
		User u = users.get(r.str("user_id"));
		if (u == null) {
			throw new MarketServer.Fail(MarketServer.LOGIN_DUE, "登录已过期,请重新登录");
		}
		return u;
	}

	String smsCode(String phone) {
		String[] sent = sms.get(phone);
		return sent == null ? null : sent[0];
	}

	void expireSmsCode(String phone) {
		String[] sent = sms.get(phone);
		if (sent != null) {
			sent[1] = "0";
		}
	}

	/** a new session: the login reply */
	JSONObject session(User u) throws Exception {
		u.pKey = UUID.randomUUID().toString().replace("-", "");
		return info(u);
	}

	/** the user's card: info, order counts and the collect, bonus, gift and cart counts */
	JSONObject info(User u) throws Exception {
		JSONObject info = new JSONObject()
				.put("user_id", u.id)
				.put("user_name", u.phone.isEmpty() ? "wx_" + u.openid : u.phone)
				.put("card_no", u.cardNo)
				.put("points", u.points)
				.put("p_key", u.pKey)
				.put("mobile_phone_bind", u.phone.isEmpty() ? "0" : "1")
				.put("mobile_phone", u.phone)
				.put("nickname", u.nickname);
		int[] orders = Shop.orderCounts(u);
		JSONObject order = new JSONObject()
				.put("paid_order_num", orders[0])
				.put("toship_order_num", orders[1])
				.put("total_order_num", orders[2]);
		return new JSONObject().put("info", info).put("order", order)
				.put("collect_num", u.chest.size())
				.put("bonus_num", Shop.usable(u.bonus, Double.MAX_VALUE).size())
				.put("gift", Shop.usable(u.coupons, Double.MAX_VALUE).size())
				.put("cart_goods_num", Shop.count(u));
	}

	private void bindPhone(User u, String phone, String code) throws MarketServer.Fail {
		phone(phone);
		checkCode(phone, code);
		User other = byPhone(phone);
		if (other != null && other != u) {
			throw new MarketServer.Fail(MarketServer.PHONE_BOUND, "该手机号已绑定其他账号");
		}
		sms.remove(phone);
		u.phone = phone;
	}

	private void checkCode(String phone, String code) throws MarketServer.Fail {
		String[] sent = sms.get(phone);
		if (sent == null || !sent[0].equals(code)) {
			throw new MarketServer.Fail(MarketServer.BAD_VCODE, "验证码错误");
		}
		if (Long.parseLong(sent[1]) < System.currentTimeMillis()) {
			throw new MarketServer.Fail(MarketServer.BAD_VCODE, "验证码已过期,请重新获取");
		}
	}

	private static String phone(String phone) throws MarketServer.Fail {
		if (!phone.matches("1\\d{10}")) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请输入11位的手机号");
		}
		return phone;
	}

	private static String password(String password) throws MarketServer.Fail {
		if (password.length() < 6) {
			throw new MarketServer.Fail(MarketServer.BAD_PARAM, "请输6位以上密码");
		}
		return password;
	}
}
