package com.velrotro.haierfreezer.db.pojo;

import com.google.gson.annotations.SerializedName;
import com.velrotro.haierfreezer.db.dao.DaoSession;
import com.velrotro.haierfreezer.db.dao.EnterpriseDao;
import com.velrotro.haierfreezer.db.dao.PermissionDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * 用户
 * 
 */
public class User {

	/** 主键ID */
	private Long id;

	/** 用户名 */
	private String username;

	/** 手机号 */
	private String mobile;

	/** 真实姓名 */
	private String real_name;

	/** 登录令牌 */
	private String token;

	/** 是否超级用户 */
	private boolean is_super;

	/** 是否自行注册的用户 */
	private boolean register_user;

	/** 所属企业ID */
	private Long enterprise_id;

	/** 所属企业 */
	private Enterprise enterprise;

	/**
	 * Key the cached enterprise was loaded for. getEnterprise reloads whenever enterprise_id no
	 * longer equals this key.
	 */
	private Long enterprise__resolvedKey;

	/**
	 * 权限. A user parsed from JSON carries the "permissions" list here; a loaded user queries it on
	 * first access.
	 */
	@SerializedName("permissions")
	private List<Permission> permissionList; // to-many relationship

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	public User() {
	}

	public User(Long id, String username, String mobile, String real_name, String token, boolean is_super,
			boolean register_user, Long enterprise_id) {
		this.id = id;
		this.username = username;
		this.mobile = mobile;
		this.real_name = real_name;
		this.token = token;
		this.is_super = is_super;
		this.register_user = register_user;
		this.enterprise_id = enterprise_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 用户名  */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** 手机号  */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 真实姓名  */
	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	/** 登录令牌  */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** 是否超级用户  */
	public boolean isSuper() {
		return is_super;
	}

	public void setSuper(boolean is_super) {
		this.is_super = is_super;
	}

	/** 是否自行注册的用户  */
	public boolean isRegister_user() {
		return register_user;
	}

	public void setRegister_user(boolean register_user) {
		this.register_user = register_user;
	}

	public Long getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(Long enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	/** To-one relationship, resolved on first access. */
	public Enterprise getEnterprise() {
		// A user parsed from JSON holds its enterprise object but no enterprise_id yet: taking it
		// over through setEnterprise gives the id that is stored with the user, and no query.
		if (enterprise != null && enterprise__resolvedKey == null) {
			setEnterprise(enterprise);
		}
		Long __key = this.enterprise_id;
		if (enterprise__resolvedKey == null || !enterprise__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			EnterpriseDao targetDao = daoSession.getEnterpriseDao();
			Enterprise enterpriseNew = targetDao.load(__key);
			synchronized (this) {
				enterprise = enterpriseNew;
				enterprise__resolvedKey = __key;
			}
		}
		return enterprise;
	}

	public void setEnterprise(Enterprise enterprise) {
		synchronized (this) {
			this.enterprise = enterprise;
			enterprise_id = enterprise == null ? null : enterprise.getId();
			enterprise__resolvedKey = enterprise_id;
		}
	}

	/** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Permission> getPermissionList() {
		if (permissionList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			PermissionDao targetDao = daoSession.getPermissionDao();
			List<Permission> permissionListNew = targetDao._queryUser_PermissionList(id);
			synchronized (this) {
				if (permissionList == null) {
					permissionList = permissionListNew;
				}
			}
		}
		return permissionList;
	}

}
