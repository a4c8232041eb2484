// Stand-in for the Baidu map SDK's marker image: holds its own Bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor
{
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/** Stand-in member for the host: the image (recycled after recycle()). */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void recycle()
	{
		if (!bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}
}
