/*
 * Builds the header bar that several screens share: back button, enterprise logo, title, search
 * field and button, notification button and a "more" menu button. Which controls show depends on
 * mType and on the user's permissions. The host sets type, more-type, title and a SearchPop;
 * initUIByType then resets the controls and loads the logo from the memory cache, then from a
 * file, then from the network. openSearch and hideSearch switch the bar between title mode and
 * search mode. back lets the host activity hand the back key to the menu and the search popup
 * first.
 */
package com.velrotro.haierfreezer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.activity.notification.NotificationActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Enterprise;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.manager.ImageLoadManager;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.ui.popup.SearchPop;
import com.velrotro.haierfreezer.util.BitmapUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.web.WebCacheManager;

/**
 * 功能：主界面 和 首页面的 头部
 */
public class MainHeader extends Fragment{
	/** 主界面Header 首页Header(没有搜索)  二级页面Header(没有搜索没有返回按钮) 详情Header(没有搜索没有更多)  出入库Header(透明的Header)*/
	public static final int TYPE_NORMAL = 0,TYPE_UNSEARCH = 1,TYPE_UNSEARCH_UNBACK = 2,TYPE_NO_MORE = 3,TYPE_TRANSPARENCE = 5;
	/**
	 * mMoreType is passed to a new MoreMenuPop on each menu click, so a change takes effect on the
	 * next click.
	 */
	private int mType,mMoreType;
	/** LOGO 永远是120高 */
	private static final float LOGO_HEIGHT = 120.0f;
	/**
	 * Zero means no title; initUIByType applies only a nonzero id.
	 */
	private int mTitleId;
	private EditText et_header_search;
	private Activity mContext;
	private Button btn_header_left;
	private Button btn_header_search;
	private Button btn_header_notification;
	private Button btn_header_right;
	private InputMethodManager mInputManager;
	private ImageView iv_header_icon;
	private TextView tv_header_title;
	private SearchPop mSearchPop;
	private Animation mSearchBarAnimation;
	private MoreMenuPop mMoreMenuPop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchBarAnimation = AnimationUtils.loadAnimation(mContext, R.anim.search_bar_anim);
		
		// Inflating with a null root drops the root's XML layout parameters, so full width and
		// wrapped height are set explicitly.
		View v = LayoutInflater.from(mContext).inflate(R.layout.main_header, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		
		btn_header_left = (Button) v.findViewById(R.id.btn_header_left);
		iv_header_icon = (ImageView) v.findViewById(R.id.iv_header_icon);
		tv_header_title = (TextView) v.findViewById(R.id.tv_header_title);
		btn_header_search = (Button) v.findViewById(R.id.btn_header_search);
		et_header_search = (EditText) v.findViewById(R.id.et_header_search);
		btn_header_notification = (Button) v.findViewById(R.id.btn_header_notification);
		btn_header_right = (Button) v.findViewById(R.id.btn_header_right);
		
		btn_header_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same button both opens the search field and, once it is open, runs the
				// search on the typed text.
				if(et_header_search.getVisibility() == View.VISIBLE){
					//关闭键盘
					mInputManager.hideSoftInputFromWindow(et_header_search.getWindowToken(), 0);
					//关闭查询窗口
					hideDeviceMapActivityPopWin();
					//查询
					mSearchPop.search(et_header_search.getText().toString());
				}else{
					openSearch();
				}
			}
		});
		
		et_header_search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					// One press sends a down and an up: the search runs once, on the up.
					if(event.getAction() != KeyEvent.ACTION_UP){
						return true;
					}
					//关闭键盘
					mInputManager.hideSoftInputFromWindow(et_header_search.getWindowToken(), 0);
					//关闭查询窗口
					hideDeviceMapActivityPopWin();
					//查询
					mSearchPop.search(et_header_search.getText().toString());
					return true;
				}
				// Other keys return false, so the field still handles ordinary typing.
				return false;
			}
		});
		btn_header_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NotificationActivity.class);
				mContext.startActivity(intent);
			}
		});
		btn_header_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissMorePop();
				// A previous menu is dismissed and a fresh popup is built on each click, so at
				// most one is showing. It is offset left by its own width.
				mMoreMenuPop = new MoreMenuPop(mContext, mMoreType);
				mMoreMenuPop.showAsDropDown(btn_header_right, -mMoreMenuPop.getWidth(), 0);
			}
		});
		
		initUIByType();
		
		return v;
	}
	
	private void hideDeviceMapActivityPopWin() {
		if(DeviceMapActivity.instance != null){
			DeviceMapActivity.instance.sendMessage();
		}
	}
	
	private void initUIByType() {
		// Resets every control to its default before the type rules apply. This is what lets
		// hideSearch undo openSearch by calling this method again. TYPE_NORMAL and
		// TYPE_TRANSPARENCE keep these defaults.
		btn_header_left.setVisibility(View.VISIBLE);
		iv_header_icon.setVisibility(View.VISIBLE);
		tv_header_title.setVisibility(View.VISIBLE);
		btn_header_search.setVisibility(View.VISIBLE);
		et_header_search.setVisibility(View.GONE);
		btn_header_notification.setVisibility(View.GONE);
		btn_header_right.setVisibility(View.VISIBLE);
		// The permission check comes first. The type checks below only hide controls, so a type
		// never brings back a button the permission removed.
		if(!MyApplication.getInstance().hasPermission(Permission.DEVICE_SEARCH)){
			btn_header_search.setVisibility(View.GONE);
		}
		if(mType == TYPE_UNSEARCH) {//首页面不显示搜索
			btn_header_search.setVisibility(View.GONE);
		}
		if(mType == TYPE_UNSEARCH_UNBACK) {//二级页面不显示搜索,没有返回图标
			btn_header_search.setVisibility(View.GONE);
			btn_header_left.setVisibility(View.GONE);
		}
		if(mType == TYPE_NO_MORE) {//详情页面不显示搜索，和更多
			btn_header_search.setVisibility(View.GONE);
			btn_header_right.setVisibility(View.GONE);
		}
		if(mTitleId != 0){
			showTitle(mTitleId);
		}
		
		//加载 LOGO
		try {
			// A null user, enterprise, name or logo field throws here. The catch below prints the
			// exception, and the header then has no logo.
			Enterprise etp = MyApplication.getInstance().getCurrentUser().getEnterprise();
			if(!TextUtils.isEmpty(etp.getName()) && !TextUtils.isEmpty(etp.getLogo())){
				// Takes the last path segment of the logo URL. A logo ending in "/img/a.png" for
				// enterprise "E" gives FILENAME_LOGO + "E_a.png".
				String tempLogoName = etp.getLogo().substring(etp.getLogo().lastIndexOf("/") + 1);
				final String logoName  = Constants.FILENAME_LOGO + etp.getName() + "_" + tempLogoName;
				Log.e("logo",logoName);
				// 从内存中读取LOGO
				Bitmap logo = (Bitmap) WebCacheManager.getInstance().get(logoName);
				if(logo != null){
					setLogo(logo);
				} else {//从本地中加载，如果本地没有，网络上拉取
					Bitmap cachedFileLogo = BitmapUtil.getBitmap(logoName);
					if(cachedFileLogo != null){
						WebCacheManager.getInstance().cache(logoName, cachedFileLogo);
						setLogo(cachedFileLogo);
					} else {
						ImageLoadManager.loadBitmap(mContext, etp.getLogo(), new ImageLoadManager.OnLoadListener(){
							@Override
							public void onSuccess(int index, String url, Bitmap bm) {
								// If the cache already holds this name when the download finishes,
								// that bitmap is shown and the download is dropped.
								Bitmap tempbm = (Bitmap) WebCacheManager.getInstance().get(logoName);
								if(tempbm != null){
									setLogo(tempbm);
								} else {
									// The limited bitmap is the one cached, shown and saved at
									// quality 80, so later loads from either cache see the same
									// image. A failed download leaves the icon unchanged.
									Bitmap bitmap = BitmapUtil.limitBitmap(bm, 600);
									WebCacheManager.getInstance().cache(logoName, bitmap);
									setLogo(bitmap);
									BitmapUtil.saveBitmap(logoName,  bitmap, 80);
								}
							}
							@Override
							public void onFailure(int index, String url, Throwable e) {
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLogo(Bitmap bm){
		//高为120,宽按比例缩放
		if(MeasureUtil.scale == 0){
			MeasureUtil.init(mContext);
		}
		ViewGroup.LayoutParams lp = iv_header_icon.getLayoutParams();
		lp.height = (int) (LOGO_HEIGHT * MeasureUtil.scale);
		float s = 1.0f *  lp.height / bm.getHeight();
		lp.width = (int) (bm.getWidth() * s);
		iv_header_icon.setLayoutParams(lp);
		iv_header_icon.setImageBitmap(bm);
	}

	public void setHideSearchTouchView(View v){
		//当手指按下去的时候搜索控件消失,搜索控件的父类设置touch事件
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
					hideSearch();
				}
				return false;
			}
		});
	}
	
	public void openSearch() {
		// Does nothing before the view exists or when search is already open. mSearchPop must
		// already be set.
		if(et_header_search == null || et_header_search.getVisibility() == View.VISIBLE) return;
		
		btn_header_left.setVisibility(View.GONE);
		iv_header_icon.setVisibility(View.GONE);
		tv_header_title.setVisibility(View.GONE);
		
		et_header_search.setVisibility(View.VISIBLE);
		et_header_search.startAnimation(mSearchBarAnimation);
		
		// The search popup drops down beneath the whole header view.
		mSearchPop.showAsDropDown(getView());
	}

	public void hideSearch(){
		if(et_header_search == null || et_header_search.getVisibility() == View.GONE) return;
		
		// The loop keeps stepping the popup back until back() reports nothing left, then dismisses
		// it and restores the title layout.
		mInputManager.hideSoftInputFromWindow(et_header_search.getWindowToken(), 0);
		while(mSearchPop.back());
		mSearchPop.dismiss();
		initUIByType();
	}

	@Override
	public void onStop() {
		super.onStop();
		dismissMorePop();
	}

	/**
	 * Order: close the menu, then let the search popup go back one step, else close the search.
	 * False tells the host to handle the key itself.
	 */
	public boolean back() {
		if(et_header_search != null){
			dismissMorePop();
			if(mSearchPop != null && mSearchPop.back()){
				return true;
			} else if(et_header_search.getVisibility() == View.VISIBLE){
				hideSearch();
				return true;
			}
		}
		return false;
	}

	private void dismissMorePop() {
		// The reference is cleared only when the menu was showing.
		if(mMoreMenuPop != null && mMoreMenuPop.isShowing()){
			mMoreMenuPop.dismiss();
			mMoreMenuPop = null;
		}
	}


	public void showTitle(int titleId) {
		this.mTitleId = titleId;
		// Needs the view to be created, because tv_header_title is set in onCreateView. setTitle
		// only stores the id for initUIByType.
		this.tv_header_title.setText(titleId);
	}

	public void setTitle(int titleId) {
		this.mTitleId = titleId;
	}

	public int getTitle() {
		return mTitleId;
	}

	public PopupWindow getSearchPop() {
		return mSearchPop;
	}

	public void setSearchPop(SearchPop searchPop) {
		// Must be called before openSearch, the search button or the Enter key, which use the
		// popup without a null check.
		this.mSearchPop = searchPop;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		// mType is read only in initUIByType, so a new type takes effect at view creation or at
		// the next hideSearch.
		this.mType = type;
	}

	public int getMoreType() {
		return mMoreType;
	}

	public void setMoreType(int moreType) {
		this.mMoreType = moreType;
	}
	public void changeMoreType(int moreType) {
		mMoreType = moreType;
	}

	public MoreMenuPop getMoreMenuPop() {
		return mMoreMenuPop;
	}

	public void setMoreMenuPop(MoreMenuPop moreMenuPop) {
		mMoreMenuPop = moreMenuPop;
	}
}
