/*
 * Replays a track of location records by moving a marker along interpolated points. init sums the
 * track's length, splits it into steps of about one five-hundredth of that length, and fills
 * mPoints with linearly interpolated positions. It maps each point index to the record its segment
 * starts from, and sets the seek bar's maximum to the last index. play runs a Timer that advances
 * one point per tick and mirrors progress to the seek bar; the seek bar listener stops playback at
 * the end and unchecks the play box. Dragging stops playback, seeks, and shows a date popup over
 * the thumb. init must run before reset, play or seekTo, which read mRecords and mTarget.
 */
package com.velrotro.haierfreezer.map;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.bean.LocationRecord;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轨迹回放器
 */
public class PathPlayer
{
	private CheckBox cb_play;
	private SeekBar seek_bar;
	private TextView tv_date;
	private Activity activity;
	private Marker mTarget;  //回放对象
	/**
	 * At 50 per second the timer period is 1000 / 50 = 20 ms.
	 */
	private int mSpeed = 50;  //速度,即每秒次数
	private Timer mTimer;
	private SimpleDateFormat mDateFormat;  //日期格式化器
	private String month;  //月单位
	private String day;  //日单位
	private List<LocationRecord> mRecords;  //所有记录
	/**
	 * Recomputed by init from the track's total length.
	 */
	private double mDistanceIncrease = 100;  //采样间隔距离
	/**
	 * Only sets the step size: each segment adds num + 1 points, at least 2, so the total can
	 * exceed this.
	 */
	private double mMaxPointsNum = 500;  //最多点数
	private List<LatLng> mPoints = new ArrayList<LatLng>();  //绘制用的点
	/**
	 * Maps a point index to the record whose segment produced that point, for the date popup.
	 */
	private SparseArray<LocationRecord> mRelations = new SparseArray<LocationRecord>();  //记录和点的关系
	private int mCurrentIndex;  //当前播放位置下标
	private PopupWindow mInfoPop;  //时间提示pop
	private int mPopX;  //pop的X坐标
	private int mPopY;  //pop的Y坐标
	private float mSeekBarWidth;  //SeekBar的可用长度

	/**
	 * 轨迹回放器构造函数
	 * @param activity 上下文环境
	 * @param cb_play 播放控制复选框
	 * @param seek_bar 进度条
	 */
	public PathPlayer(Activity activity, CheckBox cb_play, SeekBar seek_bar)
	{
		this.activity = activity;
		this.cb_play = cb_play;
		this.seek_bar = seek_bar;
		month = activity.getString(R.string.month);
		day = activity.getString(R.string.day);
		
		//初始化pop
		mDateFormat = new SimpleDateFormat("MM" + month + "dd" + day, Locale.getDefault());
		View popView = activity.getLayoutInflater().inflate(R.layout.path_info_pop, null);
		tv_date = (TextView) popView.findViewById(R.id.tv_date);
		// measure(0, 0) passes unspecified specs, giving the view its wrap-content size.
		popView.measure(0, 0);  //需调用测量，才能获取控件宽高
		mInfoPop = new PopupWindow(popView, popView.getMeasuredWidth(), popView.getMeasuredHeight());
		mInfoPop.setAnimationStyle(-99);
		// Centers the popup over a spot 30 units, scaled by MeasureUtil.scale, from the seek bar's
		// left edge.
		mPopX = (int) (30 * MeasureUtil.scale) - mInfoPop.getWidth() / 2;
		mPopY = (int) (30 * MeasureUtil.scale);

		initEvent();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent()
	{
		cb_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					// With fewer than two points there is nothing to play; unchecking fires this
					// listener again with false, which calls stop.
					if(mPoints.size() <= 1)
					{
						cb_play.setChecked(false);
						ToastUtil.show(activity, R.string.location_record_only_one);
					}
					else
					{
						play();
					}
				}
				else 
				{
					stop();
				}
			}
		});
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				mInfoPop.dismiss();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				stop();
				cb_play.setChecked(false);
				if(mSeekBarWidth == 0)
				{
					// Computed on the first touch only, because the seek bar has no width until it
					// has been laid out.
					mSeekBarWidth = seek_bar.getWidth() - 60 * MeasureUtil.scale;
				}
				setDate(mCurrentIndex);
				int x = mPopX;
				if(seekBar.getMax() != 0)
				{
					// A width of 600, index 250 and max 500 shift the popup by 300.
					x += (mSeekBarWidth * mCurrentIndex / seekBar.getMax());
				}
				mInfoPop.showAsDropDown(seekBar, x, mPopY);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// User drags move the marker here; progress set by the timer only checks for the
				// end.
				if(fromUser)
				{
					seekTo(progress);
					setDate(progress);
					int x = (int)(mPopX + mSeekBarWidth * progress / seekBar.getMax());
					mInfoPop.update(seekBar, x, mPopY, -1, -1);
				}
				else if(progress >= mPoints.size() - 1)
				{
					//播放完毕，停止
					stop();
					cb_play.setChecked(false);
				}
			}
		});
	}
	
	/**
	 * 初始化轨迹回放器
	 * @param records 记录列表
	 * @param target 回放对象
	 */
	public void init(List<LocationRecord> records, Marker target)
	{
		this.mRecords = records;
		this.mTarget = target;
		
		mPoints.clear();
		mRelations.clear();

		//计算总长度
		double distance = 0f;
		// Three records 200 m and 300 m apart give a total of 500 m, so the step becomes 1 m.
		for(int i = 0; i < mRecords.size() - 1; i++)
		{
			distance += getDistance(mRecords.get(i), mRecords.get(i + 1));
		}
		
		//计算采样间隔距离
		mDistanceIncrease = distance / mMaxPointsNum;
		
		//计算点集合
		for(int i = 0; i < mRecords.size() - 1; i++)
		{
			LocationRecord r1 = mRecords.get(i);
			LocationRecord r2 = mRecords.get(i + 1);
			distance = getDistance(r1, r2);
			// A 200 m segment with a 1 m step gives num 200, or 201 points. With zero total length
			// the step is 0, 0/0 is NaN, the cast gives 0, and num becomes 1.
			int num = (int) (distance / mDistanceIncrease);
			if(num == 0) num = 1;
			double latIncrease = (r2.getLatitude() - r1.getLatitude()) / num;
			double lngIncrease = (r2.getLongitude() - r1.getLongitude()) / num;
			// The inclusive bound adds the segment's end point, so it appears again as the next
			// segment's first point.
			for(double d = 0; d <= num; d++)
			{
				double lat = r1.getLatitude() + latIncrease * d;
				double lng = r1.getLongitude() + lngIncrease * d;
				// The key is taken before add, so it equals the index of the point about to be
				// added.
				mRelations.put(mPoints.size(), mRecords.get(i));
				mPoints.add(new LatLng(lat, lng));
			}
		}
		
		//添加最后一个点的关系
		mRelations.put(mPoints.size() - 1, mRecords.get(mRecords.size() - 1));
		
		//重置
		seek_bar.setMax(mPoints.size() - 1);
		cb_play.setChecked(false);
		// Places the marker on the first record and the seek bar at 0.
		reset();
	}
	
	/**
	 * 复位，重置播放的目标对象到初始点
	 */
	public void reset()
	{
		stop();
		mCurrentIndex = 0;
		
		double lat = mRecords.get(0).getLatitude();
		double lng = mRecords.get(0).getLongitude();
		mTarget.setPosition(new LatLng(lat, lng));
		seek_bar.setProgress(0);
	}
	
	/**
	 * 播放
	 */
	public void play()
	{
		stop();
		
		// Playing at the end restarts from the first point.
		if(mCurrentIndex >= mPoints.size() - 1)
		{
			reset();
		}
		
		// TimerTask runs on the Timer's own thread, not on the UI thread.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if(mCurrentIndex < mPoints.size() - 1)
				{
					seekTo(mCurrentIndex + 1);
					seek_bar.setProgress(mCurrentIndex);
				}
				else
				{
					stop();
				}
			}
		}, 0, 1000 / mSpeed);
	}
	
	/**
	 * 停止
	 */
	public void stop()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			// A cancelled Timer cannot schedule again, so play always creates a new one.
			mTimer = null;
		}
	}
	
	/**
	 * 定位，指定播放的目标对象到指定点
	 * @param pointIndex 指定点下标
	 */
	public void seekTo(int pointIndex)
	{
		mCurrentIndex = pointIndex;
		// The index must be between 0 and mPoints.size() - 1.
		mTarget.setPosition(mPoints.get(pointIndex));
	}
	
	/**
	 * 设置指定点的上报时间
	 * @param pointIndex 指定点下标
	 */
	private void setDate(int pointIndex)
	{
		Date date;
		// With one record mRelations holds only key -1, so the date comes straight from that
		// record.
		if(mRecords.size() == 1)
		{
			date = mRecords.get(0).getCreated_at();
		}
		else
		{
			date = mRelations.get(pointIndex).getCreated_at();
		}
		tv_date.setText(mDateFormat.format(date));
	}
	
	/**
	 * 求两个点之间的距离
	 * @param r1 记录1
	 * @param r2 记录2
	 * @return 距离
	 */
	private double getDistance(LocationRecord r1, LocationRecord r2)
	{
		// DistanceUtil returns the distance in meters.
		return DistanceUtil.getDistance(new LatLng(r1.getLatitude(), r1.getLongitude()), new LatLng(r2.getLatitude(), r2.getLongitude()));
	}
}
