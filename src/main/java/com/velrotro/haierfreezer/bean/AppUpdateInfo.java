/*
 * Holds the version, download address and description of an available update, exposed through
 * read-only getters.
 */
package com.velrotro.haierfreezer.bean;

/**
 * 应用更新信息
 */
public class AppUpdateInfo {
	/** 最新版本号 */
	private String version;
	/** 安装包下载地址 */
	private String url;
	/** 更新说明 */
	private String description;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
