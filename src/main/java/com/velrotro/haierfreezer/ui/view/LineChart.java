/*
 * Draws values from a LineChartAdapter as a line over evenly spaced X slots, shades the area under
 * each unbroken run of points, and shows a popup with details when a point is tapped. Each onDraw
 * walks the adapter once, drawing labels, grid lines, segments and the fill path. On the first
 * draw after the data or size changes, it also records a square touch area around each non-null
 * point in mPointBounds. The touch listener tests those areas, marks one as selected and asks the
 * adapter to fill the popup, and dismissing the popup clears every selection.
 */
package com.velrotro.haierfreezer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.util.MeasureUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LineChart extends View {
	
	private LineChartAdapter mAdapter;
	private float lineSize = 4;
	private float textSize = 35;
	private Paint mPaint = new Paint();
	private int lineColor;
	private int areaColor;
	/**
	 * Fill path under the line, reset at the first index of every draw and rebuilt from the
	 * points.
	 */
	private Path mArea = new Path();
	private boolean isRightAngle;
	/**
	 * True once a draw has filled mPointBounds; setAdapter and onSizeChanged set it back to false
	 * so the areas are rebuilt.
	 */
	private boolean initBounds;
	/**
	 * One touch area per non-null Y value, in adapter order.
	 */
	private List<PointBound> mPointBounds = new LinkedList<PointBound>();
	private PopupWindow mInfoPop;
	private TextView tv_key1, tv_key2, tv_key3, tv_value1, tv_value2, tv_value3;
	private Bitmap pointSelected, pointUnselect;
	/**
	 * Y value range mapped onto the plot height and the number of X slots across the width; only
	 * the six-argument constructor sets them.
	 */
	private int mMaxY, mMinY, mCountX;
	private float mPaddingTop, mPaddingBottom;
	
	private OnTouchListener onClickPointListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsume = false;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mInfoPop != null) {
					Iterator<PointBound> iterator = mPointBounds.iterator();
					while (iterator.hasNext()) {
						PointBound pb = iterator.next();
						// Bounds are strict, so a touch exactly on an edge misses, and where areas
						// overlap the earliest point in the list wins.
						if (event.getX() > pb.left && event.getX() < pb.right && event.getY() > pb.top && event.getY() < pb.bottom) {
							pb.selected = true;
							isConsume = true;
							invalidate();
							showPop(pb.position, (int) pb.centerX, (int) pb.centerY);
							break;
						}
					}
					if (!isConsume) {
						invalidate();
					}
				}
				break;
			}
			// Returning false for misses and other actions means this view gets no later events of
			// that gesture.
			return isConsume;
		}
	};
	
	public LineChart(Context context) {
		super(context);
		init();
	}
	
	public LineChart(Context context, int maxY, int minY, int countX, float paddingTop, float paddingBottom) {
		super(context);
		mMaxY = maxY;
		mMinY = minY;
		mCountX = countX;
		mPaddingTop = paddingTop;
		mPaddingBottom = paddingBottom;
		init();
	}
	
	
	private void init() {
		pointUnselect = BitmapFactory.decodeResource(getResources(), R.drawable.icon_temperature_dot);
		pointSelected = BitmapFactory.decodeResource(getResources(), R.drawable.icon_temperature_dot_hl);
		lineColor = getContext().getResources().getColor(R.color.blue_less);
		areaColor = getContext().getResources().getColor(R.color.blue_light_tran);
		
		// Sizes are multiplied by MeasureUtil.scale here, and init runs once per instance, so the
		// scaling happens once.
		lineSize *= MeasureUtil.scale;
		textSize *= MeasureUtil.scale;
		
		mPaint.setStrokeWidth(lineSize);
		mPaint.setTextSize(textSize);
		mArea.setFillType(FillType.EVEN_ODD);
		
		View popView = LayoutInflater.from(getContext()).inflate(R.layout.chart_info_pop, null);
		tv_key1 = (TextView) popView.findViewById(R.id.tv_key1);
		tv_value1 = (TextView) popView.findViewById(R.id.tv_value1);
		tv_key2 = (TextView) popView.findViewById(R.id.tv_key2);
		tv_value2 = (TextView) popView.findViewById(R.id.tv_value2);
		tv_key3 = (TextView) popView.findViewById(R.id.tv_key3);
		tv_value3 = (TextView) popView.findViewById(R.id.tv_value3);
		// A spec of 0 is UNSPECIFIED with size 0, so the popup takes the size its content wants.
		popView.measure(0, 0);
		mInfoPop = new PopupWindow(popView, popView.getMeasuredWidth(), popView.getMeasuredHeight());
		// A transparent background drawable, together with outside-touchable, lets a touch outside
		// the popup dismiss it.
		mInfoPop.setBackgroundDrawable(new PaintDrawable(0));
		mInfoPop.setOutsideTouchable(true);
		mInfoPop.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Iterator<PointBound> iterator = mPointBounds.iterator();
				while (iterator.hasNext()) {
					PointBound pb = iterator.next();
					pb.selected = false;
				}
				invalidate();
			}
		});
		this.setOnTouchListener(onClickPointListener);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		// Y position of the value mMinY; the X labels sit one text height plus a scaled gap below
		// it.
		float screenBottom = getHeight() - mPaddingBottom;
		float textY = screenBottom + textSize + 10 * MeasureUtil.scale;
		// Pixels per Y unit, e.g. height 600, padding 50 top and 100 bottom, range -20..10 gives
		// 450/30 = 15, so a value of 4 lands at 50 + 6 * 15 = 140.
		float unitScreenY = (screenBottom - mPaddingTop) / (mMaxY - mMinY);
		// mCountX - 1 gaps span the width, e.g. width 700 and 8 slots give 100 px, with slot 0 at
		// x = 0 and slot 7 at the right edge.
		float unitScreenX = (float) (getWidth()) / (mCountX - 1);
		float preScreenX = 0;
		float preScreenY = screenBottom;
		float nextScreenX = 0;
		float nextScreenY = screenBottom;
		float areaFirstPointX = 0;
		Integer preY = null;
		Integer nextY;
		String str; 
		for (int i = 0; i < mAdapter.size(); i++) {
			// For index 0 nextScreenX stays 0, so the first point sits on the left edge.
			if (i != 0) {
				nextScreenX = preScreenX + unitScreenX;
			} else {
				mArea.reset();
			}
			
			// 绘制X轴信息
			str = mAdapter.getX(i);
			mPaint.setColor(Color.BLACK);
			// Centres the label roughly, assuming each character is half the text size wide.
			canvas.drawText(str, nextScreenX - str.length() * textSize / 4, textY, mPaint);
			
			// 绘制竖线
			mPaint.setColor(Color.LTGRAY);
			mPaint.setStrokeWidth(1.5f * MeasureUtil.scale);
			canvas.drawLine(nextScreenX, screenBottom - 2 * MeasureUtil.scale, nextScreenX, mPaddingTop, mPaint);
			
			nextY = mAdapter.getY(i);
			if (nextY != null) {
				// Larger values map to smaller y, i.e. higher on screen.
				nextScreenY = mPaddingTop + (mMaxY - nextY) * unitScreenY;
				// 保存点击区域
				if (!initBounds) {
					// The touch square's side is the X step times the scale factor, centred on the
					// point.
					PointBound pb = new PointBound(i, nextScreenX, nextScreenY, unitScreenX * MeasureUtil.scale );
					mPointBounds.add(pb);
				}
				
				// 绘制曲线
				if (preY != null) {
					mPaint.setColor(lineColor);
					mPaint.setStrokeWidth(4 * MeasureUtil.scale);
					if (!isRightAngle) {
						canvas.drawLine(preScreenX, preScreenY, nextScreenX, nextScreenY, mPaint);
					} else {
						// Step mode draws horizontal to the midpoint, vertical to the new value,
						// then horizontal to the new point.
						canvas.drawLine(preScreenX, preScreenY, (preScreenX + nextScreenX) / 2, preScreenY, mPaint);
						canvas.drawLine((preScreenX + nextScreenX) / 2, preScreenY, (preScreenX + nextScreenX) / 2,
								nextScreenY, mPaint);
						canvas.drawLine((preScreenX + nextScreenX) / 2, nextScreenY, nextScreenX, nextScreenY, mPaint);
					}
				}
				
				// A new run of values starts its fill subpath on the baseline below its first
				// point.
				if (preY == null) {
					mArea.moveTo(nextScreenX, screenBottom);
					areaFirstPointX = nextScreenX;
				} else if (isRightAngle) {
					mArea.lineTo((preScreenX + nextScreenX) / 2, preScreenY);
					mArea.lineTo((preScreenX + nextScreenX) / 2, nextScreenY);
				}
				mArea.lineTo(nextScreenX, nextScreenY);
			} else if (preY != null) {
				mArea.lineTo(preScreenX, screenBottom);
				mArea.lineTo(areaFirstPointX, screenBottom);
			}
			preScreenX = nextScreenX;
			preScreenY = nextScreenY;
			preY = nextY;
		}
		// Closes the last run down to the baseline.
		mArea.lineTo(preScreenX, screenBottom);
		mArea.close();
		
		mPaint.setColor(areaColor);
		canvas.drawPath(mArea, mPaint);
		
		
		mPaint.setColor(Color.BLACK);
		Iterator<PointBound> iterator = mPointBounds.iterator();
		while (iterator.hasNext()) {
			PointBound pb = iterator.next();
			Bitmap bitmap;
			if (pb.selected) {
				bitmap = pointSelected;
			} else {
				bitmap = pointUnselect;
			}
			canvas.drawBitmap(bitmap, pb.centerX - bitmap.getWidth() / 2, pb.centerY - bitmap.getHeight() / 2, mPaint);
		}
		
		// Touch areas from this draw are kept until setAdapter or onSizeChanged resets them.
		initBounds = true;
	}
	
	/**
	 * The adapter fills the popup text, then the popup is centred horizontally on the point with
	 * its bottom edge at the point.
	 */
	private void showPop(int position, int x, int y) {
		if (mAdapter != null) {
			mAdapter.setPopInfo(tv_key1, tv_value1, tv_key2, tv_value2, tv_key3, tv_value3, position);
		}
		int[] location = new int[2];
		// Converts the view-local point into window coordinates for showAtLocation.
		getLocationInWindow(location);
		mInfoPop.showAtLocation(this, 0, location[0] + x - mInfoPop.getWidth() / 2, location[1] + y - mInfoPop.getHeight());
	}
	
	public void dismissPop() {
		// Dismissing runs the popup's dismiss listener, which clears selections and redraws.
		if (mInfoPop.isShowing()) {
			mInfoPop.dismiss();
		}
	}
	
	public LineChartAdapter getAdapter() {
		return mAdapter;
	}
	
	public void setAdapter(LineChartAdapter adapter) {
		mAdapter = adapter;
		// The touch areas belong to the old data: the next draw makes new ones.
		mPointBounds.clear();
		initBounds = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The touch areas belong to the old size: the next draw makes new ones.
		mPointBounds.clear();
		initBounds = false;
	}
	
	public boolean isRightAngle() {
		return isRightAngle;
	}
	
	public void setRightAngle(boolean isRightAngle) {
		// Does not redraw; the new style shows on the next draw.
		this.isRightAngle = isRightAngle;
	}
	
	/**
	 * Square hit area around one plotted point; selected points are drawn with the highlighted
	 * bitmap.
	 */
	private class PointBound {
		int position;
		float left, top, right, bottom;
		float centerX, centerY;
		boolean selected;
		
		public PointBound(int position, float centerX, float centerY, float size) {
			this.position = position;
			this.centerX = centerX;
			this.centerY = centerY;
			this.left = centerX - size / 2;
			this.top = centerY - size / 2;
			this.right = centerX + size / 2;
			this.bottom = centerY + size / 2;
		}
	}
}
