/*
 * Lets the user choose devices for an inspection plan on one day and uploads the chosen asset
 * numbers. The launching Intent supplies year, month, day, id, the return-screen choice and the
 * asset numbers already planned. Devices come either from paged web requests driven by the
 * RefreshList load listener or from the local database, and each Device carries its own check
 * flag, which the adapter shows and which select-all and handler messages change. Confirming joins
 * the checked asset numbers into one comma-separated string and uploads it. The HANDLER_FINISH
 * message then reopens the list or map plan screen with the same date extras.
 */
package com.velrotro.haierfreezer.activity.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Enterprise;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.ui.adapter.GetAllDeviceListAdapter;
import com.velrotro.haierfreezer.ui.view.RefreshList;
import com.velrotro.haierfreezer.util.BitmapUtil;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebCacheManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCheckPlanActivity extends BaseActivity
{

    /**
     * Fixed logo height in pixels: 120 times MeasureUtil.scale, so a scale of 2 gives 240.
     */
    private static final float LOGO_HEIGHT = 120 * MeasureUtil.scale;

    private GetAllDeviceListAdapter adapter;
    private RefreshList listview;
    private boolean flag = false;

    private Button btn_back;
    private Button btn_confirm;
    private ImageView iv_header_icon;

    private Map<Long, Device> mAllDevices = new HashMap<Long, Device>();
    /**
     * Devices whose check flags are read by uploadCheckPlan and checkAll; after each web page it
     * is replaced by the adapter's items, so it spans every page loaded so far.
     */
    private List<Device> mDevices = new ArrayList<Device>();
    /**
     * Asset numbers already in the plan, from the Intent; null when the extra is absent, which the
     * loaders and uploadCheckPlan test for.
     */
    private ArrayList<String> assets_nums = new ArrayList<String>();
    private CheckBox check_all;
    /**
     * Each of these is -1 when its Intent extra is missing.
     */
    private int year, month, day, id;


    /**
     * Chooses the return screen, CheckPlanActivity when true and CheckPlanMap2Activity otherwise;
     * initData defaults it to true.
     */
    private boolean isList = false;

    /**
     * Set to the activity in onCreate; being public and static, other code can reach this screen's
     * sendMessage through it.
     */
    public static AddCheckPlanActivity instance;

    /**
     * Handler code for leaving the screen; 0 keeps it apart from the two public codes in the
     * handleMessage switch.
     */
    private final int HANDLER_FINISH = 0;

    /**
     * Mirrors the select-all box; while true, newly loaded web pages have every device checked.
     */
    private boolean isAllSelected = false;
    /**
     * Set by MSG_SET_CHECK_NULL so the next checkbox change skips checkAll.
     */
    private boolean isSingleSelected = false;

    /**
     * Public message codes for sendMessage: 1 unchecks the select-all box, 2 checks it.
     */
    public static final int MSG_SET_CHECK_NULL = 1;
    public static final int MSG_SET_CHECK_ALL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void initData()
    {
        super.initData();
        Intent intent = getIntent();
        year = intent.getIntExtra("year", -1);
        id = intent.getIntExtra("id", -1);
        month = intent.getIntExtra("month", -1);
        this.day = intent.getIntExtra("day", -1);
        isList = intent.getBooleanExtra("isList", true);
        assets_nums = intent.getStringArrayListExtra("assets_nums");
    }

    /**
     * Fits the bitmap to LOGO_HEIGHT and keeps its aspect ratio; a 300x60 bitmap with height 120
     * gets scale 2 and width 600.
     */
    private void setLogo(Bitmap bm)
    {
        float scale = LOGO_HEIGHT / bm.getHeight();
        ViewGroup.LayoutParams lp = iv_header_icon.getLayoutParams();
        lp.height = (int) LOGO_HEIGHT;
        lp.width = (int) (bm.getWidth() * scale);
        iv_header_icon.setLayoutParams(lp);
        iv_header_icon.setImageBitmap(bm);
    }

    @Override
    protected void initUI()
    {
        super.initUI();
        setContentView(R.layout.add_check_plan);
        listview = (RefreshList) findViewById(R.id.lv_add_check_plan_list);
        iv_header_icon = (ImageView) findViewById(R.id.iv_header_icon);
        btn_back = (Button) findViewById(R.id.btn_acp_header_left);
        btn_confirm = (Button) findViewById(R.id.btn_acp_header_right);
        check_all = (CheckBox) findViewById(R.id.acp_cb);
        adapter = new GetAllDeviceListAdapter(this);
        listview.initList(adapter);
        try
        {
            // Any exception here, such as no current user or enterprise, is printed and the header
            // icon stays as the layout sets it.
            Enterprise etp = MyApplication.getInstance().getCurrentUser().getEnterprise();
            if (!TextUtils.isEmpty(etp.getName()) && !TextUtils.isEmpty(etp.getLogo()))
            {
                // Takes the text after the last slash, so "a/b/logo.png" gives "logo.png"; with no
                // slash lastIndexOf returns -1 and the whole string is kept.
                String tempLogoName = etp.getLogo().substring(etp.getLogo().lastIndexOf("/") + 1);
                String logoName = Constants.FILENAME_LOGO + etp.getName() + "_" + tempLogoName;
                // The memory cache is tried first; on a miss the bitmap is loaded with BitmapUtil
                // and cached so later lookups hit memory. If both fail, no logo is set.
                Bitmap logo = (Bitmap) WebCacheManager.getInstance().get(logoName);
                if (logo != null)
                {
                    setLogo(logo);
                }
                else
                {
                    Bitmap logo1 = BitmapUtil.getBitmap(logoName);
                    if (logo1 != null)
                    {
                        WebCacheManager.getInstance().cache(logoName, logo1);
                        setLogo(logo1);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        // Super users, or users without DEVICE_DOWNLOAD permission, page devices from the server;
        // others read the local database, which falls back to the server when empty.
        if (mApp.getCurrentUser().isSuper() || !mApp.hasPermission(Permission.DEVICE_DOWNLOAD))
        {
            loadList();
        }
        else
        {
            loadDbList();
        }

        btn_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Builds the same return Intent as HANDLER_FINISH and onBackPressed, carrying the
                // date and id back to the plan screen.
                Intent intent;
                if (isList)
                {
                    intent = new Intent(AddCheckPlanActivity.this, CheckPlanActivity.class);
                }
                else
                {
                    intent = new Intent(AddCheckPlanActivity.this, CheckPlanMap2Activity.class);
                }
                intent.putExtra("id", id);
                intent.putExtra("month", month);
                intent.putExtra("year", year);
                intent.putExtra("day", day);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                uploadCheckPlan();
            }
        });

        check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // When set by MSG_SET_CHECK_NULL, this consumes one programmatic uncheck and
                // leaves the other device checks as they are, but select-all is off, so pages
                // loaded later stay unchecked. Only a user tap, or MSG_SET_CHECK_ALL, reaches
                // checkAll.
                if (isSingleSelected)
                {
                    isSingleSelected = false;
                    isAllSelected = false;
                }
                else
                {
                    isAllSelected = isChecked;
                    checkAll(isChecked);
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Loads the current user's stored devices into the adapter, then sets each flag: checked only
     * when its asset number is in assets_nums. When assets_nums is null or empty every device ends
     * unchecked, and this later step overrides the isAllSelected one.
     */
    private void loadDbList()
    {
        Long userId = mApp.getCurrentUser().getId();
        mDevices = mApp.getDbHelper().getDevices2(userId);
        // A null or empty result falls back to paged server loading.
        if (mDevices == null || mDevices.size() <= 0)
        {
            loadList();
        }
        else
        {
            if (adapter == null)
            {
                Log.v("adapter", "adapter is null!!");
                adapter = new GetAllDeviceListAdapter(AddCheckPlanActivity.this);
                listview.initList(adapter);
            }
            adapter.addItems(mDevices);
            for (Device device : mDevices)
            {
                Log.v("device", "assets_num:" + device.getAssets_num());
                if (isAllSelected)
                {
                    device.setCheck(true);
                }
                String assets_num = device.getAssets_num();
                if (assets_nums != null && assets_nums.size() > 0)
                {
                    if (assets_nums.contains(assets_num))
                    {
                        device.setCheck(true);
                    }
                    else
                    {
                        device.setCheck(false);
                    }
                }
                else
                {
                    device.setCheck(false);
                }
            }
        }
    }

    /**
     * Only registers the load listener; a request is sent when RefreshList calls onLoad with a
     * page index.
     */
    private void loadList()
    {
        listview.setOnLoadListener(new RefreshList.OnLoadListener()
        {
            @Override
            public void onLoad(int pageIndex)
            {
                loadList(pageIndex);
            }
        });
    }

    /**
     * Fetches one page of Constants.VALUE_PAGE_SIZE devices and appends it to the adapter.
     */
    private void loadList(int pageIndex)
    {
        WebAPIManager.getInstance().getDevices(Constants.VALUE_PAGE_SIZE, pageIndex,
                new WebResponseHandler<List<Device>>(this)
                {
                    @Override
                    public void onSuccess(WebResponse<List<Device>> response)
                    {
                        super.onSuccess(response);
                        List<Device> devices = response.getResultObj();
                        // A null or empty page marks the last page; page 0 means there are no
                        // devices at all, so it gets its own footer text.
                        if (devices == null || devices.size() == 0)
                        {
                            listview.setStatus(RefreshList.STATUS_LAST_PAGE);
                            if (pageIndex == 0)
                            {
                                listview.setFooterText(R.string.last_page_null_device_select);
                            }
                            else
                            {
                                listview.setFooterText(R.string.last_page);
                            }
                        }
                        else
                        {
                            Log.e("---------------", "----添加设备列表：devices.size:" + devices.size());
                            // Unlike loadDbList, devices missing from assets_nums keep their
                            // current flag here, so select-all checks survive.
                            for (Device device : devices)
                            {
                                if (isAllSelected)
                                {
                                    device.setCheck(true);
                                }
                                String assets_num = device.getAssets_num();
                                if (assets_nums != null && assets_nums.size() > 0)
                                {
                                    if (assets_nums.contains(assets_num))
                                    {
                                        device.setCheck(true);
                                    }
                                }
                            }
                            adapter.addItems(devices);
                            // Replacing mDevices with the adapter's full list lets upload and
                            // select-all cover all loaded pages, not just this one.
                            mDevices = adapter.getItems();
                            listview.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
                        }
                    }

                    @Override
                    public void onFailure(WebResponse<List<Device>> response)
                    {
                        super.onFailure(response);
                        // The server's message is shown as is; onError below shows a fixed text
                        // instead, and both mark the load as failed.
                        ToastUtil.show(AddCheckPlanActivity.this, response.getMessage());
                        listview.setStatus(RefreshList.STATUS_LOAD_FAIL);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        ToastUtil.show(AddCheckPlanActivity.this, R.string.tips_device_list_load_error);
                        listview.setStatus(RefreshList.STATUS_LOAD_FAIL);
                    }
                });
    }

    /**
     * Builds the plan date from year, month and day with no zero padding; month 3 and day 5 give
     * "...-3-5".
     */
    private void uploadCheckPlan()
    {
        DialogUtil.showLoadingDialog2(this, R.string.saving);
        String plan_date = year + "-" + month + "-" + day;
        // Joins checked asset numbers with commas and drops the trailing one at the next step;
        // checked "A1" and "B2" give "A1,B2".
        StringBuffer sb = new StringBuffer();
        for (Device device : mDevices)
        {
            if (device.isCheck())
            {
                String assets_num = device.getAssets_num();
                sb.append(device.getAssets_num() + ",");
            }
        }
        if (sb.length() > 0)
        {
            sb.deleteCharAt(sb.length() - 1);
            Log.v("AddCheckPlan", "上传巡检计划：" + sb.toString());
            doUploadAction(plan_date, sb.toString());
        }
        else
        {
            // an existing plan is cleared by uploading "Empty"
            if (assets_nums != null && assets_nums.size() > 0)
            {
                doUploadAction(plan_date, "Empty");
            }
            else
            {
                // Nothing checked and no earlier plan, so the screen closes without a request.
                sendMessage(HANDLER_FINISH, null);
            }
        }
    }

    /**
     * Sends the plan upload. With no network it shows a toast, closes the dialog and stays on
     * screen. On success HANDLER_FINISH closes the dialog and leaves; on failure or error the
     * dialog closes and the user stays to try again.
     */
    private void doUploadAction(String date, String assets_num)
    {
        if (!NetWorkUtil.isNetworkConnected())
        {
            ToastUtil.show(this, R.string.network_no_connection);
            DialogUtil.dismissDialog();
        }
        else
        {
            WebAPIManager.getInstance().uploadCheckRecordPlan(date, assets_num,
                    new WebResponseHandler<String>(this)
                    {

                        @Override
                        public void onSuccess(WebResponse<String> response)
                        {
                            super.onSuccess(response);
                            ToastUtil.show(AddCheckPlanActivity.this, R.string.save_succeed);
                            sendMessage(HANDLER_FINISH, null);
                        }

                        @Override
                        public void onFailure(WebResponse<String> response)
                        {
                            super.onFailure(response);
                            ToastUtil.show(AddCheckPlanActivity.this, R.string.save_fail);
                            DialogUtil.dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            super.onError(e);
                            ToastUtil.show(AddCheckPlanActivity.this, R.string.save_fail);
                            DialogUtil.dismissDialog();
                        }
                    });
        }

    }



    /**
     * Stores the plan in the per-user file on a background thread. Keys: date gives the count;
     * "date,i" gives asset number i; "month#" gives the month; "year#month#id" gives the id; each
     * device is stored under its asset number.
     */
    private void saveCheckPlan()
    {
        DialogUtil.showLoadingDialog2(this, R.string.saving);
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String date = year + "-" + month + "-" + day;
                int length = FileUtil.getInt(mApp.getUserFileName(), date);
                String fileName = mApp.getUserFileName();
                // Entries from an earlier save of this date are removed first, including each
                // device stored under a listed asset number, so the new list fully replaces the
                // old one.
                if (length > 0)
                {
                    FileUtil.remove(fileName, date);
                    FileUtil.remove(fileName, month + "#");
                    FileUtil.remove(fileName, year + "#" + month + "#" + id);
                    for (int index = 0; index < length; index++)
                    {
                        String save_imei = FileUtil.getString(mApp.getUserFileName(), date + "," + index);
                        FileUtil.remove(fileName, save_imei);
                    }
                }

                int count = 0;
                for (Device device : mDevices)
                {
                    if (device.isCheck())
                    {
                        String assets_num = device.getAssets_num();
                        // Records the plan day on the device before it is stored.
                        device.setCheck_plan_day(day);

                        FileUtil.putObj(assets_num, device);

                        FileUtil.put(mApp.getUserFileName(), date + "," + count, assets_num);

                        count++;
                    }
                }
                // The count and markers are written only when at least one device was saved, so a
                // date with none checked leaves no entries.
                if (count > 0)
                {
                    FileUtil.put(mApp.getUserFileName(), date, count);

                    FileUtil.put(mApp.getUserFileName(), month + "#", month);
                    FileUtil.put(mApp.getUserFileName(), year + "#" + month + "#" + id, id);
                }
                // Posts to the handler so the dialog and activity change run on the main thread,
                // not this worker thread.
                sendMessage(HANDLER_FINISH, null);

            }
        }).start();
    }

    /**
     * Sets every device in mDevices to the same flag and redraws the list.
     */
    private void checkAll(boolean isChecked)
    {
        for (Device device : mDevices)
        {
            device.setCheck(isChecked);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts a message to the handler, so handleMessage runs on the main thread even when this is
     * called from another thread.
     */
    public void sendMessage(int what, Object obj)
    {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // When the box is checked, obj must be a Boolean, or the cast or unboxing fails.
            // Setting isSingleSelected before setChecked(false) makes the listener skip checkAll.
            case MSG_SET_CHECK_NULL:
                if (check_all.isChecked())
                {
                    isSingleSelected = (Boolean) msg.obj;
                }
                else
                {
                    // An already unchecked box fires no change, so the flag is cleared to keep it
                    // from swallowing the next user tap.
                    isSingleSelected = false;
                }
                check_all.setChecked(false);
                break;
            // Checking the box triggers the listener, which checks every device, but only if the
            // box was unchecked before.
            case MSG_SET_CHECK_ALL:
                check_all.setChecked(true);
                break;
            // Closes the loading dialog, reopens the plan screen with the same extras and finishes
            // this one with the right-slide animation.
            case HANDLER_FINISH:
                DialogUtil.dismissDialog();
                Intent intent;
                if (isList)
                {
                    intent = new Intent(AddCheckPlanActivity.this, CheckPlanActivity.class);
                }
                else
                {
                    intent = new Intent(AddCheckPlanActivity.this, CheckPlanMap2Activity.class);
                }
                intent.putExtra("id", id);
                intent.putExtra("month", month);
                intent.putExtra("year", year);
                intent.putExtra("day", day);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            default:
                break;
            }
        }
    };


    /**
     * Besides the default back handling, reopens the chosen plan screen with the date and id so it
     * shows the same day.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent intent;
        if (isList)
        {
            intent = new Intent(this, CheckPlanActivity.class);
        }
        else
        {
            intent = new Intent(this, CheckPlanMap2Activity.class);
        }
        intent.putExtra("id", id);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        intent.putExtra("day", day);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
