// Stand-in for Umeng push's PushAgent, written for this project (push is not rebuilt): keeps the
// enabled flag in memory, has no registration id and binds no alias.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();
	private boolean enabled;

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onAppStart() {
	}

	public String getRegistrationId() {
		return "";
	}

	public void addAlias(String alias, String type) throws k.e, JSONException {
	}

	public void removeAlias(String alias, String type) throws k.e, JSONException {
	}
}
