/*
 * Describes one main-menu entry: its title resource id, which doubles as the key, a large and a
 * small icon, a visibility flag and a display name. Id and icons are fixed at construction, while
 * visibility and name can change later; name stays null until setName is called.
 */
package com.velrotro.haierfreezer.bean;

/**
 * 主菜单项
 */
public class Menu {
	/** 标题的字符串资源ID, also identifies the menu */
	private int id;
	/** 大图标 */
	private int drawableId;
	/** 小图标(菜单设置) */
	private int smallDrawableId;
	/** 是否显示 */
	private boolean enable;
	/** 标题文字 */
	private String name;

	public Menu(int id, int drawableId, int smallDrawableId, boolean enable) {
		this.id = id;
		this.drawableId = drawableId;
		this.smallDrawableId = smallDrawableId;
		this.enable = enable;
	}

	public int getId() {
		return id;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getSmallDrawableId() {
		return smallDrawableId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
