/*
 * A ListView with a footer row for paged loading, which shows a progress bar, a retry label or a
 * last-page label. When the list is scrolled to its end while the status is LOAD_SUCCESS, the
 * scroll listener switches to LOADING and asks the OnLoadListener for page mPageIndex. Callers
 * must call initList with the adapter first. After each load they report LOAD_SUCCESS, LOAD_FAIL
 * or LAST_PAGE through setStatus, and only LOAD_SUCCESS moves the page index forward. Tapping
 * retry requests the same page again.
 */
package com.velrotro.haierfreezer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.util.CApiLevel;

public class RefreshList extends ListView {

	public static final int STATUS_LOADING = 1;
	public static final int STATUS_LOAD_SUCCESS = 2;
	public static final int STATUS_LOAD_FAIL = 3;
	public static final int STATUS_LAST_PAGE = 4;

	/**
	 * Gates loading: the scroll listener acts only when this is LOAD_SUCCESS. It stays 0 until
	 * initList runs, so nothing is requested before then.
	 */
	private int mStatus;
	/**
	 * Page number passed to onLoad. initList resets it to 0 and each LOAD_SUCCESS adds one, so a
	 * failed page keeps its index for retry.
	 */
	private int mPageIndex;

	private ProgressBar pb_loading;
	private TextView tv_retry;
	private TextView tv_last_page;

	private OnLoadListener mListener;

	public static interface OnLoadListener {
		public void onLoad(int pageIndex);
	}

	public RefreshList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshList(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
		pb_loading = (ProgressBar) footer.findViewById(R.id.pb_loading);
		tv_retry = (TextView) footer.findViewById(R.id.tv_retry);
		tv_last_page = (TextView) footer.findViewById(R.id.tv_last_page);

		// When versionBelow(18) is false, footer dividers are turned off once here; otherwise
		// setFooterDivider toggles them with each status.
		if (!CApiLevel.versionBelow(18)) {
			setFooterDividersEnabled(false);
		}

		addFooterView(footer);

		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// LOADING, LOAD_FAIL and LAST_PAGE all block this branch, so only one request runs
				// at a time and none follow the last page.
				if (mStatus == STATUS_LOAD_SUCCESS) {
					// Item counts include the footer row. With 20 rows plus the footer (21) and 8
					// visible, the branch fires when firstVisibleItem reaches 13. If the list is
					// shorter than the screen, 0 equals 21 minus 21 and it fires at once.
					if (firstVisibleItem == totalItemCount - visibleItemCount) {

						if (mListener != null) {
							// Status changes before the listener is called, so scroll events
							// during the load are ignored and a listener that reports its result
							// synchronously leaves its own status in place.
							setStatus(STATUS_LOADING);
							mListener.onLoad(mPageIndex);
						}

					}
				}
			}
		});

		// A failed load does not advance mPageIndex, so this retries the same page.
		tv_retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					setStatus(STATUS_LOADING);
					mListener.onLoad(mPageIndex);
				}
			}
		});
	}

	/**
	 * Sets mStatus directly rather than through setStatus, so page 0 is not skipped by the
	 * increment. The next scroll to the end requests page 0.
	 */
	public void initList(ListAdapter adapter) {
		mPageIndex = 0;

		setAdapter(adapter);

		mStatus = STATUS_LOAD_SUCCESS;
		resetFooter();

	}

	/**
	 * A value outside the four constants leaves the footer untouched but is still stored, and it
	 * blocks further scroll loads.
	 */
	public void setStatus(int status) {

		switch (status) {
		case STATUS_LOAD_SUCCESS:
			setFooterDivider(true);
			mPageIndex++;

			resetFooter();
			break;
		case STATUS_LOADING:
			setFooterDivider(false);
			pb_loading.setVisibility(View.VISIBLE);
			tv_retry.setVisibility(View.GONE);
			tv_last_page.setVisibility(View.INVISIBLE);

			break;
		case STATUS_LOAD_FAIL:
			setFooterDivider(false);
			tv_retry.setVisibility(View.VISIBLE);
			pb_loading.setVisibility(View.INVISIBLE);
			tv_last_page.setVisibility(View.INVISIBLE);
			break;
		case STATUS_LAST_PAGE:
			setFooterDivider(true);
			tv_last_page.setVisibility(View.VISIBLE);
			pb_loading.setVisibility(View.INVISIBLE);
			tv_retry.setVisibility(View.GONE);
			break;
		}

		mStatus = status;
	}

	@SuppressWarnings("deprecation")
	private void setFooterDivider(boolean flag) {
		if (CApiLevel.versionBelow(18)) {
			setFooterDividersEnabled(flag);
		}
	}

	/**
	 * Sets the text of the label that STATUS_LAST_PAGE shows.
	 */
	public void setFooterText(int resId) {
		tv_last_page.setText(resId);
	}

	private void resetFooter() {
		pb_loading.setVisibility(View.INVISIBLE);
		tv_retry.setVisibility(View.GONE);
		tv_last_page.setVisibility(View.INVISIBLE);
	}

	public OnLoadListener getOnLoadListener() {
		return mListener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.mListener = listener;
	}

}
