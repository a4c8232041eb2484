/*
 * Runs the swipeable introduction pages shown before login. initData builds one full-screen layout
 * per entry of Constants.ARRAY_GUIDE_PAGES plus a trailing blank page, and the pager adapter
 * serves those same view objects. initUI adds one indicator radio button per real page, and
 * initEvent keeps the checked button in step with scrolling. Swiping past the last real page
 * toward the blank one opens LoginActivity and closes this screen.
 */
package com.velrotro.haierfreezer.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.constant.Constants;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{
	
	private RadioGroup rg_pager_position;
	private ViewPager view_pager;
	
	private List<RelativeLayout> mGuideLayout;
	private PagerAdapter mPagerAdapter;
	private List<RadioButton> mPositionViews;
	
	@Override
	protected void initData() {
		super.initData();
		
		mGuideLayout = new ArrayList<RelativeLayout>();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		for(int id : Constants.ARRAY_GUIDE_PAGES){
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(lp);
			rl.setBackgroundResource(id);
			mGuideLayout.add(rl);
		}
		
		// Extra empty page after the real ones; it gets no indicator and lets the user swipe past
		// the last picture, which triggers the jump to login.
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(lp);
		mGuideLayout.add(rl);
		
		mPagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}
			
			@Override
			public int getCount() {
				return mGuideLayout.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mGuideLayout.get(position));
				return mGuideLayout.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mGuideLayout.get(position));
			}
		};
	}

	@Override
	protected void initUI() {
		super.initUI();
		
		setContentView(R.layout.guide_activity);
		
		rg_pager_position = (RadioGroup) findViewById(R.id.rg_pager_position);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		
		view_pager.setAdapter(mPagerAdapter);
		
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		mPositionViews = new ArrayList<RadioButton>();
		// size()-1 skips the trailing blank page; e.g. three guide pages give four pager pages and
		// three buttons.
		for(int i=0; i<mGuideLayout.size()-1; i++){
			RadioButton rb = new RadioButton(this);
			rb.setLayoutParams(lp);
			rg_pager_position.addView(rb, lp);
			mPositionViews.add(rb);
		}
		// Needs at least one guide page; otherwise there is no button at index 0.
		mPositionViews.get(0).setChecked(true);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Rounds the scroll position to the nearest page: position 1 with offset 0.6 gives
				// (int)2.1 = 2, so the indicator switches once a page is more than half in view.
				// An index on the blank page fails the size check, which leaves the last button
				// checked.
				int index = (int) (position + positionOffset + 0.5);
				if(index < mPositionViews.size()){
					mPositionViews.get(index).setChecked(true);
				}
				
				// With three guide pages, size()-2 is 2, so dragging more than a tenth of the way
				// from the third page toward the blank one leaves the guide. The finishing checks
				// keep repeated scroll callbacks from starting login more than once.
				if(position >= mGuideLayout.size()-2 && positionOffset > 0.1f){	//滑动到倒数第二张后继续滑动，跳转至登录页
					if((!isFinishing() && !isFinished())){
						Intent loginIntent = new Intent(GuideActivity.this, LoginActivity.class);
						startActivity(loginIntent);
						finish();
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setExitable(true);
	}
	
}
