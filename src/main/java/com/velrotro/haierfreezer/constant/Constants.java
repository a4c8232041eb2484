/*
 * Holds the shared names and fixed values the app uses across screens and services: the storage
 * folder and file names, keys for stored settings and per-user data, broadcast action strings,
 * Intent and Bundle keys, and a few UI values. It contains no logic. Writer and reader of a value
 * must use the same constant. For example, ResetPwdActivity reads KEY_MOBILE from its Intent.
 */
package com.velrotro.haierfreezer.constant;

import com.velrotro.haierfreezer.R;

/**
 * Every field here is static final and initialised with a constant expression, so the compiler
 * copies the value into each class that uses it; those classes must be rebuilt when a value
 * changes.
 */
public class Constants {
	// 文件和路径名
	public static final String PATH = "GRPSFreezer";// SD下的路径
	public static final String FILENAME_LOGO = "logo_";// 存放logo的文件夹
	public static final String FILENAME_SETTING = "setting";// 存放系统参数的文件
	public static final String FILENAME_USER = "user_";// 存放用户信息的文件
	
	public static final int TIME_WELCOME_DELAY = 2000;//欢迎页延时时间
	
	// 系统参数(对应文件FILENAME_SETTING)
    public static final String SETTING_LAUNCH_TIMES = "launch_times";// 启动次数
	/**
	 * The keys from here through SETTING_CURRENT_USERID belong to the file named by
	 * FILENAME_SETTING.
	 */
	public static final String SETTING_AUTO_LOGIN = "auto_login";// 是否自动登录
	public static final String SETTING_LOGOUT = "logout";// 是否登出
	public static final String SETTING_APK_VERSION = "apk_version";// 安装包最新版本名称
	public static final String SETTING_APK_NAME = "apk_name";// 安装包名称
	public static final String SETTING_APK_MD5 = "apk_md5";// md5
	public static final String SETTING_CHECK_VERSION_TIME = "check_version_time";// 最近一次检查版本更新的时间，控制更新频率
	public static final String SETTING_CURRENT_USERID = "current_userid";// 当前用户ID
    
	// 用户信息（对应文件FILENAME_USER）
    public static final String USER_MENU_OFF = "menu_off_";// 禁用的菜单
	public static final String USER_LOGO = "logo";// logo名称
	public static final String USER_ALARM_ON = "alarm_on";// 是否开启报警
	public static final String USER_UNREAD_COUNT = "unread_count";// 未读消息数量
	public static final String USER_LOGIN_TIMES = "login_times";// 登录次数
	/**
	 * The stored key text is "device_update_date", so anything reading it by a literal string must
	 * use that text rather than the constant's name.
	 */
	public static final String USER_DEVICE_DOWNLOAD_LAST_TIME = "device_update_date";// 设备更新时间
	public static final String USER_CHECK_REMIND_OFF = "check_remind_off";// 巡检未开提醒
	public static final String USER_CHECK_REMIND_TYPE = "check_remind_type";// 巡检提醒方式
	public static final String USER_CHECK_REMIND_WEEKLYS = "check_remind_weeklys";// 巡检提醒 星期
	public static final String USER_CHECK_REMIND_INTERVAL = "check_remind_interval";// 巡检提醒时间间隔
	public static final String USER_READ_MESSAGE = "read_message";// 已读消息
	public static final String USER_READ_DEVICE = "read_device";// 已读设备
    
	// Action
	public static final String ACTION_BASE = "com.velrotro.haierfreezer.service.";
	/**
	 * Each action is ACTION_BASE plus a suffix, e.g.
	 * "com.velrotro.haierfreezer.service.check.upload.start". Senders and receivers must use the same
	 * constant.
	 */
	public static final String ACTION_CHECK_UPLOAD_SERVICE = ACTION_BASE
			+ "CheckUploadService";// 巡检上传服务
	public static final String ACTION_CHECK_UPLOAD_START = ACTION_BASE
			+ "check.upload.start";// 巡检上传启动
	public static final String ACTION_CHECK_UPLOAD_SAVE = ACTION_BASE
			+ "check.upload.save";// 巡检记录保存到本地缓存
	public static final String ACTION_CHECK_UPLOAD_RETRY = ACTION_BASE
			+ "check.upload.retry";// 巡检上传重试
	public static final String ACTION_CHECK_UPLOAD_PROGRESS = ACTION_BASE
			+ "check.upload.progress";// 巡检上传进度
	public static final String ACTION_CHECK_UPLOAD_STOP = ACTION_BASE
			+ "check.upload.stop";// 巡检上传停止
	public static final String ACTION_CHECK_UPLOAD_SUCCESS = ACTION_BASE
			+ "check.upload.success";// 巡检上传成功
	public static final String ACTION_CHECK_UPLOAD_FAIL = ACTION_BASE
			+ "check.upload.fail";// 巡检上传失败
    
	/**
	 * Like ACTION_CHECK_UPLOAD_SERVICE, this one appends a class-style name rather than a dotted
	 * suffix, giving "com.velrotro.haierfreezer.service.DeviceDownloadService".
	 */
	public static final String ACTION_DEVICE_DOWNLOAD_SERVICE = ACTION_BASE
			+ "DeviceDownloadService";// 设备信息下载服务
	public static final String ACTION_DEVICE_DOWNLOAD_START = ACTION_BASE
			+ "device.download.start";// 设备信息下载启动
	public static final String ACTION_DEVICE_DOWNLOAD_SAVE = ACTION_BASE
			+ "device.download.save";// 设备信息保存到本地数据库
	public static final String ACTION_DEVICE_DOWNLOAD_PROGRESS = ACTION_BASE
			+ "device.download.progress";// 设备信息下载进度
	public static final String ACTION_DEVICE_DOWNLOAD_STOP = ACTION_BASE
			+ "device.download.stop";// 设备信息下载暂停
	public static final String ACTION_DEVICE_DOWNLOAD_SUCCESS = ACTION_BASE
			+ "device.download.success";// 设备信息下载成功
	public static final String ACTION_DEVICE_DOWNLOAD_FAIL = ACTION_BASE
			+ "device.download.fail";// 设备信息下载失败

	// Bundle KEY
	public static final String KEY_QR_CODE = "qr_code";// 冰柜验证码
	public static final String KEY_NFC_CODE = "nfc_code";// 非接触IC卡验证码
	public static final String KEY_DEVICE_CODE = "device_code";// 冰柜编号
	/**
	 * The key text is "cn_code"; anything that reads this extra by a literal string must use that
	 * text.
	 */
	public static final String KEY_SN_CODE = "cn_code";// SN
	public static final String KEY_UPPER_LIMIT = "upper_limit";// 上限
	public static final String KEY_LOWER_LIMIT = "lower_limit";// 下限
	public static final String KEY_IMAGE_PATH = "image_path";// 图片路径
	public static final String KEY_CHECK_ID = "check_id";// 巡检ID
	public static final String KEY_DEVICE = "device";// 冰柜
	public static final String KEY_TEMPERATURE_RECORDS = "temperature_records";// 温度记录
	public static final String KEY_DEVICE_SINGLE = "device_single";// 单身冰柜
	public static final String KEY_DEVICE_ID = "device_id";// 设备冰柜ID
	public static final String KEY_CHECK_CACHE_ID = "check_cache_id";// 巡检缓存ID
	public static final String KEY_CHECK_CACHE_ID_DELETE = "check_cache_id_delete";// 巡检缓存ID 巡检删除时用
	public static final String KEY_CURRENT_PROCESS = "current_process";// 当前进度
	public static final String KEY_MAX_PROCESS = "max_process";// 最大进度
	public static final String KEY_PROCESS = "process";// 进度
	public static final String KEY_CODE = "code";// 错误代码
	public static final String KEY_MESSAGE = "message";// 错误信息
	public static final String KEY_MENU_ID = "menu_id";// 菜单ID
	public static final String KEY_DEPOT_STATUS = "depot_status";// 出入库状态
	public static final String KEY_DEPOT_TITLE = "depot_title";// 出入库页面的标题
	/**
	 * ResetPwdActivity reads the mobile number under this key and passes it to both of its
	 * requests.
	 */
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_TYPE = "type";// 通用类型标识符
	
	public static final String KEY_DISTANCE_LIMIT = "distance_limit";// 可巡检距离限制
	
	public static final String KEY_NOTIFICATION_CLICKED = "notification_clicked";// 通知栏已被点击
    
    /**
     * Unlike the other keys, the value here is the upper-case text "LOCATION_KEY" itself.
     */
    public static final String LOCATION_KEY = "LOCATION_KEY";
	
	public static final String CHECK_RECORD_UPLOAD_STATUS = "status";// 状态(上传用)
    
	/**
	 * A platform style id from android.R, not one of the app's own resources.
	 */
	public static final int DIALOG_STYLE = android.R.style.Theme_Holo_Dialog_NoActionBar;// 对话框样式
	
	public static final int VALUE_PAGE_SIZE = 30;// 每页条目数
    public static final int[] ARRAY_GUIDE_PAGES = {
            R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};// 导航页图片
	/**
	 * Together with VALUE_MIN_TEMPERATURE it bounds a range from -40 to 40, 80 units wide.
	 */
	public static final int VALUE_MAX_TEMPERATURE = 40;// 最高温度
	public static final int VALUE_MIN_TEMPERATURE = -40;// 最低温度
}
