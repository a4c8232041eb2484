/*
 * Shows toasts on an Activity's UI thread, with a duration and an optional gravity kept in static
 * fields that every later call shares. Calls with a null or finishing Activity do nothing. The
 * resource-id variant fills {0}, {1}, … placeholders from an array before showing the text.
 */
package com.velrotro.haierfreezer.util;

import android.app.Activity;
import android.widget.Toast;

import java.util.regex.Matcher;

public class ToastUtil {
    
    /**
     * Shared by every later toast and changed only through setDuration.
     */
    private static int duration = Toast.LENGTH_SHORT;
    
    /**
     * null keeps the toast's default position; any other value is applied with zero x and y
     * offsets.
     */
    private static Integer gravity = null;
    
    /**
     * 注意：设置duration后，将影响所有后续Toast调用。
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void setDuration(int duration) {
        ToastUtil.duration = duration;
    }
    
    /**
     * 设置后，将影响所有后续Toast的显示位置；为null时使用系统默认位置
     * @param gravity int
     */
    public static void setGravity(Integer gravity) {
        ToastUtil.gravity = gravity;
    }
    
    /**
     * 显示本地字符串，跳过替换
     * @param context
     * @param resId
     */
    public static void show(final Activity context, final int resId) {
        show(context, resId, null);
    }
    
    /**
     * 显示本地字符串，带{n}替换数据源
     * @param context
     * @param resId
     * @param strs
     */
    public static void show(final Activity context, final int resId,
            final String[] strs) {
        if (null == context || context.isFinishing()) {
            return;
        }
        
        // Posting to the UI thread lets callers use this from background threads. Duration and
        // gravity are read when the Runnable runs, not when show is called.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = context.getString(resId);
                if (null != strs) {
                    // Index i replaces every {i}, and quoteReplacement keeps $ and backslashes in
                    // values literal, so {"5"} turns "Level {0}" into "Level 5".
                    for (int i = 0; i < strs.length; i++) {
                        // 按正则替换所有{i}占位符
                        msg = msg.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(strs[i]));
                    }
                }
                Toast t = Toast.makeText(context, msg, duration);
                if (null != gravity) {
                    t.setGravity(gravity, 0, 0);
                }
                t.show();
            }
        });
    }
    
    /**
     * 显示动态字符串信息，使用系统默认布局
     * @param context
     * @param msg
     */
    public static void show(final Activity context, final String msg) {
        if (null == context || context.isFinishing()) {
            return;
        }
        
        // Posts to the UI thread the same way, but shows msg as given with no placeholder
        // replacement.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(context, msg, duration);
                if (null != gravity) {
                    t.setGravity(gravity, 0, 0);
                }
                t.show();
            }
        });
    }
}
