/*
 * Handles DownloadManager broadcasts for finished or clicked downloads, and acts only when the
 * download id matches the one stored through setDownloadId. On success it takes the local file's
 * name and MD5, stores them with the version from setVersion through FileUtil, and opens the
 * package installer on the file. Otherwise it shows a failure toast. Call setDownloadId and
 * setVersion before the broadcast arrives, because both static values are read and then cleared
 * once a matching broadcast has been handled.
 */
package com.velrotro.haierfreezer.recevier;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.util.DataConvert;
import com.velrotro.haierfreezer.util.FileUtil;

import java.io.File;

/**
 * 下载完成广播接收器，用于获取下载完成后的文件名和md5值。
 */
public class AppDownloadRecevier extends BroadcastReceiver
{
    /**
     * Id of the awaited download, shared by all instances; it is reset to 0 after a matching
     * broadcast is handled.
     */
    private static long downloadId;
    private static String version;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);    
        // A notification click on an unfinished download gives a status other than successful, so
        // path stays null and the download-failure toast is shown.
        if((DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) ||
            DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) &&
            downloadId == AppDownloadRecevier.downloadId)
        {
            String path = null;
            DownloadManager dm = (DownloadManager)context.getSystemService(
                                                    Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(new DownloadManager.Query().setFilterById(
                                                            downloadId));
            if (c != null && c.moveToFirst())
            {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL)
                    path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
            c.close();
            if(!TextUtils.isEmpty(path))
            {
                // Keeps the text after the last slash, so "/sdcard/Download/app.apk" gives
                // "app.apk"; a path that ends in a slash gives an empty name and the save-failure
                // toast.
                String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                String md5 = DataConvert.getMD5(new File(path));
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(md5))
                    Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
                else
                {
                    // Version, name and MD5 are all written before the installer starts, so they
                    // describe the file being installed.
                    FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_APK_VERSION, version);
                    FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_APK_NAME, name);
                    FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_APK_MD5, md5);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri downloadFileUri = Uri.fromFile(new File(path));
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    // The context belongs to a receiver, not an activity, so the installer
                    // activity needs its own task.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                }
            }
            else
                Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
            
            // Cleared on both outcomes, so a later broadcast for the same id is ignored.
            AppDownloadRecevier.downloadId = 0;
            AppDownloadRecevier.version = null;
        }
    }

    public static long getDownloadId()
    {
        return downloadId;
    }

    /**
     * 设置下载任务的唯一id。
     */
    public static void setDownloadId(long downloadId)
    {
        AppDownloadRecevier.downloadId = downloadId;
    }

    public static String getVersion()
    {
        return version;
    }


    /**
     * 设置版本号，以后用户更新时的版本号。
     */
    public static void setVersion(String version)
    {
        AppDownloadRecevier.version = version;
    }
}
