package com.evlevan.shoutibao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
	/**
	 * Shared by every method below and set on first use from that call's context and table name.
	 */
	protected static SharedPreferences sp = null;

	private static void getSharedPreferences(Context ctx, String spname) {
		// MODE_PRIVATE limits the file to this app.
		sp = ctx.getSharedPreferences(spname, Context.MODE_PRIVATE);
	}

	/**
	 * 保存值
	 * 
	 * @param key
	 *            键值
	 * @param v
	 *            值
	 * @param ctx
	 *            上下文
	 * @param spname
	 *            SharedPreferences表名
	 */
	public static void setItemString(String key, String v, Context ctx,
			String spname) {
		if (sp == null) {
			getSharedPreferences(ctx, spname);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, v);
		// commit() writes before returning, so the value is stored once this method returns.
		editor.commit();
	}

	/**
	 * 保存值
	 * 
	 * @param key
	 *            键值
	 * @param v
	 *            值
	 * @param ctx
	 *            上下文
	 * @param spname
	 *            SharedPreferences表名
	 */
	public static void putBoolean(String key, Boolean v, Context ctx,
			String spname) {
		if (sp == null) {
			getSharedPreferences(ctx, spname);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, v);
		editor.commit();
	}

	/**
	 * 获取值
	 * 
	 * @param key
	 *            键值
	 * @param ctx
	 *            上下文
	 * @param spname
	 *            SharedPreferences表名
	 * @return
	 */
	public static String getItemString(String key, Context ctx, String spname) {
		if (sp == null) {
			getSharedPreferences(ctx, spname);
		}
		// A missing key reads as "".
		return sp.getString(key, "");
	}

	/**
	 * 获取值
	 * 
	 * @param key
	 *            键值
	 * @param ctx
	 *            上下文
	 * @param spname
	 *            SharedPreferences表名
	 * @return
	 */
	public static boolean getItemBoolean(String key, Context ctx, String spname) {
		if (sp == null) {
			getSharedPreferences(ctx, spname);
		}
		// A missing key reads as false.
		return sp.getBoolean(key, false);
	}
}
