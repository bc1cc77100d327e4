/*
 * 服务器替身：代替应用所访问的 HTTP/XML 服务器（该服务器无法获得）。
 * 应答 util/Constant 中的全部接口及启动时的版本检查，格式同 xml/ 下各解析类所读的 XML。
 * 状态(用户、密码、会话、绑定关系、位置记录、发布版本)保存在内存中，启动时从数据文件读入，
 * 数据文件的格式写在其开头几行。验证码是随机的4位数，在控制台上打印以代替短信。
 *
 * 在项目根目录运行：java stubs/server/StubServer.java PORT [DATAFILE]
 * 只监听 127.0.0.1；PORT 为 0 时取一个空闲端口；DATAFILE 默认为 stubs/server/seed.txt。
 * 启动后打印一行：listening on http://127.0.0.1:<port>/LecManager/brewMobile
 * 每发出一个验证码打印一行：auth code for <mobile>: <code>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	static final String BASE = "/LecManager/brewMobile";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
	// 轨迹日期可不补零，如 2012-2-19
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);

	static class User {
		String id, mobile, password, name;
	}

	static class Binding {
		String id, guardian, mobile, alias, status, interval, date;
	}

	static class Fix {
		String id, mobile, lng, lat, alt, address, endTime, stayTime;
		LocalDateTime time;
	}

	/** 拒绝请求：errorCode 与中文原因 */
	static class Refusal extends Exception {
		final String code;

		Refusal(String code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	static String[] version;		// softID, versionNo, softName, releaseDate, releaseNote
	static final List<String[]> intervals = new ArrayList<>();			// 标签, 间隔
	static final Map<String, User> users = new LinkedHashMap<>();		// 手机号 -> 用户
	static final List<Binding> bindings = new ArrayList<>();
	static final List<Fix> fixes = new ArrayList<>();
	static final Map<String, String> pages = new HashMap<>();			// 文件名 -> HTML
	static final Map<String, String> sessions = new HashMap<>();		// 会话编号 -> 手机号
	static final Map<String, String> authCodes = new HashMap<>();		// 状态:手机号 -> 最近的验证码
	static final SecureRandom random = new SecureRandom();
	static int nextUserId = 1, nextBindingId = 1;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/server/StubServer.java PORT [DATAFILE]");
			System.exit(2);
		}
		load(args.length > 1 ? args[1] : "stubs/server/seed.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + BASE);
		System.out.flush();
	}

	/** 读入数据文件，每行以 | 分隔，第一个字段是记录种类 */
	static void load(String file) throws IOException {
		Map<String, Integer> widths = Map.of("version", 6, "interval", 3, "user", 4, "binding", 8, "fix", 10, "page", 3);
		int no = 0;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			no++;
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String kind = line.substring(0, Math.max(line.indexOf('|'), 0));
			Integer width = widths.get(kind);
			String[] f = width == null ? null : line.split("\\|", width);
			if (f == null || f.length != width) {
				throw new IOException(file + ":" + no + ": bad line");
			}
			switch (kind) {
			case "version":
				version = new String[] { f[1], f[2], f[3], f[4], f[5] };
				break;
			case "interval":
				intervals.add(new String[] { f[1], f[2] });
				break;
			case "user":
				User u = new User();
				u.id = String.valueOf(nextUserId++);
				u.mobile = f[1];
				u.password = f[2];
				u.name = f[3];
				users.put(u.mobile, u);
				break;
			case "binding":
				Binding b = new Binding();
				b.id = f[1];
				b.guardian = f[2];
				b.mobile = f[3];
				b.alias = f[4];
				b.status = f[5];
				b.interval = f[6];
				b.date = f[7];
				bindings.add(b);
				nextBindingId = Math.max(nextBindingId, Integer.parseInt(b.id) + 1);
				break;
			case "fix":
				Fix x = new Fix();
				x.id = f[1];
				x.mobile = f[2];
				x.time = LocalDateTime.parse(f[3], TIME);
				x.lng = f[4];
				x.lat = f[5];
				x.alt = f[6];
				x.address = f[7];
				x.endTime = f[8];
				x.stayTime = f[9];
				fixes.add(x);
				break;
			default:
				pages.put(f[1], f[2]);
			}
		}
		if (version == null || intervals.isEmpty()) {
			throw new IOException(file + ": version and intervals are required");
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + ex.getLocalAddress().getPort();
			}
			String name = path.startsWith(BASE + "/") ? path.substring(BASE.length() + 1) : "";
			if (name.startsWith("page/") && pages.containsKey(name.substring(5))) {
				send(ex, 200, "text/html; charset=utf-8", pages.get(name.substring(5)));
			} else if (name.equals("download/update.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", "这是升级安装包的占位内容：软件 " + version[0]
						+ " 版本 " + version[1] + "。真正的安装包无法获得，此文件不能安装。\n");
			} else {
				String xml;
				try {
					xml = answer(name, query(ex.getRequestURI().getRawQuery()), host);
				} catch (Refusal r) {
					xml = "<Errors><errorCode>" + r.code + "</errorCode><error>" + esc(r.getMessage()) + "</error></Errors>";
					if (name.equals("aliasList")) {	// 列表的错误应答包在 xml 根元素里(见 CaredUserInfoParser)
						xml = "<xml version=\"0.1\">" + xml + "</xml>";
					}
				}
				if (xml == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found\n");
				} else {
					send(ex, 200, "text/xml; charset=utf-8", xml);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "error\n");
		}
	}

	/** 按接口名计算应答；未知接口返回 null */
	static String answer(String name, Map<String, String> q, String host) throws Refusal {
		User user;
		Binding b;
		switch (name) {
		case "login": {
			user = users.get(param(q, "mobile"));
			if (user == null) {
				throw new Refusal("10004", "该手机号尚未注册");
			}
			if (!user.password.equals(param(q, "password"))) {
				throw new Refusal("10005", "密码错误");
			}
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			StringBuilder token = new StringBuilder();
			for (byte x : bytes) {
				token.append(String.format("%02x", x));
			}
			sessions.put(token.toString(), user.mobile);
			StringBuilder sb = new StringBuilder("<xml version=\"0.1\"><mSessionid>" + token + "</mSessionid>");
			sb.append("<userInfo userId=\"").append(esc(user.id)).append("\"><name>").append(esc(user.name))
					.append("</name><mobile>").append(esc(user.mobile)).append("</mobile></userInfo><intervalList>");
			for (String[] i : intervals) {
				sb.append("<item><key>").append(esc(i[0])).append("</key><value>").append(esc(i[1])).append("</value></item>");
			}
			return sb.append("</intervalList></xml>").toString();
		}
		case "aliasList": {
			user = session(q);
			StringBuilder sb = new StringBuilder();
			int total = 0;
			for (Binding x : bindings) {
				if (x.guardian.equals(user.mobile)) {
					total++;
					sb.append("<id id=\"").append(esc(x.id)).append("\"><status>").append(esc(x.status))
							.append("</status><date>").append(esc(x.date)).append("</date><mgrUserName>").append(esc(x.alias))
							.append("</mgrUserName><mgrUserMobile>").append(esc(x.mobile)).append("</mgrUserMobile><mobileUserName>")
							.append(esc(user.name)).append("</mobileUserName><interval>").append(esc(x.interval)).append("</interval></id>");
				}
			}
			return "<list><total>" + total + "</total>" + sb + "</list>";
		}
		case "getLocation": {
			String mobile = watched(session(q), param(q, "mobile"));
			Fix newest = null;
			for (Fix x : fixes) {
				if (x.mobile.equals(mobile) && (newest == null || x.time.isAfter(newest.time))) {
					newest = x;
				}
			}
			if (newest == null) {
				return "<Errors><notice>2</notice></Errors>";
			}
			return "<xml version=\"0.1\"><longitude>" + esc(newest.lng) + "</longitude><latitude>" + esc(newest.lat)
					+ "</latitude><altitude>" + esc(newest.alt) + "</altitude></xml>";
		}
		case "getTrack": {
			String mobile = watched(session(q), param(q, "mobile"));
			LocalDate day;
			try {
				day = LocalDate.parse(param(q, "date"), DAY);
			} catch (RuntimeException e) {
				throw new Refusal("10003", "日期格式错误");
			}
			List<Fix> list = new ArrayList<>();
			for (Fix x : fixes) {
				if (x.mobile.equals(mobile) && x.time.toLocalDate().equals(day)) {
					list.add(x);
				}
			}
			list.sort(Comparator.comparing((Fix x) -> x.time));
			StringBuilder sb = new StringBuilder("<list total=\"" + list.size() + "\">");
			for (Fix x : list) {
				sb.append("<point id=\"").append(esc(x.id)).append("\"><longitude>").append(esc(x.lng))
						.append("</longitude><latitude>").append(esc(x.lat)).append("</latitude><address>").append(esc(x.address))
						.append("</address><updateTime>").append(x.time.format(TIME)).append("</updateTime><endTime>")
						.append(esc(x.endTime)).append("</endTime><stayTime>").append(esc(x.stayTime)).append("</stayTime></point>");
			}
			return sb.append("</list>").toString();
		}
		case "getAuthCode": {
			String mobile = mobile(param(q, "mobile"));
			String state = param(q, "state");
			if (state.equals("1") && users.containsKey(mobile)) {
				throw new Refusal("10006", "该手机号已注册");
			} else if (state.equals("2") && !users.containsKey(mobile)) {
				throw new Refusal("10004", "该手机号尚未注册");
			} else if (!state.equals("1") && !state.equals("2")) {
				throw new Refusal("10003", "参数错误：state");
			}
			String code = String.format("%04d", random.nextInt(10000));
			authCodes.put(state + ":" + mobile, code);
			System.out.println("auth code for " + mobile + ": " + code);
			System.out.flush();
			return success("验证码已发送");
		}
		case "signIn": {
			String name2 = param(q, "name");
			String mobile = mobile(param(q, "mobile"));
			String password = param(q, "password");
			if (users.containsKey(mobile)) {
				throw new Refusal("10006", "该手机号已注册");
			}
			if (!param(q, "authCode").equals(authCodes.get("1:" + mobile))) {
				throw new Refusal("10007", "验证码错误");
			}
			if (!password.equals(param(q, "password2"))) {
				throw new Refusal("10008", "两次输入的密码不一致");
			}
			authCodes.remove("1:" + mobile);
			user = new User();
			user.id = String.valueOf(nextUserId++);
			user.mobile = mobile;
			user.password = password;
			user.name = name2;
			users.put(mobile, user);
			return success("注册成功");
		}
		case "forgetPassword": {
			user = users.get(mobile(param(q, "mobile")));
			if (user == null) {
				throw new Refusal("10004", "该手机号尚未注册");
			}
			if (!param(q, "authCode").equals(authCodes.get("2:" + user.mobile))) {
				throw new Refusal("10007", "验证码错误");
			}
			authCodes.remove("2:" + user.mobile);
			return success(user.password);
		}
		case "addMobile": {
			user = session(q);
			String mobile = mobile(param(q, "mobile"));
			String alias = param(q, "alias");
			if (mobile.equals(user.mobile)) {
				throw new Refusal("10009", "不能绑定自己的手机号");
			}
			for (Binding x : bindings) {
				if (x.guardian.equals(user.mobile) && x.mobile.equals(mobile)) {
					throw new Refusal("10010", "该手机号已绑定");
				}
			}
			b = new Binding();
			b.id = String.valueOf(nextBindingId++);
			b.guardian = user.mobile;
			b.mobile = mobile;
			b.alias = alias;
			b.status = "0";
			b.interval = intervals.get(0)[1];
			b.date = LocalDate.now().toString();
			bindings.add(b);
			return success("添加成功，等待对方同意");
		}
		case "cancelMobile":
			b = binding(session(q), param(q, "id"));
			bindings.remove(b);
			return success("解除绑定成功");
		case "editAlias": {
			user = session(q);
			String alias = param(q, "name");
			b = binding(user, param(q, "id"));
			String interval = param(q, "interval");
			if (intervals.stream().noneMatch(i -> i[1].equals(interval))) {
				throw new Refusal("10003", "定位间隔无效");
			}
			b.alias = alias;
			b.interval = interval;
			return success("OK");
		}
		case "changePassword": {
			user = session(q);
			if (!param(q, "mobile").equals(user.mobile)) {
				throw new Refusal("10011", "手机号与登录帐号不符");
			}
			if (!param(q, "oldPassword").equals(user.password)) {
				throw new Refusal("10012", "原密码错误");
			}
			String password = param(q, "newPassword");
			if (!password.equals(param(q, "newPassword2"))) {
				throw new Refusal("10008", "两次输入的新密码不一致");
			}
			user.password = password;
			return success("密码修改成功");
		}
		case "getStatement":
			return "<xml version=\"0.1\"><url>" + esc("http://" + host + BASE + "/page/statement.html") + "</url></xml>";
		case "getHelp":
			return "<xml version=\"0.1\"><url>" + esc("http://" + host + BASE + "/page/help.html") + "</url></xml>";
		case "fetchVersionInfo":
			if (!param(q, "softID").equals(version[0])) {
				throw new Refusal("10013", "没有该软件的版本信息");
			}
			return "<versionInfo><softID>" + esc(version[0]) + "</softID><softName>" + esc(version[2]) + "</softName><versionNo>"
					+ esc(version[1]) + "</versionNo><releaseDate>" + esc(version[3]) + "</releaseDate><releaseNote>"
					+ esc(version[4]) + "</releaseNote><downloadURL>" + esc("http://" + host + BASE + "/download/update.apk")
					+ "</downloadURL><platformID>android</platformID></versionInfo>";
		default:
			return null;
		}
	}

	static String success(String text) {
		return "<Results><success>" + esc(text) + "</success></Results>";
	}

	/** 必填参数，缺少或为空时拒绝 */
	static String param(Map<String, String> q, String key) throws Refusal {
		String v = q.get(key);
		if (v == null || v.isEmpty()) {
			throw new Refusal("10003", "参数错误：缺少" + key);
		}
		if (v.indexOf('\uFFFD') >= 0) {
			throw new Refusal("10003", "参数编码错误：" + key);
		}
		return v;
	}

	static String mobile(String m) throws Refusal {
		if (!m.matches("\\d{11}")) {
			throw new Refusal("10003", "请输入11位手机号码");
		}
		return m;
	}

	static User session(Map<String, String> q) throws Refusal {
		String mobile = sessions.get(q.get("sessionId"));
		if (mobile == null) {
			throw new Refusal("10002", "会话无效，请重新登录");
		}
		return users.get(mobile);
	}

	/** 可查看位置的号码：自己的号码，或已同意绑定(状态1)的号码 */
	static String watched(User user, String mobile) throws Refusal {
		if (mobile.equals(user.mobile)) {
			return mobile;
		}
		for (Binding x : bindings) {
			if (x.guardian.equals(user.mobile) && x.mobile.equals(mobile) && x.status.equals("1")) {
				return mobile;
			}
		}
		throw new Refusal("10014", "无权查看该手机号的位置");
	}

	static Binding binding(User user, String id) throws Refusal {
		for (Binding x : bindings) {
			if (x.guardian.equals(user.mobile) && x.id.equals(id)) {
				return x;
			}
		}
		throw new Refusal("10015", "没有该绑定记录");
	}

	/** 查询参数按 UTF-8 解码，'+' 为空格 */
	static Map<String, String> query(String raw) throws Refusal {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			try {
				for (String pair : raw.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
					}
				}
			} catch (IllegalArgumentException e) {
				throw new Refusal("10003", "参数编码错误");
			}
		}
		return q;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
