/*
 * Single client for the server API. Each public method turns its arguments and the shared
 * accessToken into a string map with params and hands it to send. send starts the handler on the
 * main thread and runs execute on a thread pool. execute builds the URL or body, performs the HTTP
 * call, reads the whole reply, splits its JSON envelope into code, message and result, and runs
 * the parser only when code is "0". The response or the error is then posted to the handler's
 * finish on the main thread, and traffic is logged to a file with token and password values
 * masked.
 */
package com.velrotro.haierfreezer.web;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotro.haierfreezer.bean.AppUpdateInfo;
import com.velrotro.haierfreezer.bean.DatePlan;
import com.velrotro.haierfreezer.bean.LocationRecord;
import com.velrotro.haierfreezer.bean.PowerRecord;
import com.velrotro.haierfreezer.bean.TemperatureRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Notification;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.util.LogUtil;
import com.velrotro.haierfreezer.web.parser.AppUpdateInfoParser;
import com.velrotro.haierfreezer.web.parser.CheckPlanParser;
import com.velrotro.haierfreezer.web.parser.CheckRecordsParser;
import com.velrotro.haierfreezer.web.parser.DatePlanParser;
import com.velrotro.haierfreezer.web.parser.DevicesParser;
import com.velrotro.haierfreezer.web.parser.LocationRecordsParser;
import com.velrotro.haierfreezer.web.parser.NotificationsParser;
import com.velrotro.haierfreezer.web.parser.PowerRecordsParser;
import com.velrotro.haierfreezer.web.parser.TemperatureRecordsParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

/**
 * 服务器接口。请求在后台线程执行，回调通过WebResponseHandler在主线程执行。
 * 服务器地址取系统属性haierfreezer.base_url，未设置时为WebAPI.BASE_URL。
 */
public class WebAPIManager {

	/**
	 * Relative to external storage; requests, response summaries and failures are appended here
	 * through LogUtil.logToFile.
	 */
	private static final String LOG_FILE = "GRPSFreezer/log_web";
	/**
	 * Shared by Gson and params, so dates go out and come back in the same form, e.g. 2025-03-07
	 * 08:30:00.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * In milliseconds: 15 s to connect and 30 s between reads. Exceeding either surfaces as a
	 * TimeoutException in finish.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static WebAPIManager instance;

	/**
	 * Read on the calling thread when a request's params are built, so a new token applies only to
	 * requests started afterwards. volatile makes a write from one thread visible to the others.
	 */
	private volatile String accessToken = "";
	/**
	 * Threads are created as needed and reused when idle, so requests run in parallel and their
	 * handlers may finish in any order.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	// 单个对象的结果没有解析类，在这里解析
	private final WebResponseParser<User> userParser = new WebResponseParser<User>() {
		@Override
		public void parse(WebResponse<User> response) {
			// response.getResult holds the result element as JSON text, which Gson maps onto User;
			// a null result gives a null User.
			response.setResultObj(gson.fromJson(response.getResult(), User.class));
		}
	};

	private final WebResponseParser<Device> deviceParser = new WebResponseParser<Device>() {
		@Override
		public void parse(WebResponse<Device> response) {
			// parse is called only on a non-null object, after Gson has filled its fields; a null
			// result leaves resultObj null.
			Device device = gson.fromJson(response.getResult(), Device.class);
			if (device != null) {
				device.parse();
			}
			response.setResultObj(device);
		}
	};

	private final WebResponseParser<CheckRecord> checkRecordParser = new WebResponseParser<CheckRecord>() {
		@Override
		public void parse(WebResponse<CheckRecord> response) {
			// Same pattern as deviceParser, applied to a single check record.
			CheckRecord checkRecord = gson.fromJson(response.getResult(), CheckRecord.class);
			if (checkRecord != null) {
				checkRecord.parse();
			}
			response.setResultObj(checkRecord);
		}
	};

	/**
	 * Private so that getInstance is the only way in; all callers share the token, the pool and
	 * the parsers.
	 */
	private WebAPIManager() {
	}

	/**
	 * Synchronized lazy creation, so threads racing on the first call still get one instance.
	 */
	public static synchronized WebAPIManager getInstance() {
		if (instance == null) {
			instance = new WebAPIManager();
		}
		return instance;
	}

	/**
	 * 设置之后的请求所带的token，""表示清除
	 */
	public void setAccessToken(String token) {
		// The value is not checked. An empty token is still sent as an empty value, because params
		// drops only null.
		this.accessToken = token;
	}

	// ---------------------------------------------------------------- 用户

	public void login(String username, String password, WebResponseHandler<User> handler) {
		// Login and registration send no token; the returned User is parsed by userParser.
		send(WebAPI.METHOD_POST, WebAPI.API_LOGIN, params(WebAPI.KEY_USERNAME, username, WebAPI.KEY_PASSWORD, password),
				userParser, handler);
	}

	public void register(String password, String mobile, String verifyCode, WebResponseHandler<User> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_REGISTER, params(WebAPI.KEY_MOBILE, mobile, WebAPI.KEY_PASSWORD, password,
				WebAPI.KEY_VERIFY_CODE, verifyCode), userParser, handler);
	}

	public void getRegisterVerifyCode(String mobile, WebResponseHandler<Object> handler) {
		// A null parser makes execute hand the raw result string to the handler as its Object.
		send(WebAPI.METHOD_POST, WebAPI.API_REGISTER_VERIFY_CODE, params(WebAPI.KEY_MOBILE, mobile), null, handler);
	}

	public void getPasswordVerifyCode(String mobile, WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_PASSWORD_VERIFY_CODE, params(WebAPI.KEY_MOBILE, mobile), null, handler);
	}

	public void modifyPassword(String mobile, String verifyCode, String newPassword, WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_MODIFY_PASSWORD, params(WebAPI.KEY_MOBILE, mobile, WebAPI.KEY_VERIFY_CODE,
				verifyCode, WebAPI.KEY_PASSWORD, newPassword), null, handler);
	}

	public void updateUser(WebResponseHandler<User> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_USER, params(WebAPI.KEY_TOKEN, accessToken), userParser, handler);
	}

	public void logout(WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_LOGOUT, params(WebAPI.KEY_TOKEN, accessToken), null, handler);
	}

	public void bindPush(String channelId, String baiduUserId, WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_BIND_PUSH, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_CHANNEL_ID,
				channelId, WebAPI.KEY_BAIDU_USER_ID, baiduUserId), null, handler);
	}

	/**
	 * @param onOff 1开 0关
	 * @param weekdays 1-7
	 */
	public void setRemindByWeek(int onOff, int[] weekdays, WebResponseHandler<Object> handler) {
		// params joins the int array with commas, so {1, 3, 5} is sent as 1,3,5.
		send(WebAPI.METHOD_POST, WebAPI.API_SET_REMIND, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_SWITCH, onOff,
				WebAPI.KEY_WEEK, weekdays), null, handler);
	}

	/**
	 * @param interval 间隔天数1-7
	 */
	public void setRemindByInterval(int onOff, int interval, WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_SET_REMIND, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_SWITCH, onOff,
				WebAPI.KEY_INTERVAL, interval), null, handler);
	}

	/**
	 * @param category 1设备报警 0消息
	 */
	public void getNotifications(int pageSize, int pageIndex, int category,
			WebResponseHandler<List<Notification>> handler) {
		// Each request gets its own parser instance.
		send(WebAPI.METHOD_GET, WebAPI.API_GET_NOTIFICATIONS, params(WebAPI.KEY_TOKEN, accessToken,
				WebAPI.KEY_PAGE_SIZE, pageSize, WebAPI.KEY_PAGE_INDEX, pageIndex, WebAPI.KEY_CATEGORY, category),
				new NotificationsParser(), handler);
	}

	/**
	 * 结果：{"malfunctions":n,"messages":m}
	 */
	public void getUnreadNumber(WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_UNREAD, params(WebAPI.KEY_TOKEN, accessToken), null, handler);
	}

	public void getAppUpdateInfo(WebResponseHandler<AppUpdateInfo> handler) {
		// params() is empty, so this request carries neither a token nor a query string.
		send(WebAPI.METHOD_GET, WebAPI.API_UPDATE_INFO, params(), new AppUpdateInfoParser(), handler);
	}

	// ---------------------------------------------------------------- 设备

	public void getDevices(Integer pageSize, Integer pageIndex, WebResponseHandler<List<Device>> handler) {
		// The six null filters are dropped by params, so only the token and any non-null paging
		// values reach the server.
		getDevices(null, null, null, null, null, null, pageSize, pageIndex, handler);
	}

	/**
	 * 参数为null表示不过滤
	 * @param status 1正常 0报警
	 */
	public void getDevices(String keyword, Integer cityCode, Integer districtCode, Integer minTemperature,
			Integer maxTemperature, Integer status, Integer pageSize, Integer pageIndex,
			WebResponseHandler<List<Device>> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_DEVICES, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_KEYWORD, keyword,
				WebAPI.KEY_CITY_CODE, cityCode, WebAPI.KEY_DISTRICT_CODE, districtCode, WebAPI.KEY_MIN_TEMPERATURE,
				minTemperature, WebAPI.KEY_MAX_TEMPERATURE, maxTemperature, WebAPI.KEY_STATUS, status,
				WebAPI.KEY_PAGE_SIZE, pageSize, WebAPI.KEY_PAGE_INDEX, pageIndex), new DevicesParser(), handler);
	}

	/**
	 * 下载用户的全部设备，读取过程中以已读字节数和总字节数（未知为-1）回调listener.onDownload
	 */
	public void getAllDevices(WebResponseHandler<List<Device>> handler, OnProgressListener listener) {
		// Uses the full send to pass the progress listener; filePath stays null, so the request is
		// a plain GET.
		send(WebAPI.METHOD_GET, WebAPI.API_GET_ALL_DEVICES, params(WebAPI.KEY_TOKEN, accessToken), null,
				new DevicesParser(), handler, listener);
	}

	/**
	 * @param code 资产编号、RFID或SN
	 */
	public void getDevice(String code, WebResponseHandler<Device> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_DEVICE, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_ASSETS_NUM, code),
				deviceParser, handler);
	}

	/**
	 * 结果按距离由近到远
	 */
	public void getNearbyDevice(double latitude, double longitude, WebResponseHandler<List<Device>> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_NEARBY_DEVICES, params(WebAPI.KEY_TOKEN, accessToken,
				WebAPI.KEY_LATITUDE, latitude, WebAPI.KEY_LONGITUDE, longitude), new DevicesParser(), handler);
	}

	/**
	 * 半径nearby米内、编号大于lastDeviceId的设备，按编号升序
	 */
	public void getRangeDevice(double latitude, double longitude, long nearby, int pageSize, long lastDeviceId,
			WebResponseHandler<List<Device>> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_RANGE_DEVICES, params(WebAPI.KEY_TOKEN, accessToken,
				WebAPI.KEY_LATITUDE, latitude, WebAPI.KEY_LONGITUDE, longitude, WebAPI.KEY_NEARBY, nearby,
				WebAPI.KEY_PAGE_SIZE, pageSize, WebAPI.KEY_LAST_DEVICE_ID, lastDeviceId), new DevicesParser(), handler);
	}

	/**
	 * 绑定失败时code为"1001"
	 */
	public void bindDevice(String deviceCode, String mobile, WebResponseHandler<Device> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_BIND_DEVICE, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_ASSETS_NUM,
				deviceCode, WebAPI.KEY_MOBILE, mobile), deviceParser, handler);
	}

	public void modifyDevice(String assetsNum, String shop, String manualAddress, String autoAddress, String contact,
			String contactMobile, String dealer, String dealerContact, Integer maxTemperature, Integer minTemperature,
			Integer distance, WebResponseHandler<Device> handler) {
		// PUT requests carry their parameters in a form body rather than the URL, and null fields
		// are not sent.
		send(WebAPI.METHOD_PUT, WebAPI.API_MODIFY_DEVICE, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_ASSETS_NUM,
				assetsNum, WebAPI.KEY_SHOP, shop, WebAPI.KEY_MANUAL_ADDRESS, manualAddress, WebAPI.KEY_AUTO_ADDRESS,
				autoAddress, WebAPI.KEY_CONTACT_NAME, contact, WebAPI.KEY_CONTACT_TELEPHONE, contactMobile,
				WebAPI.KEY_DEALER, dealer, WebAPI.KEY_DEALER_CONTACT, dealerContact, WebAPI.KEY_MAX_TEMPERATURE,
				maxTemperature, WebAPI.KEY_MIN_TEMPERATURE, minTemperature, WebAPI.KEY_DISTANCE, distance),
				deviceParser, handler);
	}

	public void modifyAlarmRule(String assetsNum, int maxTemperature, int minTemperature, int distance,
			WebResponseHandler<Device> handler) {
		send(WebAPI.METHOD_PUT, WebAPI.API_HANDLE_ALARM, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_ASSETS_NUM,
				assetsNum, WebAPI.KEY_MAX_TEMPERATURE, maxTemperature, WebAPI.KEY_MIN_TEMPERATURE, minTemperature,
				WebAPI.KEY_DISTANCE, distance), deviceParser, handler);
	}

	/**
	 * 报警处理
	 * @param deviceStatus online、power、location、temperature
	 * @param handle 处理方式
	 */
	public void malfunctions(Long deviceId, String deviceStatus, String handle, String remark,
			WebResponseHandler<Device> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_MALFUNCTIONS, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_DEVICE_ID,
				deviceId, WebAPI.KEY_DEVICE_STATUS, deviceStatus, WebAPI.KEY_HANDLE, handle, WebAPI.KEY_REMARK, remark),
				deviceParser, handler);
	}

	public void outDepot(long[] deviceIds, WebResponseHandler<Object> handler) {
		// An empty id array is still sent, as an empty value.
		send(WebAPI.METHOD_POST, WebAPI.API_OUT_DEPOT, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_DEVICE_IDS,
				deviceIds), null, handler);
	}

	public void inDepot(long[] deviceIds, String remark, WebResponseHandler<Object> handler) {
		send(WebAPI.METHOD_POST, WebAPI.API_IN_DEPOT, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_DEVICE_IDS,
				deviceIds, WebAPI.KEY_REMARK, remark), null, handler);
	}

	public void getTemperatureRecords(String assetsNum, Date startTime, Date endTime,
			WebResponseHandler<List<TemperatureRecord>> handler) {
		// recordParams formats both dates with DATE_FORMAT; a null date is left out.
		send(WebAPI.METHOD_GET, WebAPI.API_GET_TEMPERATURE_RECORDS, recordParams(assetsNum, startTime, endTime),
				new TemperatureRecordsParser(), handler);
	}

	public void getPowerRecords(String assetsNum, Date startTime, Date endTime,
			WebResponseHandler<List<PowerRecord>> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_POWER_RECORDS, recordParams(assetsNum, startTime, endTime),
				new PowerRecordsParser(), handler);
	}

	public void getLocationRecords(String assetsNum, Date startTime, Date endTime,
			WebResponseHandler<List<LocationRecord>> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_LOCATION_RECORDS, recordParams(assetsNum, startTime, endTime),
				new LocationRecordsParser(), handler);
	}

	// ---------------------------------------------------------------- 巡检

	/**
	 * 上传一张巡检照片，结果：{"id":n}
	 */
	public void uploadCheckPicture(String filePath, WebResponseHandler<Object> handler) {
		// METHOD_UPLOAD makes execute build a multipart body with the token as a form field and
		// the file as the image part, then send it as POST.
		send(WebAPI.METHOD_UPLOAD, WebAPI.API_UPLOAD_CHECK_PICTURE, params(WebAPI.KEY_TOKEN, accessToken), filePath,
				null, handler, null);
	}

	/**
	 * @param deviceCode 资产编号、RFID或SN
	 * @param pictureIds 已上传照片的编号，可以为空
	 */
	public void createCheckRecord(Date checkTime, String deviceCode, String autoAddress, double longitude,
			double latitude, String remark, String shop, String manualAddress, String contact, String contactMobile,
			String dealer, String dealerContact, List<Long> pictureIds, WebResponseHandler<CheckRecord> handler) {
		// checkTime goes out as DATE_FORMAT text and pictureIds as a comma list. An empty list
		// sends an empty value, while null leaves the key out.
		send(WebAPI.METHOD_POST, WebAPI.API_CREATE_CHECK_RECORD, params(WebAPI.KEY_TOKEN, accessToken,
				WebAPI.KEY_CHECK_TIME, checkTime, WebAPI.KEY_ASSETS_NUM, deviceCode, WebAPI.KEY_AUTO_ADDRESS, autoAddress,
				WebAPI.KEY_LONGITUDE, longitude, WebAPI.KEY_LATITUDE, latitude, WebAPI.KEY_REMARK, remark,
				WebAPI.KEY_SHOP, shop, WebAPI.KEY_MANUAL_ADDRESS, manualAddress, WebAPI.KEY_CONTACT_NAME, contact,
				WebAPI.KEY_CONTACT_TELEPHONE, contactMobile, WebAPI.KEY_DEALER, dealer, WebAPI.KEY_DEALER_CONTACT,
				dealerContact, WebAPI.KEY_PICTURE_IDS, pictureIds), checkRecordParser, handler);
	}

	public void getAllCheckRecords(int pageSize, int pageIndex, WebResponseHandler<List<CheckRecord>> handler) {
		// Nulls for the keyword, dates and asset number remove those filters from the query.
		getCheckRecords(null, null, null, null, pageSize, pageIndex, handler);
	}

	/**
	 * 参数为null表示不过滤
	 */
	public void getCheckRecords(String keyword, Date startTime, Date endTime, String assetsNum, int pageSize,
			int pageIndex, WebResponseHandler<List<CheckRecord>> handler) {
		send(WebAPI.METHOD_GET, WebAPI.API_GET_CHECK_RECORDS, params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_KEYWORD,
				keyword, WebAPI.KEY_START_TIME, startTime, WebAPI.KEY_END_TIME, endTime, WebAPI.KEY_ASSETS_NUM, assetsNum,
				WebAPI.KEY_PAGE_SIZE, pageSize, WebAPI.KEY_PAGE_INDEX, pageIndex), new CheckRecordsParser(), handler);
	}

	/**
	 * 某年有巡检计划的日期
	 */
	public void getHaveCheckPlanDate(String year, WebResponseHandler<List<DatePlan>> handler) {
		// The token and year are encoded into the path by String.format. params() is empty, so
		// execute appends nothing.
		send(WebAPI.METHOD_GET, String.format(WebAPI.API_GET_CHECK_PLAN_DATE, encode(accessToken), encode(year)),
				params(), new DatePlanParser(), handler);
	}

	/**
	 * @param date 如2015-3-7
	 */
	public void downloadCheckRecordPlan(String date, WebResponseHandler<List<Device>> handler) {
		// Same URL pattern as getHaveCheckPlanDate, with the date string in place of the year.
		send(WebAPI.METHOD_GET, String.format(WebAPI.API_DOWNLOAD_CHECK_RECORD_PLAN, encode(accessToken), encode(date)),
				params(), new CheckPlanParser(), handler);
	}

	/**
	 * @param assetsNums 按顺序以逗号连接的资产编号，"Empty"清空当天计划
	 */
	public void uploadCheckRecordPlan(String planDate, String assetsNums, WebResponseHandler<String> handler) {
		// No parser is given, so the handler receives the raw result string.
		send(WebAPI.METHOD_POST, WebAPI.API_UPLOAD_CHECK_RECORD_PLAN, params(WebAPI.KEY_TOKEN, accessToken,
				WebAPI.KEY_PLAN_DATE, planDate, WebAPI.KEY_ASSETS_NUMS, assetsNums), null, handler);
	}

	// ---------------------------------------------------------------- 请求

	private Map<String, String> recordParams(String assetsNum, Date startTime, Date endTime) {
		return params(WebAPI.KEY_TOKEN, accessToken, WebAPI.KEY_ASSETS_NUM, assetsNum, WebAPI.KEY_START_TIME, startTime,
				WebAPI.KEY_END_TIME, endTime);
	}

	/**
	 * 键值对，值为null的不发送；日期按yyyy-MM-dd HH:mm:ss，数组和列表以逗号连接
	 */
	private static Map<String, String> params(Object... keyValues) {
		// LinkedHashMap keeps the arguments in call order, so the query and form body list them as
		// written. keyValues must alternate key and value; an odd count fails with an index error
		// on the last key.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			if (value == null) {
				continue;
			}
			String text;
			if (value instanceof Date) {
				// A new formatter is made per value because SimpleDateFormat is not thread-safe
				// and params runs on whichever thread calls the API. Locale.US keeps the digits
				// ASCII.
				text = new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value);
			} else if (value.getClass().isArray() || value instanceof List) {
				// Lists become arrays so one reflective loop handles them along with primitive
				// arrays such as int[] and long[]. An empty array gives an empty string, which is
				// still sent.
				Object array = value instanceof List ? ((List<?>) value).toArray() : value;
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < Array.getLength(array); j++) {
					sb.append(j > 0 ? "," : "").append(Array.get(array, j));
				}
				text = sb.toString();
			} else {
				// Other values use String.valueOf; for example, a latitude of 31.2 becomes 31.2
				// and an Integer 0 becomes 0.
				text = String.valueOf(value);
			}
			params.put((String) keyValues[i], text);
		}
		return params;
	}

	private <T> void send(String method, String api, Map<String, String> params, WebResponseParser<T> parser,
			WebResponseHandler<T> handler) {
		send(method, api, params, null, parser, handler, null);
	}

	/**
	 * onStart在主线程执行（在主线程调用时立即执行），请求在后台线程执行，结果回到主线程
	 */
	private <T> void send(final String method, final String api, final Map<String, String> params,
			final String filePath, final WebResponseParser<T> parser, final WebResponseHandler<T> handler,
			final OnProgressListener listener) {
		// Created per request and captured by the runnables, so start, progress and finish all run
		// on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		// On the main thread, start runs before send returns; from another thread it is posted.
		// Either way start is queued before the request is submitted, so it runs before finish.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handler.start();
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					handler.start();
				}
			});
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				WebResponse<T> response = null;
				Throwable error = null;
				try {
					// Any exception from building, sending, reading or parsing ends up in error,
					// so exactly one of response and error is non-null.
					response = execute(method, api, params, filePath, parser, listener, main);
				} catch (SocketTimeoutException e) {
					// Timeouts are rewrapped as TimeoutException with the original as the cause,
					// so handlers can tell them apart from other failures.
					error = new TimeoutException(e.getMessage());
					error.initCause(e);
				} catch (Exception e) {
					error = e;
				}
				if (error != null) {
					// Only failures are logged here; successful responses are logged inside
					// execute.
					LogUtil.logToFile(LOG_FILE, "error " + method + " " + api + ": " + error);
				}
				final WebResponse<T> r = response;
				final Throwable e = error;
				// finish runs on the main thread whether the request succeeded or failed.
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.finish(r, e);
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> WebResponse<T> execute(String method, String api, Map<String, String> params, String filePath,
			WebResponseParser<T> parser, final OnProgressListener listener, Handler main) throws Exception {
		String baseUrl = System.getProperty("haierfreezer.base_url");
		// A non-empty system property replaces WebAPI.BASE_URL, and api is appended to it as is.
		String url = (baseUrl == null || baseUrl.length() == 0 ? WebAPI.BASE_URL : baseUrl) + api;
		String query = query(params);
		byte[] body = null;
		String contentType = null;
		if (WebAPI.METHOD_UPLOAD.equals(method)) {
			// The same boundary must appear in the Content-Type header and in every part that
			// multipart writes.
			String boundary = "----WebAPIManager" + System.currentTimeMillis();
			contentType = "multipart/form-data; boundary=" + boundary;
			body = multipart(boundary, params, filePath);
		} else if (WebAPI.METHOD_GET.equals(method) || WebAPI.METHOD_DELETE.equals(method)) {
			if (query.length() > 0) {
				// If api already contains ?, the params are joined with & instead; e.g. a/b?x=1
				// plus page=2 gives a/b?x=1&page=2.
				url += (url.contains("?") ? "&" : "?") + query;
			}
		} else {
			// POST, PUT and any other method send the same encoded query as a UTF-8 form body.
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			body = query.getBytes("UTF-8");
		}
		// Form bodies are logged as their query text and uploads as the file path; hide masks
		// token and password values before writing.
		LogUtil.logToFile(LOG_FILE, hide(method + " " + url + (body != null && filePath == null ? " " + query : "")
				+ (filePath != null ? " image=" + filePath : "")));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// HttpURLConnection has no upload method, so uploads go out as POST.
			conn.setRequestMethod(WebAPI.METHOD_UPLOAD.equals(method) ? WebAPI.METHOD_POST : method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// The body is fully built in memory, so its exact length is declared and the
				// output is not chunked.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Any non-2xx status, such as 404 or 500, becomes an IOException and reaches finish as
			// the error, without the body being parsed.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " " + url);
			}
			// -1 when the server sends no length, and the listener receives that as the total.
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
				if (listener != null) {
					// Bytes read so far, copied into a final so each posted callback reports its
					// own value; one callback is posted per read.
					final long count = bytes.size();
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownload(count, total);
						}
					});
				}
			}
			in.close();
			// The whole reply is held in memory before parsing.
			String text = bytes.toString("UTF-8");

			// The reply must be a JSON object with a code member; anything else throws and becomes
			// the error.
			JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
			String code = envelope.get(WebAPI.KEY_CODE).getAsString();
			JsonElement message = envelope.get(WebAPI.KEY_MESSAGE);
			JsonElement result = envelope.get(WebAPI.KEY_RESULT);
			// Drops everything from ? onward in api, including values placed there by
			// String.format. The log gets only the code, message and text length, not the body.
			LogUtil.logToFile(LOG_FILE, "response " + api.replaceAll("\\?.*", "") + ": code " + code + " "
					+ (message == null ? "" : message) + " (" + text.length() + " chars)");
			// A string result is unwrapped, and any other result is kept as JSON text. So "abc"
			// gives abc, {"id":5} stays {"id":5}, and a missing or null result gives null.
			WebResponse<T> response = new WebResponse<T>(code,
					message == null || message.isJsonNull() ? "" : message.getAsString(),
					result == null || result.isJsonNull() ? null
							: result.isJsonPrimitive() && result.getAsJsonPrimitive().isString() ? result.getAsString()
							: result.toString());
			// Parsing runs only for success code "0"; for other codes the handler gets the code
			// and message with no result object.
			if ("0".equals(code)) {
				if (parser != null) {
					parser.parse(response);
				} else {
					// Unchecked cast: it is valid only for handlers typed String or Object, as the
					// callers that pass a null parser are.
					response.setResultObj((T) response.getResult());
				}
			}
			return response;
		} finally {
			// Runs on success and on every throw, releasing the connection.
			conn.disconnect();
		}
	}

	private static String query(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Keys and values are URL-encoded; for example, the value a b&c becomes a+b%26c.
			sb.append(sb.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static byte[] multipart(String boundary, Map<String, String> params, String filePath) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Each field is its own part, and values go in as plain UTF-8 text, not URL-encoded.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(filePath);
		// The file is copied in after the fields, under the image key; its Content-Type is
		// image/jpeg whatever the file holds.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + WebAPI.KEY_IMAGE
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The closing boundary ends with -- and follows the CRLF that ends the file bytes.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String encode(String text) {
		try {
			// null encodes as an empty string, so a null token in a formatted path leaves that
			// segment empty.
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 日志里不写token和密码
	 */
	private static String hide(String line) {
		// Masks each value up to the next & or whitespace; e.g. token=abc&page=1 becomes
		// token=***&page=1.
		return line.replaceAll("(token|password)=[^&\\s]*", "$1=***");
	}
}
