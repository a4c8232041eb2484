/*
 * Receives Baidu Frontia push callbacks. After a bind with error code 0, the user and channel ids
 * are kept in public static fields and passed to Utils. Every bind and unbind result, failures
 * included, goes to a single static OnBindListener when one is set. A notification click opens
 * WelcomeActivity, with a flag set, when MyActivityManager tracks no activities, and opens
 * NotificationActivity otherwise. Message and tag callbacks only log.
 */
package com.velrotro.haierfreezer.recevier;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.launch.WelcomeActivity;
import com.velrotro.haierfreezer.activity.notification.NotificationActivity;
import com.velrotro.haierfreezer.constant.Constants;

import java.util.List;

public class PushRecevier extends FrontiaPushMessageReceiver
{
    private static final String tag = PushRecevier.class.getSimpleName();
    
    /**
     * Set only by a bind with error code 0; null before that, and unbind does not clear them.
     */
    public static String userId;
    public static String channelId;
    /**
     * Only one listener is held; setting a new one replaces the old, and null stops forwarding.
     */
    private static OnBindListener onBindListener;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId)
    {
        Log.v(tag, "onBind");
        Log.v(tag, "errorCode:　" + errorCode);
        Log.v(tag, "appid:　" + appid);
        Log.v(tag, "userId:　" + userId);
        Log.v(tag, "channelId:　" + channelId);
        Log.v(tag, "requestId:　" + requestId);
        // On a nonzero code the fields keep their previous values.
        if(errorCode == 0)
        {
            PushRecevier.userId = userId;
            PushRecevier.channelId = channelId;
            Utils.setUserId(context, userId);
            Utils.setChannelId(context, channelId);
        }
        
        // Forwarded whatever the error code is, so the listener must check it itself.
        if(onBindListener != null)
            onBindListener.onBind(errorCode, appid, userId, channelId, requestId);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString)
    {
        Log.v(tag, "onMessage");
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString)
    {
        Log.v(tag, "onNotificationClicked");
        Log.v(tag, "title:　" + title);
        Log.v(tag, "description:　" + description);
        Log.v(tag, "customContentString:　" + customContentString);
        // No tracked activity means the app has no screen open, so the launch goes through
        // WelcomeActivity with KEY_NOTIFICATION_CLICKED set to true.
        if(MyActivityManager.getInstance().size() == 0)
        {
            Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
            welcomeIntent.putExtra(Constants.KEY_NOTIFICATION_CLICKED, true);
            // The context comes from a receiver, so a new task is needed to start an activity.
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(welcomeIntent);
        }
        else
        {
            Intent notificationIntent = new Intent(context, NotificationActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notificationIntent);
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {
        Log.v(tag, "onSetTags");
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {
        Log.v(tag, "onDelTags");
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId)
    {
        Log.v(tag, "onListTags");
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId)
    {
        Log.v(tag, "onUnbind");
        Log.v(tag, "errorCode:　" + errorCode);
        Log.v(tag, "requestId:　" + requestId);
        if(onBindListener != null)
            onBindListener.unBind(context, errorCode, requestId);
    }
    
    public static OnBindListener getOnBindListener()
    {
        return onBindListener;
    }

    public static void setOnBindListener(OnBindListener onBindListener)
    {
        PushRecevier.onBindListener = onBindListener;
    }



    /**
     * Receives bind and unbind results; only unBind gets the Context.
     */
    public interface OnBindListener
    {
        public void onBind(int errorCode, String appid, String userId, String channelId, String requestId);
        
        public void unBind(Context context, int errorCode, String requestId);
    }
}
