/*
 * Process-wide registry of open activities and fragments, reached through the static instance that
 * onCreate fills when the application starts. Screens register through addActivity and
 * addFragment. closeAllActivity calls finish on every registered activity and then empties the
 * list, while closeAllFragment only empties the fragment list.
 */
package com.evlevan.shoutibao;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities and fragments so that logout can close them all.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}

	public void closeAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public void closeAllFragment() {
		fragments.clear();
	}
}
