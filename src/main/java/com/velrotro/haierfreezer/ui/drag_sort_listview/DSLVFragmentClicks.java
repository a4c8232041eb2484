/*
 * Hosts one day's inspection plan as a drag-sort list of devices, backed by a CheckPlanAdapter
 * built from list in onActivityCreated. Dragging reorders rows in the adapter only. A click-remove
 * takes the device out of the adapter and the list, tells the host activity, and uploads the
 * remaining order for that date. A row click opens the map screen with the year, month and id
 * parsed from the device's dayId. The controller is built in onCreateView from the public mode
 * fields, so those fields must be set before the view is created.
 */
package com.velrotro.haierfreezer.ui.drag_sort_listview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.check.CheckPlanActivity;
import com.velrotro.haierfreezer.activity.check.CheckPlanMap2Activity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.ui.adapter.CheckPlanAdapter;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DSLVFragmentClicks extends ListFragment {

	private DragSortListView mDslv;
	private DragSortController mController;
	
	CheckPlanAdapter adapter;
	
	private String[] array;
	/**
	 * Device list passed in by the caller. Removals update it, drops do not, and setData replaces
	 * it.
	 */
	private List<Device> list = new ArrayList<Device>();
	
	private CheckPlanActivity activity;
	
	/**
	 * For the system, which recreates a restored fragment through it: the list is then empty until
	 * the activity replaces the fragment with the day's plan.
	 */
	public DSLVFragmentClicks() {
	}

	public DSLVFragmentClicks(CheckPlanActivity activity,List<Device> list) {
		this.list = list;
		this.activity = activity;
	}
	
	public static DSLVFragmentClicks newInstance(CheckPlanActivity activity,List<Device> list) {
		DSLVFragmentClicks f = new DSLVFragmentClicks(activity,list);
		return f;
	}

	/**
	 * Needs the adapter, which exists only once onActivityCreated has run. The adapter is emptied
	 * and then refilled from the new list.
	 */
	public void setData(ArrayList<Device> list){
		this.list = list;
		adapter.clean();
		adapter.addItems(list);
	}

	/**
	 * onItemLongClick事件的Listener
	 */
	AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			String message = String.format(
					"Long-clicked item %d", arg2);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
					.show();
			return true;
		}
	};

	/**
	 * onDrop事件的Listener，拖拽后放手会触发该事件
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The item is removed, then inserted. Dragging from 0 to 2 in A, B, C, D gives B, C, D
			// after the removal and B, C, A, D after inserting at 2.
			if (from != to) {
				Device item = (Device) adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};
	
	/**
	 * 上传巡检计划
	 * @param date
	 */
	private void uploadCheckPlan(String date) {
		//当前日期的从前到后的设备信息
		Log.v("删除巡检计划", "上传巡检计划：uploadCheckPlan");
		List<Device> devices = adapter.getItems(); 
		StringBuffer sb = new StringBuffer();
		// Each device's asset number is appended with a comma, in the adapter's current order, so
		// earlier drags are included.
		for (Device device : devices) {
			device.getAssets_num();
			sb.append(device.getAssets_num() + ",");
		}
		// 请求数据
		DialogUtil.showLoadingDialog2(activity, R.string.saving);
		// With no devices left, the literal Empty is sent. Otherwise the trailing comma is
		// dropped, so assets A1 and B2 go as A1,B2.
		String assets_nums = "Empty";
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
			assets_nums = sb.toString();
		}
		Log.v("删除巡检计划", "上传巡检计划：" + sb.toString());
		WebAPIManager.getInstance().uploadCheckRecordPlan(date, assets_nums,
				new WebResponseHandler<String>(activity) {
					@Override
					public void onSuccess(WebResponse<String> response) {
						super.onSuccess(response);
						// Success, failure and error each close the loading dialog opened above.
						DialogUtil.dismissDialog();
						ToastUtil.show(activity, "删除成功！");
					}

					@Override
					public void onFailure(WebResponse<String> response) {
						super.onFailure(response);
						DialogUtil.dismissDialog();
						ToastUtil.show(activity, "删除失败！");
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						DialogUtil.dismissDialog();
						ToastUtil.show(activity, "删除失败！");
					}
				});
	}

	/**
	 * onRemove事件的Listener
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// When offline, the remove is refused before any state changes, so the adapter, the
			// list and the host stay as they were.
			if (!NetWorkUtil.isNetworkConnected()) {
				ToastUtil.show(activity, activity.getString(R.string.network_no_connection));
				return;
			}
			Device item = (Device) adapter.getItem(which);
			String str = item.getDayId();
			// dayId is split on #, and its first two parts are the year and month. A dayId Y#M#N
			// with plan day D gives the date Y-M-D.
			String[] strs = str.split("#");
			int day = item.getCheck_plan_day();
			//当前巡检计划的时间
			String date = strs[0]+"-"+strs[1]+"-"+day;
			
			// The asset number is read before the item is removed from the adapter and from the
			// list (which a drop leaves in its old order, so the item, not the index).
			String c = item.getAssets_num();
			adapter.remove((Device) adapter.getItem(which));
			list.remove(item);
			
			activity.removeDevice(c);
			
			// The host shows its tip once the last device is removed.
			if(list.size() <= 0){
				activity.showTip();
			}
			
			//上传计划
			uploadCheckPlan(date);
			
		}
	};
	
	/**
	 * These fields are read only by buildController, which runs in onCreateView; later changes
	 * need a new controller.
	 */
	public int dragStartMode = DragSortController.ON_LONG_PRESS;
	public boolean removeEnabled = true;
	public int removeMode = DragSortController.CLICK_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	protected int getItemLayout() {
		return R.layout.list_item_click_remove;
	}

	public DragSortController getController() {
		return mController;
	}

	/**
	 * Overload of the ListFragment method: it builds the adapter from list and then installs it
	 * through the inherited version.
	 */
	public void setListAdapter() {
		// 自定义一个适配器
		adapter = new CheckPlanAdapter(getActivity());
		adapter.addItems(list);
		setListAdapter(adapter);
	}

	/**
	 * 根据模式创建一个DragSortController对象
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(0);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root must be a DragSortListView. The controller both draws the floating row
		// and receives its touches.
		mDslv = (DragSortListView) inflater.inflate(getLayout(), container,
				false);
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		return mDslv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host, also for a fragment the system recreated.
		activity = (CheckPlanActivity) getActivity();
		// Because the fragment's root view is a ListView, the list view returned here is the
		// DragSortListView inflated in onCreateView.
		mDslv = (DragSortListView) getListView();
		// 设置拖拽事件的Listener
		mDslv.setDropListener(onDrop);
		// 设置删除事件的Listener
		mDslv.setRemoveListener(onRemove);
		// 设置一个布局适配器，对每个ListItem进行布局，并设置内部数据
		setListAdapter();

		// 设置单击和长按事件的Listener
		mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Device device = (Device) adapter.getItem(arg2);
				String str = device.getDayId();
				// dayId must hold at least three #-separated numbers, because each of the first
				// three is parsed to an Integer for the map screen.
				String[] strs = str.split("#");
				
				Intent intent = new Intent(getActivity(),
						CheckPlanMap2Activity.class);
				intent.putExtra("day", device.getCheck_plan_day());
				intent.putExtra("year", Integer.valueOf(strs[0]));
				intent.putExtra("month", Integer.valueOf(strs[1]));
				intent.putExtra("id", Integer.valueOf(strs[2]));
				intent.putExtra(Constants.KEY_DEVICE_SINGLE, device);
				getActivity().startActivity(intent);
			}
		});
		mDslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Sets drag to start on long press again and returns true to consume the long
				// press.
				mController.setDragInitMode(DragSortController.ON_LONG_PRESS);
				return true;
			}
			
		});
	}
}
