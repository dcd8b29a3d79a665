/*
 * Keeps the signed-in user's profile JSON in the user preferences, refreshes it from the server on
 * a background thread, and logs the user out. getUserinfo posts an empty JSON object, parses the
 * reply with Gson and saves only the inner data object. getUserInfo therefore returns that
 * re-serialized data, not the raw response.
 */
package com.evlevan.shoutibao.utils;

import android.content.Context;
import android.content.Intent;

import com.evlevan.shoutibao.LoginActivity;
import com.evlevan.shoutibao.MyApplication;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.UserInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {
	public static String getUserInfo(Context context) {
		return MySharedPreferences.getItemString("info", context, "user");
	}

	public static void saveUserInfo(Context context, String v) {
		LogUtils.v("用户信息", v);
		MySharedPreferences.setItemString("info", v, context, "user");
	}

	/**
	 * Clears the token and closes the tracked fragments and activities before starting the login
	 * screen. FLAG_ACTIVITY_NEW_TASK lets this work when context is not an Activity.
	 */
	public static void logout(Context context) {
		MySharedPreferences.putBoolean("isfirst", true, context, "system");
		ServUtils.saveToken(context, "");
		MyApplication.getInstance().closeAllFragment();
		MyApplication.getInstance().closeAllActivity();
		Intent it = new Intent(context, LoginActivity.class);
		// 设置标记 ,表示是退出状态
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("action", 2);
		context.startActivity(it);
		
	}
	
	public static void getUserinfo(final Context context){
		// Without a network connection, nothing is queued and the stored info stays as it was.
		if (NetUtils.checkNet(context)) {
			try {
				final JSONObject jsonObject = new JSONObject("{}");
				ThreadUtils.exec(new Runnable() {
					
					@Override
					public void run() {
						ServResp servresp = new ServResp();
						try {
							 servresp = ServUtils.getUserInfo(context,
									jsonObject.toString());
							 // Two checks must pass before anything is saved: the HTTP status must
							 // be 200, and the parsed body's own code must be 200. Otherwise the
							 // saved info stays as it was, and any Gson or network exception is
							 // logged by the catch below.
							 if (servresp.code == 200) {
									Gson gson = new Gson();
									UserInfo userInfo = gson.fromJson(
											servresp.data, UserInfo.class);
									LogUtils.v("用户信息", servresp.data);
									if (userInfo.code == 200) 
										UserUtils.saveUserInfo(context,gson.toJson(userInfo.data));
								} 
						} catch (Exception e) {
							LogUtils.v("用户信息", e.toString());
						}
					}
				});
			} catch (JSONException e1) {
				LogUtils.v("用户信息", e1.toString());
			}
		}
	}
}
