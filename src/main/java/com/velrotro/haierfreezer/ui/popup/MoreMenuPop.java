/*
 * Builds a drop-down menu whose rows depend on the caller's mode and the current user's
 * permissions, then opens the matching screen when a row is picked. The two-argument constructor
 * runs data, layout and event setup in that order. The adapter made in initData is attached to the
 * list in initUI and gets its selection listener in initEvent, so the three steps cannot be
 * reordered. Rows are plain label strings, and a pick is routed by comparing the picked label with
 * the cached labels. The logout row opens a reused confirmation dialog whose confirm button calls
 * the server and, on success, clears the session and returns to the login screen.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.activity.more.AlarmSettingActivity;
import com.velrotro.haierfreezer.activity.more.AlarmSwitchActivity;
import com.velrotro.haierfreezer.activity.more.AppAboutActivity;
import com.velrotro.haierfreezer.activity.more.AppVersionActivity;
import com.velrotro.haierfreezer.activity.more.CheckRemindActivity;
import com.velrotro.haierfreezer.activity.more.MenuSettingActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.ui.adapter.SimpleListAdapter;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuPop extends BasePop
{
    /**
     * Mode values passed as the type argument. They decide which head row, if any, initData adds,
     * and whether the signed-in rows appear at all.
     */
    public static final int TYPE_NORMAL = 0;
    
    public static final int TYPE_MENU_SETTING = 1;
    
    public static final int TYPE_ALARM_SETTING = 2;
    
    public static final int TYPE_CHECK_REMIND = 3;
    
    public static final int TYPE_BEFORE_LOGIN = 4;
    
    /**
     * Labels are read once from string resources. The same strings build the rows and identify the
     * picked row, so two equal label texts would fire both actions.
     */
    private String mMoreMenuSetting;
    
    private String mMoreCheckRemind;
    
    private String mMoreAlarmSetting;
    
    private String mMoreAlarmSwitch;
    
    private String mMoreVersion;
    
    private String mMoreAbout;
    
    private String mMoreLogout;
    
    private ListView lv_more_menu;
    
    private SimpleListAdapter<String> mMoreMenuAdapter;
    
    private Dialog mLogoutDialog;
    
    /**
     * One of the TYPE_ constants. It is read only while initData builds the rows.
     */
    private int mType;
    
    public MoreMenuPop(Context context)
    {
        super(context);
    }
    
    /**
     * The context is cast to Activity, so it must be one. mType is set before initData because the
     * row list depends on it.
     */
    public MoreMenuPop(Context context, int type)
    {
        mActivity = (Activity)context;
        mType = type;
        initData();
        initUI();
        initEvent();
    }
    
    @Override
    protected void initData()
    {
        super.initData();
        mMoreMenuSetting = mActivity.getString(R.string.more_menu_setting);
        mMoreCheckRemind = mActivity.getString(R.string.more_check_remind);
        mMoreAlarmSetting = mActivity.getString(R.string.more_alarm_setting);
        mMoreAlarmSwitch = mActivity.getString(R.string.more_alarm_switch);
        mMoreVersion = mActivity.getString(R.string.more_version);
        mMoreAbout = mActivity.getString(R.string.more_about);
        mMoreLogout = mActivity.getString(R.string.more_logout);
        
        // Version and About are the base rows, and the only rows shown with TYPE_BEFORE_LOGIN.
        List<String> mores = new ArrayList<String>();
        mores.add(mMoreVersion);
        mores.add(mMoreAbout);
        
        if (mType != TYPE_BEFORE_LOGIN)
        {
            // Insertions use fixed indexes, so the final order depends on which permissions hold.
            // With every permission and TYPE_ALARM_SETTING the list is Alarm setting, Alarm
            // switch, Check remind, Version, About, Logout. Without the notification permission,
            // Check remind lands at index 1, after Version.
            if (MyApplication.getInstance().hasPermission(Permission.NOTIFICATION))
            {
                mores.add(0, mMoreAlarmSwitch);
            }
            if (MyApplication.getInstance().hasPermission(Permission.CHECK_SIGN))
            {
                mores.add(1, mMoreCheckRemind);
            }
            // Logout is appended after the permission rows, so it stays last.
            mores.add(mMoreLogout);
            // The head row is inserted after every other row, so it ends up at index 0.
            // TYPE_NORMAL and TYPE_CHECK_REMIND add no head row.
            if (mType == TYPE_MENU_SETTING)
            {
                mores.add(0, mMoreMenuSetting);
            }
            else if (mType == TYPE_ALARM_SETTING)
            {
                if (MyApplication.getInstance().hasPermission(Permission.ALARM_SETTING))
                {
                    mores.add(0, mMoreAlarmSetting);
                }
            }
        }
        mMoreMenuAdapter = new SimpleListAdapter<String>(mActivity,
                R.layout.simple_list_adapter, R.id.tv, mores);
        // -1 is the same value written back after every pick in initEvent.
        mMoreMenuAdapter.setSelectedPosition(-1);
    }
    
    @Override
    protected void initUI()
    {
        super.initUI();
        View v = LayoutInflater.from(mActivity).inflate(R.layout.more_menu_pop,
                null);
        setContentView(v);
        // Width is seventy percent of MeasureUtil.screenWidth, for example 756 pixels for a width
        // of 1080. Height follows the rows.
        setWidth((int)(MeasureUtil.screenWidth * 0.7));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        lv_more_menu = (ListView)v.findViewById(R.id.lv_more_menu);
        lv_more_menu.setAdapter(mMoreMenuAdapter);
        setBackgroundDrawable(new PaintDrawable());
        setOutsideTouchable(true);
    }
    
    @Override
    protected void initEvent()
    {
        super.initEvent();
        // The logout confirmation dialog is built once here and reused on each logout pick. Its
        // confirm button starts the server call, and cancel only closes it.
        View v = LayoutInflater.from(mActivity)
                .inflate(R.layout.logout_dialog, null);
        v.findViewById(R.id.btn_logout).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        logout();
                    }
                });
        v.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mLogoutDialog.dismiss();
                    }
                });
        mLogoutDialog = new Dialog(mActivity,
                android.R.style.Theme_Holo_Dialog_NoActionBar);
        mLogoutDialog.setContentView(v);
        // Each label check is a separate if rather than an else chain. After any pick, including
        // one that launches nothing, the selection is reset and the popup closes.
        mMoreMenuAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener()
        {
            @Override
            public void onSelect(View v, Object obj, int position)
            {
                if (obj.toString().equals(mMoreMenuSetting))
                {
                    Intent intent = new Intent(mActivity,
                            MenuSettingActivity.class);
                    mActivity.startActivity(intent);
                }
                if (obj.toString().equals(mMoreCheckRemind))
                {
                    Intent intent = new Intent(mActivity,
                            CheckRemindActivity.class);
                    mActivity.startActivity(intent);
                }
                if (obj.toString().equals(mMoreAlarmSetting))
                {
                    // The alarm setting screen needs the device currently shown, so this row only
                    // closes the popup unless the host is DeviceMapActivity. The result returns to
                    // that activity with request code 0.
                    if (mActivity instanceof DeviceMapActivity)
                    {
                        Device device = ((DeviceMapActivity)mActivity)
                                .getCurrentDevice();
                        Intent intent = new Intent(mActivity,
                                AlarmSettingActivity.class);
                        intent.putExtra(Constants.KEY_DEVICE, device);
                        mActivity.startActivityForResult(intent, 0);
                    }
                }
                if (obj.toString().equals(mMoreAlarmSwitch))
                {
                    Intent intent = new Intent(mActivity,
                            AlarmSwitchActivity.class);
                    mActivity.startActivity(intent);
                }
                if (obj.toString().equals(mMoreVersion))
                {
                    Intent intent = new Intent(mActivity,
                            AppVersionActivity.class);
                    mActivity.startActivity(intent);
                }
                if (obj.toString().equals(mMoreAbout))
                {
                    Intent intent = new Intent(mActivity,
                            AppAboutActivity.class);
                    mActivity.startActivity(intent);
                }
                if (obj.toString().equals(mMoreLogout))
                {
                    // The guard keeps a repeated pick from showing the dialog a second time.
                    if (!mLogoutDialog.isShowing())
                    {
                        mLogoutDialog.show();
                    }
                }
                mMoreMenuAdapter.setSelectedPosition(-1);
                mMoreMenuAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }
    
    /**
     * Shows a loading dialog and then asks the server to log out. Every outcome closes the loading
     * dialog, but the confirmation dialog closes only on success, so after an error or failure it
     * stays open for another try.
     */
    private void logout()
    {
        DialogUtil.showLoadingDialog(mActivity, R.string.loading);
        WebResponseHandler<Object> handler = new WebResponseHandler<Object>(
                mActivity)
        {
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                DialogUtil.dismissDialog();
                ToastUtil.show(mActivity, R.string.logout_fail);
            }
            
            @Override
            public void onFailure(WebResponse<Object> response)
            {
                super.onFailure(response);
                DialogUtil.dismissDialog();
                // A failure shows the server's own message, while an error shows a fixed string.
                ToastUtil.show(mActivity, response.getMessage());
            }
            
            @Override
            public void onSuccess(WebResponse<Object> response)
            {
                super.onSuccess(response);
                DialogUtil.dismissDialog();
                // The confirmation dialog is closed and the logout flag saved before the session
                // is torn down.
                mLogoutDialog.dismiss();
                FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_LOGOUT, true);//手动注销设备后 下次登录则无需自动登录
                // The user and access token are cleared and push is stopped before the login
                // screen starts. MyActivityManager.finishAll is called last, after the login
                // screen has been started.
                MyApplication.getInstance().setCurrentUser(null);
                WebAPIManager.getInstance().setAccessToken("");
                // 取消绑定频道
                PushManager.stopWork(mActivity);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
                MyActivityManager.getInstance().finishAll();
            }
        };
        WebAPIManager.getInstance().logout(handler);
    }
}
