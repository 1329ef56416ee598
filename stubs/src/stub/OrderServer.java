/*
 * Stand-in for the ordering platform the app talks to, which cannot be had here. It is not part of
 * the app: a small HTTP server (JDK only) that answers the app's calls the way its callers parse
 * them, with state for the run seeded from stubs/seed.properties (system property stub.seed).
 * Start: java stubs/src/stub/OrderServer.java <port>   (from the project folder)
 * -Dstub.update=<apk file> announces a new app version served from that file, -Dstub.mustupdate=1
 * makes it compulsory.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OrderServer {
	static final String SESSION = "JSESSIONID", CONTEXT = "/portal";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static class Order {
		String user, coNum, date, crtDate, crtTime = "090000";
		Map<String, int[]> lines = new LinkedHashMap<>(); // code -> {demand, order}
	}

	private final HttpServer http;
	private final Map<String, String> seed;
	private final Path seedPath;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> cgts, ploys, notices;
	private final Map<String, Integer> stock = new HashMap<>();
	private final Map<String, Set<String>> favs = new HashMap<>();
	private final Map<String, Map<String, int[]>> carts = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<String, String> sessions = new HashMap<>(); // session value -> user id
	private String winBegin, winEnd;
	private int coSeq = 300;

	private OrderServer(int port) throws IOException {
		seedPath = Paths.get(System.getProperty("stub.seed", "stubs/seed.properties"));
		seed = new LinkedHashMap<>();
		for (String l : Files.readAllLines(seedPath, StandardCharsets.UTF_8))
			if (!l.isBlank() && !l.startsWith("#") && l.contains("="))
				seed.put(l.substring(0, l.indexOf('=')).trim(), l.substring(l.indexOf('=') + 1).trim());
		cgts = rows("cgt");
		ploys = rows("ploy");
		notices = rows("notice");
		seed.forEach((k, v) -> {
			String[] p = k.split("\\.", 3);
			if (p[0].equals("user") && p.length == 3)
				users.computeIfAbsent(p[1], u -> new LinkedHashMap<>()).put(p[2], v);
			if (p[0].equals("fav"))
				favs.put(p[1], new LinkedHashSet<>(List.of(v.split(","))));
			if (p[0].equals("cart"))
				carts.put(p[1], lines(v));
		});
		cgts.forEach((c, m) -> stock.put(c, Integer.parseInt(m.get("stock"))));
		rows("order").forEach((co, m) -> {
			Order o = new Order();
			o.user = m.get("user");
			o.coNum = co;
			o.date = o.crtDate = day(Integer.parseInt(m.get("days_ago")));
			o.lines = lines(m.get("lines"));
			orders.add(o);
		});
		winBegin = seed.get("period.begin");
		winEnd = seed.get("period.end");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the port (0: a free one). */
	public static OrderServer start(int port) throws IOException {
		return new OrderServer(port);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("stand-in ordering server on http://127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The user's current period order as code -> ordered quantity (empty when there is none). */
	public synchronized Map<String, Integer> orderLines(String user) {
		return qty(current(user) == null ? Map.of() : current(user).lines);
	}

	/** The user's server-side cart as code -> ordered quantity. */
	public synchronized Map<String, Integer> cart(String user) {
		return qty(carts.getOrDefault(user, Map.of()));
	}

	public synchronized Set<String> favourites(String user) {
		return new LinkedHashSet<>(favs.getOrDefault(user, Set.of()));
	}

	public synchronized boolean passwordIs(String user, String plain) {
		return md5(plain).equalsIgnoreCase(users.get(user).get("pwd"));
	}

	/** Sets what the supply has left of a cigarette (beyond the orders already placed). */
	public synchronized void setStock(String code, int left) {
		stock.put(code, left);
	}

	/** Sets the daily ordering window, HH:mm both ends included. */
	public synchronized void setOrderWindow(String begin, String end) {
		winBegin = begin;
		winEnd = end;
	}

	/** Ends the user's sessions, as a login elsewhere would. */
	public synchronized void endSessions(String user) {
		sessions.values().removeIf(user::equals);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = params(ex);
		byte[] body = null;
		try {
			if (name.equals("validate"))
				body = validate(p).getBytes(StandardCharsets.UTF_8);
			else if (name.equals("images.zip"))
				body = imageZip();
			else if (name.equals("update.apk") && System.getProperty("stub.update") != null)
				body = Files.readAllBytes(Paths.get(System.getProperty("stub.update")));
			else if (name.equals("doLogin.action"))
				body = doLogin(p, ex).getBytes(StandardCharsets.UTF_8);
			else if (name.endsWith(".action")) {
				String user = sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
				String a = user == null ? "rtn_code=0001&msg=" + enc("会话已失效")
						: action(name.substring(0, name.length() - 7), user, p);
				body = a == null ? null : a.getBytes(StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".zip") || name.endsWith(".apk")
				? "application/octet-stream" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (body != null)
				os.write(body);
		}
	}

	// answers read by split("&")/split("="), without decoding
	private String validate(Map<String, String> p) {
		String owner = null;
		for (Map.Entry<String, Map<String, String>> u : users.entrySet())
			if (u.getValue().get("mobile").equals(p.get("mobile")))
				owner = u.getKey();
		if (owner == null)
			return "rtn_code=-100";
		if (!owner.equals(p.get("userid")))
			return "rtn_code=-101";
		String a = "rtn_code=1";
		int version;
		try {
			version = Integer.parseInt(p.get("imageversion"));
		} catch (NumberFormatException e) {
			version = -1;
		}
		if (version < Integer.parseInt(seed.get("image.version")))
			a += "&imgurl=" + base() + "/images.zip&imageversion=" + seed.get("image.version");
		if (System.getProperty("stub.update") != null)
			a += "&url=" + base() + "/update.apk&mustupdate=" + System.getProperty("stub.mustupdate", "0");
		return a;
	}

	private String doLogin(Map<String, String> p, HttpExchange ex) {
		Map<String, String> u = users.get(p.get("user_id"));
		if (u == null)
			return "rtn_code=0002&msg=用户不存在";
		if (!u.get("pwd").equalsIgnoreCase(p.getOrDefault("user_pwd", "")))
			return "rtn_code=0002&msg=密码错误";
		endSessions(p.get("user_id"));
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, p.get("user_id"));
		StringBuilder a = new StringBuilder("rtn_code=0000&ip=127.0.0.1:" + port() + CONTEXT + "&session_name=" + SESSION
				+ "&session_value=" + s + "&user_id=" + p.get("user_id"));
		for (String k : new String[] { "nick_name", "user_type_name", "com_name", "phone", "mobile", "slsman_mobile" })
			a.append('&').append(k).append('=').append(u.getOrDefault(k, ""));
		return a.toString();
	}

	private String action(String name, String user, Map<String, String> p) {
		Ans a = new Ans();
		Order cur = current(user);
		Map<String, int[]> cart = carts.computeIfAbsent(user, k -> new LinkedHashMap<>());
		Set<String> fav = favs.computeIfAbsent(user, k -> new LinkedHashSet<>());
		switch (name) {
		case "enterCgtSuperMarket" -> {
			a.put("has_order", cur == null ? "0" : "1");
			if (cur != null)
				orderAnswer(a, cur);
			seed.forEach((k, v) -> {
				if (k.startsWith("market."))
					a.put(k.substring(7), v);
			});
			a.put("is_order", open() ? "1" : "0");
			a.put("begin_date_time", LocalDate.now() + " " + winBegin);
			a.put("end_date_time", LocalDate.now() + " " + winEnd);
			a.put("arr_day", LocalDate.now().plusDays(Integer.parseInt(seed.get("period.arr_days"))).toString());
			a.put("bank_acc", users.get(user).get("balance"));
			int month = 0;
			for (Order o : orders)
				if (o.user.equals(user) && o.date.startsWith(day(0).substring(0, 6)))
					month += sum(o, false).intValue();
			a.put("mon_lmt_qty", users.get(user).get("mon_lmt"));
			a.put("mon_rem_qty", Integer.parseInt(users.get(user).get("mon_lmt")) - month);
			a.put("com_cgt_count", cgts.size());
			int i = 0;
			for (Map.Entry<String, Map<String, String>> e : cgts.entrySet()) {
				Map<String, String> c = e.getValue();
				a.put("A" + i, c.get("name")).put("B" + i, e.getKey()).put("C" + i, c.get("promote"))
						.put("D" + i, avail(user, e.getKey())).put("E" + i, c.get("price")).put("F" + i, c.get("rtl_price"))
						.put("G" + i, c.get("unit")).put("H" + i, c.get("category")).put("I" + i, c.get("is_multi"))
						.put("J" + i, c.get("is_co_multi")).put("K" + i, c.get("is_co_lmt")).put("S" + i, c.get("short_code"))
						.put("L" + i, c.get("type")).put("M" + i, c.get("brand")).put("N" + i, c.get("brd_type"))
						.put("O" + i, c.get("pinyin")).put("T" + i, c.get("advise")).put("Z" + i, c.get("province"));
				i++;
			}
			list(a, "LR", "R", "brd_type");
			list(a, "LQ", "Q", "type");
			list(a, "LP", "P", "brand");
			a.put("list_fav_count", fav.size());
			i = 0;
			for (String c : fav)
				a.put("fav_cgt_code_" + i, c).put("fav_cgt_name_" + i, cgts.get(c).get("name"))
						.put("fav_price_" + i, cgts.get(c).get("price")).put("fav_rtl_price_" + i++, cgts.get(c).get("rtl_price"));
			cartAnswer(a, cart);
			a.put("list_sale_ploy_count", ploys.size());
			i = 0;
			for (Map<String, String> r : ploys.values()) {
				for (String k : r.keySet())
					a.put(k + "_" + i, r.get(k));
				i++;
			}
		}
		case "getCgtByCgtCode", "getDesc" -> {
			Map<String, String> c = cgts.get(p.get("cgt_code"));
			if (c == null)
				return a.put("rtn_code", "0002").put("msg", "没有该卷烟").toString();
			if (name.equals("getDesc"))
				a.put("desc", c.get("desc"));
			else
				a.put("cgt_code", p.get("cgt_code")).put("cgt_name", c.get("name")).put("short_name", c.get("short_name"))
						.put("com_cgt_carton_code", c.get("carton_code")).put("com_cgt_packet_code", c.get("packet_code"))
						.put("com_cgt_filter_color", c.get("filter_color")).put("com_cgt_tar_val", c.get("tar"))
						.put("com_cgt_gas_nicotine", c.get("nicotine")).put("com_cgt_co_cont", c.get("co"))
						.put("com_cgt_color", c.get("color")).put("com_cgt_pak_kind", c.get("pack_kind"))
						.put("com_cgt_type_name", c.get("type")).put("com_cgt_brand_name", c.get("brand"))
						.put("com_cgt_mfr_name", c.get("mfr_name")).put("com_cgt_price", c.get("price"))
						.put("com_cgt_rtl_price", c.get("rtl_price"));
		}
		case "getCgtLmt" -> {
			if (!cgts.containsKey(p.get("cgt_code")))
				return a.put("rtn_code", "0002").put("msg", "没有该卷烟").toString();
			a.put("qty_lmt", avail(user, p.get("cgt_code")));
		}
		case "getIsOrderTime" -> a.put("is_order", open() ? "1" : "0").put("msg", open() ? "" : "非订货时间");
		case "getBankAcc" -> a.put("bank_acc", users.get(user).get("balance"));
		case "addCgtFav", "delFromFav" -> {
			for (int i = 0; i < count(p, "list_fav_count"); i++)
				if (name.equals("delFromFav"))
					fav.remove(p.get("cgt_code_" + i));
				else if (cgts.containsKey(p.get("cgt_code_" + i)))
					fav.add(p.get("cgt_code_" + i));
		}
		case "addToCgtCart", "delFromCgtCart" -> {
			for (int i = 0; i < count(p, "list_cgt_count"); i++)
				if (name.equals("delFromCgtCart"))
					cart.remove(p.get("cgt_code_" + i));
				else if (cgts.containsKey(p.get("cgt_code_" + i)))
					cart.put(p.get("cgt_code_" + i), new int[] { num(p.get("req_qty_" + i)), num(p.get("ord_qty_" + i)) });
		}
		case "getCgtCart" -> cartAnswer(a, cart);
		case "submitCo" -> {
			return submit(user, cur, p, cart);
		}
		case "delCo" -> {
			if (cur == null || !cur.coNum.equals(p.get("co_num")))
				return a.put("rtn_code", "0002").put("msg", "订单不存在").toString();
			if (!open() || "0".equals(seed.get("market.is_del_co")))
				return a.put("rtn_code", "0002").put("msg", "当前不允许删除订单").toString();
			cur.lines.forEach((c, q) -> stock.merge(c, q[1], Integer::sum));
			orders.remove(cur);
			a.put("msg", "订单已删除");
		}
		case "getHisOrderHead" -> {
			String from = p.getOrDefault("begin_date", ""), to = p.getOrDefault("end_date", "");
			List<Order> list = new ArrayList<>();
			for (Order o : orders)
				if (o.user.equals(user) && (from.isEmpty() || o.date.compareTo(from) >= 0) && (to.isEmpty() || o.date.compareTo(to) <= 0))
					list.add(o);
			list.sort(Comparator.comparing((Order o) -> o.date).reversed());
			a.put("list_his_count", list.size());
			for (int i = 0; i < list.size(); i++)
				a.put("co_num_" + i, list.get(i).coNum).put("order_date_" + i, list.get(i).date)
						.put("vfy_qty_sum_" + i, sum(list.get(i), false)).put("ord_amt_sum_" + i, sum(list.get(i), true));
		}
		case "getHisOrderLine" -> {
			Order o = orders.stream().filter(x -> x.user.equals(user) && x.coNum.equals(p.get("co_num"))).findFirst().orElse(null);
			if (o == null)
				return a.put("rtn_code", "0002").put("msg", "订单不存在").toString();
			orderAnswer(a, o);
		}
		case "changePwd" -> {
			Map<String, String> u = users.get(user);
			if (!u.get("pwd").equalsIgnoreCase(p.getOrDefault("md5_old_pwd", "")))
				return a.put("rtn_code", "0002").put("msg", "原密码错误").toString();
			if (p.getOrDefault("md5_new_pwd", "").isEmpty())
				return a.put("rtn_code", "0002").put("msg", "新密码不能为空").toString();
			u.put("pwd", p.get("md5_new_pwd"));
			a.put("msg", "密码修改成功");
		}
		case "getUserInfo" -> users.get(user).forEach((k, v) -> {
			if (!k.equals("pwd") && !k.equals("balance") && !k.equals("mon_lmt"))
				a.put(k, v);
		});
		case "getGroup" -> {
			List<String> ids = new ArrayList<>();
			seed.keySet().stream().filter(k -> k.startsWith("group.")).forEach(k -> ids.add(k.substring(6)));
			a.put("group_allCount", ids.size());
			for (int i = 0; i < ids.size(); i++)
				a.put("group_Id_" + i, ids.get(i)).put("group_Title_" + i, seed.get("group." + ids.get(i)));
		}
		case "getItem" -> {
			List<String> ids = new ArrayList<>();
			notices.forEach((id, n) -> {
				if (n.get("group").equals(p.get("groupId")) && day(Integer.parseInt(n.get("days_ago"))).compareTo(p.getOrDefault("beginDate", "")) >= 0)
					ids.add(id);
			});
			ids.sort(Comparator.comparing(id -> Integer.parseInt(notices.get(id).get("days_ago"))));
			int n = Math.min(ids.size(), count(p, "notic_num"));
			a.put("notice_num", n);
			for (int i = 0; i < n; i++) {
				Map<String, String> m = notices.get(ids.get(i));
				a.put("item_noticeId_" + i, ids.get(i)).put("item_noticeTitle_" + i, m.get("title"))
						.put("item_sendTime_" + i, day(Integer.parseInt(m.get("days_ago"))) + "090000").put("item_sendUserId_" + i, m.get("sender"));
			}
		}
		case "getItemContent" -> {
			Map<String, String> n = notices.get(p.get("itemId"));
			if (n == null)
				return a.put("rtn_code", "0002").toString();
			// read by NoticeThread as the raw text after "noticeContent=", with its own escapes
			return "rtn_code=0000&noticeContent=" + n.get("content").replace("&", "%26").replace("<", "%3C").replace(">", "%3E")
					.replace("/", "%2F").replace(" ", "%20").replace("\"", "%22").replace("'", "xsm039");
		}
		default -> {
			return null;
		}
		}
		return a.toString();
	}

	private String submit(String user, Order cur, Map<String, String> p, Map<String, int[]> cart) {
		Ans a = new Ans();
		if (!open())
			return a.put("rtn_code", "0002").put("msg", "非订货时间").toString();
		if ("0".equals(p.get("is_add")) ? cur == null || !cur.coNum.equals(p.get("order_id")) : cur != null)
			return a.put("rtn_code", "0002").put("msg", cur == null ? "订单不存在" : "本期订单已存在").toString();
		Map<String, int[]> lines = new LinkedHashMap<>();
		for (int i = 0; i < count(p, "List_cgt_count"); i++) {
			String c = p.get("cgt_carton_code_" + i);
			if (!cgts.containsKey(c))
				return a.put("rtn_code", "0002").put("msg", "没有该卷烟:" + c).toString();
			if (num(p.get("qty_order_" + i)) > 0)
				lines.put(c, new int[] { num(p.get("qty_demand_" + i)), num(p.get("qty_order_" + i)) });
		}
		if (lines.isEmpty())
			return a.put("rtn_code", "0002").put("msg", "订单中没有卷烟").toString();
		List<String> short_ = new ArrayList<>();
		for (Map.Entry<String, int[]> e : lines.entrySet())
			if (e.getValue()[1] > avail(user, e.getKey()))
				short_.add(e.getKey());
		if (!short_.isEmpty()) {
			a.put("rtn_code", "1000").put("msg", "部分卷烟可用量不足，已更新可用量，请修改订购数量").put("zhsw", short_.size());
			for (int i = 0; i < short_.size(); i++)
				a.put("cgt_change_code_" + i, short_.get(i)).put("ord_change_qty_" + i, avail(user, short_.get(i)));
			return a.toString();
		}
		Order o = new Order();
		o.user = user;
		o.lines = lines;
		if ("1".equals(seed.get("market.is_balance_check"))
				&& sum(o, true).compareTo(new BigDecimal(users.get(user).get("balance"))) > 0)
			return a.put("rtn_code", "0002").put("msg", "余额不足").toString();
		if (cur != null) {
			cur.lines.forEach((c, q) -> stock.merge(c, q[1], Integer::sum));
			orders.remove(cur);
		}
		lines.forEach((c, q) -> stock.merge(c, -q[1], Integer::sum));
		o.coNum = cur != null ? cur.coNum : "CO" + day(0) + (coSeq++);
		o.date = o.crtDate = day(0);
		o.crtTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
		orders.add(o);
		cart.clear();
		a.put("cgt_change_count", 0);
		orderAnswer(a, o);
		return a.toString();
	}

	private void orderAnswer(Ans a, Order o) {
		int req = 0, i = 0;
		for (int[] q : o.lines.values())
			req += q[0];
		a.put("co_num", o.coNum).put("crt_date", o.crtDate).put("crt_time", o.crtTime).put("order_date", o.date)
				.put("pmt_status", "0").put("req_qty_sum", req).put("ord_qty_sum", sum(o, false))
				.put("vfy_qty_sum", sum(o, false)).put("ord_amt_sum", sum(o, true)).put("order_cgt_count", o.lines.size());
		for (Map.Entry<String, int[]> e : o.lines.entrySet()) {
			Map<String, String> c = cgts.get(e.getKey());
			a.put("order_cgt_code_" + i, e.getKey()).put("order_cgt_name_" + i, c.get("name"))
					.put("order_cgt_short_code_" + i, c.get("short_code")).put("order_req_qty_" + i, e.getValue()[0])
					.put("order_ord_qty_" + i, e.getValue()[1]).put("order_vfy_qty_" + i, e.getValue()[1])
					.put("order_um_sale_name_" + i, c.get("unit")).put("order_price_" + i, c.get("price"))
					.put("order_rtl_price_" + i, c.get("rtl_price"))
					.put("order_ord_amt_" + i++, new BigDecimal(c.get("price")).multiply(BigDecimal.valueOf(e.getValue()[1])));
		}
	}

	private void cartAnswer(Ans a, Map<String, int[]> cart) {
		a.put("list_cgtcart_count", cart.size());
		int i = 0;
		for (Map.Entry<String, int[]> e : cart.entrySet()) {
			Map<String, String> c = cgts.get(e.getKey());
			a.put("cgtcart_cgt_code_" + i, e.getKey()).put("cgtcart_req_qty_" + i, e.getValue()[0])
					.put("cgtcart_ord_qty_" + i, e.getValue()[1]).put("cgtcart_umid_" + i, c.get("unit"))
					.put("cgtcart_short_code_" + i, c.get("short_code")).put("cgtcart_cgt_name_" + i, c.get("name"))
					.put("cgtcart_price_" + i, c.get("price")).put("cgtcart_rtlprice_" + i++, c.get("rtl_price"));
		}
	}

	private void list(Ans a, String countKey, String prefix, String field) {
		Set<String> values = new LinkedHashSet<>();
		cgts.values().forEach(c -> values.add(c.get(field)));
		a.put(countKey, values.size());
		int i = 0;
		for (String v : values)
			a.put(prefix + i++, v);
	}

	/** What the user may still order of a cigarette: its limit, or less when the supply runs short. */
	private int avail(String user, String code) {
		Order cur = current(user);
		int own = cur != null && cur.lines.containsKey(code) ? cur.lines.get(code)[1] : 0;
		return Math.max(0, Math.min(Integer.parseInt(cgts.get(code).get("qty_lmt")), stock.get(code) + own));
	}

	private Order current(String user) {
		for (Order o : orders)
			if (o.user.equals(user) && o.date.equals(day(0)))
				return o;
		return null;
	}

	private boolean open() {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
		return now.compareTo(winBegin) >= 0 && now.compareTo(winEnd) <= 0;
	}

	/** Ordered quantity, or amount, of an order. */
	private BigDecimal sum(Order o, boolean amount) {
		BigDecimal s = BigDecimal.ZERO;
		for (Map.Entry<String, int[]> e : o.lines.entrySet())
			s = s.add(BigDecimal.valueOf(e.getValue()[1]).multiply(amount ? new BigDecimal(cgts.get(e.getKey()).get("price")) : BigDecimal.ONE));
		return s;
	}

	private byte[] imageZip() throws IOException {
		byte[] png = Files.readAllBytes(seedPath.resolveSibling("placeholder.png"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("image/"));
			for (String code : cgts.keySet()) {
				z.putNextEntry(new ZipEntry("image/" + code + ".png"));
				z.write(png);
			}
		}
		return out.toByteArray();
	}

	private Map<String, Map<String, String>> rows(String table) {
		String[] fields = seed.get("fields." + table).split("\\|");
		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		seed.forEach((k, v) -> {
			if (k.startsWith(table + ".")) {
				String[] vals = v.split("\\|", -1);
				Map<String, String> r = new LinkedHashMap<>();
				for (int i = 0; i < fields.length; i++)
					r.put(fields[i], vals[i]);
				rows.put(k.substring(table.length() + 1), r);
			}
		});
		return rows;
	}

	private static Map<String, int[]> lines(String v) {
		Map<String, int[]> m = new LinkedHashMap<>();
		for (String l : v.split(",")) {
			String[] q = l.split(":");
			m.put(q[0], new int[] { Integer.parseInt(q[1]), Integer.parseInt(q[q.length - 1]) });
		}
		return m;
	}

	private static Map<String, Integer> qty(Map<String, int[]> lines) {
		Map<String, Integer> m = new LinkedHashMap<>();
		lines.forEach((c, q) -> m.put(c, q[1]));
		return m;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int count(Map<String, String> p, String key) {
		return num(p.get(key));
	}

	private String base() {
		return "http://127.0.0.1:" + port() + CONTEXT;
	}

	private static String day(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).format(DAY);
	}

	private static String cookie(String header) {
		for (String c : header == null ? new String[0] : header.split(";"))
			if (c.trim().startsWith(SESSION + "="))
				return c.trim().substring(SESSION.length() + 1);
		return "";
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery(), b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : ((q == null ? "" : q) + "&" + b).split("&"))
			if (kv.contains("="))
				p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return p;
	}

	static String md5(String s) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				h.append(String.format("%02x", b));
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	/** A key=value&... answer as HttpUtils.getAttribute reads it (values URL-encoded). */
	static class Ans {
		private final StringBuilder b = new StringBuilder("rtn_code=0000");

		Ans put(String k, Object v) {
			if (k.equals("rtn_code"))
				b.replace(0, b.indexOf("&") < 0 ? b.length() : b.indexOf("&"), "rtn_code=" + v);
			else
				b.append('&').append(k).append('=').append(enc(String.valueOf(v)));
			return this;
		}

		public String toString() {
			return b.toString();
		}
	}
}
