/*
 * Backs a grid of up to nine check photos, with a delete button on each photo and one trailing
 * empty slot while fewer than nine are held. putBitmap replaces or appends a bitmap by index.
 * Deleting removes and recycles the bitmap, rebinds the rows and reports the position to the
 * OnDeleteListener.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrotro.haierfreezer.R;

public class CheckPhotoAdapter extends ItemAdapter<Bitmap> {

	private OnDeleteListener onDeleteListener;

	public CheckPhotoAdapter(Activity activity) {
		super(activity);
	}

	public void putBitmap(int index, Bitmap bm) {
		// An index below the size replaces that photo; otherwise List.add inserts, which throws
		// for any index greater than the size.
		if (index < mItems.size()) {
			mItems.set(index, bm);
		} else {
			mItems.add(index, bm);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds the empty slot: 3 photos give 4 rows, 9 photos give 9 rows and no slot.
		return super.getCount() < 9 ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv_photo = null;
		ImageView iv_photo_delete = null;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.check_photo_adapter, null);
			iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
			// Both image views are kept as tags keyed by their view ids so reused rows skip
			// findViewById.
			convertView.setTag(R.id.iv_photo, iv_photo);
			convertView.setTag(R.id.iv_photo_delete, iv_photo_delete);
		} else {
			iv_photo = (ImageView) convertView.getTag(R.id.iv_photo);
			iv_photo_delete = (ImageView) convertView.getTag(R.id.iv_photo_delete);
		}
		// Positions past the list are the empty slot, with no image and no delete button.
		if (position < mItems.size()) {
			iv_photo.setImageBitmap((Bitmap) getItem(position));
			iv_photo_delete.setVisibility(View.VISIBLE);
			iv_photo_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("adapter", "iv_photo_delete onClick");
					// Uses the position captured at bind time; notifyDataSetChanged rebinds every
					// row, so the remaining positions are refreshed.
					Bitmap bm = mItems.remove(position);
					if (bm != null) {
						// Frees the bitmap's pixel memory at once; it cannot be drawn afterwards.
						bm.recycle();
					}
					notifyDataSetChanged();
					if (onDeleteListener != null) {
						onDeleteListener.onDelete(position);
					}
				}
			});
		} else {
			iv_photo.setImageBitmap(null);
			iv_photo_delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public interface OnDeleteListener {
		public void onDelete(int position);
	}
}
