/*
 * Shows two kinds of check records in one list. CheckRecord entries are already uploaded: their
 * fields come from the attached device and user, and their photo loads from a URL through
 * ImageLoadManager. CheckRecordCache entries are stored locally: they show upload progress or a
 * status, the current user as checker, a photo decoded from a file path, and a delete button until
 * their upload succeeds. ViewHandler holds the row views, picks the binding by instanceof, and
 * also handles the delete click. Deleting a cache removes it from the list and the database, then
 * tells the check upload service which cache id was dropped.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.bean.CheckRecordBase;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.CheckPictureCache;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.manager.ImageLoadManager;
import com.velrotro.haierfreezer.web.WebCacheManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CheckRecordAdapter extends ItemAdapter<CheckRecordBase> {

	/**
	 * Shared by every row; it prints date and time with two spaces between them.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
	private Activity mActivity;

	public CheckRecordAdapter(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler vh;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.check_record_adapter, null);
			vh = new ViewHandler(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHandler) convertView.getTag();
		}
		vh.set(position);
		return convertView;
	}

	public class ViewHandler implements View.OnClickListener {
		private TextView tv_assets_num;

		private TextView tv_status;
		private TextView tv_upload;
		private SeekBar sb_upload;

		private TextView tv_model;
		private TextView tv_rfid;
		private TextView tv_sn;
		private TextView tv_checker;
		private TextView tv_auto_address;
		private TextView tv_check_time;

		private ImageView iv_check_photo;
		private Button btn_delete;

		/**
		 * Position of the item last bound; onClick removes exactly this item.
		 */
		private int position;

		public ViewHandler(View convertView) {
			tv_assets_num = (TextView) convertView.findViewById(R.id.tv_assets_num);
			tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			tv_upload = (TextView) convertView.findViewById(R.id.tv_upload);
			sb_upload = (SeekBar) convertView.findViewById(R.id.sb_upload);
			tv_model = (TextView) convertView.findViewById(R.id.tv_model);
			tv_rfid = (TextView) convertView.findViewById(R.id.tv_rfid);
			tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
			tv_checker = (TextView) convertView.findViewById(R.id.tv_checker);
			tv_auto_address = (TextView) convertView.findViewById(R.id.tv_auto_address);
			tv_check_time = (TextView) convertView.findViewById(R.id.tv_check_time);
			iv_check_photo = (ImageView) convertView.findViewById(R.id.iv_check_photo);
			btn_delete = (Button) convertView.findViewById(R.id.btn_delete);

		}

		public void set(int position) {
			this.position = position;
			// Cancels any image load still running for this recycled photo view before it is bound
			// to another record.
			ImageLoadManager.getInstance().stopLoad(iv_check_photo);

			CheckRecordBase crb = mItems.get(position);
			// Any other CheckRecordBase type is left unbound and keeps the views of its previous
			// item.
			if (crb instanceof CheckRecord) {
				showRecord((CheckRecord) crb);
			} else if (crb instanceof CheckRecordCache) {
				showRecordCache((CheckRecordCache) crb);
			}
		}

		private void showRecordCache(CheckRecordCache crc) {
			// Null or empty fields show the "unknown" text instead of a blank.
			if (!TextUtils.isEmpty(crc.getAssets_num())) {
				tv_assets_num.setText(crc.getAssets_num());
			} else {
				tv_assets_num.setText(R.string.unknown);
			}
			if (!TextUtils.isEmpty(crc.getModel_num())) {
				tv_model.setText(crc.getModel_num());
			} else {
				tv_model.setText(R.string.unknown);
			}
			if (!TextUtils.isEmpty(crc.getRfid())) {
				tv_rfid.setText(crc.getRfid());
			} else {
				tv_rfid.setText(R.string.unknown);
			}
			if (!TextUtils.isEmpty(crc.getSn())) {
				tv_sn.setText(crc.getSn());
			} else {
				tv_sn.setText(R.string.unknown);
			}
			// A cached record has no user of its own, so the checker shown is the current user:
			// real name if not blank, otherwise the username.
			User user = MyApplication.getInstance().getCurrentUser();
			if (user != null) {
				String name = user.getReal_name();
				if (name != null && !name.trim().equals("")) {
					tv_checker.setText(name);
				} else {
					tv_checker.setText(user.getUsername());
				}
			} else {
				tv_checker.setText(R.string.unknown);
			}
			if (!TextUtils.isEmpty(crc.getAuto_address())) {
				tv_auto_address.setText(crc.getAuto_address());
			} else {
				tv_auto_address.setText(R.string.unknown);
			}
			try {
				// A time the format rejects, such as null, throws and shows "unknown" instead.
				String checkTime = sdf.format(crc.getCheck_time());
				tv_check_time.setText(checkTime);
			} catch (Exception e1) {
				tv_check_time.setText(R.string.unknown);
			}

			// Only records whose upload has not succeeded can be deleted.
			if (crc.isSuccess()) {
				btn_delete.setVisibility(View.GONE);
			} else {
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setOnClickListener(this);
			}

			if (crc.isUploading()) {
				// During upload the status text yields to the progress bar: index 2 of max 5 sets
				// the bar to 2 of 5 and the text to "2/5".
				tv_status.setVisibility(View.INVISIBLE);
				tv_upload.setVisibility(View.VISIBLE);
				sb_upload.setVisibility(View.VISIBLE);
				sb_upload.setMax(crc.getUploadMax());
				sb_upload.setProgress(crc.getUploadIndex());
				tv_upload.setText(crc.getUploadIndex() + "/" + crc.getUploadMax());
			} else {
				tv_status.setVisibility(View.VISIBLE);
				tv_upload.setVisibility(View.INVISIBLE);
				sb_upload.setVisibility(View.INVISIBLE);
				tv_status.setText(crc.getStatus());
				tv_status.setTextColor(crc.getStatusColor());
			}

			List<CheckPictureCache> pics = crc.getPictures();
			if (pics != null && pics.size() > 0) {
				// Only the first picture is shown; the decoded bitmap is cached under its path, so
				// later rebinds skip decoding the file.
				String picPath = pics.get(0).getPicture_path();
				Bitmap bm = (Bitmap) WebCacheManager.getInstance().get(picPath);
				if (bm == null) {
					bm = BitmapFactory.decodeFile(picPath);
					WebCacheManager.getInstance().cache(picPath, bm);
				}
				iv_check_photo.setImageBitmap(bm);
			} else {
				iv_check_photo.setImageResource(R.drawable.bg_image_null);
			}

		}

		private void showRecord(CheckRecord cr) {
			// A missing device or user shows the "is null" text in its fields.
			Device device = cr.peakDevice();
			if (device != null) {
				tv_assets_num.setText(device.getAssets_num());
				tv_model.setText(device.getModel_num());
				tv_rfid.setText(device.getRfid());
				tv_sn.setText(device.getSn());
			} else {
				tv_assets_num.setText(R.string.is_null);
				tv_model.setText(R.string.is_null);
				tv_rfid.setText(R.string.is_null);
				tv_sn.setText(R.string.is_null);
			}

			if (cr.peakUser() != null) {
				String name = cr.peakUser().getReal_name();
				if (name != null && !name.trim().equals("")) {
					tv_checker.setText(name);
				} else {
					tv_checker.setText(cr.peakUser().getUsername());
				}
			} else {
				tv_checker.setText(R.string.is_null);
			}
			tv_auto_address.setText(cr.getAuto_address());
			try {
				String checkTime = sdf.format(cr.getCheck_time());
				tv_check_time.setText(checkTime);
			} catch (Exception e) {
				tv_check_time.setText(R.string.is_null);
			}

			// Uploaded records cannot be deleted here and always show the green "upload done"
			// status.
			btn_delete.setVisibility(View.GONE);

			tv_status.setVisibility(View.VISIBLE);
			tv_upload.setVisibility(View.INVISIBLE);
			sb_upload.setVisibility(View.INVISIBLE);
			tv_status.setText(R.string.upload_done);
			tv_status.setTextColor(Color.GREEN);

			String[] urls = cr.getPictures();
			if (urls == null || urls.length == 0) {
				iv_check_photo.setImageResource(R.drawable.bg_image_null);
			} else {
				// Clears the recycled row's old photo before loading the first URL asynchronously.
				iv_check_photo.setImageBitmap(null);
				ImageLoadManager.getInstance().load(mActivity, urls[0], iv_check_photo);
			}
		}

		@Override
		public void onClick(View v) {
			// Any record leaves the list, but only a cache is removed from the database and
			// reported to the service.
			CheckRecordBase crb = mItems.remove(position);
			if (crb != null && crb instanceof CheckRecordCache) {
				Long id = ((CheckRecordCache) crb).getId();
				MyApplication.getInstance().getDbHelper().removeCheckRecordCache(id);

				// Setting the package turns the action into an explicit service intent, which
				// startService requires on newer Android versions.
				Intent serviceIntent = new Intent(Constants.ACTION_CHECK_UPLOAD_SERVICE).setPackage(mActivity.getPackageName());
				serviceIntent.putExtra(Constants.KEY_USER_ID, MyApplication.getInstance().getCurrentUser().getId());
				serviceIntent.putExtra(Constants.KEY_CHECK_CACHE_ID_DELETE, id);
				mActivity.startService(serviceIntent);
			}
			// The list refreshes whichever kind of record was removed.
			notifyDataSetChanged();
		}
	}

}
