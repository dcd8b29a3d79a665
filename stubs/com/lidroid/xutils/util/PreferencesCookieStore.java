// Stand-in for xUtils 2's PreferencesCookieStore, written for this project: a cookie store for
// HttpUtils that keeps its cookies in SharedPreferences.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;
import java.util.List;

public class PreferencesCookieStore implements CookieStore {
	private final SharedPreferences prefs;
	private final BasicCookieStore cookies = new BasicCookieStore();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
		for (Object value : prefs.getAll().values()) {
			// name, value, domain, path, expiry millis (empty for a session cookie)
			String[] p = ((String) value).split("\n", -1);
			BasicClientCookie cookie = new BasicClientCookie(p[0], p[1]);
			cookie.setDomain(p[2]);
			cookie.setPath(p[3]);
			if (!p[4].isEmpty()) {
				cookie.setExpiryDate(new Date(Long.parseLong(p[4])));
			}
			cookies.addCookie(cookie);
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		cookies.addCookie(cookie);
		save();
	}

	@Override
	public List<Cookie> getCookies() {
		return cookies.getCookies();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = cookies.clearExpired(date);
		save();
		return cleared;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		SharedPreferences.Editor editor = prefs.edit().clear();
		for (Cookie c : cookies.getCookies()) {
			// Only name, value, domain, path and expiry are written, under a name|domain|path key,
			// while xUtils 2 serializes the whole cookie and so keeps flags such as secure.
			editor.putString(c.getName() + "|" + c.getDomain() + "|" + c.getPath(), c.getName() + "\n" + c.getValue()
					+ "\n" + c.getDomain() + "\n" + c.getPath() + "\n" + (c.getExpiryDate() == null ? "" : c.getExpiryDate().getTime()));
		}
		editor.apply();
	}
}
