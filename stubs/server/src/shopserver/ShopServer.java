// A stand-in for the shop server that the app talks to, not the real server: a small HTTP server (the
// JDK's com.sun.net.httpserver) with its state in memory, started from the seed data in
// stubs/server/seed.json. It answers the request layer's calls with {"status":"ok","data":...} or
// {"status":"error","errcode":"<key known to ErrorMessages>"}. Tests run it in-process on 127.0.0.1.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	/** Paths that work without a known token. */
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/account/token", "/catalog/mixed",
			"/city/list", "/city/places", "/product/sortkeys", "/product/hot", "/product/recommend",
			"/product/info", "/special/all", "/special/one", "/seller/all", "/seller/info", "/comment/all",
			"/version/check", "/company/info", "/express/all", "/rebate/getpercent", "/payment/notify"));
	private static final int[] FONT = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

	private HttpServer http;
	private JSONObject seed;
	private final long started = now();
	private final Random random = new Random();
	private int serial = 100, perPage;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>(), deals = new LinkedHashMap<>(),
			sellers = new LinkedHashMap<>();
	private final List<JSONObject> orders = new ArrayList<>(), addresses = new ArrayList<>(),
			coupons = new ArrayList<>(), comments = new ArrayList<>(), prizes = new ArrayList<>(),
			rebates = new ArrayList<>(), cart = new ArrayList<>(), favorites = new ArrayList<>(),
			feedbacks = new ArrayList<>();

	private static final class Session {
		String captcha, user;
	}

	/** Ends a request with an errcode. */
	private static final class Fail extends RuntimeException {
		Fail(String errcode) {
			super(errcode, null, false, false);
		}
	}

	/** Starts on 127.0.0.1 with a free port. */
	public synchronized ShopServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		try {
			load();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return this;
	}

	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---- for tests and the start example: what a phone would show, and a back door for payments ----

	/** The last SMS code "sent" to this phone, or null. */
	public synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	/** The captcha text of a session (made when first needed), or null for an unknown token. */
	public synchronized String captcha(String token) {
		Session s = sessions.get(token);
		return s == null ? null : captchaOf(s);
	}

	/** Adds a user and returns its id. */
	public synchronized String addUser(String name, String phone, String password) {
		return s(newUser(name, phone, "", password, null), "id");
	}

	/** The live record of a user found by id, name, phone or email (money, scores, lotteryphone ...), or null. */
	public synchronized JSONObject user(String key) {
		return users.containsKey(key) ? users.get(key) : findUser(key);
	}

	/** The id of the user a token is logged in as, or null. */
	public synchronized String userOf(String token) {
		Session s = sessions.get(token);
		return s == null ? null : s.user;
	}

	/** The live record of an order (product or recharge), or null. */
	public synchronized JSONObject order(String orderid) {
		return findOrder(orderid);
	}

	/** Sets the page size of every paged list (0: the seed's). */
	public synchronized void setPerPage(int n) {
		perPage = n;
	}

	/** Completes the payment of an order as a payment gateway would; false if unknown or already paid. */
	public synchronized boolean markPaid(String orderid) {
		JSONObject o = findOrder(orderid);
		if (o == null || "Y".equals(s(o, "pay")))
			return false;
		pay(o);
		return true;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), p);
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			if ("image".equals(p.get("view"))) {
				type = "image/png";
				out = png(size(p.get("width")), size(p.get("height")), null);
			} else if (path.equals("/") && captcha(p.get("token")) != null) {
				type = "image/png";
				out = png(68, 28, captcha(p.get("token")));
			} else {
				out = reply(path, p).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = err("server.handler.silence").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized String reply(String path, Map<String, String> p) {
		try {
			Req r = new Req(p);
			if (!OPEN.contains(path) && r.s == null)
				throw new Fail("client.token.error");
			Object data = route(path, r);
			return "{\"status\":\"ok\",\"data\":" + (data instanceof String ? JSONObject.quote((String) data) : data) + "}";
		} catch (Fail f) {
			return err(f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return err("server.handler.silence");
		}
	}

	private static String err(String errcode) {
		return "{\"status\":\"error\",\"errcode\":" + JSONObject.quote(errcode) + "}";
	}

	private Object route(String path, Req r) {
		switch (path) {
		case "/account/token": return token(r);
		case "/account/login": return login(r);
		case "/account/openlogin": return openLogin(r, "qq", r.need("openid"), r.get("nickname"));
		case "/account/wechatlogin": return openLogin(r, "wx", r.need("wxcode"), "微信用户");
		case "/account/vfsend": return vfsend(r);
		case "/account/register_phone": return registerPhone(r);
		case "/account/register": return register(r);
		case "/account/quickSignIn": return quickSignIn(r);
		case "/account/findpassword": return findPassword(r);
		case "/feedback/dofeedback": return feedback(r);
		case "/account/logout": r.s.user = null; return o("logouttime", "" + now());
		case "/account/info": return r.s.user == null ? o("id", "-1") : account(r.me());
		case "/account/setphone": return setPhone(r);
		case "/member/updatepassword": return updatePassword(r);
		case "/signin/signin": return signIn(r);
		case "/hongbao/lottery": return shake(r);
		case "/member/addfavorite": return favorite(r);
		case "/member/favoritelist": return favoriteList(r);
		case "/member/wallet": return wallet(r);
		case "/address/mine": return addressList(r);
		case "/address/save": return addressSave(r);
		case "/address/delete": return addressDelete(r);
		case "/order/list": return orderList(r);
		case "/order/info": return orderInfo(r, mine(r, r.need("order")));
		case "/order/order_delete": return orderDelete(r);
		case "/order/cart_put": return orderPut(r);
		case "/order/paybill_put": return payBill(r);
		case "/order/verify": return orderVerify(r);
		case "/recharge/order_create": return rechargeCreate(r);
		case "/recharge/order_put": return rechargePut(r);
		case "/payment/all": return paymentList(r);
		case "/payment/notify": return paymentNotify(r);
		case "/payment/gateway": return o("linker", gateway(r, "linker"));
		case "/payment/kuaibillmobile": return o("url", gateway(r, "url"));
		case "/payment/yeepay": return o("linker", gateway(r, "url"));
		case "/express/all": return o("list", arr(seed.optJSONArray("expresses")));
		case "/coupon/mine": return couponList(r);
		case "/coupon/info": return couponInfo(r);
		case "/coupon/scan": return couponScan(r);
		case "/mycart/listCart": return cartList(r);
		case "/prize/phonecode": return prizePhoneCode(r);
		case "/prize/checkcode": return prizeCheckCode(r);
		case "/prize/participate": return prizeParticipate(r);
		case "/prize/list": return prizeList(r);
		case "/prize/result": return prizeResult(r);
		case "/yungou/getYunGouList": return yungouList(r);
		case "/yungou/getResult": return yungouResult(r);
		case "/rebate/getpercent": return seed.optJSONObject("rebate");
		case "/rebate/getsumlist": return rebateSums(r);
		case "/rebate/getanybodylist": return rebateList(r);
		case "/catalog/mixed": return catalog(r);
		case "/city/list": return cityList();
		case "/city/places": return places(r);
		case "/product/sortkeys": return o("list", seed.optJSONArray("sortkeys"));
		case "/product/hot": return dealList(r, false);
		case "/product/recommend": return dealList(r, true);
		case "/product/info": return deal(r, findDeal(r.need("id")), true);
		case "/special/all": return specials(r);
		case "/special/one": return special(r);
		case "/seller/all": return sellerList(r);
		case "/seller/info": return sellerInfo(r);
		case "/comment/all": return commentList(r);
		case "/comment/save": return commentSave(r);
		case "/company/info": return seed.optJSONObject("company");
		case "/version/check": return version(r);
		default: throw new Fail("server.handler.missing");
		}
	}

	/** One request: merged params and the session of its token (null if unknown). */
	private final class Req {
		final Map<String, String> p;
		final Session s;

		Req(Map<String, String> p) {
			this.p = p;
			this.s = p.get("token") == null ? null : sessions.get(p.get("token"));
		}

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		String need(String k) {
			String v = get(k);
			if (v.isEmpty())
				throw new Fail("params.item.missing");
			return v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String uid() {
			return s == null ? null : s.user;
		}

		JSONObject me() {
			if (s == null)
				throw new Fail("client.token.error");
			if (s.user == null)
				throw new Fail("client.login.no");
			return users.get(s.user);
		}
	}

	// ---- accounts and sessions ----

	private Object token(Req r) {
		String time = r.get("time"), sign = r.get("sign");
		if (!sign.isEmpty() && !sign.equalsIgnoreCase(md5(time)))
			throw new Fail("client.seckey.error");
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new Session());
		return o("token", token);
	}

	private Object login(Req r) {
		String name = r.get("username"), password = r.get("password");
		JSONObject u = name.isEmpty() ? null : findUser(name);
		if (u == null)
			throw new Fail("account.login.username.wrong");
		if (password.isEmpty() || !password.equals(s(u, "password")))
			throw new Fail("account.login.password.wrong");
		return logIn(r, u);
	}

	private Object logIn(Req r, JSONObject u) {
		r.s.user = s(u, "id");
		return o("logintime", "" + now());
	}

	/** QQ (openid) and WeChat (wxcode) sign-in: the known user of that id, or a new one. */
	private Object openLogin(Req r, String kind, String openid, String nickname) {
		for (JSONObject u : users.values())
			if (openid.equals(s(u, kind)))
				return logIn(r, u);
		String name = nickname.isEmpty() ? kind + "用户" : nickname;
		for (int i = 2; findUser(name) != null; i++)
			name = (nickname.isEmpty() ? kind + "用户" : nickname) + i;
		JSONObject u = newUser(name, "", "", "", null);
		put(u, kind, openid);
		return logIn(r, u);
	}

	private Object vfsend(Req r) {
		if (!captchaOf(r.s).equalsIgnoreCase(r.get("seccode")))
			throw new Fail("account.vfsend.seccode.error");
		String phone = phone(r.get("phone"));
		r.s.captcha = null;
		sendSms(phone);
		return o("result", "验证码已发送");
	}

	private Object registerPhone(Req r) {
		String phone = phone(r.get("phone"));
		if (r.get("vfcode").isEmpty())
			throw new Fail("account.register_phone.vfcode.empty");
		checkSms(phone, r.get("vfcode"), "account.register_phone.vfcode.error", "account.register_phone.vfcode.error");
		if (findUser(phone) != null)
			throw new Fail("account.phone.exists.error");
		password(r.get("password"));
		JSONObject referrer = r.get("hometel").isEmpty() ? null : findUser(r.get("hometel"));
		JSONObject u = newUser(phone, phone, "", r.get("password"), referrer);
		return o("uid", s(u, "id"));
	}

	/** The email register screen; a phone with its SMS code is optional. */
	private Object register(Req r) {
		String email = r.get("email"), phone = r.get("phone");
		if (email.isEmpty() && phone.isEmpty())
			throw new Fail("account.register.username.empty");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail("account.register.mail.illegal");
		if (!email.isEmpty() && findUser(email) != null)
			throw new Fail("account.register.mail.exists");
		password(r.get("password"));
		if (!phone.isEmpty()) {
			phone(phone);
			if (findUser(phone) != null)
				throw new Fail("account.phone.exists.error");
			checkSms(phone, r.get("smscode"), "account.register_phone.vfcode.error", "account.register_phone.vfcode.error");
		}
		String base = email.isEmpty() ? phone : email.substring(0, email.indexOf('@')), name = base;
		for (int i = 2; findUser(name) != null; i++)
			name = base + i;
		return o("uid", s(newUser(name, phone, email, r.get("password"), null), "id"));
	}

	private Object quickSignIn(Req r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}") || r.get("vfcode").isEmpty())
			throw new Fail("account.signin.param.error");
		checkSms(phone, r.get("vfcode"), "account.signin.phone.didnotsend", "account.signin.dynamiccode.wrong");
		JSONObject u = findUser(phone);
		return logIn(r, u != null ? u : newUser(phone, phone, "", "", null));
	}

	private Object findPassword(Req r) {
		String phone = r.get("phone");
		JSONObject u = phone.isEmpty() ? null : findUser(phone);
		if (u == null)
			throw new Fail("account.login.username.wrong");
		checkSms(phone, r.get("vfcode"), "account.register_phone.vfcode.error", "account.register_phone.vfcode.error");
		put(u, "password", password(r.get("password")));
		return o("result", "密码已重置");
	}

	private Object setPhone(Req r) {
		JSONObject u = r.me();
		String phone = phone(r.get("phone"));
		JSONObject other = findUser(phone);
		if (other != null && other != u)
			throw new Fail("account.phone.exists.error");
		put(u, "phone", phone);
		return o("phone", phone);
	}

	private Object updatePassword(Req r) {
		JSONObject u = r.me();
		if (!r.get("oldpassword").equals(s(u, "password")))
			throw new Fail("member.scrap_password.error");
		put(u, "password", password(r.get("newpassword")));
		return o("result", "密码修改成功");
	}

	/** The account with its counters; an empty email, phone, lotteryphone or qq is left out (the app reads null). */
	private JSONObject account(JSONObject u) {
		String id = s(u, "id");
		int paid = 0, unpaid = 0, refund = 0;
		for (JSONObject o : orders)
			if (s(o, "userid").equals(id) && !s(o, "kind").equals("recharge")) {
				if (s(o, "pay").equals("Y"))
					paid++;
				else
					unpaid++;
				if (!s(o, "refund").equals("0"))
					refund++;
			}
		JSONObject a = o("id", id, "name", s(u, "name"), "money", money(u.optDouble("money", 0)),
				"role_id", s(u, "role_id", "1"), "role_type", s(u, "role_type", "member"),
				"scores", "" + u.optInt("scores"), "cart_count", "" + count(cart, "user", id), "level", u.optInt("level"),
				"favorites", count(favorites, "user", id), "yespay", paid, "nopay", unpaid, "refund", refund,
				"coupons", count(coupons, "user", id, "status", "unused"), "prizesnum", count(prizes, "userid", id));
		for (String k : new String[] {"email", "phone", "lotteryphone", "qq"})
			if (!s(u, k).isEmpty())
				put(a, k, s(u, k));
		return a;
	}

	/** Daily sign-in: once a day, adding the seed's score. */
	private Object signIn(Req r) {
		JSONObject u = r.me();
		if (!r.get("id").isEmpty() && !r.get("id").equals(s(u, "id")))
			throw new Fail("client.login.no");
		String today = LocalDate.now().toString();
		if (today.equals(s(u, "signin")))
			return o("result", "今天已经签到过了");
		int score = seed.optInt("signin_score", 5);
		put(u, "signin", today);
		put(u, "scores", u.optInt("scores") + score);
		return o("result", "签到成功，获得" + score + "积分");
	}

	/** Shake for a red packet: once a day, a few score points. */
	private Object shake(Req r) {
		JSONObject u = r.me();
		String today = LocalDate.now().toString();
		if (today.equals(s(u, "shake")))
			return o("result", "今天已经摇过了，明天再来");
		int score = 1 + random.nextInt(10);
		put(u, "shake", today);
		put(u, "scores", u.optInt("scores") + score);
		return o("result", "恭喜您摇到" + score + "积分");
	}

	private JSONObject newUser(String name, String phone, String email, String password, JSONObject referrer) {
		JSONObject u = o("id", "" + (users.size() + 1), "name", name, "phone", phone, "email", email,
				"password", password, "money", 0, "scores", 0, "level", 0, "role_id", "1", "role_type", "member",
				"referrer", referrer == null ? "" : s(referrer, "id"), "regtime", "" + now());
		users.put(s(u, "id"), u);
		return u;
	}

	private JSONObject findUser(String key) {
		if (key == null || key.isEmpty())
			return null;
		for (JSONObject u : users.values())
			if (key.equals(s(u, "name")) || key.equals(s(u, "phone")) || key.equals(s(u, "email")))
				return u;
		return null;
	}

	private static String phone(String phone) {
		if (!phone.matches("1\\d{10}"))
			throw new Fail("account.phone.format.error");
		return phone;
	}

	private static String password(String password) {
		if (password.isEmpty())
			throw new Fail("account.register.password.empty");
		if (password.length() < 4)
			throw new Fail("account.register.password.illegal");
		return password;
	}

	private String captchaOf(Session s) {
		if (s.captcha == null)
			s.captcha = String.format("%04d", random.nextInt(10000));
		return s.captcha;
	}

	private void sendSms(String phone) {
		sms.put(phone, String.format("%06d", random.nextInt(1000000)));
	}

	/** Checks and uses up the SMS code sent to a phone. */
	private void checkSms(String phone, String code, String notSent, String wrong) {
		if (!sms.containsKey(phone))
			throw new Fail(notSent);
		if (!sms.get(phone).equals(code))
			throw new Fail(wrong);
		sms.remove(phone);
	}

	// ---- favourites, addresses ----

	private Object favorite(Req r) {
		String uid = s(r.me(), "id"), pid = s(findDeal(r.need("pid")), "id");
		favorites.removeIf(f -> s(f, "user").equals(uid) && s(f, "product").equals(pid));
		favorites.add(o("user", uid, "product", pid));
		return o("result", "收藏成功");
	}

	private Object favoriteList(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject f : favorites)
			if (s(f, "user").equals(uid))
				list.add(deal(r, deals.get(s(f, "product")), false));
		return page(list, r);
	}

	private Object addressList(Req r) {
		String uid = s(r.me(), "id");
		JSONArray list = new JSONArray();
		for (JSONObject a : addresses)
			if (s(a, "owner").equals(uid))
				list.put(a);
		return o("list", list);
	}

	private Object addressSave(Req r) {
		return o("id", s(saveAddress(s(r.me(), "id"), r.p), "id"));
	}

	/** Saves a new address (no id) or edits one of the owner's. */
	private JSONObject saveAddress(String uid, Map<String, String> p) {
		String province = p.getOrDefault("province", ""), city = p.getOrDefault("city", ""),
				country = p.getOrDefault("country", ""), id = p.getOrDefault("id", "");
		if (province.isEmpty() || city.isEmpty() || country.isEmpty())
			throw new Fail("address.save.path.illegal");
		for (String k : new String[] {"name", "phone", "address"})
			if (p.getOrDefault(k, "").trim().isEmpty())
				throw new Fail("params.item.missing");
		JSONObject a = null;
		if (!id.isEmpty()) {
			a = find(addresses, "id", id);
			if (a == null)
				throw new Fail("address.found.no");
			if (!s(a, "owner").equals(uid))
				throw new Fail("address.save.privilege.denied");
		} else {
			a = o("id", "" + (++serial), "owner", uid);
			addresses.add(a);
		}
		put(a, "name", p.get("name"), "phone", p.get("phone"), "address", p.get("address"), "zip", p.getOrDefault("zip", ""),
				"province", province, "city", city, "country", country, "region_loc", province + "," + city + "," + country,
				"region", placeName(province) + " " + placeName(city) + " " + placeName(country));
		return a;
	}

	private Object addressDelete(Req r) {
		String uid = s(r.me(), "id");
		JSONObject a = find(addresses, "id", r.need("id"));
		if (a == null)
			throw new Fail("address.found.no");
		if (!s(a, "owner").equals(uid))
			throw new Fail("address.delete.no");
		addresses.remove(a);
		return o("id", s(a, "id"));
	}

	/** A province, city or district name of the app's region database (the seed's region_names), else the code. */
	private String placeName(String code) {
		return s(seed.optJSONObject("region_names"), code, code);
	}

	// ---- orders and payments ----

	private Object orderList(Req r) {
		String uid = s(r.me(), "id"), paid = r.get("paid");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders) {
			boolean isPaid = s(o, "pay").equals("Y");
			if (s(o, "userid").equals(uid) && !s(o, "kind").equals("recharge")
					&& !(paid.equals("1") && !isPaid) && !(paid.equals("0") && isPaid))
				list.add(orderOut(r, o, false));
		}
		return page(list, r);
	}

	/** An order with its product (a stand-in product for a bill), seller and, in full, consignee and express. */
	private JSONObject orderOut(Req r, JSONObject o, boolean full) {
		JSONObject out = copy(o), d = deals.get(s(o, "productid")), s;
		if (d != null) {
			s = sellers.get(s(d, "seller"));
			put(out, "product", deal(r, d, full));
		} else {
			s = sellers.get(s(o, "seller"));
			put(out, "product", o("id", "99999", "name", s(s, "sellername") + "买单", "flag", "买单", "type", "bill",
					"img", "seller" + s(s, "id"), "nowprice", Double.parseDouble(s(o, "totalprice")), "favorite", false));
		}
		put(out, "attrs", o("dsp", new JSONArray()), "seller_info", o("id", s(s, "id"), "img", "seller" + s(s, "id"),
				"sellername", s(s, "sellername"), "price_avg", s(s, "price_avg"), "commentscore", sellerScore(s(s, "id"))[0],
				"selleraddress", s(s, "selleraddress"), "sellerphone", s(s, "sellerphone")));
		if (full) {
			put(out, "consignee", find(addresses, "id", s(o, "addressid")));
			put(out, "express", find(each(seed, "expresses"), "id", s(o, "expresstype")));
		}
		return out;
	}

	/** The order of this session's user, else order.found.no / order.user.privilege.denied. */
	private JSONObject mine(Req r, String orderid) {
		JSONObject o = findOrder(orderid);
		if (o == null)
			throw new Fail("order.found.no");
		if (!s(o, "userid").equals(s(r.me(), "id")))
			throw new Fail("order.user.privilege.denied");
		return o;
	}

	private Object orderInfo(Req r, JSONObject o) {
		return s(o, "kind").equals("recharge") ? copy(o) : orderOut(r, o, true);
	}

	private Object orderDelete(Req r) {
		List<JSONObject> gone = new ArrayList<>();
		for (String id : r.need("orderid").split("\\|")) {
			JSONObject o = mine(r, id.trim());
			if (s(o, "pay").equals("Y"))
				throw new Fail("order.status.invalid");
			gone.add(o);
		}
		orders.removeAll(gone);
		return o("result", "删除成功");
	}

	/** Creates an order for a deal: id, num, payment_id, address (a consignee id, for goods). */
	private Object orderPut(Req r) {
		JSONObject u = r.me(), d = deals.get(r.get("id")), a = null;
		if (r.get("id").isEmpty())
			throw new Fail("order.product.id.false");
		if (d == null)
			throw new Fail("order.product.found.no");
		if (!r.get("address").isEmpty()) {
			a = find(addresses, "id", r.get("address"));
			if (a == null || !s(a, "owner").equals(s(u, "id")))
				throw new Fail("order.put.address.error");
		}
		JSONObject o = createOrder(u, d, r.num("num", 1), a, find(each(seed, "expresses"), "id", r.get("expresstype")));
		return o("order", settle(o, r.get("payment_id"), false));
	}

	/** A bill paid to a seller: seller, money, payment_id. Its product id is "99999". */
	private Object payBill(Req r) {
		JSONObject u = r.me(), s = sellers.get(r.need("seller"));
		if (s == null)
			throw new Fail("order.product.found.no");
		String m = money(amount(r.need("money")));
		JSONObject o = o("orderid", newOrderId(), "id", "" + ++serial, "kind", "bill", "seller", s(s, "id"),
				"productid", "99999", "productnum", "1", "userid", s(u, "id"), "username", s(u, "name"),
				"buytime", "" + now(), "paytype", "", "pay", "N", "paytime", "0", "status", "1", "refund", "0",
				"productprice", m, "totalprice", m, "paymoney", m, "process", "WAIT_BUYER_PAY", "comment", "0",
				"sellername", s(s, "sellername"), "img", "seller" + s(s, "id"));
		orders.add(0, o);
		return o("order", settle(o, r.need("payment_id"), true));
	}

	/** Sets the order's payment; the balance ("self") pays at once, or the order is dropped. */
	private String settle(JSONObject o, String paymentId, boolean byName) {
		if (!paymentId.isEmpty()) {
			JSONObject p = payment(paymentId), u = users.get(s(o, "userid"));
			put(o, "paytype", s(p, byName ? "name" : "id"), "payment", s(p, "id"));
			if (s(p, "code").equals("self")) {
				double total = Double.parseDouble(s(o, "totalprice"));
				if (u.optDouble("money") < total) {
					orders.remove(o);
					throw new Fail("order.payment.no");
				}
				put(u, "money", u.optDouble("money") - total);
				pay(o);
			}
		}
		return s(o, "orderid");
	}

	private static double amount(String money) {
		try {
			double v = Double.parseDouble(money);
			if (v > 0)
				return v;
		} catch (NumberFormatException e) {
			// below
		}
		throw new Fail("order.put.fields.illegal");
	}

	private JSONObject createOrder(JSONObject u, JSONObject d, int num, JSONObject a, JSONObject e) {
		long now = now(), begin = time(d, "begin"), over = time(d, "over");
		if (s(d, "type").equals("prize") && s(u, "lotteryphone").isEmpty())
			throw new Fail("prize.phone.do.not.check");
		if (begin > now)
			throw new Fail("order.product.begin.no");
		if (over < now)
			throw new Fail("order.product.overdue");
		if (d.optInt("surplus") <= 0)
			throw new Fail("order.product.sellout");
		if (num < 1 || num > d.optInt("oncemax", 10))
			throw new Fail("order.product.buy.toomore");
		if (d.optInt("surplus") < num)
			throw new Fail("order.product.surplus.enough.no");
		if (d.optInt("limit_level") > u.optInt("level"))
			throw new Fail("order.product.buy.limit_level.false");
		boolean goods = s(d, "type").equals("goods");
		if (goods && a == null)
			throw new Fail("order.address.no");
		if (!goods)
			e = null;
		double price = d.optDouble("nowprice"), express = 0;
		if (e != null)
			express = e.optDouble("firstprice") + e.optDouble("continueprice") * (num - 1);
		String total = money(price * num + express);
		JSONObject o = o("orderid", newOrderId(), "id", "" + (++serial), "kind", "product",
				"productid", s(d, "id"), "productnum", "" + num, "userid", s(u, "id"),
				"username", s(u, "name"), "buytime", "" + now, "paytype", "", "pay", "N", "paytime", "0",
				"status", "1", "refund", "0", "refundmoney", "0", "refundstatus", "0",
				"addressid", a == null ? "0" : s(a, "id"), "expresstype", e == null ? "0" : s(e, "id"),
				"invoice", "", "expressname", e == null ? "" : s(e, "name"), "expresstime", "0",
				"expressprice", money(express), "extmsg", "", "extmsg_reply", "", "productprice", money(price),
				"totalprice", total, "paymoney", total, "process", "WAIT_BUYER_PAY", "comment", "0",
				"sellername", s(sellers.get(s(d, "seller")), "sellername"), "img", "deal" + s(d, "id"));
		orders.add(0, o);
		return o;
	}

	/** A paid order: money for recharges; sales, coupons and rebates for products. */
	private void pay(JSONObject o) {
		JSONObject u = users.get(s(o, "userid"));
		double total = Double.parseDouble(s(o, "totalprice"));
		put(o, "pay", "Y", "paytime", "" + now(), "paymoney", money(total), "process", "TRADE_FINISHED");
		if (s(o, "kind").equals("recharge"))
			put(u, "money", u.optDouble("money") + total);
		if (!s(o, "kind").equals("product"))
			return;
		JSONObject d = deals.get(s(o, "productid"));
		int num = Integer.parseInt(s(o, "productnum"));
		put(d, "sells", d.optInt("sells") + num, "surplus", d.optInt("surplus") - num);
		if (s(d, "type").equals("prize") && count(prizes, "userid", s(u, "id"), "productid", s(d, "id")) == 0)
			addPrize(s(u, "id"), s(d, "id"), null);
		if (s(d, "type").equals("ticket"))
			for (int i = 0; i < num; i++)
				coupons.add(0, o("id", "" + (++serial), "number", digits(12), "password", digits(6),
						"orderid", s(o, "orderid"), "user", s(u, "id"), "product", s(d, "id"),
						"status", "unused", "perioddate", "" + time(d, "over")));
		JSONObject rate = seed.optJSONObject("rebate");
		rebate(users.get(s(u, "referrer")), u, total, rate.optDouble("buy_pre"), "buy");
		JSONObject seller = users.get(s(sellers.get(s(d, "seller")), "userid"));
		if (seller != null)
			rebate(users.get(s(seller, "referrer")), seller, total, rate.optDouble("sell_pre"), "sell");
	}

	private void rebate(JSONObject owner, JSONObject friend, double total, double pre, String type) {
		if (owner == null)
			return;
		double salary = Math.round(total * pre) / 100.0;
		put(owner, "money", owner.optDouble("money") + salary);
		rebates.add(0, o("id", "" + (++serial), "owner", s(owner, "id"), "uid", s(friend, "id"),
				"uname", s(friend, "name"), "deal_money", money(total), "salary_pre", "" + ((int) pre),
				"salary_money", money(salary), "type", type, "addtime", "" + now()));
	}

	private Object orderVerify(Req r) {
		JSONObject o = mine(r, r.need("order"));
		return o("orderid", s(o, "orderid"), "pay", s(o, "pay"), "paytime", s(o, "paytime"),
				"process", s(o, "process"));
	}

	private Object rechargeCreate(Req r) {
		JSONObject u = r.me();
		double money = amount(r.need("money"));
		long now = now();
		JSONObject o = o("orderid", newOrderId(), "id", "" + (++serial), "kind", "recharge",
				"money", money(money), "totalprice", money(money), "createtime", "" + now,
				"buytime", "" + now, "userid", s(u, "id"), "username", s(u, "name"),
				"paytype", "", "pay", "N", "paytime", "0", "paymoney", money(money), "process", "WAIT_BUYER_PAY");
		orders.add(0, o);
		return o("orderid", s(o, "orderid"), "money", s(o, "money"), "createtime", s(o, "createtime"),
				"userid", s(o, "userid"), "payment", "0", "paytime", "0", "id", s(o, "id"));
	}

	private Object rechargePut(Req r) {
		JSONObject o = mine(r, r.need("order"));
		if (s(o, "pay").equals("Y"))
			throw new Fail("order.payment.overdue");
		JSONObject p = payment(r.need("payment_id"));
		if (s(o, "kind").equals("recharge") && s(p, "code").matches("self|cod"))
			throw new Fail("payment.gateway.illegal");
		put(o, "paytype", s(p, "id"), "payment", s(p, "id"));
		return o("order", s(o, "orderid"));
	}

	private JSONObject payment(String id) {
		JSONObject p = find(each(seed, "payments"), "id", id);
		if (p == null)
			throw new Fail("payment.gateway.illegal");
		return p;
	}

	private Object paymentList(Req r) {
		boolean recharge = false;
		if (!r.get("order").isEmpty())
			recharge = s(mine(r, r.get("order")), "kind").equals("recharge");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : each(seed, "payments"))
			if (!recharge || !s(p, "code").matches("self|cod"))
				list.add(p);
		return page(list, r);
	}

	/** The link for paying an order by its chosen payment. Paying itself happens by markPaid or the payment notice. */
	private String gateway(Req r, String kind) {
		JSONObject o = mine(r, r.need("order"));
		if (s(o, "pay").equals("Y"))
			throw new Fail("order.payment.overdue");
		if (s(o, "payment").isEmpty())
			throw new Fail("order.payment.no");
		JSONObject p = payment(s(o, "payment"));
		String id = s(o, "orderid"), total = s(o, "totalprice");
		if (kind.equals("linker") && s(p, "code").equals("alipaymobile")) {
			String s = "partner=\"shop\"&out_trade_no=\"" + id + "\"&subject=\"订单" + id + "\"&total_fee=\"" + total
					+ "\"&notify_url=\"" + address() + "/payment/notify\"&service=\"mobile.securitypay.pay\"";
			return s + "&sign=\"" + md5(s) + "\"&sign_type=\"MD5\"";
		}
		if (s(p, "code").matches("self|cod"))
			throw new Fail("payment.gateway.illegal");
		return address() + "/payment/" + s(p, "code") + "?order=" + id + "&total=" + total;
	}

	/** The payment service's notice that an order (out_trade_no) is paid its total (total_fee). */
	private Object paymentNotify(Req r) {
		JSONObject o = findOrder(r.get("out_trade_no"));
		if (o == null || s(o, "pay").equals("Y") || !s(o, "totalprice").equals(r.get("total_fee")))
			throw new Fail("payment.callback.verify.illegal");
		pay(o);
		return o("orderid", s(o, "orderid"));
	}

	private Object wallet(Req r) {
		JSONObject u = r.me();
		return o("status", "ok", "message", money(u.optDouble("money")), "url",
				address() + "/member/wallet?token=" + r.get("token"));
	}

	// ---- coupons, cart, prizes, rebates ----

	private Object couponList(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : coupons)
			if (s(c, "user").equals(uid))
				list.add(coupon(c));
		return page(list, r);
	}

	private JSONObject coupon(JSONObject c) {
		JSONObject d = deals.get(s(c, "product")), s = sellers.get(s(d, "seller"));
		return o("id", s(c, "id"), "orderid", s(c, "orderid"), "number", s(c, "number"),
				"password", s(c, "password"), "perioddate", s(c, "perioddate"), "status", s(c, "status"),
				"product", o("id", s(d, "id"), "flag", s(d, "flag"), "name", s(d, "name"),
						"sellername", s(s, "sellername"), "selleraddress", s(s, "selleraddress"),
						"sellerphone", s(s, "sellerphone")));
	}

	/** One coupon of its owner, by id. */
	private Object couponInfo(Req r) {
		JSONObject c = find(coupons, "id", r.need("id"));
		if (c == null)
			throw new Fail("coupon.found.no");
		if (!s(c, "user").equals(s(r.me(), "id")))
			throw new Fail("coupon.user.privilege.denied");
		return coupon(c);
	}

	/** Checks a coupon by code "number|password" and uses it up. */
	private Object couponScan(Req r) {
		String[] code = r.need("code").split("\\|");
		JSONObject c = checkCoupon(r, code[0], code.length > 1 ? code[1] : "");
		put(c, "status", "used");
		JSONObject o = findOrder(s(c, "orderid"));
		return o("number", s(c, "number"), "flag", s(deals.get(s(c, "product")), "flag"), "result", "1",
				"mutis", o == null ? "1" : s(o, "productnum"), "attrs", o("dsp", new JSONArray()));
	}

	/** A coupon of this user, or of a deal this user sells, that is still good. */
	private JSONObject checkCoupon(Req r, String number, String password) {
		JSONObject me = r.me(), c = find(coupons, "number", number);
		if (c == null)
			throw new Fail("coupon.found.no");
		if (!password.equals(s(c, "password")))
			throw new Fail("coupon.password.wrong");
		JSONObject d = deals.get(s(c, "product"));
		if (!s(sellers.get(s(d, "seller")), "userid").equals(s(me, "id")) && !s(c, "user").equals(s(me, "id")))
			throw new Fail("coupon.access.denied");
		if (s(c, "status").equals("used"))
			throw new Fail("coupon.be.used");
		if (Long.parseLong(s(c, "perioddate")) < now())
			throw new Fail("coupon.be.overdue");
		return c;
	}

	private Object cartList(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : cart) {
			if (!s(c, "user").equals(uid))
				continue;
			JSONObject d = deals.get(s(c, "product"));
			list.add(o("id", s(c, "id"), "productid", s(d, "id"), "name", s(d, "name"),
					"nowprice", d.optDouble("nowprice"), "flag", s(d, "flag"), "sellerid", s(d, "seller"),
					"img_url", "deal" + s(d, "id"), "num", c.optInt("num"), "weight", d.optDouble("weight", 0),
					"weightunit", s(d, "weightunit", "kg"), "oncemin", 1, "type", s(d, "type"),
					"oncemax", d.optInt("oncemax", 10), "surplus", d.optInt("surplus"), "entity", new JSONArray()));
		}
		return page(list, r);
	}

	private Object prizePhoneCode(Req r) {
		JSONObject u = r.me();
		String phone = phone(r.get("phone"));
		if (!s(u, "lotteryphone").isEmpty())
			throw new Fail(s(u, "lotteryphone").equals(phone) ? "prize.phone.checked" : "prize.phone.binded");
		if (lotteryUser(phone) != null)
			throw new Fail("prize.phone.binded.other");
		sendSms(phone);
		return o("result", "验证码已发送");
	}

	/** Binds the lottery phone once its SMS code is right. */
	private Object prizeCheckCode(Req r) {
		JSONObject u = r.me();
		String phone = r.need("phone");
		checkSms(phone, r.get("code"), "prize.not.send.vcode", "prize.vcode.invalid");
		JSONObject other = lotteryUser(phone);
		if (other != null && other != u)
			throw new Fail("prize.duplicate.phone");
		put(u, "lotteryphone", phone);
		return o("result", "手机验证成功");
	}

	private JSONObject lotteryUser(String phone) {
		for (JSONObject u : users.values())
			if (phone.equals(s(u, "lotteryphone")))
				return u;
		return null;
	}

	private Object prizeParticipate(Req r) {
		JSONObject u = r.me(), d = deals.get(r.need("id"));
		if (d == null || !s(d, "type").equals("prize") || !live(d))
			throw new Fail("prize.product.invalid");
		if (s(u, "lotteryphone").isEmpty())
			throw new Fail("prize.phone.do.not.check");
		for (JSONObject p : prizes)
			if (s(p, "userid").equals(s(u, "id")) && s(p, "productid").equals(s(d, "id")))
				return o("result", "您已经参与过了", "flag", "0", "prizenumber", s(p, "number"));
		JSONObject p = addPrize(s(u, "id"), s(d, "id"), null);
		return o("result", "参与成功", "flag", "1", "prizenumber", s(p, "number"));
	}

	private JSONObject addPrize(String uid, String pid, String number) {
		int n = count(prizes, "productid", pid);
		JSONObject p = o("orderid", newOrderId(), "productid", pid, "userid", uid, "buytime", "" + now(),
				"number", number != null ? number : "" + (10000001 + n));
		prizes.add(0, p);
		return p;
	}

	private Object prizeList(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : prizes)
			if (s(p, "userid").equals(uid)) {
				JSONObject d = deals.get(s(p, "productid")), out = copy(p);
				put(out, "flag", s(d, "flag"), "img", "deal" + s(d, "id"), "name", s(d, "name"),
						"begintime", "" + time(d, "begin"),
						"overtime", "" + time(d, "over"));
				list.add(out);
			}
		return page(list, r);
	}

	/** After the deal's end, the winner is drawn from its participants by the end time. */
	private Object prizeResult(Req r) {
		String uid = s(r.me(), "id"), pid = r.need("pid");
		JSONObject d = deals.get(pid);
		if (d == null || !s(d, "type").equals("prize"))
			throw new Fail("prize.product.invalid");
		long over = time(d, "over");
		List<JSONObject> in = new ArrayList<>();
		for (JSONObject p : prizes)
			if (s(p, "productid").equals(pid))
				in.add(p);
		in.sort(Comparator.comparing(p -> s(p, "number")));
		if (over > now() || in.isEmpty())
			return o("pid", pid, "uid", "", "phone", "", "number", "", "username", "", "result", "unopen");
		JSONObject win = in.get((int) (Math.abs(over) % in.size())), w = users.get(s(win, "userid"));
		return o("pid", pid, "uid", s(w, "id"), "phone", s(w, "lotteryphone", s(w, "phone")),
				"number", s(win, "number"), "username", s(w, "name"),
				"result", s(w, "id").equals(uid) ? "prize" : "unprize");
	}

	/** The yungou deals the user joined (bought). */
	private Object yungouList(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : deals.values())
			if (s(d, "yungou").equals("1") && count(orders, "userid", uid, "productid", s(d, "id"), "pay", "Y") > 0) {
				int sold = d.optInt("sells"), left = d.optInt("surplus");
				list.add(o("id", s(d, "id"), "flag", s(d, "flag"), "name", s(d, "name"),
						"img", "deal" + s(d, "id"), "price", money(d.optDouble("price")),
						"nowprice", money(d.optDouble("nowprice")), "order", "" + sold, "yungou", "1",
						"totalSalesNum", "" + (sold + left), "realSalesNum", "" + sold,
						"remainSalesNum", "" + left, "status", left > 0 ? "1" : "2", "display", "1"));
			}
		return page(list, r);
	}

	/** A yungou's result for the user: each paid order of the deal holds one number, in order; once the deal is over, one is drawn by the end time. */
	private Object yungouResult(Req r) {
		String uid = s(r.me(), "id");
		JSONObject d = findDeal(r.need("id"));
		List<String> in = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (s(orders.get(i), "productid").equals(s(d, "id")) && s(orders.get(i), "pay").equals("Y"))
				in.add(s(orders.get(i), "userid"));
		long over = time(d, "over");
		JSONObject w = over > now() || in.isEmpty() ? null : users.get(in.get((int) (Math.abs(over) % in.size())));
		return o("name", s(d, "name"), "number", in.contains(uid) ? "" + (10000001 + in.indexOf(uid)) : "",
				"isZhongJiage", w != null && s(w, "id").equals(uid) ? "1" : "0",
				"username", w == null ? "" : s(w, "name"), "phone", w == null ? "" : s(w, "phone"));
	}

	/** The user's invited friends with what they brought in. */
	private Object rebateSums(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject f : users.values())
			if (s(f, "referrer").equals(uid)) {
				double total = 0, salary = 0;
				for (JSONObject b : rebates)
					if (s(b, "owner").equals(uid) && s(b, "uid").equals(s(f, "id"))) {
						total += Double.parseDouble(s(b, "deal_money"));
						salary += Double.parseDouble(s(b, "salary_money"));
					}
				list.add(o("uid", s(f, "id"), "uname", s(f, "name"), "total_money", money(total),
						"salary_money", money(salary), "regtime", s(f, "regtime"), "phone", s(f, "phone"),
						"is_seller", s(f, "role_type").equals("seller") ? "1" : "0"));
			}
		if (list.isEmpty())
			throw new Fail("rebate.getsumlist.nodata");
		return page(list, r);
	}

	private Object rebateList(Req r) {
		String uid = s(r.me(), "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject b : rebates)
			if (s(b, "owner").equals(uid))
				list.add(b);
		if (list.isEmpty())
			throw new Fail("rebate.getanybodylist.nodata");
		return page(list, r);
	}

	// ---- catalog, places, deals, sellers, comments ----

	private Object catalog(Req r) {
		JSONArray list = new JSONArray();
		for (JSONObject c : each(seed, "catalog"))
			list.put(category(c, "0", city(r)));
		return o("list", list);
	}

	private JSONObject category(JSONObject c, String parent, String city) {
		int n = 0;
		for (JSONObject d : deals.values())
			if (live(d) && (city.isEmpty() || city.equals(s(d, "city"))) && inCategory(d, s(c, "id")))
				n++;
		JSONObject out = o("id", s(c, "id"), "parent", parent, "name", s(c, "name"), "flag", s(c, "flag"),
				"icon-raw", "cat" + s(c, "id"), "oslcount", "" + n, "procount", "" + n,
				"upstime", started);
		JSONArray subs = new JSONArray();
		for (JSONObject s : each(c, "sublogs"))
			subs.put(category(s, s(c, "id"), city));
		if (subs.length() > 0)
			put(out, "sublogs", subs);
		return out;
	}

	private boolean inCategory(JSONObject d, String cat) {
		// every deal is marked is_countdown "1" (see deal), so the countdown category holds them all
		if (cat.isEmpty() || cat.equals("0") || cat.equals("countdown") || s(d, "category").equals(cat))
			return true;
		for (JSONObject c : each(seed, "catalog"))
			if (s(c, "id").equals(cat))
				for (JSONObject s : each(c, "sublogs"))
					if (s(s, "id").equals(s(d, "category")))
						return true;
		return false;
	}

	private Object cityList() {
		JSONArray list = new JSONArray();
		for (JSONObject c : each(seed, "cities"))
			list.put(o("cityid", s(c, "cityid"), "cityname", s(c, "cityname"), "shorthand",
					s(c, "shorthand"), "display", "1", "default", c.optBoolean("default")));
		return o("list", list);
	}

	private Object places(Req r) {
		JSONObject city = null;
		for (JSONObject c : each(seed, "cities"))
			if (s(c, "cityid").equals(r.get("city")) || (city == null && c.optBoolean("default")))
				city = c;
		String stamp = "" + started;
		JSONArray regions = new JSONArray();
		for (JSONObject g : each(city, "regions")) {
			JSONArray streets = new JSONArray();
			for (JSONObject s : each(g, "streets"))
				streets.put(o("id", s(s, "id"), "type", "street", "parent_type", "region", "parent_id",
						s(g, "id"), "name", s(s, "name"), "timestamp_update", stamp));
			regions.put(o("id", s(g, "id"), "type", "region", "parent_type", "city", "parent_id",
					s(city, "cityid"), "name", s(g, "name"), "timestamp_update", stamp, "streets", streets));
		}
		return o("citys", new JSONArray().put(o("cityid", s(city, "cityid"), "cityname", s(city, "cityname"),
				"shorthand", s(city, "shorthand"), "regions", regions)));
	}

	/** The city param, else the default city. */
	private String city(Req r) {
		for (JSONObject c : each(seed, "cities"))
			if (r.get("city").isEmpty() && c.optBoolean("default"))
				return s(c, "cityid");
		return r.get("city");
	}

	/** A deal's begin or over time: the seed's days from server start, in seconds. */
	private long time(JSONObject d, String key) {
		return started + d.optLong(key) * 86400;
	}

	private boolean live(JSONObject d) {
		long now = now();
		return time(d, "begin") <= now && time(d, "over") >= now;
	}

	private JSONObject findDeal(String id) {
		JSONObject d = deals.get(id);
		if (d == null)
			throw new Fail("order.product.found.no");
		return d;
	}

	/** Deal list: live deals filtered by city, category and keyword, a page at a time. */
	private Object dealList(Req r, boolean recommended) {
		String city = city(r), keyword = r.get("keyword");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : deals.values())
			if (live(d) && (!recommended || d.optBoolean("recommend")) && inCategory(d, r.get("category"))
					&& (city.isEmpty() || city.equals(s(d, "city")))
					&& (keyword.isEmpty() || s(d, "name").contains(keyword) || s(d, "intro").contains(keyword)))
				list.add(deal(r, d, false));
		return page(list, r);
	}

	/** The "location" param as latitude,longitude; needed when sort is "location". */
	private static double[] location(Req r) {
		String[] ll = r.get("location").split(",");
		if (ll.length == 2) {
			try {
				return new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
			} catch (NumberFormatException e) {
				// falls through
			}
		}
		if (r.get("sort").equals("location"))
			throw new Fail("product.location.point.invalid");
		return null;
	}

	/** Metres between a point and a seller. */
	private static long distance(double[] at, JSONObject s) {
		double lat = Double.parseDouble(s(s, "latitude", "0")), lng = Double.parseDouble(s(s, "longitude", "0"));
		double dy = (lat - at[0]) * 111320, dx = (lng - at[1]) * 111320 * Math.cos(Math.toRadians(lat));
		return Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	private void sort(List<JSONObject> list, Req r) {
		String key = r.get("sort");
		if (key.isEmpty() || key.equals("default"))
			return;
		String field = key.equals("location") ? "gdistance" : key.equals("nowprice") ? "price_avg" : key;
		Comparator<JSONObject> by = Comparator.comparingDouble(o -> {
			try {
				return Double.parseDouble(s(o, field, "0"));
			} catch (NumberFormatException e) {
				return 0;
			}
		});
		JSONObject sortkey = find(each(seed, "sortkeys"), "key", key);
		list.sort(sortkey != null && s(sortkey, "dir").equals("desc") ? by.reversed() : by);
	}

	private JSONObject deal(Req r, JSONObject d, boolean full) {
		String id = s(d, "id");
		long begin = time(d, "begin"), over = time(d, "over");
		double price = d.optDouble("price"), cur = d.optDouble("nowprice");
		JSONObject rate = seed.optJSONObject("rebate");
		JSONObject o = o("id", id, "category", s(d, "category"), "city", s(d, "city"),
				"city_place_region", s(d, "region"), "city_place_street", s(d, "street"),
				"name", s(d, "name"), "flag", s(d, "flag"), "type", s(d, "type"), "price", price,
				"nowprice", cur, "img", "deal" + id, "imgs", new JSONArray().put("deal" + id),
				"intro", s(d, "intro"), "is_countdown", "1", "begintime", "" + begin,
				"overtime", "" + over, "time_remain", Math.max(0, over - now()),
				"discount", Math.round(cur / price * 100) / 10.0, "sells_count", d.optInt("sells"),
				"succ_buyers", d.optInt("sells"), "surplus", d.optInt("surplus"), "gdistance", "0",
				"favorite", count(favorites, "user", r.uid(), "product", id) > 0, "rebate_money", Math.round(cur * rate.optDouble("buy_pre")) / 100.0,
				"limit_level", d.optInt("limit_level"), "yungou", s(d, "yungou", "0"), "sellerid", s(d, "seller"),
				"tags", arr(d.optJSONArray("tags")), "cuts", o("cuts", arr(d.optJSONArray("cuts"))));
		if (full) {
			JSONObject s = sellers.get(s(d, "seller"));
			put(o, "oncemin", 1, "oncemax", d.optInt("oncemax", 10),
					"sellername", s(s, "sellername"), "selleraddress", s(s, "selleraddress"), "sellerphone", s(s, "sellerphone"));
		}
		return o;
	}

	private Object specials(Req r) {
		JSONArray list = new JSONArray();
		for (JSONObject s : each(seed, "specials")) { // the topics with deals in the city
			JSONArray products = new JSONArray();
			for (JSONObject d : specialDeals(s, r))
				products.put(deal(r, d, false));
			if (products.length() > 0)
				list.put(put(special(s), "product", products));
		}
		return o("list", list);
	}

	private Object special(Req r) {
		JSONObject s = find(each(seed, "specials"), "id", r.need("id"));
		if (s == null)
			throw new Fail("server.handler.silence");
		List<JSONObject> products = new ArrayList<>();
		for (JSONObject d : specialDeals(s, r))
			products.add(deal(r, d, false));
		JSONObject paged = page(products, r);
		return o("result", put(special(s), "product", paged.opt("list"), "count", paged.opt("count")));
	}

	private JSONObject special(JSONObject s) {
		return o("id", s(s, "id"), "name", s(s, "name"), "intro", s(s, "intro"),
				"pic", "special" + s(s, "id"), "type", s(s, "type"), "link", s(s, "link"));
	}

	/** A topic's live deals, of the request's city if it names one. */
	private List<JSONObject> specialDeals(JSONObject s, Req r) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray ids = s.optJSONArray("products");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject d = deals.get(ids.optString(i));
			if (d != null && live(d) && (r.get("city").isEmpty() || r.get("city").equals(s(d, "city"))))
				list.add(d);
		}
		return list;
	}

	/** Sellers filtered by city, region and street, sorted by the sort key. */
	private Object sellerList(Req r) {
		String city = city(r), region = r.get("region"), street = r.get("street");
		double[] at = location(r);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject s : sellers.values()) {
			if ((!city.isEmpty() && !city.equals(s(s, "city")))
					|| (!region.isEmpty() && !region.equals("0") && !region.equals(s(s, "area")))
					|| (!street.isEmpty() && !street.equals("0") && !street.equals(s(s, "street"))
							&& !street.equals(s(s, "area"))))
				continue;
			JSONObject out = seller(s);
			if (at != null)
				put(out, "gdistance", "" + distance(at, s));
			list.add(out);
		}
		sort(list, r);
		return page(list, r);
	}

	/** A seller as served: category and street by name, as the list rows show them; its deals' sales and newest begin. */
	private JSONObject seller(JSONObject s) {
		JSONObject out = copy(s);
		Object[] score = sellerScore(s(s, "id"));
		long sold = 0, newest = 0;
		for (JSONObject d : deals.values())
			if (s(d, "seller").equals(s(s, "id"))) {
				sold += d.optInt("sells");
				newest = Math.max(newest, time(d, "begin"));
			}
		put(out, "img", "seller" + s(s, "id"), "imgs", new JSONArray().put("seller" + s(s, "id")),
				"commentscore", score[0], "commentnums", score[1], "gdistance", "0", "sells_count", sold, "begintime", newest,
				"category", name(each(seed, "catalog"), "sublogs", s(s, "category")), "street", "");
		for (JSONObject c : each(seed, "cities"))
			if (s(c, "cityid").equals(s(s, "city")))
				put(out, "street", name(each(c, "regions"), "streets", s(s, "street")));
		return out;
	}

	/** The name of the entry with this id among the entries or their children under key, else "". */
	private static String name(List<JSONObject> entries, String key, String id) {
		for (JSONObject e : entries) {
			if (s(e, "id").equals(id))
				return s(e, "name");
			for (JSONObject c : each(e, key))
				if (s(c, "id").equals(id))
					return s(c, "name");
		}
		return "";
	}

	/** Average score (double) and count (string) of the comments on a seller's deals. */
	private Object[] sellerScore(String sellerId) {
		double sum = 0;
		int n = 0;
		for (JSONObject c : comments)
			if (sellerId.equals(s(deals.get(s(c, "product_id")), "seller"))) {
				sum += c.optInt("score");
				n++;
			}
		return new Object[] {n == 0 ? 0.0 : Math.round(sum / n * 10) / 10.0, "" + n};
	}

	private Object sellerInfo(Req r) {
		JSONObject s = sellers.get(r.need("id"));
		if (s == null)
			throw new Fail("server.handler.silence");
		JSONObject out = seller(s);
		JSONArray products = new JSONArray(), list = new JSONArray();
		for (JSONObject d : deals.values())
			if (s(d, "seller").equals(s(s, "id")) && live(d))
				products.put(deal(r, d, false));
		for (JSONObject c : comments)
			if (s(s, "id").equals(s(deals.get(s(c, "product_id")), "seller")))
				list.put(c);
		put(out, "sellerproduct", products, "sellercomment",
				o("average", out.opt("commentscore"), "count", out.opt("commentnums"), "comment", list));
		return out;
	}

	private Object commentList(Req r) {
		String pid = r.need("id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : comments)
			if (s(c, "product_id").equals(pid))
				list.add(c);
		return page(list, r);
	}

	private Object commentSave(Req r) {
		JSONObject u = r.me(), d = findDeal(r.need("id"));
		JSONObject c = addComment(s(d, "id"), u, r.num("score", 5), r.need("content"), "");
		for (JSONObject o : orders)
			if (s(o, "userid").equals(s(u, "id")) && s(o, "productid").equals(s(d, "id")))
				put(o, "comment", "1");
		return o("id", s(c, "id"));
	}

	private JSONObject addComment(String pid, JSONObject u, int score, String content, String reply) {
		JSONObject c = o("id", "" + (++serial), "product_id", pid, "user_id", s(u, "id"),
				"user_name", s(u, "name"), "score", Math.max(1, Math.min(5, score)), "content", content,
				"reply", reply, "status", "approved", "timestamp_update", now(), "anonymous", "0", "img", "");
		comments.add(0, c);
		return c;
	}

	/** Keeps a feedback: the fields sent besides appcode and token, at least one. */
	private Object feedback(Req r) {
		JSONObject f = o();
		for (String k : r.p.keySet())
			if (!k.matches("appcode|token") && !r.get(k).isEmpty())
				put(f, k, r.get(k));
		if (f.length() == 0)
			throw new Fail("params.item.missing");
		feedbacks.add(f);
		return o("result", "感谢您的反馈");
	}

	private Object version(Req r) {
		JSONObject rel = seed.optJSONObject("release");
		boolean newest = r.num("build", 0) >= Integer.parseInt(s(rel, "version"));
		return o("newest", newest, "release", o("version", s(rel, "version"), "vstring", s(rel, "vstring"),
				"changelog", s(rel, "changelog"), "url", address() + s(rel, "url")));
	}

	// ---- seed and helpers ----

	private void load() throws Exception {
		String file = System.getProperty("shopserver.seed", "stubs/server/seed.json");
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		for (JSONObject u : each(seed, "users"))
			users.put(s(u, "id"), put(copy(u), "regtime", "" + started));
		for (JSONObject d : each(seed, "deals"))
			deals.put(s(d, "id"), copy(d));
		for (JSONObject s : each(seed, "sellers"))
			sellers.put(s(s, "id"), copy(s));
		for (JSONObject c : each(seed, "comments"))
			addComment(s(c, "product"), users.get(s(c, "user")), c.optInt("score"), s(c, "content"),
					s(c, "reply"));
		for (JSONObject f : each(seed, "favorites"))
			favorites.add(copy(f));
		for (JSONObject c : each(seed, "cart"))
			cart.add(put(copy(c), "id", "" + (++serial)));
		for (JSONObject a : each(seed, "addresses")) {
			Map<String, String> p = new HashMap<>();
			for (String k : keys(a))
				p.put(k, s(a, k));
			saveAddress(s(a, "user"), p);
		}
		for (JSONObject o : each(seed, "orders")) {
			JSONObject d = deals.get(s(o, "product"));
			JSONObject order = createOrder(users.get(s(o, "user")), d, o.optInt("num", 1),
					find(addresses, "owner", s(o, "user")), find(each(seed, "expresses"), "id", "1"));
			if (o.optBoolean("paid"))
				pay(order);
		}
		for (JSONObject p : each(seed, "prizes"))
			addPrize(s(p, "user"), s(p, "product"), s(p, "number"));
	}

	/** A list page by "page" with the count block the list sources read (ints and a bool). */
	private JSONObject page(List<JSONObject> all, Req r) {
		int per = perPage > 0 ? perPage : seed.optInt("perpage", 10), pages = Math.max(1, (all.size() + per - 1) / per);
		int current = Math.max(1, r.num("page", 1));
		JSONArray list = new JSONArray();
		for (int i = (current - 1) * per; i < Math.min(all.size(), current * per); i++)
			list.put(all.get(i));
		return o("list", list, "count", o("total", all.size(), "perpage", per, "pageall", pages, "pagenow", current, "paged", true));
	}

	private JSONObject findOrder(String orderid) {
		return find(orders, "orderid", orderid);
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (s(o, key).equals(value))
				return o;
		return null;
	}

	/** How many items have all these key, value pairs. */
	private static int count(List<JSONObject> list, String... kv) {
		int n = 0;
		next: for (JSONObject o : list) {
			for (int i = 0; i < kv.length; i += 2)
				if (!s(o, kv[i]).equals(kv[i + 1]))
					continue next;
			n++;
		}
		return n;
	}

	private static List<JSONObject> each(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<>();
		o.keys().forEachRemaining(keys::add);
		return keys;
	}

	private static String s(JSONObject o, String key) {
		return o.optString(key);
	}

	private static String s(JSONObject o, String key, String fallback) {
		return o.optString(key, fallback);
	}

	private static JSONArray arr(JSONArray a) {
		return a == null ? new JSONArray() : a;
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	/** Puts name, value, name, value ... into o. */
	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String newOrderId() {
		return String.format("%1$tY%1$tm%1$td%2$05d", new java.util.Date(), ++serial);
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		b.append(1 + random.nextInt(9));
		while (b.length() < n)
			b.append(random.nextInt(10));
		return b.toString();
	}

	private static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	private static int size(String v) {
		try {
			return Math.max(1, Math.min(600, Integer.parseInt(v)));
		} catch (NumberFormatException e) {
			return 16;
		}
	}

	/** A grey PNG (8-bit greyscale); digits in text are drawn dark, 4 pixels per font dot. */
	private static byte[] png(int w, int h, String text) throws IOException {
		byte[] raw = new byte[(w + 1) * h];
		for (int y = 0; y < h; y++)
			Arrays.fill(raw, y * (w + 1) + 1, (y + 1) * (w + 1), (byte) 0xD8);
		for (int i = 0; text != null && i < text.length(); i++) {
			int glyph = FONT[text.charAt(i) - '0'];
			for (int dot = 0; dot < 15; dot++)
				if ((glyph >> (14 - dot) & 1) != 0)
					for (int yy = 0; yy < 4; yy++)
						for (int xx = 0; xx < 4; xx++) {
							int x = 4 + i * 16 + dot % 3 * 4 + xx, y = 4 + dot / 3 * 4 + yy;
							if (x < w && y < h)
								raw[y * (w + 1) + 1 + x] = 0x20;
						}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int n = data.length;
		long c = crc.getValue();
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		out.write(t);
		out.write(data);
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
