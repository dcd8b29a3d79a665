/*
 * Resets a password by phone number: the user first asks for a verification code, then submits
 * that code with the new password typed twice. Both requests build a JSON body, run on a
 * background thread through ThreadUtils, and report back by posting a Message whose what code the
 * handler turns into a toast and a button state. The code button stays locked while a request is
 * in flight, and a 90-second TimeCount relabels it every second until it finishes or a 520 failure
 * restores it. A 202 result, which the reset path sends for server code 200, closes the screen.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.forgetpassword)
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	
	/** 获得验证码*/
	@ViewInject(R.id.bt_verifycode)
	private Button bt_verifycode;
	
	@ViewInject(R.id.et_password1)
	private EditText et_password1;
	
	@ViewInject(R.id.et_password2)
	private EditText et_password2;
	
	@ViewInject(R.id.et_verifycode)
	private EditText et_verifycode;
	
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	
	private Resources resource;
	private ColorStateList cs1;
	private ColorStateList cs2;
	private TimeCount time;
	private Message msg;
	private final String tag = "ForgetPasswordActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		resource = getBaseContext().getResources();
		
		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating: a
		// product of 95.6 becomes 96.1, which is stored as 96.
		lp.height = (int)(Constants.displayHeight * Common.getHeight(96)+0.5f);
		rl_top_menu.setLayoutParams(lp);
		
		tv_last.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_title.setText("重置密码");
		tv_next.setText("完成");
		
		iv_last.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		bt_verifycode.setOnClickListener(this);
		resource = this.getBaseContext().getResources();
		cs1 = resource.getColorStateList(R.color.white);// 白色
		cs2 = resource.getColorStateList(R.color.gery_font);// 灰色
		
		// The timer runs for 90000 ms with a 1000 ms interval, so onTick fires about once a second
		// with the time left.
		time = new TimeCount(90000, 1000);// 构造CountDownTimer对象,设置成90秒不变
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	protected void onDestroy() {
		// The countdown would keep this finished screen and update its views for up to 90 s.
		time.cancel();
		super.onDestroy();
	}
	
	/** 发送验证码*/
	private void sendVerifycode(){
		// An empty number only shows a toast and sends nothing. The button stays clickable, so
		// onClick does not start the countdown.
		if (TextUtils.isEmpty(et_mobile.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入您的手机号", Toast.LENGTH_LONG).show();
		}else {
			// Exactly one party sends this Message: the worker thread after exec, or the shared
			// send at the end for the other paths.
			final Message msg = Message.obtain();
			if (NetUtils.checkNet(getBaseContext())) {
				// Locking the button here is the signal onClick checks before starting the
				// countdown. The handler unlocks it again on a 200 or 520 result.
				bt_verifycode.setClickable(false);
				try {
					final JSONObject jsonObject = new JSONObject("{}");
					jsonObject.accumulate("mobile", et_mobile.getText().toString());
					jsonObject.accumulate("type", 2);
					String message = jsonObject.toString();
					LogUtils.v(tag, message);
					ThreadUtils.exec(new Runnable() {
						@Override
						public void run() {
							ServResp resp = new ServResp();
							try{
								// Success needs two checks: the transport code on resp, then the
								// code of the inner ServResp parsed from resp.data. Both must be
								// 200.
								resp = 
									ServUtils.verifyCode(getApplication(),jsonObject.toString()
													);
								if (resp.code != 200) {
									msg.obj = "发送失败";
									msg.what = 520;
									handler.sendMessage(msg);
								} else {
									Gson gson = new Gson();
									ServResp retinfo = gson.fromJson(resp.data, ServResp.class);
									
									if (retinfo.code != 200) {
										msg.obj = "发送失败";
										msg.what = 520;
										handler.sendMessage(msg);
									} else {
										// The inner data is stored through ServUtils.saveToken
										// before success is reported.
										ServUtils.saveToken(getApplication(), retinfo.data);
										msg.obj = "发送成功，请耐心等待";
										msg.what = 200;
										handler.sendMessage(msg);
									}
								}
							}catch(Exception ex){
								// Any exception thrown during the call or the parsing becomes a
								// 520 failure, with the exception text appended to the toast.
								msg.obj = "发送失败" + ":" + ex.toString();
								msg.what = 520;
								handler.sendMessage(msg);
							}
						}
					});
					// Returning here skips the shared send below, because the worker now owns msg.
					return;
				} catch (JSONException e) {
					LogUtils.e(tag,"login::JSONException" + e.toString());
					msg.obj = "发送失败";
					msg.what = 520;
				}
			} else {
				msg.obj = getResources().getString(R.string.notnet);
				msg.what = 20;
			}
			// This line is reached only when the JSON could not be built (520) or there is no
			// network (20).
			handler.sendMessage(msg);

		}
	}
	
	/** 点击下一步*/
	private void do_next(){
		closekeyboard();
		// The checks run in order: mobile, code, new password, then the match. The first one that
		// fails shows its toast and stops. A blank confirmation with a non-empty password fails
		// the equals check.
		if (TextUtils.isEmpty(et_mobile.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入您的手机号", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(et_verifycode.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入您收到的验证码", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(et_password1.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入新密码", Toast.LENGTH_LONG).show();
			return;
		}else {
			String pw1 = et_password1.getText().toString();
			String pw2 = et_password2.getText().toString();
			
			if (!pw1.equals(pw2)) {
				Toast.makeText(getBaseContext(), "您两次输入密码不一致，请重新输入", Toast.LENGTH_LONG).show();
				return;
			}
			
		}
		
		closekeyboard();
		
		final Message msg = Message.obtain();// 获取了消息对象。
		if (NetUtils.checkNet(getBaseContext())) {
			try {
				final JSONObject jsonObject = new JSONObject("{}");
				jsonObject.accumulate("mobile", et_mobile.getText().toString());
				jsonObject.accumulate("password", et_password1.getText().toString());
				jsonObject.accumulate("verifycode", et_verifycode.getText().toString());
				ThreadUtils.exec(new Runnable() {
					
					
					@Override
					public void run() {
						ServResp resp = new ServResp();
						try {
							// Server codes map as follows: 507, 506 and 505 keep their own
							// messages. 200 becomes 202, so the handler can tell a finished reset
							// from a sent code. Any other code is shown as 505.
							resp = ServUtils.forgetpassw(getApplication(),
									jsonObject.toString());

							if (resp.code != 200) {
								msg.obj = getResources().getString(R.string.resetpw_faild);
								msg.what = 505;
								handler.sendMessage(msg);// 让handler发送消息。
							} else {
								Gson gson = new Gson();
								ServResp retinfo = gson.fromJson(resp.data, ServResp.class);
								switch (retinfo.code) {
									case 507:
										msg.obj = "验证码已经过期，请重新获得验证码" ;
										msg.what = 507;
										handler.sendMessage(msg);
										break;
									case 506:
										msg.obj = "手机号或验证码不存在";
										msg.what = 506;
										handler.sendMessage(msg);
										break;
									case 505:
										msg.obj = "修改失败";
										msg.what = 505;
										handler.sendMessage(msg);
										break;
									case 200:
										msg.obj = "恭喜您，修改成功，请重新登录";
										msg.what = 202;
										handler.sendMessage(msg);
										break;
									default:
										msg.obj = getResources().getString(R.string.resetpw_faild);
										msg.what = 505;
										handler.sendMessage(msg);// 让handler发送消息。
										break;
								
								}
								
							}
						}catch (Exception ex) {
							// The exception text is appended directly to the failure string, with
							// no separator.
							msg.obj = getResources().getString(R.string.resetpw_faild) + ex.toString();
							msg.what = 505;
							handler.sendMessage(msg);// 让handler发送消息。
						}
					}
				});
				return;
			
			} catch (JSONException e) {
				LogUtils.e(tag, "login::JSONException" + e.toString());
				msg.obj = getResources().getString(R.string.resetpw_faild);
				msg.what = 505;
			}

		} else {
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
		}

		// This shared send is reached only on a JSON build failure or when there is no network.
		handler.sendMessage(msg);// 共用的。
	}
	
	/**该Handler主要处理了消息是否成功编号的分发。*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A network failure only shows a toast. The code button was never locked on this
				// path.
				case 20:
					Toast.makeText(getBaseContext(), (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case 520:
					Toast.makeText(getBaseContext(), (String) msg.obj,
							Toast.LENGTH_LONG).show();
					// Cancelling the timer and then calling onFinish directly restores the label,
					// background, text colour and clickability at once.
					time.cancel();
					time.onFinish();
					bt_verifycode.setClickable(true);
					break;
				case 202:
					Toast.makeText(getBaseContext(), (String) msg.obj,
							Toast.LENGTH_LONG).show();
					finish();
					break;
				case 200://在重置密码界面，获取验证码。
					iv_next.setEnabled(true);//下一步。
					// A running countdown locks the button again on its next onTick, so the button
					// really becomes usable only when the timer finishes.
					bt_verifycode.setClickable(true);//验证码获取按钮--有了可点击性。
					Toast.makeText(getBaseContext(), (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
					
				case 505:
				case 506:
				case 507:
					Toast.makeText(getBaseContext(), (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				default:
					bt_verifycode.setClickable(true);
					break;
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		case R.id.tv_next:
			do_next();
			break;
		case R.id.bt_verifycode:
			sendVerifycode();
			// The countdown and grey style start only when a request went out, which leaves the
			// button unclickable. onFinish undoes them after 90 s, or the handler at once on 520.
			if (!bt_verifycode.isClickable()) {
				time.start();
				bt_verifycode.setBackgroundResource(R.drawable.i_236x86_hui);
				bt_verifycode.setTextColor(cs2);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * As an inner class, the timer can reach bt_verifycode, cs1 and cs2. The colours are set in
	 * onCreate, before any start.
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			bt_verifycode.setText("获得验证码");
			// The button returns to its clickable state with the normal background and the white
			// text from cs1.
			bt_verifycode.setClickable(true);
			bt_verifycode.setBackgroundResource(R.drawable.bt_reg_verifycode);
			bt_verifycode.setTextColor(cs1);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 45900 ms left shows as 45 seconds.
			bt_verifycode.setText("发送中" + millisUntilFinished / 1000 + "秒");
			// The button is locked again on every tick, so it cannot be clicked for another code
			// until onFinish runs.
			bt_verifycode.setClickable(false);
		}
		
	}
	
}
