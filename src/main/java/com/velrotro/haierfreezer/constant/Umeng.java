package com.velrotro.haierfreezer.constant;

/**
 * 友盟统计参数
 */
public class Umeng {
    // 事件ID
    public static String EVENT_LOGIN = "login";// 登录
    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static String EVENT_REGISTER = "register";// 注册
}
