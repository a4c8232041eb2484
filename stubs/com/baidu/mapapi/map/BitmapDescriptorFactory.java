// Stand-in for the Baidu map SDK's marker image factory: resource, view and bitmap images, each
// drawn into a Bitmap of its own.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource(int resId)
	{
		Context context = SDKInitializer.getContext();
		if (context == null)
		{
			throw new IllegalStateException("SDKInitializer.initialize must be called first");
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) // 非位图资源（如 xml drawable）直接绘制
		{
			Drawable drawable = context.getResources().getDrawable(resId);
			bitmap = createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(new Canvas(bitmap));
		}
		return new BitmapDescriptor(bitmap);
	}

	/** The view is detached: it is measured at its own size, laid out and drawn here. */
	public static BitmapDescriptor fromView(View view)
	{
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	/** Copies the bitmap: the caller may recycle it right after. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap)
	{
		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
		return new BitmapDescriptor(bitmap.copy(config, false));
	}

	private static Bitmap createBitmap(int width, int height)
	{
		return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
	}
}
