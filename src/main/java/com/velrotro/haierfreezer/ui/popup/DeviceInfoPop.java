/*
 * Shows a popup with one freezer device's status and details, and lets the user request that
 * device's location track for a chosen date range. setCurrentDevice fills four status labels
 * (power, online, location, temperature) from the device's status flags and recently handled
 * malfunctions, then fills the detail fields. Abnormal labels become clickable and open a
 * DeviceHandlePop anchored to the view last passed to showAtLocation. Two date-picker dialogs
 * bound a path query: closing either refreshes the date labels through setDate, and the OK button
 * sends the range to WebAPIManager, which hands a non-empty result to the OnPathListener. back()
 * lets the host close the nested popup or the path panel before this popup itself.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceStatisticsActivity;
import com.velrotro.haierfreezer.bean.LocationRecord;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Malfunction;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Describe: 设备信息popupwindow
 */
public class DeviceInfoPop extends BasePop {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. It is the window within which a
     * handled malfunction's text replaces an abnormal status label.
     */
    private static final long STATUS_HANDLE_DURATION = 24 * 60 * 60 * 1000;
    private TextView tv_power, tv_online, tv_temperature, tv_temperature_status, tv_location;
    private ImageView iv_power, iv_online, iv_temperature_status, iv_location;
    private TextView tv_assets_num, tv_model, tv_rfid, tv_shop, tv_detail_address, tv_user,
            tv_user_mobile, tv_check_times, tv_check_times_tag, tv_out_depot_time;
    private ImageView iv_call;
    private Device mCurrentDevice;
    private DeviceHandlePop mDeviceHandlePop;
    private DeviceHandlePop.OnHandleListener mOnHandleListener;
    private OnPathListener mOnPathListener;
    /**
     * Attached only to abnormal status labels by setStatus. nullStatus, handlerStatus and normal
     * statuses detach it.
     */
    private View.OnClickListener mClickStatusListener;
    /**
     * The parent view from the latest showAtLocation call. DeviceHandlePop is shown against it, so
     * this popup must be shown before any status label is clicked.
     */
    private View mDropView;
    private Button btn_device_statistics;
    private LinearLayout top_layout;

    //****查看轨迹****/
    private View ll_path;
    private Dialog mStartDatePickerDialog, mEndDatePickerDialog;
    private DatePicker start_date_picker, end_date_picker;
    private TextView tv_path_start_date, tv_path_end_date;
    private Button btn_ok;
    private View rl_detail_info;
    /**
     * Unit suffixes for the date labels, padded with spaces, so a label reads as year, unit,
     * month, unit, day, unit.
     */
    private String year, month, day;

    public DeviceInfoPop(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        super.initData();
        // Lets the popup take keyboard input and asks for the soft keyboard to be visible when it
        // opens.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        year = " " + mActivity.getString(R.string.year) + " ";
        month = " " + mActivity.getString(R.string.month) + " ";
        day = " " + mActivity.getString(R.string.day);
    }

    @Override
    protected void initUI() {
        super.initUI();
        View v = LayoutInflater.from(mActivity).inflate(R.layout.device_info_pop, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_temperature = (TextView) v.findViewById(R.id.tv_temperature);
        btn_device_statistics = (Button) v.findViewById(R.id.btn_device_statistics);
        iv_power = (ImageView) v.findViewById(R.id.iv_power);
        iv_online = (ImageView) v.findViewById(R.id.iv_online);
        iv_location = (ImageView) v.findViewById(R.id.iv_location);
        iv_temperature_status = (ImageView) v.findViewById(R.id.iv_temperature_status);
        tv_power = (TextView) v.findViewById(R.id.tv_power);
        tv_online = (TextView) v.findViewById(R.id.tv_online);
        tv_location = (TextView) v.findViewById(R.id.tv_location);
        tv_temperature_status = (TextView) v.findViewById(R.id.tv_temperature_status);
        rl_detail_info = v.findViewById(R.id.rl_detail_info);
        tv_assets_num = (TextView) v.findViewById(R.id.tv_assets_num);
        tv_model = (TextView) v.findViewById(R.id.tv_model);
        tv_rfid = (TextView) v.findViewById(R.id.tv_rfid);
        tv_shop = (TextView) v.findViewById(R.id.tv_shop);
        tv_detail_address = (TextView) v.findViewById(R.id.tv_detail_address);
        tv_user = (TextView) v.findViewById(R.id.tv_user);
        tv_user_mobile = (TextView) v.findViewById(R.id.tv_user_mobile);
        tv_check_times_tag = (TextView) v.findViewById(R.id.tv_check_times_tag);
        tv_check_times = (TextView) v.findViewById(R.id.tv_check_times);
        tv_out_depot_time = (TextView) v.findViewById(R.id.tv_out_depot_time);
        iv_call = (ImageView) v.findViewById(R.id.iv_call);

        //查看轨迹
        ll_path = v.findViewById(R.id.ll_path);
        tv_path_start_date = (TextView) v.findViewById(R.id.tv_path_start_date);
        tv_path_end_date = (TextView) v.findViewById(R.id.tv_path_end_date);

        btn_ok = (Button) v.findViewById(R.id.btn_ok);
        top_layout = (LinearLayout) v.findViewById(R.id.ll_summary_info);

        // Each date dialog inflates its own copy of the same layout, so the two pickers are
        // separate views under the same id. Both are capped at the current time so no future day
        // can be picked.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.datepicker_dialog, null);
        start_date_picker = (DatePicker) view.findViewById(R.id.date_picker);
        start_date_picker.setMaxDate(System.currentTimeMillis());
        mStartDatePickerDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mStartDatePickerDialog.setContentView(view);
        view = LayoutInflater.from(mActivity).inflate(R.layout.datepicker_dialog, null);
        end_date_picker = (DatePicker) view.findViewById(R.id.date_picker);
        end_date_picker.setMaxDate(System.currentTimeMillis());
        mEndDatePickerDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mEndDatePickerDialog.setContentView(view);
        // 最开始的7天
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        start_date_picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        setDate();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Created once and shared by all four status labels. A user without ALARM_HANDLE only gets
        // a toast. Otherwise any open handle popup is closed first, so only one exists at a time,
        // and a new one is built for the current device and the clicked label.
        mClickStatusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().hasPermission(Permission.ALARM_HANDLE)) {
                    ToastUtil.show(mActivity, R.string.no_permission);
                    return;
                }
                dismissHandlePop();
                mDeviceHandlePop = new DeviceHandlePop(mActivity, mCurrentDevice, v, mOnHandleListener);
                mDeviceHandlePop.showAtLocation(mDropView, Gravity.BOTTOM, 0, 0);
            }
        };

        btn_device_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DeviceStatisticsActivity.class);
                // The statistics screen receives the asset number under the device-code key.
                intent.putExtra(Constants.KEY_DEVICE_CODE, mCurrentDevice.getAssets_num());
                mActivity.startActivity(intent);
            }
        });
        iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever the mobile field shows, so it follows the last device set. An
                // empty field does nothing, and the call icon is hidden in that case anyway.
                String phoneStr = tv_user_mobile.getText().toString();
                if (!TextUtils.isEmpty(phoneStr)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneStr));
                    mActivity.startActivity(intent);
                }
            }
        });

        tv_path_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartDatePickerDialog.show();
            }
        });

        tv_path_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEndDatePickerDialog.show();
            }
        });

        // Dismissing either dialog, by any means, reruns setDate. The labels and the start
        // picker's cap therefore always follow the pickers' current values.
        mStartDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setDate();
            }
        });
        mEndDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setDate();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPath();
            }
        });

    }

    /**
     * Reads both pickers and asks for the device's location records between the start day at
     * midnight and the end day at 23:59:59, so the whole end day is included. The loading dialog
     * opened here is closed in onFinish.
     */
    private void getPath() {
        DialogUtil.showLoadingDialog(mActivity,R.string.loading);
        // The Date(int, int, int) constructor counts years from 1900 and months from zero. The
        // picker's full year is reduced by 1900, and its zero-based month passes through
        // unchanged.
        int sy = start_date_picker.getYear() - 1900;
        int sm = start_date_picker.getMonth();
        int sd = start_date_picker.getDayOfMonth();
        int ey = end_date_picker.getYear() - 1900;
        int em = end_date_picker.getMonth();
        int ed = end_date_picker.getDayOfMonth();
        WebAPIManager.getInstance().getLocationRecords(mCurrentDevice.getAssets_num(),
                new Date(sy, sm, sd), new Date(ey, em, ed, 23, 59, 59),
                new WebResponseHandler<List<LocationRecord>>(mActivity) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtil.show(mActivity, R.string.loading_fail);
                    }

                    @Override
                    public void onFailure(WebResponse<List<LocationRecord>> response) {
                        super.onFailure(response);
                        ToastUtil.show(mActivity, response.getMessage());
                    }

                    @Override
                    public void onSuccess(WebResponse<List<LocationRecord>> response) {
                        super.onSuccess(response);
                        List<LocationRecord> records = response.getResultObj();
                        // Only a non-empty list reaches the listener. A null or empty result shows
                        // a "no records" toast instead, and with no listener set, records are
                        // dropped silently.
                        if (records != null && !records.isEmpty()) {
                            if (mOnPathListener != null) {
                                mOnPathListener.onPath(records);
                            }
                        } else {
                            ToastUtil.show(mActivity, R.string.location_record_null);

                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.dismissDialog();
                    }
                });
    }


    /**
     * Writes the end picker's day to its label, with the month shown one-based, e.g. picker month
     * 0 shows as 1. Then caps the start picker at that day, and only after that reads the start
     * picker back. If the cap moved the start day, the start label shows the adjusted day.
     */
    private void setDate() {
        int y = end_date_picker.getYear();
        int m = end_date_picker.getMonth();
        int d = end_date_picker.getDayOfMonth();
        tv_path_end_date.setText(new StringBuilder().append(y).append(year).append(m + 1)
                .append(month).append(d).append(day).toString());
        start_date_picker.setMaxDate(new Date(y, m, d).getTime());
        // The year is reduced by 1900 for the Date constructor, giving midnight of the end day as
        // the latest selectable start.
        start_date_picker.setMaxDate(new Date(y - 1900, m, d).getTime());

        y = start_date_picker.getYear();
        m = start_date_picker.getMonth();
        d = start_date_picker.getDayOfMonth();
        tv_path_start_date.setText(new StringBuilder().append(y).append(year).append(m + 1)
                .append(month).append(d).append(day).toString());
    }

    public Device getCurrentDevice() {
        return mCurrentDevice;
    }

    /**
     * Fully rebinds the popup for a device. It expects a non-null device, status, address and
     * malfunction list. Calling it again for another device resets every label, because setStatus
     * and nullStatus overwrite text, style and click handling.
     */
    public void setCurrentDevice(Device currentDevice) {
        mCurrentDevice = currentDevice;
        String onlineDesc = mCurrentDevice.getStatus().getOnline_desc();
        // The temperature text is chosen in order. A use description of "停用" (stopped) shows the
        // stopped-use string. An online description of offline, no GPRS or "-" shows the empty
        // marker. Otherwise the current temperature is shown, or the empty marker if it is null.
        if (mCurrentDevice.getStatus().getUse_desc().equals("停用"))
             {
                 tv_temperature.setText(R.string.handle_stop_use);
        } else if (onlineDesc.equals("离线") || onlineDesc.equals("无GPRS") || onlineDesc.equals("-")) {
            //未开机，显示空
            tv_temperature.setText(R.string.is_null);
        } else {
            if (mCurrentDevice.getCurrent_temperature() != null) {
                tv_temperature.setText(mCurrentDevice.getCurrent_temperature() + "");
            } else {
                tv_temperature.setText(R.string.is_null);
            }
        }

        boolean powerOK = mCurrentDevice.getStatus().powerOK();
        boolean onlineOK = mCurrentDevice.getStatus().onlineOK();
        boolean locationOK = mCurrentDevice.getStatus().locationOK();
        boolean temperatureOK = mCurrentDevice.getStatus().temperatureOK();

        // setStatus first sets a generic normal or abnormal text and style. A non-empty server
        // description then replaces only the text, so the highlight and click behaviour still
        // follow the boolean.
        setStatus(powerOK, tv_power);
        setStatus(onlineOK, tv_online);
        setStatus(locationOK, tv_location);
        setStatus(temperatureOK, tv_temperature_status);
        if (!TextUtils.isEmpty(mCurrentDevice.getStatus().getPower_desc())) {
            tv_power.setText(mCurrentDevice.getStatus().getPower_desc());
        }
        if (!TextUtils.isEmpty(mCurrentDevice.getStatus().getOnline_desc())) {
            tv_online.setText(mCurrentDevice.getStatus().getOnline_desc());
        }
        if (!TextUtils.isEmpty(mCurrentDevice.getStatus().getLocation_desc())) {
            tv_location.setText(mCurrentDevice.getStatus().getLocation_desc());
        }
        if (!TextUtils.isEmpty(mCurrentDevice.getStatus().getTemperature_desc())) {
            tv_temperature_status.setText(mCurrentDevice.getStatus().getTemperature_desc());
        }
        iv_power.setImageResource(powerOK ? R.drawable.icon_status_power : R.drawable.icon_status_power_hl);
        iv_online.setImageResource(onlineOK ? R.drawable.icon_status_online : R.drawable.icon_status_online_hl);
        iv_location.setImageResource(locationOK ? R.drawable.icon_status_location : R.drawable.icon_status_location_hl);
        iv_temperature_status.setImageResource(temperatureOK ? R.drawable.icon_status_temperature : R.drawable.icon_status_temperature_hl);

        // Malfunctions with no handling text, or with "自动恢复" (auto recovered), are skipped. Each
        // remaining one relabels its matching status only while that status is still abnormal.
        // When several match the same status, the last qualifying one in the list wins. Unknown
        // status keys are ignored.
        for (Malfunction malfunction : currentDevice.getMalfunctions()) {
            if (malfunction.getHandle() == null
                    || malfunction.getHandle().equals("")
                    || malfunction.getHandle().equals("自动恢复"))
                continue;
            String device_status = malfunction.getDevice_status();
            switch (device_status) {
                case "online":
                    if (!onlineOK) {
                        handlerStatus(malfunction, tv_online);
                    }
                    break;
                case "location":
                    if (!locationOK) {
                        handlerStatus(malfunction, tv_location);
                    }
                    break;
                case "temperature":
                    if (!temperatureOK) {
                        handlerStatus(malfunction, tv_temperature_status);
                    }
                    break;
                case "power":
                    if (!powerOK) {
                        handlerStatus(malfunction, tv_power);
                    }
                    break;
            }
        }

        // This IMEI value marks a device without GPRS. All icons go back to the normal image and
        // all labels to the null style, which also removes any click listener set earlier; its
        // statistics are hidden, and shown again for the next device that has GPRS.
        btn_device_statistics.setVisibility(View.VISIBLE);
        if ("无GPRS".equals(currentDevice.getImei())) {
            iv_power.setImageResource(R.drawable.icon_status_power);
            iv_online.setImageResource(R.drawable.icon_status_online);
            iv_location.setImageResource(R.drawable.icon_status_location);
            iv_temperature_status.setImageResource(R.drawable.icon_status_temperature);

            nullStatus(tv_power);
            nullStatus(tv_online);
            nullStatus(tv_location);
            nullStatus(tv_temperature_status);
            // After the reset, the online label alone says no GPRS, while the other three show the
            // empty marker.
            tv_online.setText("无GPRS");

            btn_device_statistics.setVisibility(View.INVISIBLE);
        }
        tv_assets_num.setText(mCurrentDevice.getAssets_num());
        tv_model.setText(mCurrentDevice.getModel_num());
        tv_rfid.setText(mCurrentDevice.getRfid());
        tv_shop.setText(mCurrentDevice.getShop());
        tv_detail_address.setText(mCurrentDevice.getAddress().getManual_address());
        tv_user.setText(mCurrentDevice.getContact());
        tv_user_mobile.setText(mCurrentDevice.getContact_mobile());
        iv_call.setVisibility(TextUtils.isEmpty(mCurrentDevice.getContact_mobile()) ? View.GONE : View.VISIBLE);

        tv_check_times_tag.setText(mCurrentDevice.getCheckFrequencyString());
        tv_check_times.setText(mCurrentDevice.getCheck_proportion());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
        Date depotOutTime = mCurrentDevice.getOut_depot_time();
        // Cleared first so a previous device's time does not stay when this device has none. The
        // pattern has two spaces between the date and the time.
        tv_out_depot_time.setText("");
        if (depotOutTime != null) {
            String out_depot_time = sdf.format(depotOutTime);
            tv_out_depot_time.setText(out_depot_time);
        }
    }

    /**
     * @Description 更新设备详细信息
     */
    public void setCurrentDevice1(Device currentDevice) {
        mCurrentDevice = currentDevice;

        tv_assets_num.setText(mCurrentDevice.getAssets_num());
        tv_model.setText(mCurrentDevice.getModel_num());
        tv_rfid.setText(mCurrentDevice.getRfid());
        tv_shop.setText(mCurrentDevice.getShop());
        tv_detail_address.setText(mCurrentDevice.getAddress().getManual_address());
        tv_user.setText(mCurrentDevice.getContact());
        tv_user_mobile.setText(mCurrentDevice.getContact_mobile());
        iv_call.setVisibility(TextUtils.isEmpty(mCurrentDevice.getContact_mobile()) ? View.GONE : View.VISIBLE);
        tv_check_times_tag.setText(mCurrentDevice.getCheckFrequencyString());
        tv_check_times.setText(mCurrentDevice.getCheck_proportion());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
        Date depotOutTime = mCurrentDevice.getOut_depot_time();
        tv_out_depot_time.setText("");
        if (depotOutTime != null) {
            String out_depot_time = sdf.format(depotOutTime);
            tv_out_depot_time.setText(out_depot_time);
        }
    }

    /**
     * A normal status gets plain text, no background and no click handler. An abnormal one gets a
     * highlight background and style and opens the handle popup when tapped.
     */
    private void setStatus(boolean normal, TextView tv) {
        tv.setText(normal ? R.string.normal : R.string.unusual);
        tv.setBackgroundResource(normal ? 0 : R.drawable.bg_status_info_hl);
        tv.setTextAppearance(mActivity, normal ? R.style.device_info_status : R.style.device_info_status_hl);
        tv.setOnClickListener(normal ? null : mClickStatusListener);
    }

    /**
     * Uses the malfunction's age. Created 3 hours ago, millis is 10,800,000, which is at most
     * 86,400,000, so the label shows the handling text in the handled style and stops being
     * clickable. Created 25 hours ago, millis is 90,000,000, so the label stays highlighted and
     * clickable. A null creation time is not checked here.
     */
    private void handlerStatus(Malfunction malfunction, TextView tv) {
        final long millis = System.currentTimeMillis() - malfunction.getCreated_at().getTime();
        if (millis <= STATUS_HANDLE_DURATION) {
            tv.setText(malfunction.getHandle());
            tv.setBackgroundResource(0);
            tv.setTextAppearance(mActivity, R.style.device_info_status_handler);
            tv.setOnClickListener(null);
        }
    }

    /**
     * Shows the empty marker in the null style with no background, and removes any click handler
     * left by setStatus.
     */
    private void nullStatus(TextView tv) {
        tv.setText(R.string.is_null);
        tv.setBackgroundResource(0);
        tv.setTextAppearance(mActivity, R.style.device_info_status_null);
        tv.setOnClickListener(null);
    }

    /**
     * 显示轨迹选择界面
     */
    public void showPathDatePicker() {
        // The path panel and the detail block take turns in the same place. Showing one hides the
        // other.
        rl_detail_info.setVisibility(View.GONE);
        ll_path.setVisibility(View.VISIBLE);
    }

    public void hidePathDatePicker() {
        ll_path.setVisibility(View.GONE);
        rl_detail_info.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The parent is stored after showing, as the anchor for the nested handle popup.
        mDropView = parent;
    }

    private void dismissHandlePop() {
        if (mDeviceHandlePop != null) {
            mDeviceHandlePop.dismiss();
            mDeviceHandlePop = null;
        }
    }

    /**
     * Returns true when it consumed a back press: first by closing a visible handle popup,
     * otherwise by leaving the path panel for the detail block. Returns false when neither
     * applies, so the caller can dismiss this popup. A handle popup that exists but is no longer
     * showing does not count.
     */
    public boolean back() {
        if (mDeviceHandlePop != null && mDeviceHandlePop.isShowing()) {
            dismissHandlePop();
        } else if (ll_path != null && ll_path.getVisibility() == View.VISIBLE) {
            hidePathDatePicker();
        } else {
            return false;
        }
        return true;
    }

    public DeviceHandlePop.OnHandleListener getOnHandleListener() {
        return mOnHandleListener;
    }

    public void setOnHandleListener(DeviceHandlePop.OnHandleListener onHandleListener) {
        this.mOnHandleListener = onHandleListener;
    }

    public OnPathListener getOnPathListener() {
        return mOnPathListener;
    }

    public void setOnPathListener(OnPathListener onPathListener) {
        mOnPathListener = onPathListener;
    }

    /**
     * Shows or hides the summary block (the layout with the status row) independently of the
     * detail and path panels.
     */
    public void showTopLayout() {
        top_layout.setVisibility(View.VISIBLE);
    }

    public void hideTopLayout() {
        top_layout.setVisibility(View.GONE);
    }

    /**
     * Receives the location records from a path query. It is called only on success with a
     * non-empty list.
     */
    public interface OnPathListener {
        public void onPath(List<LocationRecord> records);
    }
}
