/*
 * Handles the push service's bind result. A zero error code sends the channel and user ids to the
 * server through bindPush, while a nonzero code, a request error or a server failure all go to
 * retry, which restarts push work. The retry counter lives in this listener instance and is never
 * reset, so one instance restarts push work at most three times across all failures.
 */
package com.velrotro.haierfreezer.listener;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.velrotro.haierfreezer.recevier.PushRecevier;
import com.velrotro.haierfreezer.recevier.Utils;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

public class BindWithUserListener implements PushRecevier.OnBindListener {
	
    private Activity context;
    private int mPushTimes;

    public BindWithUserListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onBind(int errorCode, String appid,String userId,String channelId, String requestId) {
        if(errorCode == 0) {//绑定成功
            WebAPIManager.getInstance().bindPush(channelId, userId, new WebResponseHandler<Object>(context) {
				@Override
				public void onError(Throwable error) {
					super.onError(error);
					retry();
				}

				@Override
				public void onFailure(WebResponse<Object> response) {
					super.onFailure(response);
					retry();
				}
			});
        }else{
        	retry();
        }
    }

    private void retry(){
        // 自动尝试重新绑定，最多重试3次
        if(mPushTimes<=2){
            mPushTimes++;
            PushManager.startWork(context, 0, Utils.getMetaValue(context, "com.baidu.push.API_KEY"));
            Log.e("BindWithUserListener", "PushTimes: "+mPushTimes);
        }
    }

    @Override
    public void unBind(Context context, int errorCode, String requestId) {

    }
}
