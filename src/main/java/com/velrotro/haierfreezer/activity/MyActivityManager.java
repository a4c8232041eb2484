/*
 * Keeps one process-wide list of live Activity objects behind a lazily created singleton. Every
 * method is synchronized on that instance, so callers on different threads see one consistent
 * list. The finishing methods work over a snapshot copy, so removing entries while looping never
 * disturbs the iteration.
 */
package com.velrotro.haierfreezer.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的Activity（BaseActivity在onCreate时加入，onDestroy时移除）。
 */
public class MyActivityManager {

	private static MyActivityManager instance;

	private List<Activity> activitys = new ArrayList<Activity>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public synchronized void add(Activity activity) {
		// Duplicates are skipped, so a second add of the same activity still leaves a single
		// entry.
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	public synchronized void remove(Activity activity) {
		activitys.remove(activity);
	}

	/**
	 * 关闭并移除该类的所有Activity
	 */
	public synchronized void finish(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			// This is an exact class match, so subclasses of cls are left alone.
			if (activity.getClass() == cls) {
				activitys.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 关闭并移除所有Activity
	 */
	public synchronized void finishAll() {
		List<Activity> all = new ArrayList<Activity>(activitys);
		activitys.clear();
		for (Activity activity : all) {
			activity.finish();
		}
	}

	public synchronized int size() {
		return activitys.size();
	}

	/**
	 * 返回副本，遍历时可以关闭其中的Activity
	 */
	public synchronized List<Activity> getAllActivitys() {
		return new ArrayList<Activity>(activitys);
	}
}
