/*
 * Builds the main menu grid from the enabled menus only and shows an unread badge on the
 * notification entry. getView keeps child views in keyed tags on the row view. For the
 * notification entry, getUnreadCount shows the count cached in the user's file at once, then asks
 * the server for fresh numbers and caches the new sum.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @category Menu的适配器.
 */
public class MenuAdapter extends ItemAdapter<Menu> {

	public MenuAdapter(Activity activity, List<Menu> menus) {
		super(activity);
		// Filtering into a new list leaves the caller's list unchanged, and disabled menus get no
		// row.
		List<Menu> _menus = new ArrayList<Menu>();
		for(Menu menu : menus){
			if(menu.isEnable()) _menus.add(menu);
		}
		setItems(_menus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Menu menu = mItems.get(position);
		
		ImageView iv_menu;
		TextView tv_menu;
		final TextView tv_unread;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.menu_adapter, null);
			
			iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
			tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			
			convertView.setTag(R.id.iv_menu, iv_menu);
			convertView.setTag(R.id.tv_menu, tv_menu);
			convertView.setTag(R.id.tv_unread, tv_unread);
		}else{
			iv_menu = (ImageView) convertView.getTag(R.id.iv_menu);
			tv_menu = (TextView) convertView.getTag(R.id.tv_menu);
			tv_unread = (TextView) convertView.getTag(R.id.tv_unread);
		}
		
		iv_menu.setImageResource(menu.getDrawableId());
		// The menu id is a string resource id, used both as the label and to spot the notification
		// entry.
		tv_menu.setText(menu.getId());
		
		if(menu.getId() == R.string.menu_notification){
			getUnreadCount(tv_unread);
		}else{
			tv_unread.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private void getUnreadCount(final TextView tv){
		final String userFileName = MyApplication.getInstance().getUserFileName();
		long unread_count = FileUtil.getLong(userFileName, Constants.USER_UNREAD_COUNT);
		if(unread_count>0){
			tv.setText(unread_count+"");
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
		
		// Each bind of the notification row sends a new request, and the reply updates the
		// TextView captured here.
		WebAPIManager.getInstance().getUnreadNumber(new WebResponseHandler<Object>(mActivity){
			@Override
			public void onSuccess(WebResponse<Object> response){
				super.onSuccess(response);
				String json = response.getResult();
				JsonObject jo = new JsonParser().parse(json).getAsJsonObject();
				// Example: 3 malfunctions and 2 messages show 5, while a sum of 0 hides the badge.
				long number = jo.get("malfunctions").getAsLong()+jo.get("messages").getAsLong();
				if(number>0){
					tv.setText(number+"");
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
				}
				// Storing the sum lets the next bind show it before the request returns.
				FileUtil.put(userFileName, Constants.USER_UNREAD_COUNT, number);
			}
		});
	}
	
}
