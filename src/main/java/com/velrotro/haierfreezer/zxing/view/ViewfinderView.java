/*
 * Works out a frame rectangle centred in the view on every draw, from the current size and type.
 * It then paints the mask around the frame, a 2dp outline, a 2dp-high line across the middle inset
 * 4dp at each side, and the tips 30dp below the frame. setType and setTips invalidate the view so
 * the next draw uses the new values. Any type other than 1 gets the square frame.
 */
package com.velrotro.haierfreezer.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrotro.haierfreezer.R;

/**
 * 扫码取景框：框外半透明遮罩、取景框、中间的扫描线和框下方的提示文字。
 * 一维码（type 1）为扁长的框，二维码（type 2）为正方形框。
 */
public class ViewfinderView extends View {

	/** 一维码 */
	public static final int TYPE_ONE_DIMENSION = 1;
	/** 二维码 */
	public static final int TYPE_QR = 2;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMaskColor;
	private int mFrameColor;
	private int mLaserColor;
	private float mDensity;
	private int mType = TYPE_QR;
	private String mTips;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskColor = getResources().getColor(R.color.viewfinder_mask);
		mFrameColor = getResources().getColor(R.color.viewfinder_frame);
		mLaserColor = getResources().getColor(R.color.viewfinder_laser);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setType(int type) {
		mType = type;
		invalidate();
	}

	public void setTips(int stringRes) {
		mTips = getContext().getString(stringRes);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int frameWidth;
		int frameHeight;
		if (mType == TYPE_ONE_DIMENSION) {
			// For a 1080px-wide view this gives 864 by 288. For the square case on 1080x1920,
			// min(1080, 1920)*3/5 gives 648 by 648.
			frameWidth = width * 4 / 5;
			frameHeight = frameWidth / 3;
		} else {
			frameWidth = Math.min(width, height) * 3 / 5;
			frameHeight = frameWidth;
		}
		// Integer halving: with an odd leftover pixel, the extra pixel goes to the right or bottom
		// side.
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		int right = left + frameWidth;
		int bottom = top + frameHeight;

		// 框外遮罩
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mMaskColor);
		// The top and bottom bands span the full width, and the side strips span only top to
		// bottom, so the four rectangles never overlap and the mask alpha is even everywhere.
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top, left, bottom, mPaint);
		canvas.drawRect(right, top, width, bottom, mPaint);
		canvas.drawRect(0, bottom, width, height, mPaint);

		// 取景框
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the rectangle's edges, so half of it lies over the mask.
		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(mFrameColor);
		canvas.drawRect(left, top, right, bottom, mPaint);

		// 扫描线
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mLaserColor);
		int middle = (top + bottom) / 2;
		canvas.drawRect(left + 4 * mDensity, middle - mDensity, right - 4 * mDensity, middle + mDensity, mPaint);

		// 提示文字
		if (mTips != null) {
			mPaint.setColor(Color.WHITE);
			// Uses scaledDensity, so the 14sp text follows the user's font-size setting.
			mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// The y value is the text baseline; Align.CENTER centres the text on x.
			canvas.drawText(mTips, width / 2f, bottom + 30 * mDensity, mPaint);
		}
	}
}
