/*
 * Stand-in for the app's backend (http://api.cityapp.example/cityLife/...), which can't be had: a small HTTP
 * server (JDK com.sun.net.httpserver only) holding the data of stubs/server/seed.json (cities, markets, merchants,
 * parts, apps, prize winners, users, pay merchants with terminals and cashiers) in memory and changing it as
 * requests come (accounts, passwords, SMS codes, bound terminals, tokens, trades, drawn numbers, feedback).
 * Pictures (/cityLife/pic/<name>) are the PNG files of the folder pic beside the seed. Every answer is computed
 * from the request and that data. The app reaches it through http.proxyHost/Port, so each request carries the
 * absolute address; the path after "/cityLife" picks the answer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class CityLifeServer implements HttpHandler {
	private static final long TOKEN_LIFE_MS = 12L * 3600 * 1000;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Object> db;
	private final File pictures;
	private final Random rnd = new Random();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Map<String, Object>> tokens = new HashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> trades = new ArrayList<Map<String, Object>>();
	private final Map<String, List<Object>> drawn = new HashMap<String, List<Object>>();
	private final Map<String, Integer> drawCount = new HashMap<String, Integer>();
	private final List<Object> feedback = new ArrayList<Object>();
	private int seq = 0;

	private CityLifeServer(int port, Map<String, Object> db, File pictures) throws IOException {
		this.db = db;
		this.pictures = pictures;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on the port (0 = a free one) with the seed of stubs/server/seed.json or -Dcityserver.seed. */
	public static CityLifeServer start(int port) {
		try {
			String path = System.getProperty("cityserver.seed", "stubs/server/seed.json");
			String seed = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
			return new CityLifeServer(port, (Map<String, Object>) Json.parse(seed), new File(new File(path).getParentFile(), "pic"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		CityLifeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("CityLifeServer listening on port " + s.port());
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/cityLife"))
				path = path.substring("/cityLife".length());
			Map<String, String> p = new HashMap<String, String>();
			readForm(ex.getRequestURI().getRawQuery(), p);
			readForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
			synchronized (this) {
				answer = route(path, p);
			}
			if (answer == null) {
				status = 404;
				answer = obj("responseCode", -2, "msg", "no such address: " + path);
			}
		} catch (Exception e) {
			status = 500;
			answer = obj("responseCode", -2, "msg", String.valueOf(e));
		}
		boolean html = answer instanceof String, png = answer instanceof byte[];
		byte[] body = png ? (byte[]) answer : (html ? (String) answer : Json.write(answer)).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type",
				png ? "image/png" : (html ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Form-encoded text (UTF-8) into p; later values of a name replace earlier ones. */
	private static void readForm(String text, Map<String, String> p) throws IOException {
		if (text == null || text.length() == 0)
			return;
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private Object route(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/pic/")) { // the file named by the address's last part
			File f = new File(pictures, path.substring(path.lastIndexOf('/') + 1));
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (path.startsWith("/pay/"))
			return pay(path.substring(5), p);
		if (path.equals("/user/sms")) return sms(p);
		if (path.equals("/user/password")) return password(p);
		if (path.equals("/user/login")) return login(p);
		if (path.equals("/user/loginThird")) return loginThird(p);
		if (path.equals("/user/favIds")) return favIds(p);
		if (path.equals("/market/list")) return marketList(p);
		if (path.equals("/market/seller")) return marketSeller(p);
		if (path.equals("/market/parts")) return marketParts(p);
		if (path.equals("/part/list")) return partList(p);
		if (path.equals("/part/page")) return partPage(p);
		if (path.equals("/merchant/list")) return merchantList(p);
		if (path.equals("/merchant/search")) return merchantSearch(p);
		if (path.equals("/app/list")) return appList(p);
		if (path.equals("/prize/winners")) return winners(p);
		if (path.equals("/draw/mine")) return drawMine(p);
		if (path.equals("/draw/shake")) return shake(p);
		if (path.equals("/feedback")) return feedback(p);
		if (path.equals("/weibo/authorize")) return weiboAuthorize(p);
		if (path.equals("/weibo/callback"))
			return page("授权完成", "已授权，请返回应用。");
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String s(Object map, String key) {
		Object v = map == null ? null : ((Map<String, Object>) map).get(key);
		return v == null ? "" : v.toString();
	}

	private static Map<String, Object> pick(Object map, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys)
			m.put(k, s(map, k));
		return m;
	}

	private static List<Object> list(Object o) {
		return o == null ? new ArrayList<Object>() : (List<Object>) o;
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** One page of l: page numbers from 1 (0 and below = the first page). */
	private static List<Object> page(List<?> l, String pageNo, String size) {
		int n = Math.max(num(pageNo, 1), 1), k = num(size, 20);
		if (k <= 0)
			k = 20;
		List<Object> out = new ArrayList<Object>();
		for (int i = (n - 1) * k; i < l.size() && i < n * k; i++)
			out.add(l.get(i));
		return out;
	}

	private static Map<String, Object> results(List<Object> l) {
		return obj("responseCode", 0, "results", l);
	}

	private static Map<String, Object> none() {
		return obj("responseCode", -1);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			b.append(String.format("%02x", rnd.nextInt(256)));
		return b.toString();
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String enc(String v) throws IOException {
		return URLEncoder.encode(v, "UTF-8");
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private List<Object> markets(String cityId) {
		List<Object> out = new ArrayList<Object>();
		for (Object m : list(db.get("markets")))
			if (cityId.length() == 0 || s(m, "cityId").equals(cityId))
				out.add(m);
		return out;
	}

	private Map<String, Object> find(List<Object> l, String key, String value) {
		for (Object o : l)
			if (value.length() > 0 && s(o, key).equals(value))
				return (Map<String, Object>) o;
		return null;
	}

	private List<Object> users() {
		return list(db.get("users"));
	}

	private static Map<String, Object> profile(Object u) {
		return pick(u, "id", "nickName", "age", "sex", "imgUrl", "email", "conent");
	}

	private Map<String, Object> newUser(String key, String value) {
		int id = 1000;
		for (Object u : users())
			id = Math.max(id, num(s(u, "id"), 0));
		Map<String, Object> u = obj("id", String.valueOf(id + 1), key, value, "password", "", "nickName", "",
				"age", "", "sex", "", "imgUrl", "", "email", "", "conent", "");
		users().add(u);
		return u;
	}

	// ---------------------------------------------------------------- users

	private Object sms(Map<String, String> p) {
		String phone = s(p, "phone").trim();
		if (!phone.matches("\\d{11}"))
			return obj("responseCode", 2);
		String code = String.format("%06d", rnd.nextInt(1000000));
		smsCodes.put(phone, code); // sent to the phone only: the answer does not carry it
		return obj("responseCode", 0);
	}

	/** The last code sent to the phone and not yet used (what its owner reads in the SMS), or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	private Object password(Map<String, String> p) {
		String phone = s(p, "phone").trim(), pw = s(p, "passWord");
		if (phone.length() == 0 || pw.length() == 0)
			return obj("responseCode", 1);
		if (!s(p, "code").equals(smsCodes.get(phone)))
			return obj("responseCode", 3);
		Map<String, Object> u = find(users(), "phone", phone);
		if (u == null) {
			u = newUser("phone", phone);
			u.put("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
		}
		u.put("password", pw);
		smsCodes.remove(phone);
		return obj("responseCode", 0);
	}

	private Object login(Map<String, String> p) {
		Map<String, Object> u = find(users(), "phone", s(p, "phone").trim());
		String pw = s(p, "password");
		if (u == null || pw.length() == 0 || !pw.equals(s(u, "password")))
			return obj("code", 0, "msg", "账号或密码错误");
		return obj("code", 1, "data", profile(u));
	}

	private Object loginThird(Map<String, String> p) {
		String openId = s(p, "openId").trim();
		if (openId.length() == 0)
			return obj("code", 0, "msg", "登录信息不完整");
		Map<String, Object> u = find(users(), "openId", openId);
		if (u == null)
			u = newUser("openId", openId);
		u.put("type", s(p, "type"));
		if (s(p, "nickName").length() > 0)
			u.put("nickName", s(p, "nickName"));
		if (s(p, "photo").length() > 0)
			u.put("imgUrl", s(p, "photo"));
		return obj("code", 1, "results", profile(u));
	}

	private Object favIds(Map<String, String> p) {
		List<Object> ids = list(((Map<String, Object>) db.get("favs")).get(s(p, "userId")));
		return results(new ArrayList<Object>(ids));
	}

	private Object feedback(Map<String, String> p) {
		String content = s(p, "content").trim();
		if (content.length() == 0)
			return obj("responseCode", 1);
		feedback.add(obj("userId", s(p, "userId"), "content", content, "time", now("yyyy-MM-dd HH:mm:ss")));
		return obj("responseCode", 0);
	}

	// ---------------------------------------------------------------- markets, parts, merchants, apps

	private Object marketList(Map<String, String> p) {
		List<Object> ms = markets(s(p, "cityId"));
		if (s(p, "cityId").length() == 0 || ms.isEmpty())
			return none();
		Collections.sort(ms, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				return num(s(a, "sort"), 0) - num(s(b, "sort"), 0);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Object m : page(ms, s(p, "pageNo"), s(p, "pageNum")))
			out.add(pick(m, "id", "type", "cityId", "sort", "applyType", "isShow", "isRegister"));
		return obj("responseCode", 0, "countNum", String.valueOf(ms.size()), "results", out);
	}

	private Object marketSeller(Map<String, String> p) {
		Map<String, Object> m = find(list(db.get("markets")), "id", s(p, "typeId"));
		if (m == null || m.get("seller") == null)
			return none();
		List<Object> out = new ArrayList<Object>();
		out.add(pick(m.get("seller"), "bmsUserName", "telephone", "bmsIntroduction"));
		return results(out);
	}

	private static List<Object> parts(Object l, String kind) {
		List<Object> out = new ArrayList<Object>();
		for (Object o : list(l))
			out.add(obj("id", s(o, "id"), "name", s(o, "name"), "kind", kind));
		return out;
	}

	private Object marketParts(Map<String, String> p) {
		Map<String, Object> m = find(list(db.get("markets")), "id", s(p, "typeId"));
		List<Object> out = parts(m == null ? null : m.get("parts"), "lei");
		return out.isEmpty() ? none() : results(out);
	}

	private Object partList(Map<String, String> p) {
		String city = s(p, "cityId");
		List<Object> out = parts(((Map<String, Object>) db.get("nearbyParts")).get(city), "nearby");
		out.addAll(parts(((Map<String, Object>) db.get("conveniences")).get(city), "convenience"));
		return out.isEmpty() ? none() : results(out);
	}

	private Object partPage(Map<String, String> p) {
		for (Object l : ((Map<String, Object>) db.get("conveniences")).values()) {
			Map<String, Object> part = find(list(l), "id", s(p, "id"));
			if (part != null)
				return page(s(part, "name"), "<p>" + esc(s(part, "page")) + "</p>");
		}
		return page("暂无资讯", "<p>没有这个便民栏目。</p>");
	}

	/** The merchants of the city (cityId) and/or market (typeId), with the filters vip, partId. */
	private List<Object> merchants(Map<String, ?> p) {
		String type = s(p, "typeId"), part = s(p, "partId");
		boolean vip = s(p, "vip").length() > 0 && !s(p, "vip").equals("0");
		List<Object> out = new ArrayList<Object>();
		for (Object m : markets(s(p, "cityId"))) {
			if (type.length() > 0 && !type.equals(s(m, "id")))
				continue;
			for (Object x : list(((Map<String, Object>) m).get("merchants"))) {
				if (vip && s(x, "vip").equals("0"))
					continue;
				if (part.length() > 0 && !part.equals("0") && !part.equals(s(x, "partId")) && !part.equals(s(x, "near")))
					continue;
				out.add(x);
			}
		}
		return out;
	}

	private Object merchantList(Map<String, String> p) {
		// near=1 means every merchant of the city, which is what the city filter already gives.
		List<Object> all = merchants(p);
		if (all.isEmpty() || s(p, "cityId").length() + s(p, "typeId").length() == 0)
			return none();
		List<Object> out = new ArrayList<Object>();
		for (Object x : page(all, s(p, "pageNo"), s(p, "pageNum")))
			out.add(pick(x, "id", "name", "address", "phone", "preferential", "vip", "longitude", "latitude", "logo",
					"des"));
		return results(out);
	}

	private Object merchantSearch(Map<String, String> p) {
		String word = s(p, "markName").trim();
		List<Object> hits = new ArrayList<Object>();
		for (Object x : merchants(pick(p, "cityId"))) // the city only: other fields do not narrow a search
			if (s(x, "name").contains(word))
				hits.add(x);
		if (hits.isEmpty() || s(p, "cityId").length() == 0)
			return none();
		List<Object> out = new ArrayList<Object>();
		for (Object x : page(hits, s(p, "pageNo"), s(p, "pageNum")))
			out.add(obj("id", s(x, "id"), "titile", s(x, "name"), "brief", s(x, "des")));
		return results(out);
	}

	private Object appList(Map<String, String> p) {
		List<Object> city = new ArrayList<Object>(), hits = new ArrayList<Object>();
		for (Object a : list(db.get("apps")))
			if (s(a, "cityId").equals(s(p, "cityId")))
				city.add(a);
		if (city.isEmpty())
			return none();
		for (Object a : city)
			if (s(a, "name").contains(s(p, "name").trim()))
				hits.add(a);
		List<Object> out = new ArrayList<Object>();
		for (Object a : page(hits, s(p, "pageNo"), s(p, "pageNum")))
			out.add(pick(a, "id", "name", "lucky", "logo", "bife", "addtime", "url", "rules", "prize", "address"));
		return results(out);
	}

	// ---------------------------------------------------------------- prizes and draws

	private List<Object> cityWinners(String city) {
		Map<String, Object> w = (Map<String, Object>) db.get("winners");
		if (w.get(city) == null)
			w.put(city, new ArrayList<Object>());
		return list(w.get(city));
	}

	private Object winners(Map<String, String> p) {
		return results(page(cityWinners(s(p, "cityId")), s(p, "pageNo"), s(p, "pageNum")));
	}

	private Object drawMine(Map<String, String> p) {
		if (s(p, "userId").length() == 0)
			return obj("responseCode", 1);
		List<Object> mine = drawn.get(s(p, "userId"));
		return results(page(mine == null ? new ArrayList<Object>() : mine, s(p, "pageNo"), s(p, "pageNum")));
	}

	/** A user's draws alternate: the 1st, 3rd, 5th... win the next prize of the seed's list. */
	private Object shake(Map<String, String> p) {
		Map<String, Object> u = find(users(), "id", s(p, "userId"));
		if (u == null)
			return obj("responseCode", 1);
		String id = s(u, "id");
		int n = drawCount.containsKey(id) ? drawCount.get(id) : 0;
		drawCount.put(id, n + 1);
		if (n % 2 == 1)
			return obj("responseCode", 0, "win", false, "prize", "", "number", "");
		List<Object> prizes = list(db.get("prizes"));
		String prize = prizes.isEmpty() ? "纪念奖" : String.valueOf(prizes.get((n / 2) % prizes.size()));
		String number = now("yyyyMMdd") + String.format("%04d", ++seq);
		String name = s(u, "nickName").length() > 0 ? s(u, "nickName") : "用户" + id;
		Map<String, Object> row = obj("id", "d" + seq, "name", name, "prize", prize, "number", number, "date",
				now("yyyy-MM-dd"));
		if (!drawn.containsKey(id))
			drawn.put(id, new ArrayList<Object>());
		drawn.get(id).add(0, row);
		cityWinners(s(p, "cityId")).add(0, row);
		return obj("responseCode", 0, "win", true, "prize", prize, "number", number);
	}

	private Object weiboAuthorize(Map<String, String> p) throws IOException {
		String sname = s(p, "sname"), uid = String.valueOf(1000000000L + rnd.nextInt(900000000));
		String name = (sname.equals("qq") ? "QQ用户" : "微博用户") + uid.substring(6);
		String link = "http://api.cityapp.example/cityLife/weibo/callback?sname=" + enc(sname) + "#access_token="
				+ hex(16) + "&expires_in=604800&uid=" + uid + "&name=" + enc(name);
		return page("授权登录", "<p>" + esc(name) + " 授权本应用访问你的账号？</p><a id=\"authorize\" href=\"" + link
				+ "\">授权</a>");
	}

	// ---------------------------------------------------------------- pay

	private Object pay(String what, Map<String, String> p) {
		Map<String, Object> d;
		try {
			d = (Map<String, Object>) Json.parse(s(p, "data"));
		} catch (RuntimeException e) {
			return obj("code", 0, "msg", "签名错误");
		}
		TreeMap<String, Object> sorted = new TreeMap<String, Object>(d);
		sorted.remove("sign");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Object> e : sorted.entrySet())
			b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		if (!md5(b.toString()).equals(s(d, "sign")))
			return obj("code", 0, "msg", "签名错误");

		List<Object> orgs = list(db.get("payOrgs"));
		if (what.equals("terminals")) {
			Map<String, Object> org = find(orgs, "orgcode", s(d, "orgcode"));
			if (org == null)
				return obj("code", 0, "msg", "商户号不存在");
			List<Object> out = new ArrayList<Object>();
			for (Object t : list(org.get("terminals")))
				if (!s(t, "bound").equals("1"))
					out.add(pick(t, "appkey", "appsecret", "name"));
			return obj("code", 1, "terminallist", out);
		}
		if (what.equals("bind")) {
			Map<String, Object> org = find(orgs, "orgcode", s(d, "orgcode"));
			Map<String, Object> t = org == null ? null : find(list(org.get("terminals")), "appkey", s(d, "appkey"));
			if (t == null || !s(t, "appsecret").equals(s(d, "appsecret")))
				return obj("code", 0, "msg", "终端信息错误");
			if (s(t, "bound").equals("1") && !s(t, "mac").equals(s(d, "mac")))
				return obj("code", 0, "msg", "该终端已被绑定");
			t.put("bound", "1");
			t.put("mac", s(d, "mac"));
			return obj("code", 1, "orgid", s(org, "orgid"), "orgname", s(org, "orgname"), "posid", s(t, "posid"),
					"posname", s(t, "name"), "dttime", now("yyyy-MM-dd HH:mm:ss"));
		}
		if (what.equals("login")) {
			Map<String, Object> org = find(orgs, "orgid", s(d, "orgid"));
			Map<String, Object> t = org == null ? null : find(list(org.get("terminals")), "posid", s(d, "posid"));
			if (t == null || !s(t, "bound").equals("1"))
				return obj("code", 0, "msg", "终端未绑定");
			Map<String, Object> c = find(list(org.get("cashiers")), "username", s(d, "username"));
			if (c == null || !md5(s(c, "password")).equals(s(d, "pwd").toLowerCase()))
				return obj("code", 0, "msg", "用户名或密码错误");
			String token = hex(16);
			tokens.put(token, obj("orgid", s(org, "orgid"), "posname", s(t, "name"), "username", s(c, "username"),
					"expires", System.currentTimeMillis() + TOKEN_LIFE_MS));
			return obj("code", 1, "token", token, "userid", s(c, "userid"), "agentno", s(org, "orgcode"), "agentkey",
					s(t, "appkey"), "username", s(c, "username"), "posnumber", s(t, "posid"), "posname", s(t, "name"),
					"orgcode", s(org, "orgcode"), "orgname", s(org, "orgname"));
		}
		Map<String, Object> session = tokens.get(s(d, "token"));
		if (session != null && (Long) session.get("expires") < System.currentTimeMillis())
			session = null;
		if (what.equals("check"))
			return session != null ? obj("code", 1) : obj("code", 0, "msg", "登录已过期");
		if (session == null || !s(session, "orgid").equals(s(d, "orgid")))
			return obj("code", 0, "msg", "登录已过期");
		if (what.equals("micropay"))
			return micropay(d, session);
		if (what.equals("trades"))
			return trades(d);
		return null;
	}

	private Object micropay(Map<String, Object> d, Map<String, Object> session) {
		String total = s(d, "total").trim(), code = s(d, "authcode").trim();
		try {
			if (Double.parseDouble(total) <= 0)
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			return obj("code", 0, "msg", "金额错误");
		}
		String result = code.startsWith("13") ? "SUCCESS" : code.startsWith("14") ? "USER_PAYING" : "FAIL";
		long secs = System.currentTimeMillis() / 1000;
		String no = "YP" + now("yyyyMMddHHmmss") + String.format("%04d", ++seq);
		trades.add(obj("orgid", s(d, "orgid"), "yeepaynumber", no, "name", s(session, "posname"), "statustrade", result,
				"money", total, "createtime", String.valueOf(secs)));
		return obj("code", 1, "resultcode", result, "yeepayno", no, "createtime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(secs * 1000)));
	}

	/** "yyyy-MM-dd HH:mm:ss" in epoch seconds; lenient, so "24:00:00" is the next day's 00:00:00. */
	private static long seconds(String t, long def) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.trim()).getTime() / 1000;
		} catch (Exception e) {
			return def;
		}
	}

	private Object trades(Map<String, Object> d) {
		long from = seconds(s(d, "startTime"), Long.MIN_VALUE), to = seconds(s(d, "endTime"), Long.MAX_VALUE);
		List<Object> hits = new ArrayList<Object>();
		for (int i = trades.size() - 1; i >= 0; i--) { // newest first
			Map<String, Object> t = trades.get(i);
			long at = Long.parseLong(s(t, "createtime"));
			if (s(t, "orgid").equals(s(d, "orgid")) && at >= from && at <= to)
				hits.add(pick(t, "yeepaynumber", "name", "statustrade", "money", "createtime"));
		}
		// the app's list pages from 0
		return obj("code", 1, "listtraderecord", page(hits, String.valueOf(num(s(d, "pageNo"), 0) + 1), s(d, "pageSize")));
	}
}
