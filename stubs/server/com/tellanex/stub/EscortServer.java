/*
 * Stands in for the app's server (http://api.<name>.example/epz/api/...), which can't be had here: a small HTTP
 * server on 127.0.0.1:80 that keeps its state in memory, loaded from stubs/server/seed.json, and computes every answer
 * from that state, the request and the clock. stubs/hosts maps the server names that the app writes to 127.0.0.1.
 */
package com.tellanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EscortServer implements HttpHandler {
	/** Rows in one page of a paged list. */
	public static final int PAGE_SIZE = 10;
	private static final String SEED = "stubs/server/seed.json";
	private static final String COOKIE = "EPZSESSION";
	private static final String PIC_URL = "http://api.app.example/epz/userpic/";
	private static EscortServer instance;

	private JSONObject state;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Random random = new Random();
	private String failing;
	private int failStatus;

	/** Starts the server once per JVM; later calls, also from another class loader of the JVM, do nothing. */
	public static synchronized void start() {
		if (instance != null) {
			return;
		}
		try {
			EscortServer s = new EscortServer();
			s.load();
			HttpServer server = HttpServer.create(new InetSocketAddress(address(), 80), 0);
			server.createContext("/", s);
			server.start();
			instance = s;
		} catch (BindException e) {
			// port 80 is served already, by this server loaded in another class loader (a Robolectric sandbox)
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("the server replacement did not start", e);
		}
	}

	/** Starts the server if needed and puts its state back to the seed: accounts, check codes and sessions. */
	public static void reset() {
		start();
		try {
			new URL("http://" + address() + "/stub/reset").openStream().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Publishes a new version of the app on the server, as its operators would: user/ver answers it from then on. */
	public static void release(String ver) {
		try {
			new URL("http://" + address() + "/stub/release?ver=" + ver).openStream().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Where stubs/hosts points the app's server names: 127.0.0.1, unless a copy of the hosts file says otherwise. */
	static String address() {
		try {
			return InetAddress.getByName("api.app.example").getHostAddress();
		} catch (IOException e) {
			return "127.0.0.1";
		}
	}

	/**
	 * Until the next reset, answers each call whose path after /epz/api/ starts with call with code 500 and the given
	 * HTTP status, as a failing server would: a status other than 200 makes the app's client throw. Status 0 answers
	 * 200 with a page that is no JSON, as a gateway's page would.
	 */
	public static void fail(String call, int status) {
		try {
			new URL("http://" + address() + "/stub/fail?call=" + call + "&status=" + status).openStream().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		start();
	}

	private void load() throws IOException, JSONException {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		codes.clear();
		sessions.clear();
		failing = null;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			respond(ex);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void respond(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		JSONObject out = new JSONObject();
		int status = 200;
		try {
			Map<String, String> p = params(ex);
			if (path.equals("/stub/reset")) {
				load();
				out.put("code", "200");
			} else if (path.equals("/stub/release")) {
				state.getJSONObject("version").getJSONObject("0").put("ver", p.get("ver"));
				out.put("code", "200");
			} else if (path.equals("/stub/fail")) {
				failing = "/epz/api/" + p.get("call");
				failStatus = Integer.parseInt(p.get("status"));
				out.put("code", "200");
			} else if (failing != null && path.startsWith(failing) && failStatus == 0) {
				send(ex, 200, "text/html", "<html></html>".getBytes(StandardCharsets.UTF_8));
				return;
			} else if (failing != null && path.startsWith(failing)) {
				status = failStatus;
				out.put("code", "500").put("info", "服务器繁忙");
			} else if (path.startsWith("/epz/userpic/")) {
				JSONObject acc = accountByUserid(path.substring(13).replace(".jpg", ""));
				if (acc != null && acc.has("userpic")) {
					send(ex, 200, "image/jpeg", Base64.getMimeDecoder().decode(acc.getString("userpic")));
					return;
				}
				status = 404;
				out.put("code", "404").put("info", "图片不存在");
			} else if (!path.startsWith("/epz/api/") || !api(ex, path.substring(9), p, out.put("code", "200"))) {
				status = 404;
				out.put("code", "404").put("info", "接口不存在");
			}
		} catch (Fail f) {
			out = new JSONObject().put("code", f.code).put("info", f.getMessage());
		} catch (RuntimeException | JSONException e) {
			out = new JSONObject().put("code", "400").put("info", "请求参数错误");
		}
		send(ex, status, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Answers one call (the path after /epz/api/) into out; false for a call that the server does not have. */
	private boolean api(HttpExchange ex, String call, Map<String, String> p, JSONObject out) throws JSONException {
		advance();
		String[] seg = call.split("/", -1);
		String name = seg[0].equals("custom") && seg.length > 1 ? seg[1] : call;
		int page = seg.length > 2 && !seg[2].isEmpty() ? Integer.parseInt(seg[2]) : 1;
		JSONObject texts = state.getJSONObject("texts");
		switch (name) {
		case "code": {
			String phone = json(p, "phone").getString("phone");
			if (!phone.matches("\\d{11}")) {
				throw new Fail("400", "手机号码格式错误");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			out.put("idcode", code).put("info", "验证码已发送");
			return true;
		}
		case "auth/login": {
			JSONObject j = json(p, "phone", "idcode");
			String phone = j.getString("phone");
			if (!j.getString("idcode").equals(codes.get(phone))) {
				throw new Fail("400", "验证码错误");
			}
			JSONObject accounts = state.getJSONObject("accounts");
			if (!accounts.has(phone)) {
				JSONObject city = state.getJSONArray("cities").getJSONObject(0);
				accounts.put(phone, new JSONObject().put("userid", "" + nextSeq()).put("username", "")
						.put("cityid", city.getString("cityid")).put("cityname", city.getString("cityname"))
						.put("sex", "0").put("age", "0").put("bal", 0).put("frobal", 0)
						.put("hospitals", new JSONArray()).put("customers", new JSONArray()).put("orders", new JSONArray())
						.put("baldetail", new JSONArray()).put("messages", new JSONArray()));
			}
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, phone);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Domain=.example; Path=/");
			out.put("userid", accounts.getJSONObject(phone).getString("userid")).put("info", "登录成功");
			return true;
		}
		case "auth/logout":
			sessions.remove(sessionId(ex));
			out.put("info", "退出登录成功");
			return true;
		case "user/ver": {
			JSONObject v = state.getJSONObject("version").optJSONObject(p.getOrDefault("ctype", "0"));
			if (v == null) {
				throw new Fail("400", "未知的客户端类型");
			}
			for (Iterator<String> it = v.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, v.get(k));
			}
			return true;
		}
		case "ServiceInfo":
		case "PayInfo":
		case "AboutInfo":
		case "FrozeInfo":
		case "PhoneInfo": {
			String key = name.toLowerCase(Locale.ROOT);
			out.put(key, texts.getString(key));
			return true;
		}
		default:
			if (!seg[0].equals("custom") || seg.length < 2) {
				return false;
			}
		}
		JSONObject acc = user(ex);
		switch (name) {
		case "tips":
			out.put("tips", texts.getString("tips"));
			break;
		case "SearchCity": {
			JSONArray cities = new JSONArray();
			for (JSONObject c : list(state.getJSONArray("cities"), false)) {
				cities.put(new JSONObject().put("cityname", c.get("cityname")).put("cityid", c.get("cityid")).put("firstchar", c.get("firstchar")));
			}
			out.put("cities", cities);
			break;
		}
		case "AllHospital":
			out.put("comhospitals", new JSONArray(hospitals(null, "")));
			break;
		case "SearchHospital": {
			JSONObject j = json(p, "cityid", "hname", "page");
			out.put("hospitals", page(hospitals(j.getString("cityid"), j.getString("hname")), j.getInt("page"), PAGE_SIZE));
			break;
		}
		case "UserInfo":
			for (String k : new String[] { "username", "cityid", "cityname", "sex", "age" }) {
				out.put(k, acc.getString(k));
			}
			out.put("userpic", acc.has("userpic") ? PIC_URL + acc.getString("userid") + ".jpg" : "").put("bal", yuan(acc.getLong("bal")));
			break;
		case "UserInfoUpdate": {
			JSONObject j = json(p);
			if (j.has("userpic")) {
				Base64.getMimeDecoder().decode(j.getString("userpic"));
				acc.put("userpic", j.getString("userpic"));
			} else {
				boolean any = false;
				for (String k : new String[] { "username", "cityid", "cityname", "sex", "age" }) {
					if (j.has(k)) {
						acc.put(k, j.getString(k));
						any = true;
					}
				}
				if (!any) {
					throw new Fail("400", "没有要修改的信息");
				}
			}
			out.put("info", "修改成功");
			break;
		}
		case "UserBal":
			out.put("bal", yuan(acc.getLong("bal"))).put("frobal", yuan(acc.getLong("frobal")))
					.put("avabal", yuan(acc.getLong("bal") - acc.getLong("frobal")));
			break;
		case "BalDetail":
			out.put("BalDetail", page(list(acc.getJSONArray("baldetail"), true), page - 1, PAGE_SIZE));
			break;
		case "Recharge": {
			long cents = new BigDecimal(p.get("amount").trim()).movePointRight(2).longValue();
			if (cents <= 0) {
				throw new Fail("400", "充值金额无效");
			}
			acc.put("bal", acc.getLong("bal") + cents);
			record(acc, "充值", "微信充值", cents, now());
			message(acc, "充值成功", "充值" + yuan(cents) + "元，当前余额" + yuan(acc.getLong("bal")) + "元", now());
			out.put("info", "充值成功，当前余额" + yuan(acc.getLong("bal")) + "元");
			break;
		}
		case "MessageList":
			out.put("messages", page(list(acc.getJSONArray("messages"), true), page - 1, PAGE_SIZE));
			break;
		case "CommonHospital":
		case "CommonCustomers": {
			String key = name.equals("CommonHospital") ? "hospitals" : "customers";
			if (acc.getJSONArray(key).length() == 0) {
				throw new Fail("400", name.equals("CommonHospital") ? "暂无常用医院" : "暂无常用需陪诊人");
			}
			out.put(key, acc.getJSONArray(key));
			break;
		}
		case "CommonHospitalAdd": {
			JSONObject j = json(p, "cityname", "cityid", "hname", "hid");
			JSONArray hs = acc.getJSONArray("hospitals");
			if (find(hs, "hid", j.getString("hid")) < 0) {
				hs.put(new JSONObject().put("cityname", j.getString("cityname")).put("cityid", j.getString("cityid"))
						.put("hname", j.getString("hname")).put("hid", j.getString("hid")));
			}
			out.put("info", "添加常用医院成功");
			break;
		}
		case "CommonCustomerAdd": {
			JSONObject j = json(p, "customername", "phone", "sex", "age");
			if (j.getString("customername").isEmpty() || j.getString("phone").isEmpty()) {
				throw new Fail("400", "请填写姓名和电话");
			}
			acc.getJSONArray("customers").put(new JSONObject().put("customername", j.getString("customername"))
					.put("customerid", "" + nextSeq()).put("phone", j.getString("phone"))
					.put("sex", j.isNull("sex") ? "0" : j.getString("sex")).put("age", j.getString("age")));
			out.put("info", "添加常用需陪诊人成功");
			break;
		}
		case "CommonHospitalDel":
		case "CommonCustomerDel": {
			boolean hos = name.equals("CommonHospitalDel");
			JSONArray a = acc.getJSONArray(hos ? "hospitals" : "customers");
			int i = find(a, hos ? "hid" : "customerid", p.get(hos ? "hid" : "customerid"));
			if (i < 0) {
				throw new Fail("400", hos ? "常用医院不存在" : "常用需陪诊人不存在");
			}
			a.remove(i);
			out.put("info", "删除成功");
			break;
		}
		case "AddOrder":
			addOrder(acc, p, out);
			break;
		case "CurrOrder":
		case "HisOrder": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : list(acc.getJSONArray("orders"), true)) {
				if ((o.getInt("state") < 3) == name.equals("CurrOrder")) {
					rows.add(item(o, false));
				}
			}
			out.put("orders", page(rows, page - 1, PAGE_SIZE));
			break;
		}
		case "OrderDetail":
			out.put("orders", item(order(acc, p.get("orderid")), true));
			break;
		case "CancelOrder":
			cancel(acc, order(acc, p.get("orderid")), out);
			break;
		case "CommentOrder": {
			JSONObject j = json(p, "orderid", "star", "comment");
			JSONObject o = order(acc, j.getString("orderid"));
			if (o.getInt("state") != 3) {
				throw new Fail("400", "订单完成后才能评价");
			}
			if (o.optInt("alreadyco") == 1) {
				throw new Fail("400", "该订单已评价");
			}
			o.put("alreadyco", 1).put("mystar", j.getInt("star")).put("mycomment", j.getString("comment"));
			out.put("info", "评价成功");
			break;
		}
		default:
			return false;
		}
		return true;
	}

	/** Prices the order, holds the price from the available balance, assigns a nurse of the city and opens it. */
	private void addOrder(JSONObject acc, Map<String, String> p, JSONObject out) throws JSONException {
		String[] keys = { "cityname", "cityid", "hname", "hid", "stime", "customername", "customerid", "phone", "sex", "age", "nursesex", "remark" };
		JSONObject j = json(p, keys);
		long stime = Long.parseLong(j.getString("stime"));
		long price = state.getLong("price_cents");
		if (acc.getLong("bal") - acc.getLong("frobal") < price) {
			throw new Fail("404", "余额不足，订单需" + yuan(price) + "元，可用余额" + yuan(acc.getLong("bal") - acc.getLong("frobal")) + "元，请先充值");
		}
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, j.getString(k));
		}
		JSONObject nurse = null;
		int fewest = Integer.MAX_VALUE;
		for (JSONObject n : list(state.getJSONArray("nurses"), false)) {
			String sex = j.getString("nursesex");
			if (n.getString("cityid").equals(j.getString("cityid")) && (!sex.matches("[12]") || n.getString("sex").equals(sex))) {
				int busy = 0;
				for (JSONObject other : allOrders()) {
					busy += other.optString("nurseid").equals(n.getString("nurseid")) && other.getInt("state") < 3 ? 1 : 0;
				}
				if (busy < fewest) {
					fewest = busy;
					nurse = n;
				}
			}
		}
		int id = nextSeq();
		o.put("orderid", id).put("state", nurse == null ? 0 : 1).put("stime", stime).put("created", now()).put("price", price)
				.put("nurseid", nurse == null ? "" : nurse.getString("nurseid"));
		acc.getJSONArray("orders").put(o);
		acc.put("frobal", acc.getLong("frobal") + price);
		String text = "订单号" + id + "已提交，冻结" + yuan(price) + "元，" + (nurse == null ? "正在派单" : "陪诊员" + nurse.getString("name"));
		message(acc, "订单提交", text, now());
		out.put("info", text);
	}

	/** Cancels an order that has not started: free while unassigned or more than 4 hours ahead, else half the price. */
	private void cancel(JSONObject acc, JSONObject o, JSONObject out) throws JSONException {
		int st = o.getInt("state");
		if (st > 1) {
			throw new Fail("400", st == 2 ? "服务已开始，无法取消" : "订单已结束，无法取消");
		}
		long fee = st == 1 && o.getLong("stime") - now() <= 4 * 3600 ? o.getLong("price") / 2 : 0;
		close(acc, o, 4, fee, now(), "取消扣费");
		String text = "订单号" + o.get("orderid") + "已取消，解冻" + yuan(o.getLong("price")) + "元，" + (fee > 0 ? "收取费用" + yuan(fee) + "元" : "未收取费用");
		message(acc, "订单取消", text, now());
		out.put("info", text);
	}

	/** Moves every order along the clock: a booked order is in service from stime, finished and paid after the service hours. */
	private void advance() throws JSONException {
		long now = now();
		for (Iterator<String> it = state.getJSONObject("accounts").keys(); it.hasNext();) {
			JSONObject acc = state.getJSONObject("accounts").getJSONObject(it.next());
			for (JSONObject o : list(acc.getJSONArray("orders"), false)) {
				long stime = o.getLong("stime");
				long created = o.getLong("created");
				if (o.getInt("state") == 0 && now >= stime) {
					close(acc, o, 6, 0, Math.max(stime, created), "");
					message(acc, "订单未成交", "订单号" + o.get("orderid") + "未派到陪诊员，解冻" + yuan(o.getLong("price")) + "元", Math.max(stime, created));
				}
				if (o.getInt("state") == 1 && now >= stime) {
					o.put("state", 2);
				}
				if (o.getInt("state") == 2 && now >= end(o)) {
					close(acc, o, 3, o.getLong("price"), Math.max(end(o), created), "订单消费");
					message(acc, "订单完成", "订单号" + o.get("orderid") + "服务完成，扣款" + yuan(o.getLong("price")) + "元", Math.max(end(o), created));
				}
			}
		}
	}

	private long end(JSONObject o) throws JSONException {
		return o.getLong("stime") + state.getLong("servicehours") * 3600;
	}

	/** Ends an order: releases what it held and takes charge from the balance. */
	private void close(JSONObject acc, JSONObject o, int newState, long charge, long time, String event) throws JSONException {
		o.put("state", newState).put("closed", time).put("fee", charge);
		acc.put("frobal", acc.getLong("frobal") - o.getLong("price")).put("bal", acc.getLong("bal") - charge);
		if (charge > 0) {
			record(acc, event, "订单号" + o.get("orderid"), -charge, time);
		}
	}

	/** One order as the lists (or, with detail, OrderDetail) answer it. */
	private JSONObject item(JSONObject o, boolean detail) throws JSONException {
		int st = o.getInt("state");
		long stime = o.getLong("stime");
		long lead = stime - (st == 4 ? o.getLong("closed") : o.getLong("created"));
		JSONObject nurse = null;
		int services = 0;
		int stars = 0;
		int rated = 0;
		for (JSONObject n : list(state.getJSONArray("nurses"), false)) {
			if (n.getString("nurseid").equals(o.optString("nurseid"))) {
				nurse = n;
			}
		}
		for (JSONObject other : allOrders()) {
			if (nurse != null && other.optString("nurseid").equals(nurse.getString("nurseid")) && other.getInt("state") == 3) {
				services++;
				stars += other.optInt("mystar");
				rated += other.optInt("mystar") > 0 ? 1 : 0;
			}
		}
		JSONObject r = new JSONObject().put("orderid", o.getInt("orderid")).put("orderstate", st).put("stime", "" + stime)
				.put("hname", o.getString("hname")).put("nursename", nurse == null ? "" : nurse.getString("name"))
				.put("nursephone", nurse == null ? "" : nurse.getString("phone"))
				.put("timestate", st < 3 ? Math.max(0, stime - now()) : lead > 24 * 3600 ? 0 : lead > 2 * 3600 ? 1 : 2)
				.put("customername", o.getString("customername")).put("spestate", o.optLong("fee") > 0 && st == 4 ? 1 : 0);
		if (!detail) {
			return r.put("orderprice", yuan(o.getLong("price")));
		}
		for (String k : new String[] { "cityname", "cityid", "hid", "customerid", "phone", "remark" }) {
			r.put(k, o.getString(k));
		}
		return r.put("sex", o.optInt("sex")).put("age", o.optInt("age")).put("nursesex", o.optInt("nursesex"))
				.put("nurseid", o.getString("nurseid")).put("nursepic", "").put("begintime", st == 2 || st == 3 ? "" + stime : "")
				.put("endtime", st == 3 ? "" + end(o) : "").put("Money", yuan(o.getLong("price")))
				.put("star", rated == 0 ? 0 : Math.round((float) stars / rated)).put("alreadyco", o.optInt("alreadyco"))
				.put("mystar", o.optInt("mystar")).put("mycomment", o.optString("mycomment")).put("servicetimes", services);
	}

	private List<JSONObject> hospitals(String cityid, String hname) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : list(state.getJSONArray("cities"), false)) {
			for (JSONObject h : list(c.getJSONArray("hospitals"), false)) {
				if ((cityid == null || c.getString("cityid").equals(cityid)) && h.getString("hname").contains(hname)) {
					rows.add(new JSONObject().put("cityname", c.get("cityname")).put("cityid", c.get("cityid"))
							.put("hname", h.get("hname")).put("hid", h.get("hid")));
				}
			}
		}
		return rows;
	}

	private JSONObject order(JSONObject acc, String orderid) throws JSONException {
		JSONArray orders = acc.getJSONArray("orders");
		int i = find(orders, "orderid", orderid);
		if (i < 0) {
			throw new Fail("400", "订单不存在");
		}
		return orders.getJSONObject(i);
	}

	private List<JSONObject> allOrders() throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (Iterator<String> it = state.getJSONObject("accounts").keys(); it.hasNext();) {
			all.addAll(list(state.getJSONObject("accounts").getJSONObject(it.next()).getJSONArray("orders"), false));
		}
		return all;
	}

	private void record(JSONObject acc, String event, String info, long cents, long time) throws JSONException {
		acc.getJSONArray("baldetail").put(new JSONObject().put("event", event).put("info", info).put("amount", yuan(cents)).put("time", "" + time));
	}

	private void message(JSONObject acc, String type, String content, long time) throws JSONException {
		acc.getJSONArray("messages").put(new JSONObject().put("messgaetype", type).put("content", content).put("time", "" + time));
	}

	private JSONObject user(HttpExchange ex) throws JSONException {
		String phone = sessions.get(sessionId(ex));
		if (phone == null) {
			throw new Fail("401", "请先登录");
		}
		return state.getJSONObject("accounts").getJSONObject(phone);
	}

	private JSONObject accountByUserid(String userid) throws JSONException {
		for (Iterator<String> it = state.getJSONObject("accounts").keys(); it.hasNext();) {
			JSONObject acc = state.getJSONObject("accounts").getJSONObject(it.next());
			if (acc.getString("userid").equals(userid)) {
				return acc;
			}
		}
		return null;
	}

	private int nextSeq() throws JSONException {
		int seq = state.getInt("seq") + 1;
		state.put("seq", seq);
		return seq;
	}

	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) {
					return kv[1];
				}
			}
		}
		return "";
	}

	/** The query and form fields of a GET or a form-urlencoded POST, decoded as UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] kv = pair.split("=", 2);
			if (!pair.isEmpty()) {
				p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}

	/** The JSON object of the form field json, which must hold every key named. */
	private static JSONObject json(Map<String, String> p, String... keys) throws JSONException {
		try {
			JSONObject j = new JSONObject(p.getOrDefault("json", ""));
			for (String k : keys) {
				if (!j.has(k)) {
					throw new Fail("400", "缺少参数" + k);
				}
			}
			return j;
		} catch (JSONException e) {
			throw new Fail("400", "请求格式错误");
		}
	}

	/** The rows of the array, oldest first, or newest first. */
	private static List<JSONObject> list(JSONArray a, boolean newestFirst) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			rows.add(newestFirst ? 0 : rows.size(), a.getJSONObject(i));
		}
		return rows;
	}

	/** Page index (from 0) of the rows; a page past the end is empty. */
	private static JSONArray page(List<?> rows, int index, int size) throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = index * size; i >= 0 && i < rows.size() && i < (index + 1) * size; i++) {
			r.put(rows.get(i));
		}
		return r;
	}

	private static int find(JSONArray a, String key, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static String yuan(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A refusal: answered as this code with the message as info. */
	private static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String info) {
			super(info);
			this.code = code;
		}
	}
}
