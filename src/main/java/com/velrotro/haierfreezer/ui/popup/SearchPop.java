/*
 * A base search popup whose hooks do nothing, and whose back() consumes no back press.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.content.Context;

public class SearchPop extends BasePop {

	public SearchPop(Context context) {
		super(context);
	}

	public boolean back() {
		return false;
	}

	public void hideSearchList() {
	}

	public void search(final String keyword) {
	}

}
