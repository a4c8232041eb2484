/*
 * Uploads one user's cached check records, one record at a time. For each record, the pictures
 * that have no server code are uploaded in order and their returned ids are saved back into the
 * cache. The record is then created with those ids, stored as a CheckRecord and removed from the
 * cache. Start commands carry the user id and can add or delete a cache entry, and a connectivity
 * receiver pauses or resumes the work through canUpload. Shared fields hold the current record,
 * the picture indexes and the uploading and saving flags. A network error schedules a Timer retry
 * after five minutes, and a user switch that arrives mid-request waits in userChange until that
 * request answers.
 */
package com.velrotro.haierfreezer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.DbHelper;
import com.velrotro.haierfreezer.db.pojo.CheckPictureCache;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUploadService extends Service
{
    private static String tag = CheckUploadService.class.getSimpleName();
    
    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes.
     */
    private static final long uploadDelayTime = 1000 * 60 * 5;
    
    private DbHelper dbh;
    private Long userId;
    /**
     * Set when a new user id arrives while a request is in flight; the next handler callback
     * clears it and calls changeUser instead of continuing.
     */
    private boolean userChange;
    /**
     * True from the moment upload picks a record until the list ends or connectivity is lost;
     * while it is true, start commands and connectivity events do not start a second upload chain.
     */
    private boolean uploading;
    /**
     * Set by uploadRecord, cleared on record success or by changeUser; the retry timer reads it to
     * choose between the record step and the picture step.
     */
    private boolean saving;
    /**
     * Comes from the CHECK_OFFLINE permission; when true, only Wi-Fi counts as a usable
     * connection.
     */
    private boolean notUseMobileNetwork;
    /**
     * The current user's record caches, null until changeUser runs; reads by index and changes
     * from onStartCommand lock this list.
     */
    private List<CheckRecordCache> crcs;
    private CheckRecordCache uploadingRecord;
    private List<Long> uploadedPictureIds = new ArrayList<Long>();
    /**
     * Index of the record in crcs; it advances after a success or a server failure but not after
     * an error, so a retry repeats the same record.
     */
    private int uploadingRecordIndex = 0;
    private List<CheckPictureCache> uploadingPictures;
    /**
     * Index into uploadingPictures; a retry resumes here, and pictures that already have a code
     * are skipped.
     */
    private int uploadingPictureIndex = 0;
    private Timer uploadTimer;
    /**
     * Failed reverse-geocode attempts for the current record.
     */
    private int getAddressRequestCount = 0;
    
    private WebResponseHandler<CheckRecord> recordHandler = new WebResponseHandler<CheckRecord>(tag)
    {
        @Override
        public void onError(Throwable e)
        {
            super.onError(e);
            // With no pending user switch, the indexes stay as they are, so the timer five minutes
            // later resumes the same step.
            if(userChange)
            {
                userChange = false;
                changeUser();
            }
            else
            {
                sendRetry();
                uploadDelay(uploadDelayTime);
            }
        }

        @Override
        public void onFailure(WebResponse<CheckRecord> response)
        {
            // A server rejection ends this record for this run: a fail broadcast carries a status
            // text picked from the server message, and the chain moves on while the cache entry is
            // kept.
            super.onFailure(response);
            if(userChange)
            {
                userChange = false;
                changeUser();
            }
            else
            {
                String status = "上传失败";
                if(response.getMessage().equals("该设备今天巡检次数已经达到限制次数"))
                    status = "上传失败，巡检已达上限";
                else if(response.getMessage().equals("您无权限对此冰柜进行巡检"))
                    status = "上传失败，您无权限巡检";
                sendFail(status);
                uploadingRecordIndex ++;
                upload();
            }
        }

        @Override
        public void onSuccess(WebResponse<CheckRecord> response)
        {
            super.onSuccess(response);
            // The record is saved locally and its cache entry removed before userChange is
            // checked, so a finished record is kept even when a user switch follows.
            saving = false;
            dbh.putCheckRecord(response.getResultObj());
            dbh.removeCheckRecordCache(uploadingRecord.getId());
            if(userChange)
            {
                userChange = false;
                changeUser();
            }
            else
            {
                sendSuccess(response.getResultObj().getId());
                uploadingRecordIndex ++;
                upload();
            }
        }
    };
    private WebResponseHandler<Object> pictureHandler = new WebResponseHandler<Object>(tag)
    {

        @Override
        public void onError(Throwable e)
        {
            super.onError(e);
            if(userChange)
            {
                userChange = false;
                changeUser();
            }
            else
            {
                sendRetry();
                uploadDelay(uploadDelayTime);
            }
        }

        @Override
        public void onFailure(WebResponse<Object> response)
        {
            super.onFailure(response);
            if(userChange)
            {
                userChange = false;
                changeUser();
            }
            else
            {
                String status = "上传失败";
                if(response.getMessage().equals("该设备今天巡检次数已经达到限制次数"))
                    status = "上传失败，巡检已达上限";
                sendFail(status);
                uploadingRecordIndex ++;
                upload();
            }
        }

        @Override
        public void onSuccess(WebResponse<Object> response)
        {
            super.onSuccess(response);
            try
            {
                // The "id" in the result is the picture's server code; saving it in the cache
                // entry lets a retry or a later run skip this picture.
                JSONObject json = new JSONObject(response.getResult());
                Long pictureId = json.getLong("id");
                CheckPictureCache cpc = uploadingPictures.get(uploadingPictureIndex);
                cpc.setPicture_code(pictureId);
                dbh.updateCheckPictureCache(cpc);
                if(userChange)
                {
                    userChange = false;
                    changeUser();
                }
                else
                {
                    uploadingPictureIndex ++;
                    // With 3 pictures the index goes 0, 1, 2, 3, and at 3 the record itself is
                    // sent.
                    if(uploadingPictureIndex < uploadingPictures.size())
                        uploadPicture();
                    else
                        uploadRecord();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // A missing or malformed id takes the error path, so it is retried after the delay
                // like a network error.
                onError(e);
            }
        }
    };
    private BroadcastReceiver bcReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            logIntent(intent);
            // No user yet: there is no record list to upload.
            if(crcs == null)
                return;
            // When a connection is usable and nothing is uploading, the chain resumes at once;
            // otherwise the service marks itself idle, broadcasts stop and cancels any pending
            // retry.
            if(canUpload())
            {
                if(!uploading)
                {
                    stopUploadDelay();
                    upload();
                }
            }
            else
            {
                uploading = false;
                sendStop();
                stopUploadDelay();
            }
        }
    };
    
    private void upload()
    {
        // When the index passes the last record the service stops itself; an empty list stops it
        // straight away.
        if(uploadingRecordIndex >= crcs.size())
        {
            uploading = false;
            stopSelf();
        }
        else
        {
            uploading = true;
            Log.e(tag, "upload: " + uploadingRecordIndex);
            // onStartCommand may append to or remove from crcs, so the read is done under the
            // list's lock.
            synchronized (crcs)
            {
                uploadingRecord = crcs.get(uploadingRecordIndex);
            }
            uploadingPictures = uploadingRecord.getPictures();
            uploadingPictureIndex = 0;
            uploadedPictureIds.clear();
            sendStart();
            // A record without pictures goes straight to the record step.
            if(uploadingPictures == null || uploadingPictures.size() == 0)
                uploadRecord();
            else
                uploadPicture();
        }
    }
    
    /**
     * Walks past pictures that already have a code; for the first one without a code it broadcasts
     * progress and uploads the file, and pictureHandler continues the chain.
     */
    private void uploadPicture()
    {
        Log.e(tag, "uploadPicture: " + uploadingPictureIndex);
        Long picId = uploadingPictures.get(uploadingPictureIndex).getPicture_code();
        if(picId != null)
        {
            uploadingPictureIndex ++;
            if(uploadingPictureIndex < uploadingPictures.size())
            {
                uploadPicture();
            }
            else
            {
                uploadRecord();
            }
        }
        else
        {
            sendProgress();
            String path = uploadingPictures.get(uploadingPictureIndex).getPicture_path();
            WebAPIManager.getInstance().uploadCheckPicture(path, pictureHandler);
        }
    }
    
    private void uploadRecord()
    {
        saving = true;
        Log.e(tag, "uploadRecord: " + uploadingRecordIndex);
        sendSave();
        // The device code is the assets number, then the rfid, then the sn, taking the first that
        // is not empty.
        String deviceCode = uploadingRecord.getAssets_num();
        if(TextUtils.isEmpty(deviceCode))
            deviceCode = uploadingRecord.getRfid();
        if(TextUtils.isEmpty(deviceCode))
            deviceCode = uploadingRecord.getSn();
        if(TextUtils.isEmpty(deviceCode))
        {
        }
        Date checkTime = uploadingRecord.getCheck_time();
        double longitude = uploadingRecord.getLongitude();
        double latitude = uploadingRecord.getLatitude();
        String autoAddress = uploadingRecord.getAuto_address();
        // The record needs an address; when none is cached, the coordinates are reverse-geocoded
        // and uploadRecord runs again once the address is set, with the attempt count reset to 0.
        if(autoAddress != null)
        {
            String remark = uploadingRecord.getRemark();
            String shop = uploadingRecord.getShop();
            String manual_address = uploadingRecord.getManual_address();
            String username = uploadingRecord.getUsername();
            String mobile = uploadingRecord.getMobile();
            String dealer = uploadingRecord.getDealer();
            String dealerContact = uploadingRecord.getDealer_contact();
            // A retried record lists its pictures once again, not twice.
            uploadedPictureIds.clear();
            // Ids come from the cache entries, so pictures uploaded in earlier runs or attempts
            // are included.
            for(CheckPictureCache cpc : uploadingPictures)
                if(cpc.getPicture_code() != null)
                    uploadedPictureIds.add(cpc.getPicture_code());
            WebAPIManager.getInstance().createCheckRecord(checkTime, deviceCode,
                autoAddress, longitude, latitude, remark, shop, manual_address,
                username, mobile, dealer, dealerContact, uploadedPictureIds,
                recordHandler);
        }
        else
        {
            LatLng latLng = new LatLng(latitude, longitude);
            getAddressRequestCount = 0;
            getAddressByLocation(latLng);
        }
    }
    
    private void getAddressByLocation(final LatLng latLng)
    {
        // Counts 0, 1 and 2 each make a request, so three failures bring the count to 3 and lead
        // to the delayed retry.
        if(getAddressRequestCount > 2)
        {
            // As after a network error: the timer runs this record again later.
            sendRetry();
            uploadDelay(uploadDelayTime);
        }
        else
            LocationManager.getInstance().getAddressByLocation(latLng, new LocationManager.OnGetAddressListener()
            {
                @Override
                public void onGetAddress(ReverseGeoCodeResult rst)
                {
                    if(rst.error == SearchResult.ERRORNO.NO_ERROR)
                    {
                        ReverseGeoCodeResult.AddressComponent ac = rst.getAddressDetail();
                        // The parts are joined with no separators; the address is set only on the
                        // in-memory record, which is enough for a timer retry to skip geocoding.
                        String address = ac.province + ac.city + ac.district + ac.street + ac.streetNumber;
                        uploadingRecord.setAuto_address(address);
                        uploadRecord();
                    }
                    else
                    {
                        getAddressRequestCount ++;
                        getAddressByLocation(latLng);
                    }
                }
            });
    }
    
    private void logIntent(Intent intent)
    {
        Log.e(tag, intent.getAction());
        String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
        Log.e(tag, "EXTRA_EXTRA_INFO: " + extraInfo);

        String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        Log.e(tag, "EXTRA_REASON: " + reason);
    }
    
    /**
     * Every broadcast except stop carries the cache id, so listeners can tell which record it is
     * about.
     */
    private void sendStart()
    {
        Log.e(tag, "start: " + uploadingRecordIndex);
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_START);
        intent.putExtra(Constants.KEY_CHECK_CACHE_ID, uploadingRecord.getId());
        sendBroadcast(intent);
    }
    
    private void sendProgress()
    {
        Log.e(tag, "progress: " + uploadingRecordIndex + "-" + uploadingPictureIndex + "/" + uploadingPictures.size());
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_PROGRESS);
        intent.putExtra(Constants.KEY_CHECK_CACHE_ID, uploadingRecord.getId());
        // The current value is the number of pictures before this one; while the second of three
        // is sent, it reads 1 of 3.
        intent.putExtra(Constants.KEY_CURRENT_PROCESS, uploadingPictureIndex);
        intent.putExtra(Constants.KEY_MAX_PROCESS, uploadingPictures.size());
        sendBroadcast(intent);
    }
    
    private void sendSave()
    {
        Log.e(tag, "save: " + uploadingRecordIndex);
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_SAVE);
        intent.putExtra(Constants.KEY_CHECK_CACHE_ID, uploadingRecord.getId());
        sendBroadcast(intent);
    }
    
    private void sendRetry()
    {
        Log.e(tag, "retry: " + uploadingRecordIndex);
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_RETRY);
        intent.putExtra(Constants.KEY_CHECK_CACHE_ID, uploadingRecord.getId());
        sendBroadcast(intent);
    }
    
    private void sendFail(String status)
    {
        Log.e(tag, "fail: " + uploadingRecordIndex);
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_FAIL);
        intent.putExtra(Constants.CHECK_RECORD_UPLOAD_STATUS, status);
        intent.putExtra(Constants.KEY_CHECK_CACHE_ID, uploadingRecord.getId());
        sendBroadcast(intent);
    }
    
    private void sendSuccess(Long id)
    {
        Log.e(tag, "success: " + uploadingRecordIndex);
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_SUCCESS);
        intent.putExtra(Constants.KEY_CHECK_CACHE_ID, uploadingRecord.getId());
        intent.putExtra(Constants.KEY_CHECK_ID, id);
        sendBroadcast(intent);
    }
    
    private void sendStop()
    {
        Log.e(tag, "stop");
        Intent intent = new Intent(Constants.ACTION_CHECK_UPLOAD_STOP);
        sendBroadcast(intent);
    }
    
    /**
     * Decides whether the chain may run: Wi-Fi only for users with CHECK_OFFLINE, any connection
     * for the rest.
     */
    private boolean canUpload()
    {
        if(notUseMobileNetwork)
            return NetWorkUtil.isWifiConnected();
        else
            return NetWorkUtil.isNetworkConnected();
    }
    
    /**
     * @param delay 不要频繁执行本操作，因为stop会导致已注册的定时器也会被取消。
     */
    private void uploadDelay(long delay)
    {
        // Cancelling first leaves at most one retry pending.
        stopUploadDelay();
        Log.e(tag, "delay");
        uploadTimer = new Timer();
        uploadTimer.schedule(
        new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's thread and resumes at the record step when saving, otherwise
                // at the picture with the current index.
                if(saving)
                    uploadRecord();
                else
                    uploadPicture();
            }
        },
        delay);
    }
    
    private void stopUploadDelay()
    {
        Log.e(tag, "stop delay");
        if(uploadTimer != null)
        {
            uploadTimer.cancel();
            uploadTimer = null;
        }
    }
    
    /**
     * Loads the user's permissions and caches, resets all progress state, and starts uploading if
     * a connection is usable.
     */
    private void changeUser()
    {
        List<Permission> permissions = dbh.getUser(userId).getPermissionList();
        // With no permission list, mobile data is allowed.
        notUseMobileNetwork = permissions == null ? false
                : permissions.contains(Permission.CHECK_OFFLINE);
        crcs = dbh.getCheckRecordCaches(userId);
        uploadingRecord = null;
        uploadingPictures = null;
        uploadedPictureIds = new ArrayList<Long>();
        uploadingRecordIndex = 0;
        uploadingPictureIndex = 0;
        uploading = false;
        saving = false;
        if (canUpload())
        {
            stopUploadDelay();
            upload();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Listens to connectivity changes for the service's lifetime; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(bcReceiver, filter);
        dbh = MyApplication.getInstance().getDbHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart after the system killed the service brings no intent.
        Long newUserId = intent == null ? -1L : intent.getLongExtra(Constants.KEY_USER_ID, -1);
        // A start without a user id changes nothing.
        if(newUserId.equals(-1L))
            return super.onStartCommand(intent, flags, startId);
        
        // For the same user, the command may add a newly cached record or delete one from the
        // queue.
        if(userId != null && userId.equals(newUserId))
        {
            Long newCheckCacheId = intent.getLongExtra(Constants.KEY_CHECK_CACHE_ID, -1);
            if(!newCheckCacheId.equals(-1L))
            {
                CheckRecordCache crc = dbh.getCheckRecordCacheById(newCheckCacheId);
                if(crc != null && crcs != null)
                    synchronized (crcs)
                    {
                        // Appended at the end, so it is uploaded after the records already queued.
                        crcs.add(crc);
                    }
            }
            Long deleteCheckCacheId = intent.getLongExtra(Constants.KEY_CHECK_CACHE_ID_DELETE, -1);
            if(!deleteCheckCacheId.equals(-1L) && crcs != null)
            {
                int deleteIndex = -1;
                synchronized (crcs)
                {
                    for(int i = 0; i < crcs.size(); i ++)
                    {
                        if(crcs.get(i).getId().equals(deleteCheckCacheId))
                        {
                            deleteIndex = i;
                            break;
                        }
                    }
                    if(deleteIndex != -1)
                        crcs.remove(deleteIndex);
                    // The records after it move down by one, and so does the index of the next.
                    if(deleteIndex != -1 && deleteIndex < uploadingRecordIndex)
                        uploadingRecordIndex --;
                }
            }
            // While uploading, the current phase is broadcast again: retry if a timer is waiting,
            // save if the record is being sent, otherwise picture progress.
            if(uploading)
            {
                if(uploadTimer != null)
                    sendRetry();
                else if(saving)
                    sendSave();
                else
                    sendProgress();
            }
            else
            {
                // When idle, upload resumes at uploadingRecordIndex; if 2 records are done the
                // index is 2, and a record just appended at index 2 is uploaded next.
                if(canUpload())
                {
                    stopUploadDelay();
                    upload();
                }
            }
        }
        else
        {
            userId = newUserId;
            // A request is in flight, so its handler performs the switch when it answers.
            if(uploading || saving)
                userChange = true;
            else
                changeUser();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver is unregistered and the timer cancelled, so no event or retry runs after
        // destruction.
        unregisterReceiver(bcReceiver);
        stopUploadDelay();
    }
}
