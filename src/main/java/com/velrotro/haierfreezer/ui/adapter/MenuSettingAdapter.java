/*
 * Lists every menu, enabled or not, with a switch that turns it on or off and saves the choice in
 * the user's file. Each bind clears the switch's old listener, sets its state from the menu, then
 * attaches a listener bound to this row's menu.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.util.FileUtil;

import java.util.List;

/**
 * @category Menu的适配器.
 */
public class MenuSettingAdapter extends ItemAdapter<Menu> {

	public MenuSettingAdapter(Activity activity, List<Menu> menus) {
		super(activity);
		setItems(menus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the listener below can capture this row's menu.
		final Menu menu = mItems.get(position);
		
		ImageView iv_menu;
		TextView tv_menu;
		CheckBox switch1;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.menu_setting_adapter, null);
			
			iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
			switch1 = (CheckBox) convertView.findViewById(R.id.switch1);
			
			convertView.setTag(R.id.iv_menu, iv_menu);
			convertView.setTag(R.id.tv_menu, tv_menu);
			convertView.setTag(R.id.switch1, switch1);
		}else{
			iv_menu =(ImageView)  convertView.getTag(R.id.iv_menu);
			tv_menu = (TextView) convertView.getTag(R.id.tv_menu);
			switch1 = (CheckBox) convertView.getTag(R.id.switch1);
		}
		
		iv_menu.setImageResource(menu.getSmallDrawableId());
		tv_menu.setText(menu.getId());
		// Without clearing first, setChecked on a recycled row would fire the previous row's
		// listener and change that row's menu.
		switch1.setOnCheckedChangeListener(null);
		switch1.setChecked(menu.isEnable());
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton check, boolean isChecked) {
				menu.setEnable(isChecked);
				String fileName = ((MyApplication) mActivity.getApplication()).getUserFileName();
				// The key stores the off state, the inverse of the switch: switching a menu off
				// writes true under USER_MENU_OFF plus its name.
				FileUtil.put(fileName, Constants.USER_MENU_OFF+menu.getName(), !isChecked);
			}
		});
		
		return convertView;
	}
	
}
