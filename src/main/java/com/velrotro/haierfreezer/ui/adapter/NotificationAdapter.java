/*
 * Renders notification rows in two styles chosen by category. Device alerts (category 1) show the
 * asset number and red content, and messages (category 0) show the sender and shortened content.
 * getView inflates or recycles a row and hands it to a cached ViewHandler, which fills it from
 * getItem. Read state comes from per-user storage through FileUtil. Messages are checked against a
 * set of read ids loaded once when the adapter is built, and each alert's time is compared with a
 * stored time for its device.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Notification;
import com.velrotro.haierfreezer.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public class NotificationAdapter extends ItemAdapter<Notification> {

	/**
	 * Messages longer than this many characters are cut and given a trailing dotted marker; device
	 * alerts are not cut.
	 */
	private final static int MAX_MESSAGE_LENGTH = 35;

	/**
	 * Ids of read messages, held as strings. The set is read only in the constructor, so ids
	 * marked read afterwards take effect only in a new adapter.
	 */
	private Set<String> mReadedMessageCodes;

	private int colorBlack, colorRed;

	public NotificationAdapter(Activity ac) {
		super(ac);
		colorBlack = ac.getResources().getColor(R.color.black);
		colorRed = ac.getResources().getColor(R.color.red);
		mReadedMessageCodes = FileUtil
				.getStringSet(
						MyApplication.getInstance()
								.getUserFileName(), Constants.USER_READ_MESSAGE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and kept in the row's tag, so a recycled
		// convertView skips the findViewById calls.
		final ViewHandler viewHandler;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.notification_adapter, null);
			viewHandler = new ViewHandler(convertView);
			convertView.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}

		viewHandler.set(position);
		return convertView;
	}

	public class ViewHandler {
		private TextView tv_time;
		private TextView tv_from_tag;
		private TextView tv_from;
		private TextView tv_assets_num_tag;
		private TextView tv_assets_num;
		private TextView tv_content;
		private TextView tv_status;

		Notification notification;

		public ViewHandler(View v) {

			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_from_tag = (TextView) v.findViewById(R.id.tv_from_tag);
			tv_from = (TextView) v.findViewById(R.id.tv_from);
			tv_assets_num_tag = (TextView) v.findViewById(R.id.tv_assets_num_tag);
			tv_assets_num = (TextView) v.findViewById(R.id.tv_assets_num);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			tv_status = (TextView) v.findViewById(R.id.tv_status);

			setEvent();
		}

		private void setEvent() {
		}

		public void set(final int position) {

			notification = (Notification) getItem(position);
			if (notification != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm",
						Locale.getDefault());
				String time = sdf.format(notification.getCreated_at());

				tv_time.setText(time);

				// An alert shows the unread marker unless the device's stored read time is at or
				// after the alert's creation time. With no device, the asset number is blank and
				// the marker stays.
				if (notification.getCategory().intValue() == 1) {
					tv_from_tag.setVisibility(View.GONE);
					tv_from.setVisibility(View.GONE);

					tv_assets_num_tag.setVisibility(View.VISIBLE);
					tv_assets_num.setVisibility(View.VISIBLE);
					tv_assets_num
							.setText(notification.getDevice() == null ? ""
									: notification.getDevice().getAssets_num());

					tv_content.setTextColor(colorRed);
					tv_content.setText(notification.getContent());
					tv_status.setVisibility(View.VISIBLE);

					if (notification.getDevice() != null) {
						long readed = FileUtil.getLong(
								MyApplication.getInstance()
										.getUserFileName(),
								Constants.USER_READ_DEVICE + notification.getDevice().getId());
						if (notification.getCreated_at().getTime() <= readed) {
							tv_status.setVisibility(View.GONE);
						}
					}
				} else if (notification.getCategory().intValue() == 0) {
					tv_from_tag.setVisibility(View.VISIBLE);
					tv_from.setVisibility(View.VISIBLE);
					tv_from.setText(notification.getFrom());

					tv_assets_num_tag.setVisibility(View.GONE);
					tv_assets_num.setVisibility(View.GONE);

					tv_content.setTextColor(colorBlack);
					String content = notification.getContent();
					// For example, a 50-character message shows its first 35 characters followed
					// by the dotted marker.
					if (content.length() > MAX_MESSAGE_LENGTH) {
						content = content.substring(0, MAX_MESSAGE_LENGTH)
								+ " . . . . . .";
					}
					tv_content.setText(content);
					tv_status.setVisibility(View.VISIBLE);
					// 判断是否已读
					if (mReadedMessageCodes != null) {
						for (String item : mReadedMessageCodes) {
							// The id is compared as its decimal string because the stored set
							// holds strings; the first match hides the unread marker.
							if (item.equals(notification.getId() + "")) {
								tv_status.setVisibility(View.GONE);
								break;
							}
						}
					}
				}

			}
		}

	}

}
