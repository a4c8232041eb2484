/*
 * Maps the numeric string ids "1" to "13" to features, each with a Chinese description.
 * get(String) finds the constant whose current id equals the argument. It compares in declaration
 * order and returns null when nothing matches. Enum constants are single shared instances, so
 * setId and setDescription change that constant for all code, and a changed id also changes what
 * get matches.
 */
package com.velrotro.haierfreezer.constant;

/**
 * 权限ID
 */
enum Permission {
	DEVICE_LIST("1", "冰柜列表"), 
	DEVICE_SEARCH("2", "冰柜查询"), 
	DEVICE_MAP("3",	"冰柜地图"), 
	DEVICE_UPDATE("4","设备信息更新"),
	NOTIFICATION("5", "通知中心"), 
	DEVICE_IDENTIFY("6", "资产鉴别"),
	CHECK_SIGN("7", "巡检签到"),
	DEPOT_OUT("8", "出库管理"),
    DEPOT_IN("9", "入库管理"),
	ALARM_SETTING("10", "报警设置"),
	ALARM_HANDLE("11", "报警处理"),
	CHECK_BY_PHOTO("12", "拍照签到"),
	DEVICE_BIND("13", "绑定冰柜");
	private String id;
	private String description;

	private Permission(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Matches exact strings only: get("7") returns CHECK_SIGN after seven comparisons, while
	 * get("07") or get(null) returns null. A newly added constant also needs its own branch here,
	 * or get returns null for its id.
	 */
	public static Permission get(String id) {
		return DEVICE_LIST.getId().equals(id) ? DEVICE_LIST
				: DEVICE_SEARCH.getId().equals(id) ? DEVICE_SEARCH
						: DEVICE_MAP.getId().equals(id) ? DEVICE_MAP
								: DEVICE_UPDATE.getId().equals(id) ? DEVICE_UPDATE
		                                        : NOTIFICATION.getId().equals(
										id) ? NOTIFICATION
												: DEVICE_IDENTIFY.getId()
														.equals(id) ? DEVICE_IDENTIFY
														: CHECK_SIGN.getId().equals(id) ? CHECK_SIGN
														        : DEPOT_OUT.getId().equals(id) ? DEPOT_OUT
														                : DEPOT_IN.getId().equals(id) ? DEPOT_IN
														                        : ALARM_SETTING.getId().equals(id) ? ALARM_SETTING
																		                : ALARM_HANDLE.getId().equals(id) ? ALARM_HANDLE
																		                        : CHECK_BY_PHOTO.getId().equals(id) ? CHECK_BY_PHOTO
																		                                : DEVICE_BIND.getId().equals(id) ? DEVICE_BIND : null;
	}
}
