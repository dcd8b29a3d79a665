/*
 * Base class for the registration and password-reset screens that sends one user-profile change to
 * the server and reports the outcome to the caller's Handler. do_update checks the network, builds
 * an {action, val} JSON body, and runs the request on ThreadUtils' pool. Each path ends by sending
 * the single Message obtained at the start.
 */
package com.evlevan.shoutibao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:注册 重置密码界面基类
 */
public class RegBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 
	 * @Description:更新用户资料 操作
	 * @return:void
	 * @param action
	 * @param value
	 * @param handler
	 * @param tag
	 * 
	 */
	protected void do_update(final int action, final String value,
			final Handler handler, final String tag) {

		// One Message serves every outcome. Its what is 20 for no network, 503 for a server or
		// runtime failure, 520 when the JSON cannot be built, and the action itself on success, so
		// callers should pick action codes other than these.
		final Message msg = Message.obtain();

		if (!NetUtils.checkNet(getBaseContext())) {
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
			return;
		}

		try {
			final JSONObject jsonObject = new JSONObject("{}");
			jsonObject.accumulate("action", action);
			jsonObject.accumulate("val", value);
			/*
			 * 网络操作不能放入主线程,放入线程池中
			 */
			ThreadUtils.exec(new Runnable() {
				@Override
				public void run() {
					ServResp servresp = new ServResp();
					try {
						servresp = ServUtils.update(getApplication(),
								jsonObject.toString(), getApplicationContext());
						// 服务器响应异常码处理
						if (servresp.code != 200) {
							msg.obj = getString(R.string.update_userinfo_faild);
							msg.what = 503;
							handler.sendMessage(msg);

						} else {
							Gson gson = new Gson();
							// The outer response's data holds a second JSON response whose code
							// carries the real result; on failure its data is the error text
							// passed to the handler.
							ServResp inner = gson.fromJson(servresp.data,
									ServResp.class);
							if (inner.code != 200) {
								msg.obj = inner.data;
								msg.what = 503;
								handler.sendMessage(msg);

							} else {
								// On success the handler gets back the value that was sent, keyed
								// by the action it asked for.
								msg.obj = value;
								msg.what = action;
								// getUserinfo queues its request on the single worker; the message
								// is queued behind it, so the handler reads the refreshed user.
								UserUtils.getUserinfo(getBaseContext());
								ThreadUtils.exec(new Runnable() {
									@Override
									public void run() {
										handler.sendMessage(msg);
									}
								});

							}
						}
					} catch (Exception e) {
						msg.obj = getString(R.string.update_userinfo_faild) + e.toString();
						msg.what = 503;
						handler.sendMessage(msg);

					}
				}
			});

		} catch (JSONException e) {
			LogUtils.e(tag, "login::JSONException" + e.toString());
			msg.obj = getString(R.string.update_userinfo_faild);
			msg.what = 520;
			handler.sendMessage(msg);
		}
	}
}
