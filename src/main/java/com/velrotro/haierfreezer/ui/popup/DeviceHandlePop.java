/*
 * Shows a full-screen popup listing the actions that can be taken on one device, then runs the
 * chosen action against the web API. The constructor stores the device, turns the tapped status
 * view into a status key and builds the action list from both, then inflates the layout and wires
 * listeners, in that order. Picking depot-in opens a confirm dialog that calls depotIn(); any
 * other pick opens a remark dialog whose submit calls handle(). Each request reports its result
 * through OnHandleListener and closes both its dialog and the popup when it finishes.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Status;
import com.velrotro.haierfreezer.ui.adapter.SimpleListAdapter;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;

/**
 * 处理弹出框
 */
public class DeviceHandlePop extends BasePop {

    /**
     * Transparent area of the popup layout; touching it dismisses the popup and consumes the
     * touch.
     */
    private View v_hide;
    private ListView lv_handle_list;

    /**
     * Labels read from string resources in initData; they fill the list and are compared with the
     * picked item to choose which dialog opens.
     */
    private String mHandleAccident;
    private String mHandleFault;
    private String mHandleMoving;
    private String mHandleDepotIn;
    private String mHandleStopUse;
    /**
     * Both dialogs are built once per popup in initEvent and reused, so text typed in et_remark is
     * still there when the remark dialog is shown again.
     */
    private Dialog mRemarkDialog;
    private Dialog mConfirmDialog;
    private EditText et_remark;
    private TextView tv_title;

    private SimpleListAdapter<String> mHandleAdapter;

    private Device mDevice;
    /**
     * Status key derived from the tapped view by setDeviceStatus; it is sent with the malfunction
     * request and may be null.
     */
    private String mDeviceStatus;
    /**
     * Label of the last picked list item; handle() sends it as the action.
     */
    private String mHandle;
    private OnHandleListener mOnHandleListener;


    public DeviceHandlePop(Context context) {
        super(context);
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * device and status must be set before initData because it reads them; initUI needs the
     * adapter built in initData, and initEvent needs the views found in initUI.
     */
    public DeviceHandlePop(
            Context context,
            Device device,
            View deviceStatusView,
            OnHandleListener onHandleListener
    ) {
        super();
        mActivity = (Activity) context;
        setDevice(device);
        setDeviceStatus(deviceStatusView);
        setOnHandlerListener(onHandleListener);
        initData();
        initUI();
        initEvent();
    }

    @Override
    protected void initData() {
        super.initData();
        mHandleAccident = mActivity.getString(R.string.handle_accident);
        mHandleFault = mActivity.getString(R.string.handle_fault);
        mHandleMoving = mActivity.getString(R.string.handle_moving);
        mHandleDepotIn = mActivity.getString(R.string.handle_depot_in);
        mHandleStopUse = mActivity.getString(R.string.handle_stop_use);
        ArrayList<String> handleList = new ArrayList<String>();
        // Items are appended in order, so index always equals the list size and each add goes at
        // the end.
        int index = 0;
        handleList.add(index++, mHandleAccident);
        handleList.add(index++, mHandleFault);
        handleList.add(index++, mHandleMoving);
        // 入库仅在使用状态或在线状态为 2 时可选
        if (mDevice.getStatus().getUse() == Status.STOP_USE || mDevice.getStatus().getOnline() == Status.ERROR) {
            // Example: a device whose use status is STOP_USE, opened from the online view, gets
            // five items: accident, fault, moving, depot-in and stop-use; with neither condition
            // and the power view it gets only the first three.
            handleList.add(index++, mHandleDepotIn);
        }
        // Stop-use is offered only when the popup was opened from the online status view.
        if ("online".equals(mDeviceStatus)) {
            handleList.add(index++, mHandleStopUse);
        }


        for (int i = 0; i < handleList.size(); i++) {
            Log.v("-------------", handleList.get(i));
        }
        mHandleAdapter = new SimpleListAdapter<String>(
                mActivity,
                R.layout.simple_list_adapter,
                R.id.tv,
                handleList
        );
        // -1 is set at creation and again on every pick in onSelect.
        mHandleAdapter.setSelectedPosition(-1);
    }

    @Override
    protected void initUI() {
        super.initUI();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.device_handle_pop, null);
        setContentView(view);
        // Filling the whole screen lets v_hide cover the area outside the list, so a touch there
        // closes the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        v_hide = view.findViewById(R.id.v_hide);
        lv_handle_list = (ListView) view.findViewById(R.id.lv_handle_list);
        lv_handle_list.setAdapter(mHandleAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        v_hide.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        // 备注对话框
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View cView = inflater.inflate(R.layout.device_handle_dialog, null);
        mRemarkDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mRemarkDialog.setContentView(cView);
        tv_title = (TextView) cView.findViewById(R.id.tv_title);
        et_remark = (EditText) cView.findViewById(R.id.et_remark);
        cView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mRemarkDialog.dismiss();
            }
        });
        // Submitting does not close the remark dialog here; handle() closes it in the request's
        // onFinish.
        cView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                handle();
            }
        });

        // 入库对话框
        View dView = inflater.inflate(R.layout.device_handle_depot_in_dialog, null);
        mConfirmDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mConfirmDialog.setContentView(dView);
        dView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mConfirmDialog.dismiss();
            }
        });
        dView.findViewById(R.id.btn_depot_in).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                depotIn();
            }
        });

        // The adapter is created in initData, so it already exists when this listener is attached.
        mHandleAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener() {
            @Override public void onSelect(View view, Object object, int position) {
                mHandleAdapter.setSelectedPosition(-1);
                // Depot-in is matched by label text; every other label, including stop-use, goes
                // through the remark dialog and handle().
                mHandle = mHandleAdapter.getItem(position);
                if (mHandleDepotIn.equals(mHandle)) {
                    mConfirmDialog.show();
                } else {
                    // Titles the dialog with the picked label followed by a fixed suffix.
                    tv_title.setText(mHandle + "备注");
                    mRemarkDialog.show();
                }
            }
        });
    }

    /**
     * Sends the device id, status key, picked label and remark as one malfunction request; it
     * shows a loading dialog first and relies on the handler's onFinish to remove it.
     */
    private void handle() {
        DialogUtil.showLoadingDialog(mActivity, R.string.loading);
        String remarks = et_remark.getText().toString();
        // An empty remark is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(remarks)) remarks = null;

        Log.v("-------------", "--------mDevice.getId():" + mDevice.getId());

        WebAPIManager.getInstance().malfunctions(
                mDevice.getId(),
                mDeviceStatus,
                mHandle,
                remarks,
                new WebResponseHandler<Device>(mActivity) {
                    @Override public void onError(Throwable error) {
                        super.onError(error);
                        ToastUtil.show(DeviceHandlePop.this.mActivity, R.string.operation_fail);
                    }

                    @Override public void onFailure(WebResponse<Device> resp) {
                        super.onFailure(resp);
                        ToastUtil.show(DeviceHandlePop.this.mActivity, resp.getMessage());
                    }

                    // The listener gets the Device object returned in the response, not mDevice,
                    // so the caller can use the server's updated copy.
                    @Override public void onSuccess(WebResponse<Device> resp) {
                        super.onSuccess(resp);
                        ToastUtil.show(DeviceHandlePop.this.mActivity, R.string.operation_success);
                        if (mOnHandleListener != null) {
                            mOnHandleListener.onHandle(resp.getResultObj());
                        }
                    }

                    // Removes the loading dialog and closes both the remark dialog and the popup.
                    @Override public void onFinish() {
                        super.onFinish();
                        DialogUtil.dismissDialog();
                        mRemarkDialog.dismiss();
                        DeviceHandlePop.this.dismiss();
                    }
                }
        );
    }

    /**
     * Moves only this one device into the depot by wrapping its id in a one-element array; null is
     * passed as the second argument.
     */
    private void depotIn() {
        DialogUtil.showLoadingDialog(mActivity, R.string.loading);
        long[] ids = new long[] { mDevice.getId() };
        WebAPIManager.getInstance().inDepot(ids, null, new WebResponseHandler<Object>(mActivity) {
            @Override public void onError(Throwable error) {
                super.onError(error);
                ToastUtil.show(DeviceHandlePop.this.mActivity, R.string.operation_fail);
            }

            @Override public void onFailure(WebResponse<Object> resp) {
                super.onFailure(resp);
                ToastUtil.show(DeviceHandlePop.this.mActivity, resp.getMessage());
            }

            // On success the listener gets the local mDevice, since this response carries no typed
            // device.
            @Override public void onSuccess(WebResponse<Object> resp) {
                super.onSuccess(resp);
                ToastUtil.show(DeviceHandlePop.this.mActivity, R.string.operation_success);
                if (mOnHandleListener != null) {
                    mOnHandleListener.onDepotIn(mDevice);
                }
            }

            // Removes the loading dialog and closes the confirm dialog and the popup.
            @Override public void onFinish() {
                super.onFinish();
                DialogUtil.dismissDialog();
                mConfirmDialog.dismiss();
                DeviceHandlePop.this.dismiss();
            }
        });
    }


    public void setDevice(Device device) {
        mDevice = device;
    }


    /**
     * Maps the id of the tapped status view to the key sent to the server; the view must not be
     * null because getId() is called on it.
     */
    public void setDeviceStatus(View deviceStatusView) {
        switch (deviceStatusView.getId()) {
            case R.id.tv_location: // 位置
                mDeviceStatus = "location";
                break;
            case R.id.tv_power: // 电量
                mDeviceStatus = "power";
                break;
            case R.id.tv_online: // 在线状态
                mDeviceStatus = "online";
                break;
            case R.id.tv_temperature_status: // 温度状态
                mDeviceStatus = "temperature";
                break;
            // A view with any other id leaves the status null, so stop-use is not offered and null
            // is sent as the status.
            default:
                mDeviceStatus = null;
                break;
        }
    }

    public OnHandleListener getOnHandlerListener() {
        return mOnHandleListener;
    }

    public void setOnHandlerListener(OnHandleListener onHandleListener) {
        mOnHandleListener = onHandleListener;
    }

    /**
     * onHandle follows a successful malfunction request and onDepotIn a successful depot-in;
     * neither is called on error or failure.
     */
    public interface OnHandleListener {
        public void onHandle(Device device);

        public void onDepotIn(Device device);
    }
}
