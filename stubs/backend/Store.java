// Stands in for the app's backend (part of backend.BackendServer): its data, seeded from seed.json at
// start-up, and the work each request does (accounts, tokens, verify codes, freezers, records, checks,
// pictures, plans, depot moves, alarms, notifications).
package backend;

import backend.Model.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds in-memory data once from the seed JSON (enterprises, users, freezers with generated
 * readings, malfunctions, check records, plans, notifications), then runs refresh on each freezer
 * to set its status and check counts. call handles one request under the Store's lock: login,
 * verify codes, password change, update info and POST /user need no token, while any other path
 * first maps the token to a user, then dispatches on method and path or fails with 404. Handlers
 * check permission codes and visibility (super user, same enterprise or bound user), and call
 * refresh after changing a freezer. New users, malfunctions, records, pictures and notifications
 * share one id counter.
 */
final class Store {
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	private static final int NEARBY_METERS = 3000, NEARBY_MAX = 30;
	private static final String NO_TOKEN = "登录已失效，请重新登录";

	final Map<String, byte[]> files = new HashMap<String, byte[]>(); // served under /pictures/ and /apk/
	private final String host;
	private final Gson gson;
	private final SecureRandom random = new SecureRandom();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final List<Device> devices = new ArrayList<Device>();
	private final List<CheckRecord> records = new ArrayList<CheckRecord>();
	private final List<Notification> notifications = new ArrayList<Notification>();
	private final Map<Long, Picture> pictures = new HashMap<Long, Picture>();
	private final Map<Long, TreeMap<String, List<String>>> plans = new HashMap<Long, TreeMap<String, List<String>>>();
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>(); // purpose:mobile -> {code, expiry}
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<Long, Enterprise> enterprises = new HashMap<Long, Enterprise>();
	private final List<String> permissionNames = new ArrayList<String>();
	private Enterprise registerEnterprise;
	private String registerPermissions, appVersion, appDescription;
	private long nextId = 1000;

	Store(Path seed, String host, Gson gson) throws IOException {
		this.host = host;
		this.gson = gson;
		load(JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject());
	}

	synchronized String lastVerifyCode(String mobile) {
		return lastCodes.get(mobile);
	}

	synchronized String pushChannel(String username) {
		return byName(username).channel_id;
	}

	synchronized String reminder(String username) {
		User u = byName(username);
		return u.remind_switch == null ? null : u.remind_switch + (u.remind_week != null ? " week " + u.remind_week
				: " interval " + u.remind_interval);
	}

	// ---------------------------------------------------------------- requests

	/** Runs one request; returns the envelope's result (null, an object or a JsonElement). */
	synchronized Object call(String method, String path, Map<String, String> p, Map<String, byte[]> f) throws Fail {
		switch (path) {
		case "/user/login": return login(p);
		case "/verify_code/create_user": return sendCode("register", p, false);
		case "/verify_code": return sendCode("password", p, true);
		case "/user/modify_password": return modifyPassword(p);
		case "/update_info": return updateInfo();
		}
		if (path.equals("/user") && method.equals("POST")) return register(p);
		User u = auth(p);
		switch (method + " " + path) {
		case "GET /user": return userJson(u, p.get("token"));
		case "POST /user/logout": tokens.remove(p.get("token")); return null;
		case "POST /user/baidu_info":
			u.channel_id = need(p, "channel_id");
			u.baidu_user_id = need(p, "baidu_user_id");
			return null;
		case "POST /user/remind": return remind(u, p);
		case "GET /user/notifications": return notifications(u, p);
		case "GET /user/notifications/unread": return unread(u);
		case "GET /devices": return devices(u, p);
		case "GET /device/all_devices": need(u, 15, "您没有下载冰柜的权限"); return visible(u, false); // as the list: not those in the depot
		case "GET /device": return device(u, code(p), "您没有权限查看此冰柜");
		case "PUT /device": return modifyDevice(u, p, false);
		case "PUT /device/alarm": return modifyDevice(u, p, true);
		case "GET /devices/nearby": return nearby(u, p);
		case "GET /devices/map": return range(u, p);
		case "POST /single_device": return bind(u, p);
		case "POST /malfunctions": return malfunction(u, p);
		case "POST /depot/out": return depot(u, p, true);
		case "POST /depot/in": return depot(u, p, false);
		case "GET /devices/temperature_records": return records(u, p, "temperature_records");
		case "GET /devices/power_records": return records(u, p, "power_records");
		case "GET /devices/location_records": return records(u, p, "location_records");
		case "POST /check_record/picture": return picture(u, f.get("image"));
		case "POST /check_record": return createRecord(u, p);
		case "GET /check_records": return checkRecords(u, p);
		case "GET /check_record_plan/get_plan_year": return planYear(u, p);
		case "GET /check_record_plan": return planDay(u, p);
		case "POST /check_record_plan/set_plan": return setPlan(u, p);
		}
		throw new Fail(404, "接口不存在");
	}

	private JsonObject login(Map<String, String> p) throws Fail {
		String name = need(p, "username"), password = need(p, "password");
		for (User u : users)
			if ((name.equals(u.username) || name.equals(u.mobile)) && password.equals(u.password))
				return userJson(u, newToken(u));
		throw new Fail(400, "用户名或密码错误");
	}

	private Object sendCode(String purpose, Map<String, String> p, boolean mustExist) throws Fail {
		String mobile = mobile(p);
		if (mustExist != (byMobile(mobile) != null))
			throw new Fail(400, mustExist ? "该手机号未注册" : "该手机号已注册");
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + mobile, new Object[] { code, System.currentTimeMillis() + 10 * MINUTE });
		lastCodes.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + ": 您的验证码是" + code + "，10分钟内有效。");
		return null;
	}

	private void checkCode(String purpose, String mobile, String code) throws Fail {
		Object[] c = codes.get(purpose + ":" + mobile);
		if (c == null || (Long) c[1] < System.currentTimeMillis() || !c[0].equals(code))
			throw new Fail(400, "验证码错误或已过期");
		codes.remove(purpose + ":" + mobile);
	}

	private JsonObject register(Map<String, String> p) throws Fail {
		String mobile = mobile(p), password = password(p), code = need(p, "verify_code");
		if (byMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
		checkCode("register", mobile, code);
		User u = new User();
		u.id = ++nextId;
		u.username = u.mobile = mobile;
		u.real_name = "";
		u.password = password;
		u.register_user = true;
		u.enterprise = registerEnterprise;
		u.permissions = permissions(registerPermissions);
		users.add(u);
		return userJson(u, newToken(u));
	}

	private Object modifyPassword(Map<String, String> p) throws Fail {
		String mobile = mobile(p), code = need(p, "verify_code"), password = password(p);
		User u = byMobile(mobile);
		if (u == null) throw new Fail(404, "该手机号未注册");
		checkCode("password", mobile, code);
		u.password = password;
		return null;
	}

	private JsonObject updateInfo() {
		JsonObject o = new JsonObject();
		o.addProperty("version", appVersion);
		o.addProperty("url", host + "/apk/freezer-" + appVersion + ".apk");
		o.addProperty("description", appDescription);
		return o;
	}

	private Object remind(User u, Map<String, String> p) throws Fail {
		int on = num(p, "switch", -1);
		String week = p.get("week");
		Integer interval = p.get("interval") == null ? null : num(p, "interval", 0);
		if (on != 0 && on != 1) throw new Fail(400, "参数错误：switch");
		if (week != null)
			for (String d : week.split(","))
				if (Integer.parseInt(d.trim()) < 1 || Integer.parseInt(d.trim()) > 7) throw new Fail(400, "参数错误：week");
		if (interval != null && (interval < 1 || interval > 7)) throw new Fail(400, "参数错误：interval");
		if (on == 1 && week == null && interval == null) throw new Fail(400, "请选择提醒时间");
		u.remind_switch = on;
		u.remind_week = week;
		u.remind_interval = interval;
		return null;
	}

	private List<Notification> notifications(User u, Map<String, String> p) throws Fail {
		need(u, 5, "您没有查看通知的权限");
		Integer category = p.get("category") == null ? null : num(p, "category", 0);
		List<Notification> list = new ArrayList<Notification>();
		for (Notification n : notifications)
			if (visible(u, n) && (category == null || n.category == category)) list.add(n);
		Collections.sort(list, new Comparator<Notification>() {
			public int compare(Notification a, Notification b) {
				return b.created_at.compareTo(a.created_at);
			}
		});
		list = page(list, p);
		for (Notification n : list) u.read.add(n.id);
		return list;
	}

	private JsonObject unread(User u) {
		int alarms = 0, messages = 0;
		for (Notification n : notifications)
			if (visible(u, n) && !u.read.contains(n.id)) {
				if (n.category == 1) alarms++;
				else messages++;
			}
		JsonObject o = new JsonObject();
		o.addProperty("malfunctions", alarms);
		o.addProperty("messages", messages);
		return o;
	}

	private List<Device> devices(User u, Map<String, String> p) throws Fail {
		need(u, 1, "您没有查看冰柜列表的权限");
		String keyword = lower(p.get("keyword"));
		String city = p.get("city_code"), district = p.get("district_code");
		Integer min = p.get("min_temperature") == null ? null : num(p, "min_temperature", 0);
		Integer max = p.get("max_temperature") == null ? null : num(p, "max_temperature", 0);
		Integer status = p.get("status") == null ? null : num(p, "status", 0);
		List<Device> list = new ArrayList<Device>();
		for (Device d : visible(u, false)) {
			if (keyword != null && !(contains(d.assets_num, keyword) || contains(d.shop, keyword)
					|| contains(d.address.address, keyword) || contains(d.address.manual_address, keyword)
					|| contains(d.sn, keyword) || contains(d.rfid, keyword))) continue;
			if (city != null && !city.equals(d.city_code) || district != null && !district.equals(d.district_code)) continue;
			if ((min != null || max != null) && d.current_temperature == null) continue;
			if (min != null && d.current_temperature < min || max != null && d.current_temperature > max) continue;
			if (status != null && d.status.normal() != (status == 1)) continue;
			list.add(d);
		}
		return page(list, p);
	}

	private Device device(User u, Device d, String denied) throws Fail {
		if (!visible(u, d)) throw new Fail(403, denied);
		return d;
	}

	private Device modifyDevice(User u, Map<String, String> p, boolean alarmOnly) throws Fail {
		need(u, alarmOnly ? 10 : 4, alarmOnly ? "您没有报警设置的权限" : "您没有修改冰柜的权限");
		Device d = device(u, code(p), "您没有权限修改此冰柜");
		AlermRule r = d.alerm_rule;
		int max = p.get("max_temperature") == null ? r.max_temperature : num(p, "max_temperature", 0);
		int min = p.get("min_temperature") == null ? r.min_temperature : num(p, "min_temperature", 0);
		long distance = p.get("distance") == null ? r.distance : num(p, "distance", 0);
		if (max < min) throw new Fail(400, "温度上限不能低于温度下限");
		if (distance < 1) throw new Fail(400, "位置报警距离必须大于0");
		if (!alarmOnly) {
			d.shop = p.containsKey("shop") ? p.get("shop") : d.shop;
			d.address.manual_address = p.containsKey("manual_address") ? p.get("manual_address") : d.address.manual_address;
			d.address.address = p.get("auto_address") != null ? p.get("auto_address") : d.address.address;
			d.contact = first(p, d.contact, "contact_name", "contact");
			d.contact_mobile = first(p, d.contact_mobile, "contact_telephone", "contact_mobile");
			d.dealer = p.containsKey("dealer") ? p.get("dealer") : d.dealer;
			d.dealer_contact = p.containsKey("dealer_contact") ? p.get("dealer_contact") : d.dealer_contact;
		}
		r.max_temperature = max;
		r.min_temperature = min;
		r.distance = distance;
		refresh(d);
		return d;
	}

	private List<Device> nearby(User u, Map<String, String> p) throws Fail {
		final double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
		List<Device> list = new ArrayList<Device>();
		for (Device d : visible(u, false))
			if (d.location.latitude != null && meters(lat, lng, d) <= NEARBY_METERS) list.add(d);
		Collections.sort(list, new Comparator<Device>() {
			public int compare(Device a, Device b) {
				return Double.compare(meters(lat, lng, a), meters(lat, lng, b));
			}
		});
		return list.size() > NEARBY_MAX ? list.subList(0, NEARBY_MAX) : list;
	}

	private List<Device> range(User u, Map<String, String> p) throws Fail {
		need(u, 3, "您没有查看冰柜地图的权限");
		double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
		long radius = num(p, "nearby", 1000), last = Long.parseLong(p.containsKey("last_device_id") ? p.get("last_device_id") : "0");
		int size = num(p, "page_size", 30);
		List<Device> list = new ArrayList<Device>();
		for (Device d : visible(u, false)) // ascending by id
			if (d.id > last && d.location.latitude != null && meters(lat, lng, d) <= radius && list.size() < size) list.add(d);
		return list;
	}

	private Device bind(User u, Map<String, String> p) throws Fail {
		if (!u.register_user) throw new Fail(403, "只有注册用户可以绑定冰柜");
		String mobile = need(p, "mobile");
		Device d = find(codeText(p));
		if (d == null || !mobile.equals(d.contact_mobile) || d.user_id != null && d.user_id != u.id)
			throw new Fail(1001, "绑定失败");
		d.user_id = u.id;
		return d;
	}

	private Device malfunction(User u, Map<String, String> p) throws Fail {
		need(u, 11, "您没有报警处理的权限");
		Device d = device(u, byId(Long.parseLong(need(p, "device_id"))), "您没有权限处理此冰柜");
		String status = p.get("device_status");
		if (status != null && !Arrays.asList("online", "location", "temperature", "power").contains(status))
			throw new Fail(400, "参数错误：device_status");
		Malfunction m = new Malfunction();
		m.id = ++nextId;
		m.device_id = d.id;
		m.device_status = status;
		m.handle = need(p, "handle");
		m.remark = p.get("remark");
		m.created_at = new Date();
		d.malfunctions.add(m);
		return d;
	}

	private Object depot(User u, Map<String, String> p, boolean out) throws Fail {
		need(u, out ? 8 : 9, out ? "您没有出库的权限" : "您没有入库的权限");
		List<Device> list = new ArrayList<Device>();
		for (String id : need(p, "device_ids").split(",")) {
			Device d = device(u, byId(Long.parseLong(id.trim())), "您没有权限操作此冰柜");
			if (out && d.status.use != 0) throw new Fail(400, "冰柜" + d.assets_num + "已出库");
			if (!out && d.status.use == 0) throw new Fail(400, "冰柜" + d.assets_num + "已在库");
			if (!out && d.status.use != 2 && d.status.online != 2)
				throw new Fail(400, "冰柜" + d.assets_num + "正在使用，停用或离线后才能入库");
			list.add(d);
		}
		for (Device d : list) {
			d.state = out ? "normal" : "depot";
			if (out) d.out_depot_time = new Date();
			else d.in_depot_time = new Date();
			refresh(d);
		}
		return null;
	}

	private JsonObject records(User u, Map<String, String> p, String key) throws Fail {
		Device d = device(u, code(p), "您没有权限查看此冰柜");
		Date end = p.get("end_time") == null ? new Date() : date(p, "end_time");
		Date start = p.get("start_time") == null ? new Date(end.getTime() - 2 * DAY) : date(p, "start_time");
		List<? extends Rec> all = key.startsWith("temperature") ? d.temperatures : key.startsWith("power") ? d.powers : d.locations;
		JsonArray a = new JsonArray();
		for (Rec r : all)
			if (!r.created_at.before(start) && !r.created_at.after(end)) a.add(gson.toJsonTree(r));
		JsonObject o = new JsonObject();
		o.add(key, a);
		return o;
	}

	private JsonObject picture(User u, byte[] image) throws Fail {
		if (image == null || image.length == 0) throw new Fail(400, "请上传图片");
		Picture pic = newPicture(u, image);
		JsonObject o = new JsonObject();
		o.addProperty("id", pic.id);
		return o;
	}

	private CheckRecord createRecord(User u, Map<String, String> p) throws Fail {
		Date time = date(p, "check_time");
		Device d = code(p);
		if (!u.has(7) && !u.has(12) || !visible(u, d)) throw new Fail(403, "您无权限对此冰柜进行巡检");
		int today = 0;
		for (CheckRecord r : records)
			if (r.device == d && day(r.check_time).equals(day(time))) today++;
		if (d.check_limit != null && today >= d.check_limit) throw new Fail(400, "该设备今天巡检次数已经达到限制次数");
		List<Picture> pics = new ArrayList<Picture>();
		String ids = p.get("picture_ids");
		if (ids != null && !ids.trim().isEmpty())
			for (String id : ids.split(",")) {
				Picture pic = pictures.get(Long.parseLong(id.trim()));
				if (pic == null || pic.user_id != u.id || pic.used) throw new Fail(400, "图片" + id.trim() + "不存在");
				pics.add(pic);
			}
		CheckRecord r = new CheckRecord();
		r.id = ++nextId;
		r.check_time = time;
		r.device = d;
		r.user = u;
		r.assets_num = d.assets_num;
		r.auto_address = p.get("auto_address");
		r.manual_address = p.get("manual_address");
		r.longitude = dbl(p, "longitude");
		r.latitude = dbl(p, "latitude");
		r.remark = p.get("remark");
		r.shop = p.get("shop");
		r.username = first(p, null, "contact_name", "username");
		r.mobile = first(p, null, "contact_telephone", "mobile");
		r.dealer = p.get("dealer");
		r.dealer_contact = p.get("dealer_contact");
		for (Picture pic : pics) {
			pic.used = true;
			r.pictures.add(host + "/pictures/" + pic.id + ".jpg");
		}
		records.add(r);
		refresh(d);
		return r;
	}

	private List<CheckRecord> checkRecords(User u, Map<String, String> p) throws Fail {
		need(u, 7, "您没有查看巡检记录的权限");
		String keyword = lower(p.get("keyword")), assets = p.get("assets_num");
		Date start = p.get("start_time") == null ? null : date(p, "start_time");
		Date end = p.get("end_time") == null ? null : date(p, "end_time");
		List<CheckRecord> list = new ArrayList<CheckRecord>();
		for (CheckRecord r : records) {
			if (!u.is_super && r.user != u || assets != null && !assets.equalsIgnoreCase(r.assets_num)) continue;
			if (keyword != null && !(contains(r.assets_num, keyword) || contains(r.shop, keyword)
					|| contains(r.auto_address, keyword) || contains(r.manual_address, keyword)
					|| contains(r.remark, keyword))) continue;
			if (start != null && r.check_time.before(start) || end != null && r.check_time.after(end)) continue;
			list.add(r);
		}
		Collections.sort(list, new Comparator<CheckRecord>() {
			public int compare(CheckRecord a, CheckRecord b) {
				return b.check_time.compareTo(a.check_time);
			}
		});
		return page(list, p);
	}

	private JsonObject planYear(User u, Map<String, String> p) throws Fail {
		need(u, 7, "您没有巡检计划的权限");
		int year = Integer.parseInt(need(p, "date_year"));
		JsonArray a = new JsonArray();
		// the year's days and those its month pages show of the years beside it
		java.time.LocalDate from = java.time.LocalDate.of(year, 1, 1).minusDays(6), to = java.time.LocalDate.of(year, 12, 31).plusDays(14);
		for (Map.Entry<String, List<String>> e : plans(u).entrySet()) {
			String[] ymd = e.getKey().split("-");
			java.time.LocalDate day = java.time.LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
			if (!day.isBefore(from) && !day.isAfter(to)) {
				JsonObject o = new JsonObject();
				o.addProperty("date", e.getKey());
				o.addProperty("count", e.getValue().size());
				a.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.add("plan_date", a);
		return o;
	}

	private JsonObject planDay(User u, Map<String, String> p) throws Fail {
		need(u, 7, "您没有巡检计划的权限");
		List<String> list = plans(u).get(planDate(p));
		JsonArray a = new JsonArray();
		if (list != null)
			for (String assets : list) {
				JsonArray one = new JsonArray();
				Device d = find(assets);
				if (d != null && visible(u, d)) one.add(gson.toJsonTree(d));
				a.add(one);
			}
		JsonObject o = new JsonObject();
		o.add("devices", a);
		return o;
	}

	private Object setPlan(User u, Map<String, String> p) throws Fail {
		need(u, 7, "您没有巡检计划的权限");
		String date = planDate(p), nums = need(p, "assets_nums");
		if (nums.equals("Empty")) {
			plans(u).remove(date);
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String a : nums.split(",")) {
			Device d = find(a.trim());
			if (d == null) throw new Fail(404, "冰柜" + a.trim() + "不存在");
			if (!visible(u, d)) throw new Fail(403, "您没有权限巡检冰柜" + a.trim());
			if (!list.contains(d.assets_num)) list.add(d.assets_num);
		}
		plans(u).put(date, list);
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private User auth(Map<String, String> p) throws Fail {
		User u = p.get("token") == null ? null : tokens.get(p.get("token"));
		if (u == null) throw new Fail(401, NO_TOKEN);
		return u;
	}

	private String newToken(User u) {
		byte[] b = new byte[24];
		random.nextBytes(b);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		tokens.put(token, u);
		return token;
	}

	private JsonObject userJson(User u, String token) {
		JsonObject o = gson.toJsonTree(u).getAsJsonObject();
		o.addProperty("token", token);
		return o;
	}

	private static void need(User u, int permission, String message) throws Fail {
		if (!u.has(permission)) throw new Fail(403, message);
	}

	private static String need(Map<String, String> p, String key) throws Fail {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) throw new Fail(400, "缺少参数：" + key);
		return v.trim();
	}

	private static int num(Map<String, String> p, String key, int def) {
		return p.get(key) == null ? def : Integer.parseInt(p.get(key).trim());
	}

	private static double dbl(Map<String, String> p, String key) throws Fail {
		return Double.parseDouble(need(p, key));
	}

	private static Date date(Map<String, String> p, String key) throws Fail {
		try {
			return new SimpleDateFormat(BackendServer.DATE_FORMAT, Locale.ROOT).parse(need(p, key));
		} catch (ParseException e) {
			throw new Fail(400, "参数错误：" + key);
		}
	}

	private static String first(Map<String, String> p, String def, String... keys) {
		for (String k : keys)
			if (p.containsKey(k)) return p.get(k);
		return def;
	}

	private static String mobile(Map<String, String> p) throws Fail {
		String m = need(p, "mobile");
		if (!m.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
		return m;
	}

	private static String password(Map<String, String> p) throws Fail {
		String pw = need(p, "password");
		if (pw.length() < 5) throw new Fail(400, "密码至少5位");
		return pw;
	}

	private static String lower(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean contains(String s, String lowerKeyword) {
		return s != null && s.toLowerCase(Locale.ROOT).contains(lowerKeyword);
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = num(p, "page_size", 30), index = num(p, "page_index", 0);
		int from = Math.min(list.size(), Math.max(0, index) * Math.max(1, size));
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + Math.max(1, size))));
	}

	private String codeText(Map<String, String> p) throws Fail {
		String c = first(p, null, "assets_num", "code", "device");
		if (c == null || c.trim().isEmpty()) throw new Fail(400, "缺少冰柜编号");
		return c.trim();
	}

	private Device code(Map<String, String> p) throws Fail {
		Device d = find(codeText(p));
		if (d == null) throw new Fail(404, "未找到该冰柜");
		return d;
	}

	/** A scanned or typed code: assets number, RFID, serial number or IMEI. */
	private Device find(String code) {
		for (Device d : devices)
			if (code.equalsIgnoreCase(d.assets_num) || code.equalsIgnoreCase(d.rfid) || code.equalsIgnoreCase(d.sn)
					|| code.equals(d.imei)) return d;
		return null;
	}

	private Device byId(long id) throws Fail {
		for (Device d : devices)
			if (d.id == id) return d;
		throw new Fail(404, "未找到该冰柜");
	}

	private User byMobile(String mobile) {
		for (User u : users)
			if (mobile.equals(u.mobile)) return u;
		return null;
	}

	private static boolean visible(User u, Device d) {
		return u.is_super || u.enterprise != null && d.enterprise_id == u.enterprise.id
				|| d.user_id != null && d.user_id == u.id;
	}

	private boolean visible(User u, Notification n) {
		return n.device != null ? visible(u, n.device)
				: n.enterprise_id == null || u.enterprise != null && n.enterprise_id == u.enterprise.id;
	}

	/** The user's freezers, ascending by id; withDepot false leaves out those in the depot (use 0). */
	private List<Device> visible(User u, boolean withDepot) {
		List<Device> list = new ArrayList<Device>();
		for (Device d : devices)
			if (visible(u, d) && (withDepot || d.status.use != 0)) list.add(d);
		return list;
	}

	private TreeMap<String, List<String>> plans(User u) {
		if (!plans.containsKey(u.id)) plans.put(u.id, new TreeMap<String, List<String>>());
		return plans.get(u.id);
	}

	/** "2015-3-7" (the app's unpadded form) or "2015-03-07" to the padded key. */
	private static String planDate(Map<String, String> p) throws Fail {
		String[] ymd = need(p, "plan_date").split("-");
		if (ymd.length != 3) throw new Fail(400, "参数错误：plan_date");
		return String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
				Integer.parseInt(ymd[2]));
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
	}

	private static double meters(double lat, double lng, Device d) {
		double r = 6371000, dLat = Math.toRadians(d.location.latitude - lat), dLng = Math.toRadians(d.location.longitude - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d.location.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private Picture newPicture(User u, byte[] image) {
		Picture pic = new Picture();
		pic.id = ++nextId;
		pic.user_id = u.id;
		pictures.put(pic.id, pic);
		files.put("/pictures/" + pic.id + ".jpg", image);
		return pic;
	}

	/** Status from the freezer's state, temperature and alarm rule; check counts from its records. */
	private void refresh(Device d) {
		Status s = d.status;
		String st = d.state;
		boolean active = !st.equals("offline") && !st.equals("depot") && !st.equals("stopped");
		int t = d.current_temperature;
		AlermRule r = d.alerm_rule;
		s.use = st.equals("depot") ? 0 : st.equals("stopped") ? 2 : 1;
		s.use_desc = st.equals("depot") ? "在库" : st.equals("stopped") ? "停用" : "使用中";
		s.online = st.equals("offline") ? 2 : 1;
		s.online_desc = st.equals("offline") ? "离线" : "在线";
		s.power = st.equals("power") ? 0 : 1;
		s.power_desc = !active ? "-" : st.equals("power") ? "断电" : "正常";
		s.location = st.equals("location") ? 0 : 1;
		s.location_desc = !active ? "-" : st.equals("location") ? "位置异常" : "正常";
		s.temperature = t > r.max_temperature || t < r.min_temperature ? 0 : 1;
		s.temperature_desc = !active ? "-" : t > r.max_temperature ? "温度过高" : t < r.min_temperature ? "温度过低" : "正常";
		s.temperature_pointer = s.gprs = s.gps = 1;
		s.temperature_pointer_desc = "正常";
		d.current_temperature_desc = active || st.equals("offline") ? t + "℃" : "-";
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (d.check_frequency.equals("W")) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else {
			c.set(Calendar.DAY_OF_MONTH, 1);
			if (d.check_frequency.equals("Q")) c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
			if (d.check_frequency.equals("Y")) c.set(Calendar.MONTH, 0);
		}
		int n = 0;
		for (CheckRecord cr : records)
			if (cr.device == d) {
				if (!cr.check_time.before(c.getTime())) n++;
				if (d.last_check_time == null || cr.check_time.after(d.last_check_time)) d.last_check_time = cr.check_time;
			}
		d.check_num = n;
		d.check_proportion = n + "/" + d.check_required;
	}

	// ---------------------------------------------------------------- seed

	private void load(JsonObject seed) throws IOException {
		JsonObject app = seed.getAsJsonObject("app");
		appVersion = app.get("version").getAsString();
		appDescription = app.get("description").getAsString();
		files.put("/apk/freezer-" + appVersion + ".apk", apk(appVersion));
		for (JsonElement e : seed.getAsJsonArray("permissions")) permissionNames.add(e.getAsString());
		for (JsonElement e : seed.getAsJsonArray("enterprises")) {
			JsonObject o = e.getAsJsonObject();
			Enterprise en = new Enterprise();
			en.id = o.get("id").getAsLong();
			en.name = o.get("name").getAsString();
			en.logo = host + "/pictures/logo_" + en.id + ".png";
			en.dealer = o.get("dealer").getAsString();
			en.dealer_contact = o.get("dealer_contact").getAsString();
			files.put("/pictures/logo_" + en.id + ".png", image(o.get("color").getAsString(), "png"));
			enterprises.put(en.id, en);
		}
		JsonObject reg = seed.getAsJsonObject("register");
		registerEnterprise = enterprises.get(reg.get("enterprise").getAsLong());
		registerPermissions = reg.get("permissions").getAsString();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = o.get("id").getAsLong();
			u.username = o.get("username").getAsString();
			u.password = o.get("password").getAsString();
			u.mobile = o.get("mobile").getAsString();
			u.real_name = o.get("real_name").getAsString();
			u.is_super = o.has("super") && o.get("super").getAsBoolean();
			u.register_user = o.has("register_user") && o.get("register_user").getAsBoolean();
			u.enterprise = enterprises.get(o.get("enterprise").getAsLong());
			u.permissions = permissions(o.get("permissions").getAsString());
			users.add(u);
		}
		JsonObject rule = seed.getAsJsonObject("alarm_rule");
		int days = seed.get("record_days").getAsInt();
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("devices")) {
			JsonObject o = e.getAsJsonObject();
			Device d = new Device();
			long id = d.id = o.get("id").getAsLong();
			d.assets_num = o.get("assets_num").getAsString();
			d.sn = o.get("sn").getAsString();
			d.rfid = o.get("rfid").getAsString();
			d.imei = String.format(Locale.ROOT, "8630150%08d", id);
			d.imsi = String.format(Locale.ROOT, "4600215%08d", id);
			d.sim_num = String.format(Locale.ROOT, "1440000%04d", id);
			d.model_num = o.get("model").getAsString();
			d.category = d.model_num.endsWith("W") ? "卧式冷柜" : "立式冷柜";
			d.manufacturer = "青岛冷柜制造厂";
			d.shop = o.get("shop").getAsString();
			d.contact = o.get("contact").getAsString();
			d.contact_mobile = o.get("contact_mobile").getAsString();
			d.district_code = o.get("district").getAsString();
			d.city_code = d.district_code.substring(0, 4) + "00";
			d.province_code = d.district_code.substring(0, 2) + "0000";
			d.enterprise_id = d.district_code.startsWith("37") ? 1L : 2L;
			Enterprise en = enterprises.get(d.enterprise_id);
			d.dealer = en.dealer;
			d.dealer_contact = en.dealer_contact;
			d.group_id = d.enterprise_id;
			d.order = (int) id;
			d.check_limit = o.get("limit").getAsInt();
			d.check_required = 1;
			d.check_frequency = "W";
			d.expiration = "2030-12-31";
			d.current_temperature = o.get("temp").getAsInt();
			d.state = o.get("state").getAsString();
			d.registered_time = new Date(now - 400 * DAY);
			d.out_depot_time = new Date(now - 300 * DAY);
			if (d.state.equals("depot")) d.in_depot_time = new Date(now - 10 * DAY);
			d.status = new Status();
			d.location = new Location();
			d.alerm_rule = new AlermRule();
			d.address = new Address();
			d.status.id = d.location.id = d.alerm_rule.id = d.address.id = id;
			d.status.device_id = d.location.device_id = d.alerm_rule.device_id = d.address.device_id = id;
			d.location.latitude = o.get("lat").getAsDouble();
			d.location.longitude = o.get("lng").getAsDouble();
			d.address.address = o.get("address").getAsString();
			d.address.manual_address = d.address.address;
			d.alerm_rule.max_temperature = rule.get("max").getAsInt();
			d.alerm_rule.min_temperature = rule.get("min").getAsInt();
			d.alerm_rule.distance = rule.get("distance").getAsLong();
			generateRecords(d, now - (o.has("silent_days") ? o.get("silent_days").getAsInt() * DAY : 0), days); // "silent_days": no reports in that many days
			devices.add(d);
		}
		Collections.sort(devices, new Comparator<Device>() {
			public int compare(Device a, Device b) {
				return a.id.compareTo(b.id);
			}
		});
		for (JsonElement e : seed.getAsJsonArray("malfunctions")) {
			JsonObject o = e.getAsJsonObject();
			Malfunction m = new Malfunction();
			m.id = ++nextId;
			Device d = find(o.get("device").getAsString());
			m.device_id = d.id;
			m.device_status = o.get("device_status").getAsString();
			m.handle = o.get("handle").getAsString();
			m.remark = o.get("remark").getAsString();
			m.created_at = at(o);
			d.malfunctions.add(m);
		}
		for (JsonElement e : seed.getAsJsonArray("check_records")) {
			JsonObject o = e.getAsJsonObject();
			User u = byName(o.get("user").getAsString());
			Device d = find(o.get("device").getAsString());
			CheckRecord r = new CheckRecord();
			r.id = ++nextId;
			r.check_time = at(o);
			r.device = d;
			r.user = u;
			r.assets_num = d.assets_num;
			r.auto_address = d.address.address;
			r.manual_address = d.address.manual_address;
			r.longitude = d.location.longitude;
			r.latitude = d.location.latitude;
			r.remark = o.get("remark").getAsString();
			r.shop = d.shop;
			r.username = d.contact;
			r.mobile = d.contact_mobile;
			r.dealer = d.dealer;
			r.dealer_contact = d.dealer_contact;
			if (o.has("picture") && o.get("picture").getAsBoolean()) {
				Picture pic = newPicture(u, image("#6A8F5C", "jpg"));
				pic.used = true;
				r.pictures.add(host + "/pictures/" + pic.id + ".jpg");
			}
			records.add(r);
		}
		for (JsonElement e : seed.getAsJsonArray("plans")) {
			JsonObject o = e.getAsJsonObject();
			List<String> list = new ArrayList<String>();
			for (JsonElement a : o.getAsJsonArray("devices")) list.add(a.getAsString());
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, o.get("day").getAsInt());
			plans(byName(o.get("user").getAsString())).put(day(c.getTime()), list);
		}
		for (JsonElement e : seed.getAsJsonArray("notifications")) {
			JsonObject o = e.getAsJsonObject();
			Notification n = new Notification();
			n.id = ++nextId;
			n.category = o.get("category").getAsInt();
			n.created_at = at(o);
			n.from = o.get("from").getAsString();
			n.content = o.get("content").getAsString();
			n.device = o.has("device") ? find(o.get("device").getAsString()) : null;
			n.enterprise_id = o.has("enterprise") ? o.get("enterprise").getAsLong() : null;
			notifications.add(n);
		}
		for (Device d : devices) refresh(d);
	}

	/** Temperature every 30 min, power every hour, location every 2 h over the last days. */
	private static void generateRecords(Device d, long now, int days) {
		long end = d.state.equals("offline") ? now - 20 * HOUR : now, from = now - days * DAY;
		boolean plugged = !d.state.equals("depot") && !d.state.equals("stopped");
		int i = 0;
		for (long t = end; t >= from; t -= 30 * MINUTE, i++) {
			TemperatureRecord r = new TemperatureRecord();
			r.created_at = new Date(t);
			r.temperature = d.current_temperature + (int) Math.round(1.5 * Math.sin(i / 6.0));
			d.temperatures.add(r);
		}
		for (long t = end; t >= from; t -= HOUR) {
			PowerRecord r = new PowerRecord();
			r.created_at = new Date(t);
			r.status = plugged && !(d.state.equals("power") && t > now - 3 * HOUR) ? 1 : 0;
			d.powers.add(r);
		}
		i = 0;
		for (long t = end; t >= from; t -= 2 * HOUR, i++) {
			// a freezer with a location alarm stood about 1.3 km away until six hours ago
			double moved = d.state.equals("location") && t < now - 6 * HOUR ? 0.012 : 0;
			LocationRecord r = new LocationRecord();
			r.created_at = new Date(t);
			r.latitude = d.location.latitude - moved + 0.0003 * Math.sin(i);
			r.longitude = d.location.longitude - moved + 0.0003 * Math.cos(i);
			d.locations.add(r);
		}
		Collections.reverse(d.temperatures);
		Collections.reverse(d.powers);
		Collections.reverse(d.locations);
	}

	/** Seed time: "day" days from today at "time" (HH:mm), no later than now. */
	private static Date at(JsonObject o) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		String[] hm = o.get("time").getAsString().split(":");
		c.add(Calendar.DAY_OF_MONTH, o.get("day").getAsInt());
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new Date(Math.min(c.getTimeInMillis(), now));
	}

	private User byName(String username) {
		for (User u : users)
			if (u.username.equals(username)) return u;
		throw new IllegalArgumentException("seed: no user " + username);
	}

	/** "1-13" or "1,7": permission codes with the seed's descriptions. */
	private List<Permission> permissions(String codes) {
		List<Permission> list = new ArrayList<Permission>();
		for (String part : codes.split(",")) {
			String[] ab = part.trim().split("-");
			for (int c = Integer.parseInt(ab[0]); c <= Integer.parseInt(ab[ab.length - 1]); c++) {
				Permission p = new Permission();
				p.id = p.code = c;
				p.description = permissionNames.get(c - 1);
				list.add(p);
			}
		}
		return list;
	}

	private static byte[] image(String color, String format) throws IOException {
		BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 96, 72);
		g.setColor(Color.WHITE);
		g.fillOval(30, 18, 36, 36);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A small package file for the update download (a zip, as an APK is). */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
		zip.write(version.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
