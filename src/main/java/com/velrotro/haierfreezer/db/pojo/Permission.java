/*
 * Permission pairs a numeric code with a description and a user id. The fifteen constants stand
 * for menu and operation permissions: each has id 1, an empty description and user id -1, and only
 * their codes differ, running 1 to 15. equals looks at the code alone, so these constants can be
 * compared with permission records built elsewhere, whatever their id, description or user.
 */
package com.velrotro.haierfreezer.db.pojo;

public class Permission {
	/** Menu and operation permissions, identified by code. */
	public final static Permission DEVICE_LIST 		= new Permission(1L, 1, "", -1L);
	public final static Permission DEVICE_SEARCH 	= new Permission(1L, 2, "", -1L);
	public final static Permission DEVICE_MAP 		= new Permission(1L, 3, "", -1L);
	public final static Permission DEVICE_UPDATE 	= new Permission(1L, 4, "", -1L);
	public final static Permission NOTIFICATION 	= new Permission(1L, 5, "", -1L);
	public final static Permission DEVICE_IDENTIFY 	= new Permission(1L, 6, "", -1L);
	public final static Permission CHECK_SIGN 		= new Permission(1L, 7, "", -1L);
	public final static Permission DEPOT_OUT 		= new Permission(1L, 8, "", -1L);
	public final static Permission DEPOT_IN 		= new Permission(1L, 9, "", -1L);
	public final static Permission ALARM_SETTING 	= new Permission(1L, 10, "", -1L);
	public final static Permission ALARM_HANDLE 	= new Permission(1L, 11, "", -1L);
	public final static Permission CHECK_BY_PHOTO 	= new Permission(1L, 12, "", -1L);
	public final static Permission DEVICE_BIND 		= new Permission(1L, 13, "", -1L);
	public final static Permission CHECK_OFFLINE 	= new Permission(1L, 14, "", -1L);
	public final static Permission DEVICE_DOWNLOAD 	= new Permission(1L, 15, "", -1L);

    private Long id;
    private Integer code;
    private String description;
    private Long user_id;

    public Permission() {
    }

    public Permission(Long id) {
        this.id = id;
    }

    /**
     * Every constant above is built through this constructor with id 1 and user_id -1, so their
     * ids cannot tell them apart.
     */
    public Permission(Long id, Integer code, String description, Long user_id) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.user_id = user_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
    
    @Override
    public boolean equals(Object object) {
		// Only code takes part, compared with == on the two Integer fields; id, description and
		// user_id are ignored, and null or any non-Permission argument yields false.
		return object instanceof Permission ? ((Permission)object).code == code : false;
	}

}
