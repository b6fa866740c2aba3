/*
 * Replacement for the app's backend, which no machine here has: a small working server written
 * from what the app sends and reads (shared PROTOCOL.md). It runs in the test JVM on 127.0.0.1 and
 * sets the JVM's http proxy to itself, so the app's fixed http://*.example URLs reach it. Its state
 * is loaded from stubs/server/seed.json and kept in memory. There is no SMS gateway: each SMS it
 * would send is logged to System.out and kept in smsLog().
 */
package com.braberio.ehomeagent.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {
	private static final String DIR = "stubs/server/";
	/** The level-1 agent's share (社长分成) of a sub-agent's commission. */
	private static final double FC = 0.2;
	private static final String[] ORDER_KEYS = {"OrderCode", "OnCode", "CreateTime", "PrName", "OTel", "OAddr",
			"OMemo", "Amount", "OrderTotal", "SendTime", "SendType", "DName", "YZName", "SendYZTime",
			"ReceiveYZTime", "SendKHTime", "ReciveKHTime", "AttrNameS"};
	private static final String[] SEND_KEYS = {"GHSCode", "GHSName", "SendTime", "ExpressName", "ExpressCode",
			"SendLine", "YZCode", "YZName", "ReciveTime", "RateTime", "RateMemo", "OnCode", "DName", "Rperson",
			"RTel", "StorageAddr"};
	private static final String[] PROFILE_KEYS = {"Name", "Tel", "Addr", "ShopName", "ShopMemo", "KF", "BankType",
			"BankCode", "BankOpen", "BankAddr"};
	private static final String SETTLE_HTML = "<html><head><meta charset=\"utf-8\"><title>结算说明</title></head><body>"
			+ "<h3>结算说明</h3><p>每月订单在客户确认收货后计入应结算佣金，次月统一结算到您绑定的收款账户。</p>"
			+ "<p>退款订单不计佣金。</p></body></html>";
	private static ReplacementServer instance;

	private final HttpServer http;
	private final byte[] png;
	private final List<String> sms = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private JSONObject db;
	private String note;

	/** An error reply: its message is the errstr the app shows. */
	private static class Err extends RuntimeException {
		Err(String msg) {
			super(msg);
		}
	}

	private ReplacementServer() throws IOException {
		png = Files.readAllBytes(Paths.get(DIR + "placeholder.png"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** Starts the server once per JVM (or reuses it), reloads the seed and points http.proxyHost/Port at it. */
	public static synchronized ReplacementServer start() {
		try {
			if (instance == null)
				instance = new ReplacementServer();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		instance.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.http.getAddress().getPort()));
		System.out.println("[server] listening on 127.0.0.1:" + instance.http.getAddress().getPort());
		return instance;
	}

	/** Reloads the state from seed.json; forgets SMS codes and the SMS log. */
	public synchronized void reset() {
		try {
			byte[] seed = Files.readAllBytes(Paths.get(DIR + "seed.json"));
			db = (JSONObject) fix(new JSONObject(new String(seed, StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		codes.clear();
		sms.clear();
	}

	/** The SMS texts the server would have sent, "phone: text", oldest first. */
	public List<String> smsLog() {
		return new ArrayList<String>(sms);
	}

	/** Sets the latest app version that checkUpdate announces (the seed says 1.0.0, the app's own). */
	public synchronized void setLatestVersion(String ver) {
		try {
			db.getJSONObject("version").put("ver", ver);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				String form = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
				out = post(field(form, "requestStr")).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/cwx/help/settle.html")) {
				type = "text/html;charset=UTF-8";
				out = SETTLE_HTML.getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
				// Any path ending in .apk gets this short text with the package-archive content
				// type instead of an installable package, so an update downloaded through this
				// stub cannot be installed.
				out = "placeholder apk of the replacement server".getBytes(StandardCharsets.UTF_8);
			} else if (path.replaceAll("@.*", "").matches("(?i).*\\.(png|jpe?g|webp|gif)")) {
				type = "image/png";
				// Every image path gets the same placeholder bytes, read once in the constructor
				// and always labelled image/png, even for .jpg, .webp or .gif names, so product,
				// shop and splash pictures all look alike here.
				out = png;
			} else {
				status = 404;
				type = "text/plain";
				out = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (!"POST".equals(ex.getRequestMethod()))
			System.out.println("[server] GET " + ex.getRequestURI() + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static String field(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && pair.substring(0, i).equals(name))
				return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
		}
		return null;
	}

	private synchronized String post(String requestStr) {
		JSONArray rows = new JSONArray();
		String code = "success", action = "";
		JSONObject extra = null;
		try {
			JSONObject req = new JSONObject(requestStr == null ? "{}" : requestStr);
			JSONObject head = req.optJSONObject("head") == null ? new JSONObject() : req.getJSONObject("head");
			JSONObject body = req.optJSONObject("body") == null ? new JSONObject() : req.getJSONObject("body");
			action = head.optString("action");
			System.out.println("[server] " + action + " " + body);
			JSONObject me = null;
			if (!Arrays.asList("login", "sendForgetpwdSMS", "checkForgetpwdYZM").contains(action)) {
				me = agent(head.optString("username"));
				if (me == null || !me.optString("password").equals(head.optString("password")))
					throw new Err("账号或密码错误，请重新登录");
			}
			note = "操作成功";
			rows = act(action, head, me, body);
			if (action.equals("update"))
				extra = splash(body);
		} catch (Err e) {
			code = "error";
			note = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			code = "error";
			note = "服务器错误：" + e;
		}
		JSONObject res = obj("head", obj("errcode", code, "errstr", note), "body", rows);
		if (extra != null)
			put(res, "splash", extra);
		if (!code.equals("success"))
			System.out.println("[server] " + action + " -> " + code + " " + note);
		return res.toString();
	}

	// ---- actions ----

	private JSONArray act(String action, JSONObject head, JSONObject me, JSONObject body) throws Exception {
		String user = me == null ? "" : me.getString("username");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (action) {
		case "login": {
			JSONObject a = agent(head.optString("username"));
			if (a == null || !a.optString("password").equals(head.optString("password")))
				throw new Err("用户名或密码错误");
			note = "登录成功";
			return one(obj("username", a.getString("username"), "password", md5(a.getString("password")),
					"cname", a.optString("cname"), "ptype", a.optString("ptype"), "isqz", a.optInt("isqz"),
					"isrenzhen", a.optInt("isrenzhen"), "isblank", isBlank(a)));
		}
		case "sendForgetpwdSMS": {
			JSONObject a = agent(body.optString("acc"));
			String tel = body.optString("tel");
			if (a == null)
				throw new Err("账号不存在");
			if (tel.isEmpty() || !tel.equals(a.optString("Tel")))
				throw new Err("手机号码与账号绑定的号码不一致");
			String c = digits6();
			codes.put("pwd:" + a.getString("username") + ":" + tel, c);
			sms(tel, "【e家社长】您的验证码是" + c + "，用于找回密码，请勿告诉他人。");
			note = "验证码已发送到您的手机，请注意查收";
			break;
		}
		case "checkForgetpwdYZM": {
			JSONObject a = agent(body.optString("acc"));
			String tel = body.optString("tel"), key = "pwd:" + body.optString("acc") + ":" + tel;
			if (a == null || !body.optString("yzm").equals(codes.get(key)))
				throw new Err("验证码错误");
			codes.remove(key);
			String pw = digits6();
			a.put("password", pw);
			sms(tel, "【e家社长】您的新密码是" + pw + "，请登录后及时修改。");
			note = "密码已重置，新密码已通过短信发送到您的手机";
			break;
		}
		case "sendRenzhenSMS": {
			String tel = body.optString("tel");
			if (!tel.matches("1\\d{10}"))
				throw new Err("请输入正确的手机号码");
			String c = digits6();
			codes.put("rz:" + user + ":" + tel, c);
			sms(tel, "【e家社长】您的认证验证码是" + c + "，请勿告诉他人。");
			note = "验证码已发送到您的手机，请注意查收";
			break;
		}
		case "checkRenzhenYZM": {
			String tel = body.optString("tel"), key = "rz:" + user + ":" + tel;
			if (!body.optString("yzm").equals(codes.get(key)))
				throw new Err("验证码错误");
			codes.remove(key);
			me.put("isrenzhen", 1);
			me.put("Tel", tel);
			note = "认证成功";
			break;
		}
		case "update":
			break;
		case "getMsg": {
			int last = me.optInt("msgSeen"), max = last;
			int[] c = new int[5];
			for (JSONObject m : messages(user)) {
				if (m.getInt("id") <= last)
					continue;
				String t = m.optString("type");
				c[t.equals("【下单通知】") ? 1 : t.equals("【新产品上线】") ? 3 : t.equals("【退单】") ? 4 : 2]++;
				c[0]++;
				max = Math.max(max, m.getInt("id"));
			}
			me.put("msgSeen", max);
			return one(obj("msgcount", c[0], "msgtype1", c[1], "msgtype2", c[2], "msgtype3", c[3], "msgtype4", c[4]));
		}
		case "checkUpdate": {
			JSONObject v = db.getJSONObject("version");
			return one(obj("ver", v.getString("ver"), "url", v.getString("url"), "desc", v.getString("desc")));
		}
		case "getMessages":
			for (JSONObject m : messages(user))
				rows.add(0, obj("id", m.getInt("id"), "title", m.optString("title"), "content", m.optString("content"),
						"time", m.optString("time"), "type", m.optString("type")));
			sortDesc(rows, "time", false);
			return page(rows, body, 10);
		case "getSSQInfo": {
			String pc = body.optString("PCode", "0");
			JSONArray r = regions(pc, pc.equals("0") ? "全国" : region(pc));
			if (pc.equals("0")) {
				String prov = parent(parent(me.optString("qu")));
				r.put(obj("TypeCode", "CurrCode", "TypeName", prov + "###" + region(prov)));
			}
			return r;
		}
		case "getTypeInfo":
			for (JSONObject t : all("types"))
				rows.add(obj("TypeCode", t.getString("TypeCode"), "TypeName", t.getString("TypeName"), "PIC",
						t.getString("PIC")));
			return page(rows, body, 1000);
		case "getCIDPros": {
			String tc = body.optString("TypeCode"), sel = body.optString("seltext"), prov = body.optString("provCode",
					parent(parent(me.optString("qu"))));
			int sort = body.optInt("sorttype");
			for (JSONObject p : all("products")) {
				String on = p.getString("OnCode");
				if (!tc.isEmpty() && !tc.equals("0") && !tc.equals(p.optString("TypeCode")))
					continue;
				if (body.optInt("isGuanzhu") == 1 && !followed(me, on))
					continue;
				if (!inArea(p.optString("area", "0"), prov)
						|| !text(p, "ProductName", "KeyStr", "OnCode", "CName").contains(sel))
					continue;
				if (sort == 4 && shares(me).optInt(on) == 0 && sales(user, on).isEmpty())
					continue;
				rows.add(p);
			}
			if (sort == 1)
				sortDesc(rows, "BuyCount", true);
			else if (sort == 2)
				sortDesc(rows, "CreateTime", false);
			else if (sort == 3)
				sortDesc(rows, "yj", true);
			JSONArray a = page(rows, body, 10), r = new JSONArray();
			for (int i = 0; i < a.length(); i++)
				r.put(productItem(a.getJSONObject(i), me));
			return r;
		}
		case "setGZPro": {
			String on = product(body.optString("OnCode")).getString("OnCode");
			JSONArray f = new JSONArray();
			for (int i = 0; me.optJSONArray("follows") != null && i < me.getJSONArray("follows").length(); i++)
				if (!me.getJSONArray("follows").getString(i).equals(on))
					f.put(me.getJSONArray("follows").getString(i));
			if (body.optInt("State") == 1)
				f.put(on);
			me.put("follows", f);
			note = body.optInt("State") == 1 ? "关注成功" : "已取消关注";
			break;
		}
		case "setShareCount": {
			String on = product(body.optString("OnCode")).getString("OnCode");
			JSONObject s = shares(me);
			s.put(on, s.optInt(on) + 1);
			me.put("shares", s);
			note = "分享成功";
			break;
		}
		case "getSaleOrderLists":
			for (JSONObject o : sales(user, body.optString("OnCode")))
				if (text(o, "OrderCode", "PrName", "OTel").contains(body.optString("seltext")))
					rows.add(o);
			return orderItems(rows, body);
		case "getDownLoadURL": {
			JSONObject d = db.getJSONObject("download");
			return one(obj("url", d.getString("url"), "imgurl", d.getString("imgurl"), "title", d.getString("title"),
					"desc", d.getString("desc")));
		}
		case "getOrderLists": {
			List<String> states = Arrays.asList(body.optString("state").replace(" ", "").split(","));
			String tc = body.optString("TypeCode"), sel = body.optString("seltext");
			int paid = 0;
			for (JSONObject o : orders(user)) {
				JSONObject p = productOrNull(o.optString("OnCode"));
				String ptype = p == null ? "" : p.optString("TypeCode");
				if (!body.optString("state").isEmpty() && !states.contains(String.valueOf(o.getInt("State"))))
					continue;
				if (!tc.isEmpty() && !tc.equals("0") && !tc.equals(ptype))
					continue;
				String hay = text(o, "OrderCode", "PrName", "OTel", "OnCode") + "|" + (p == null ? "" : p.optString("ProductName"))
						+ "|" + typeName(ptype);
				if (!hay.contains(sel))
					continue;
				rows.add(o);
				if (o.getInt("PayState") == 1)
					paid++;
			}
			JSONArray r = orderItems(rows, body);
			if (r.length() > 0)
				r.getJSONObject(0).put("allcount", paid);
			return r;
		}
		case "sendsms": {
			int serial = body.optInt("serial");
			JSONObject o = null;
			for (JSONObject x : orders(user))
				if (serial > 0 && x.optInt("sendsms") == serial)
					o = x;
			if (o == null)
				throw new Err("短信记录不存在");
			String tel = body.optString("newtel").trim().isEmpty() ? o.optString("OTel") : body.optString("newtel").trim();
			sms(tel, "【e家社长】您的订单" + o.getString("OrderCode") + "（" + productName(o) + "）已到" + o.optString("YZName") + "，提货码" + serial + "，请及时提货。");
			note = "短信已发送到" + tel;
			break;
		}
		case "backmoney": {
			String oc = body.optString("OrderCode");
			JSONObject o = null;
			for (JSONObject x : orders(user))
				if (oc.equals(x.optString("OrderCodeReal", x.getString("OrderCode"))) || oc.equals(x.getString("OrderCode")))
					o = x;
			if (o == null)
				throw new Err("订单不存在");
			int bm = o.optInt("BackMoneyState", -99);
			if (body.optInt("dealstate") == 1) {
				if (o.getInt("State") != 10 || o.getInt("PayState") != 1 || bm != -99 || o.optInt("IsBackMoney", 1) != 1)
					throw new Err("该订单不能申请退款");
				o.put("BackMoneyState", 0);
				o.put("backreason", body.optString("backreason"));
				note = "退款申请已提交";
			} else if (body.optInt("dealstate") == 2) {
				if (bm != 0)
					throw new Err("该订单没有待处理的退款申请");
				o.put("BackMoneyState", -99);
				note = "已撤销退款申请";
			} else {
				throw new Err("未知的退款操作");
			}
			break;
		}
		case "getSendLists": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : all("sends"))
				if (s.optString("agent").equals(user))
					l.add(s);
			sortDesc(l, "SendTime", false);
			for (JSONObject s : l) {
				JSONObject it = obj("Serial", s.getInt("Serial"), "State", s.getInt("State"), "Counts",
						String.valueOf(s.getJSONArray("orders").length()), "ProductName", productName(s),
						"UpdateTime", s.optString("UpdateTime", s.optString("SendTime")));
				for (String k : SEND_KEYS)
					it.put(k, s.optString(k));
				if (text(it, "Serial", "ProductName", "OnCode", "YZName", "ExpressCode", "GHSName")
						.contains(body.optString("seltext")))
					rows.add(it);
			}
			return page(rows, body, 10);
		}
		case "getSendOrderLists": {
			JSONObject send = null;
			for (JSONObject s : all("sends"))
				if (s.optString("agent").equals(user) && String.valueOf(s.getInt("Serial")).equals(body.optString("seltext")))
					send = s;
			if (send == null)
				throw new Err("配送单不存在");
			for (JSONObject o : orders(user))
				if (send.getJSONArray("orders").toString().contains("\"" + o.getString("OrderCode") + "\""))
					rows.add(o);
			return orderItems(rows, body);
		}
		case "getCommissionDetail":
		case "getCommissionWCZDetail": {
			boolean billed = action.equals("getCommissionDetail");
			int ct = body.optInt("codetype");
			// OrderMoney: billed, the month's 应结算 over both code types; unbilled, this list's commission
			double js = 0, money = 0;
			for (JSONObject o : inMonth(orders(user), body.optString("time"))) {
				int type = o.optInt("ctype", 2), pay = o.getInt("PayState");
				if (o.getInt("State") < 0 || o.optInt("js") != (billed ? 1 : 0))
					continue;
				if (billed && pay == 1)
					money += num(o, "PAmount");
				if (billed ? pay == 1 && type == ct
						: ct == 0 ? pay == 0 && type == 2 : pay == 1 && type == (ct == 1 ? 2 : 4))
					rows.add(o);
			}
			sortDesc(rows, "CreateTime", false);
			for (JSONObject o : rows)
				js += num(o, "PAmount");
			if (!billed)
				money = js;
			JSONArray a = page(rows, body, 2), r = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				r.put(obj("OrderCode", o.getString("OrderCode"), "ProductName", productName(o), "UpdateTime",
						o.optString("CreateTime"), "PAmount", o.optString("PAmount"), "CodeType", o.optInt("ctype", 2),
						"AllJSPrice", money(js), "OrderCount", rows.size(), "OrderMoney", money(money)));
			}
			return r;
		}
		case "getSettleInfo": {
			List<JSONObject> own = orders(user);
			for (String m : months(own)) {
				double[] s = sums(inMonth(own, m));
				rows.add(obj("time", m, "amount", money(s[1]), "yjsamount", money(s[4]), "sjjsamount", money(s[5]),
						"wjsamount", money(s[4] - s[5]), "tkamount", money(s[3])));
			}
			return page(rows, body, 15);
		}
		case "getBankInfo":
			return one(obj("BankType", me.optInt("BankType"), "BankCode", me.optString("BankCode"), "BankOpen",
					me.optString("BankOpen"), "BankAddr", me.optString("BankAddr"), "PType", me.optString("ptype"),
					"ShopName", me.optString("ShopName"), "ShopMemo", me.optString("ShopMemo"), "ShopPic",
					me.optString("ShopPic", "http://img.example/shop/" + user + ".png"), "Name", me.optString("Name"),
					"Account", user, "Tel", me.optString("Tel"), "Addr", me.optString("Addr"), "KF", me.optInt("KF")));
		case "upSZInfo":
			note = "修改成功";
			if (body.has("Password")) {
				if (body.optString("Password").isEmpty())
					throw new Err("新密码不能为空");
				me.put("password", body.optString("Password"));
				note = "密码修改成功，请重新登录";
			}
			for (String k : PROFILE_KEYS)
				if (body.has(k))
					me.put(k, body.get(k));
			break;
		case "upgradeReq":
			if ("1".equals(me.optString("ptype")))
				throw new Err("您已经是一级社长");
			if (body.optString("tel").trim().isEmpty())
				throw new Err("请输入手机号码");
			// The upgrade request is only checked (not already level 1, phone given) and
			// acknowledged; nothing is stored, so no later reply in this stub reflects it.
			note = "升级申请已提交，工作人员会尽快与您联系";
			break;
		case "getSZFinanceList":
			for (JSONObject c : children(user)) {
				double[] s = sums(orders(c.getString("username")));
				rows.add(obj("account", c.getString("username"), "name", c.optString("cname"), "mobile",
						c.optString("Tel"), "count", (int) s[0], "amounts", money(s[1]), "addr", c.optString("Addr")));
			}
			return page(rows, body, 15);
		case "getFinSettleInfo":
		case "getFinanceInfo": {
			// settlement periods are the months with paid orders; the month list, those with any order that stands
			boolean settle = action.equals("getFinSettleInfo");
			int need = settle ? 6 : 0;
			String acc = target(me, body.optString("account"));
			List<JSONObject> own = orders(acc), kids = childOrders(acc);
			TreeSet<String> ms = months(own);
			ms.addAll(months(kids));
			for (String m : ms) {
				double[] s = sums(inMonth(own, m)), k = sums(inMonth(kids, m));
				if (s[need] > 0)
					rows.add(settle ? settleRow(m, s, 1, 0) : financeRow(m, s, 1, 0));
				if (k[need] > 0)
					rows.add(settle ? settleRow(m, k, FC, 1) : financeRow(m, k, FC, 1));
			}
			return page(rows, body, settle ? 10 : 20);
		}
		case "getFinanceDetailInfo": {
			String acc = target(me, body.optString("account")), m = body.optString("time");
			int is = body.optInt("isSettle");
			if (is == 2 || is == 5) {
				for (JSONObject c : children(acc)) {
					List<JSONObject> l = valid(inMonth(orders(c.getString("username")), m));
					if (l.isEmpty())
						continue;
					double[] s = sums(l);
					sortDesc(l, "CreateTime", false);
					rows.add(obj("time", l.get(0).optString("CreateTime"), "name", c.optString("cname") + "的订单分成",
							"amount", money(s[4] * FC), "state", s[7] == s[6] ? 1 : 0, "acc", c.getString("username")));
				}
			} else {
				List<JSONObject> l = inMonth(orders(acc), m);
				if (is != 0)
					l = valid(l);
				sortDesc(l, "CreateTime", false);
				for (JSONObject o : l)
					rows.add(obj("time", o.optString("CreateTime"), "name", productName(o), "amount",
							money(num(o, "PAmount") * (is == 3 ? FC : 1)), "state", o.optInt("js"), "acc", ""));
			}
			return page(rows, body, 20);
		}
		case "sendMsgToChildSZ": {
			String msg = body.optString("msg").trim();
			if (msg.isEmpty())
				throw new Err("请输入消息内容");
			List<JSONObject> kids = children(user);
			if (kids.isEmpty())
				throw new Err("您还没有下级社长");
			int id = maxMessageId();
			for (JSONObject c : kids)
				db.getJSONArray("messages").put(obj("id", ++id, "to", c.getString("username"), "type", "【社长消息】",
						"title", "来自" + me.optString("cname") + "的消息", "content", msg, "time", now()));
			note = "消息已发送给" + kids.size() + "位社长";
			break;
		}
		case "getProvCity": {
			JSONObject a = agent(body.optString("account"));
			String qu = (a == null ? me : a).optString("qu"), shi = parent(qu), shen = parent(shi);
			JSONArray r = new JSONArray();
			r.put(obj("TypeCode", "CurrCode", "TypeName", qu + "###" + region(qu) + "###" + shi + "###" + region(shi)
					+ "###" + shen + "###" + region(shen)));
			JSONArray l = regions(body.optString("PCode", "0"), null);
			for (int i = 0; i < l.length(); i++)
				r.put(l.get(i));
			return r;
		}
		case "regSZ": {
			if (!"1".equals(me.optString("ptype")))
				throw new Err("只有一级社长可以注册下级社长");
			String u = body.optString("user").trim();
			if (u.length() < 6)
				throw new Err("账号至少6位");
			if (agent(u) != null)
				throw new Err("账号已存在");
			if (body.optString("pswd").isEmpty())
				throw new Err("请输入密码");
			JSONObject a = obj("username", u, "ptype", "2", "parent", user, "isqz", 0, "isrenzhen", 0, "KF", 0,
					"BankType", 0, "qu", me.optString("qu"), "msgSeen", maxMessageId());
			childFields(a, body);
			db.getJSONArray("agents").put(a);
			note = "注册成功";
			break;
		}
		case "upChildSZInfo": {
			JSONObject a = agent(body.optString("user"));
			if (a == null || !user.equals(a.optString("parent")))
				throw new Err("该账号不是您的下级社长");
			childFields(a, body);
			note = "修改成功";
			break;
		}
		default:
			throw new Err("未知的请求：" + action);
		}
		return new JSONArray();
	}

	// ---- replies built from the state ----

	private JSONObject splash(JSONObject body) throws JSONException {
		JSONObject s = db.getJSONObject("splash");
		long since;
		try {
			since = Long.parseLong(body.optString("splash").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		return obj("hasImg", s.getLong("time") > since ? 1 : 0, "filename", s.getString("filename"), "imgurl",
				s.getString("imgurl"));
	}

	private JSONObject productItem(JSONObject p, JSONObject me) throws JSONException {
		String on = p.getString("OnCode"), user = me.getString("username"), base = "http://m.example/p/" + on;
		JSONObject r = obj("OnCode", on, "url", base + "/" + user, "shareqqurl", base + "/" + user + "/qq",
				"trainurl", "http://m.example/train/" + on + ".html", "viewurl", base + "/view.html", "isWhere", "1",
				"imgurl", image(p), "isPay", p.optInt("isPay", 1), "IsAlbum", p.optInt("IsAlbum"), "isGuanzhu",
				followed(me, on) ? 1 : 0, "ShareCount", String.valueOf(shares(me).optInt(on)), "MyOrderCount",
				String.valueOf(sales(user, on).size()));
		for (String k : new String[] {"ProductName", "KeyStr", "CID", "CName", "AllCount", "BuyCount", "Count",
				"PayCount", "tc", "isWhere", "viewurl"})
			r.put(k, p.optString(k, r.optString(k)));
		return r;
	}

	/** Orders newest first, one page, with every key the order screens read. */
	private JSONArray orderItems(List<JSONObject> l, JSONObject body) throws JSONException {
		sortDesc(l, "CreateTime", false);
		JSONArray a = page(l, body, 10), r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i), p = productOrNull(o.optString("OnCode"));
			JSONObject it = obj("ProductName", productName(o), "CID", p == null ? "" : p.optString("CID"), "CName",
					p == null ? "" : p.optString("CName"), "imgurl", p == null ? "" : image(p), "OrderCodeReal",
					o.optString("OrderCodeReal", o.getString("OrderCode")), "State", o.getInt("State"), "PayState",
					o.getInt("PayState"), "sendsms", o.optInt("sendsms"), "BackMoneyState",
					o.optInt("BackMoneyState", -99), "IsBackMoney", o.optInt("IsBackMoney", 1));
			for (String k : ORDER_KEYS)
				it.put(k, o.optString(k));
			r.put(it);
		}
		return r;
	}

	private static JSONObject settleRow(String m, double[] s, double f, int jstype) {
		YearMonth ym = YearMonth.parse(m, DateTimeFormatter.ofPattern("yyyy年MM月"));
		return obj("time", m, "amount", money(s[4] * f), "reamount", money(s[5] * f), "btime", ym.atDay(1).toString(),
				"etime", ym.atEndOfMonth().toString(), "state", s[7] == 0 ? 0 : s[7] == s[6] ? 4 : 2, "jstype", jstype);
	}

	private static JSONObject financeRow(String m, double[] s, double f, int stype) {
		return obj("time", m, "counts", (int) s[0], "amount", money(s[1]), "tkcount", (int) s[2], "tkamount",
				money(s[3]), "jsamount", money(s[4] * f), "stype", stype);
	}

	/**
	 * Sums over orders: [0] orders not withdrawn, [1] paid amount, [2] refunds, [3] refunded amount,
	 * [4] commission, [5] settled commission, [6] paid orders, [7] settled orders.
	 */
	private static double[] sums(List<JSONObject> l) {
		double[] s = new double[8];
		for (JSONObject o : l) {
			int st = o.optInt("State"), pay = o.optInt("PayState");
			if (st != -1)
				s[0]++;
			if (pay == 1 && st >= 0) {
				s[1] += num(o, "OrderTotal");
				s[4] += num(o, "PAmount");
				s[6]++;
				if (o.optInt("js") == 1) {
					s[5] += num(o, "PAmount");
					s[7]++;
				}
			}
			if (pay >= 2 || st == -2) {
				s[2]++;
				s[3] += num(o, "OrderTotal");
			}
		}
		return s;
	}

	/** The sub-regions of a code (region "0" = provinces), led by an "all" row when allName is given. */
	private JSONArray regions(String code, String allName) throws JSONException {
		JSONArray r = new JSONArray();
		if (allName != null)
			r.put(obj("TypeCode", code, "TypeName", allName));
		JSONObject all = db.getJSONObject("regions");
		for (String k : keys(all))
			if (parent(k).equals(code))
				r.put(obj("TypeCode", k, "TypeName", all.getString(k)));
		return r;
	}

	private String region(String code) {
		return db.optJSONObject("regions").optString(code);
	}

	/** Region codes are 6 digits: province XX0000, city XXYY00, county XXYYZZ. */
	private static String parent(String c) {
		if (c.length() != 6 || c.endsWith("0000"))
			return "0";
		return c.endsWith("00") ? c.substring(0, 2) + "0000" : c.substring(0, 4) + "00";
	}

	private static String stem(String c) {
		while (c.endsWith("00"))
			c = c.substring(0, c.length() - 2);
		return c;
	}

	private static boolean inArea(String area, String code) {
		if (code.isEmpty() || code.equals("0") || area.equals("0"))
			return true;
		return stem(area).startsWith(stem(code)) || stem(code).startsWith(stem(area));
	}

	// ---- state look-ups ----

	private List<JSONObject> all(String key) throws JSONException {
		JSONArray a = db.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private List<JSONObject> where(String key, String field, String value) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all(key))
			if (o.optString(field).equals(value))
				l.add(o);
		return l;
	}

	private JSONObject agent(String user) throws JSONException {
		List<JSONObject> l = where("agents", "username", user);
		return user.isEmpty() || l.isEmpty() ? null : l.get(0);
	}

	private JSONObject productOrNull(String onCode) throws JSONException {
		List<JSONObject> l = where("products", "OnCode", onCode);
		return l.isEmpty() ? null : l.get(0);
	}

	private JSONObject product(String onCode) throws JSONException {
		JSONObject p = productOrNull(onCode);
		if (p == null)
			throw new Err("产品不存在");
		return p;
	}

	private String productName(JSONObject withOnCode) throws JSONException {
		JSONObject p = productOrNull(withOnCode.optString("OnCode"));
		return p == null ? "" : p.optString("ProductName");
	}

	private String typeName(String typeCode) throws JSONException {
		List<JSONObject> l = where("types", "TypeCode", typeCode);
		return l.isEmpty() ? "" : l.get(0).optString("TypeName");
	}

	private static String image(JSONObject p) {
		return "http://img.example/p/" + p.optString("OnCode") + ".jpg";
	}

	private List<JSONObject> orders(String user) throws JSONException {
		return where("orders", "agent", user);
	}

	private List<JSONObject> sales(String user, String onCode) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders(user))
			if (o.optString("OnCode").equals(onCode))
				l.add(o);
		return l;
	}

	private List<JSONObject> children(String user) throws JSONException {
		return user.isEmpty() ? new ArrayList<JSONObject>() : where("agents", "parent", user);
	}

	private List<JSONObject> childOrders(String user) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : children(user))
			l.addAll(orders(c.getString("username")));
		return l;
	}

	/** The account a finance request may look at: the head user or one of its sub-agents. */
	private String target(JSONObject me, String account) throws JSONException {
		String user = me.getString("username");
		if (account.isEmpty() || account.equals(user))
			return user;
		JSONObject a = agent(account);
		if (a == null || !user.equals(a.optString("parent")))
			throw new Err("无权查看该账号");
		return account;
	}

	/** The messages the user sees (its own and those to everyone), oldest first. */
	private List<JSONObject> messages(String user) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : all("messages"))
			if (m.optString("to").isEmpty() || m.optString("to").equals(user))
				l.add(m);
		return l;
	}

	private int maxMessageId() throws JSONException {
		int max = 0;
		for (JSONObject m : all("messages"))
			max = Math.max(max, m.getInt("id"));
		return max;
	}

	private static boolean followed(JSONObject me, String onCode) {
		JSONArray f = me.optJSONArray("follows");
		return f != null && f.toString().contains("\"" + onCode + "\"");
	}

	private static JSONObject shares(JSONObject me) {
		return me.optJSONObject("shares") == null ? new JSONObject() : me.optJSONObject("shares");
	}

	private static int isBlank(JSONObject a) {
		int t = a.optInt("BankType");
		return t >= 1 && t <= 3 && !a.optString("BankCode").isEmpty() ? 1 : 0;
	}

	private static void childFields(JSONObject a, JSONObject body) throws JSONException {
		String[][] map = {{"name", "cname"}, {"name", "Name"}, {"mobile", "Tel"}, {"email", "email"},
				{"sfz", "sfz"}, {"addr", "Addr"}, {"plink", "plink"}, {"selQu", "qu"}, {"pswd", "password"}};
		for (String[] m : map)
			if (!body.optString(m[0]).isEmpty())
				a.put(m[1], body.get(m[0]));
	}

	private static List<JSONObject> valid(List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			if (o.optInt("PayState") == 1 && o.optInt("State") >= 0)
				r.add(o);
		return r;
	}

	private static List<JSONObject> inMonth(List<JSONObject> l, String month) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			if (month(o).equals(month))
				r.add(o);
		return r;
	}

	/** The months of the orders, "yyyy年MM月", newest first. */
	private static TreeSet<String> months(List<JSONObject> l) {
		TreeSet<String> r = new TreeSet<String>(Collections.reverseOrder());
		for (JSONObject o : l)
			r.add(month(o));
		return r;
	}

	private static String month(JSONObject o) {
		String t = o.optString("CreateTime");
		return t.length() < 7 ? "" : t.substring(0, 4) + "年" + t.substring(5, 7) + "月";
	}

	// ---- helpers ----

	private void sms(String tel, String text) {
		sms.add(tel + ": " + text);
		System.out.println("[server] SMS " + tel + ": " + text);
	}

	private String digits6() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static double num(JSONObject o, String k) {
		String s = o.optString(k).trim();
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private static String text(JSONObject o, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(o.optString(k)).append('|');
		return sb.toString();
	}

	private static void sortDesc(List<JSONObject> l, final String key, final boolean numeric) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return numeric ? Double.compare(num(b, key), num(a, key)) : b.optString(key).compareTo(a.optString(key));
			}
		});
	}

	private static JSONArray page(List<JSONObject> l, JSONObject body, int rows) {
		int n = body.optInt("rows", rows), p = Math.max(1, body.optInt("page", 1));
		JSONArray a = new JSONArray();
		for (int i = (p - 1) * n; i >= 0 && i < l.size() && i < p * n; i++)
			a.put(l.get(i));
		return a;
	}

	private static JSONArray one(JSONObject o) {
		return new JSONArray().put(o);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();)
			l.add(it.next());
		return l;
	}

	/** Turns the seed's relative times "-5d 10:20" (5 days ago at 10:20) into "yyyy-MM-dd HH:mm:ss". */
	private static Object fix(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			for (String k : keys((JSONObject) v))
				((JSONObject) v).put(k, fix(((JSONObject) v).get(k)));
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				((JSONArray) v).put(i, fix(((JSONArray) v).get(i)));
		} else if (v instanceof String && ((String) v).matches("-?\\d+d \\d\\d:\\d\\d")) {
			String s = (String) v;
			int d = s.indexOf('d');
			return LocalDate.now().plusDays(Integer.parseInt(s.substring(0, d))) + s.substring(d + 1) + ":00";
		}
		return v;
	}
}
