/*
 * Runs the first registration step, where the user enters a mobile number, a verification code, a
 * password and a nickname. sendVerifycode and reg check the input and the network, build a JSON
 * body and run the server call on a ThreadUtils worker. Each outcome goes back as a Message to
 * handler on the main thread, keyed by its what code. The verification button is made unclickable
 * when a request goes out. The TimeCount countdown or the handler's 520 branch restores it, and a
 * 201 result opens Reg2Activity and closes this screen.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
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

/**
 * 
 * 注册第一步的界面，需要填写手机号、验证码、密码和昵称
 */
@ContentView(R.layout.reg)
public class Reg1Activity extends BaseActivity implements View.OnClickListener {

	private String tag = "Reg1Activity";
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.bt_verifycode)
	private Button bt_verifycode;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_verifycode)
	private EditText et_verifycode;
	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	private ColorStateList cs1;
	private ColorStateList cs2;
	private TimeCount time;
	private Resources resource;
	
	private Message msg;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating; for
		// example, 95.6 becomes 96.
		lp.height = (int) (Constants.displayHeight*Common.getHeight(96)+0.5f);
		rl_top_menu.setLayoutParams(lp);
		
		tv_last.setVisibility(View.GONE);
		tv_next.setText(R.string.next);
		tv_title.setText(R.string.reg_new);
		iv_last.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		bt_verifycode.setOnClickListener(this);
		// 90000 ms in total with a tick every 1000 ms, so the button label counts down from about
		// 89 seconds.
		time = new TimeCount(90000, 1000);
		resource = getBaseContext().getResources();
		// cs1 is the normal text colour restored in onFinish; cs2 is the grey used while the
		// countdown runs.
		cs1 = resource.getColorStateList(R.color.white);
		cs2 = resource.getColorStateList(R.color.gery_font);
	}
	
	@Override
	protected void onDestroy() {
		// The countdown would keep this finished screen and update its views for up to 90 s.
		time.cancel();
		super.onDestroy();
	}
	
	/**
	 * 发送验证码
	 */
	private void sendVerifycode(){
		if (TextUtils.isEmpty(et_mobile.getText().toString())){
			Toast.makeText(getBaseContext(),"请输入您的手机号",Toast.LENGTH_LONG).show();
			return;
		}
		// One fresh Message per request; each path sends it exactly once, either from the worker
		// or at the end of the method.
		final Message msg = Message.obtain();
		if (NetUtils.checkNet(getBaseContext())){
			//禁用按钮
			bt_verifycode.setClickable(false);
			JSONObject jsonObject;
			try {
				// Keys accumulated into an empty object simply become single values; type 1 is
				// sent along with the number.
				jsonObject = new JSONObject("{}");
				jsonObject.accumulate("mobile", et_mobile.getText().toString());
				jsonObject.accumulate("type", 1);
				final String json = jsonObject.toString();
				LogUtils.v(tag, json);
				// The server call runs off the main thread, so every result must reach the UI
				// through handler.
				ThreadUtils.exec(new Runnable() {
					@Override
					public void run() {
						ServResp resp = new ServResp();
						try {
							//请求接口
							resp = ServUtils.verifyCode(Reg1Activity.this.getApplication(),
									jsonObject.toString());
							// Success needs two checks: the outer ServResp code, and the code of
							// the ServResp parsed from resp.data.
							if (resp.code!=200){
							//系统异常错误处理
							msg.obj = "发送失败";
							// what 520 makes the handler cancel the countdown and restore the
							// button at once.
							msg.what = 520;
							handler.sendMessage(msg);
						}else {
							Gson gson = new Gson();
							// resp.data is itself a JSON ServResp; a null or empty string gives a
							// null inner, and the resulting exception ends in the catch as a 520.
							ServResp inner = gson.fromJson(resp.data, ServResp.class);
							if (inner.code!=200){
								//返回异常错误处理
								msg.obj = "此账号已存在，请直接登录";
								msg.what = 520;
								handler.sendMessage(msg);
							}else {
								//成功保存token
								/*
								 * 成功获取验证码
								 */
								ServUtils.saveToken(Reg1Activity.this.getApplication(), inner.data);
								msg.obj = "发送成功，请耐心等待";
								msg.what = 200;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// The exception text is appended to the toast message.
						msg.obj = "发送失败:"+e.toString();
						msg.what = 520;
						handler.sendMessage(msg);
					}
					}
					
				});
				// Returning here keeps the Message from also being sent at the end of the method,
				// because the worker sends it.
				return;
			} catch (JSONException e) {
				LogUtils.e(tag, "login::JSONException" + e.toString());
				msg.obj = "发送失败";
				msg.what = 520;
			}
		}else {
			// 无网络
			msg.obj = getResources().getString(R.string.notnet);
			// what 20 falls to the handler's default branch, which only makes the button clickable
			// again and shows no text.
			msg.what = 20;
		}
		handler.sendMessage(msg);
	}
	
	
	
	/**
	 * 请求注册
	 */
	private void reg() {
		if (TextUtils.isEmpty(et_mobile.getText().toString())){
			Toast.makeText(getBaseContext(),"请输入您的手机号",Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(et_verifycode.getText().toString())){
			Toast.makeText(getBaseContext(),"请输入您收到的验证码",Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(et_password.getText().toString())){
			Toast.makeText(getBaseContext(),"请设置您的登录密码",Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(et_nickname.getText().toString())){
			Toast.makeText(getBaseContext(),"请设置您的昵称",Toast.LENGTH_LONG).show();
			return;
		}
		// Runs only after all four fields are non-empty.
		closekeyboard();
		final Message msg = Message.obtain();
		if (NetUtils.checkNet(getBaseContext())) {
			// 请求接口
			bt_verifycode.setClickable(false);
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject("{}");
				jsonObject.accumulate("mobile", et_mobile.getText().toString());
				jsonObject.accumulate("password", et_password.getText().toString());
				jsonObject.accumulate("verifycode", et_verifycode.getText().toString());
				jsonObject.accumulate("nickname", et_nickname.getText().toString());
				jsonObject.accumulate("device",   Build.MODEL);//手机型号
				jsonObject.accumulate("system",   "Android "+Build.VERSION.RELEASE);//系统版本
				jsonObject.accumulate("version",  Constants.SystemConfig.APP_VERNAME);//版本号
				jsonObject.accumulate("useragent","Android");
				// Resolution is height, then width, for example "1920*1080".
				jsonObject.accumulate("resolution", String.format("%s*%s", String.valueOf(Constants.displayHeight),String.valueOf(Constants.displayWidth)));
				
				// Success needs both the outer and the inner ServResp to carry code 200; the inner
				// data is then saved as the token.
				ThreadUtils.exec(new Runnable() {
					@Override
					public void run() {
						ServResp resp = new ServResp();
						try {
							//请求接口
							resp = ServUtils.reg(Reg1Activity.this.getApplication(),jsonObject.toString());
							if (resp.code!=200){
								//系统异常错误处理
								msg.obj = getString(R.string.reg_faild);
								// 503 only shows a toast; the handler does not restore the
								// verification button for it.
								msg.what = 503;
								handler.sendMessage(msg);
							}else {
								Gson gson = new Gson();
								ServResp inner = gson.fromJson(resp.data, ServResp.class);
								if (inner.code!=200){
									//返回异常错误处理
									msg.obj = getString(R.string.reg_faild);
									msg.what = 503;
									handler.sendMessage(msg);
								}else {
									//成功保存token
									/*
									 * 成功注册
									 */
									ServUtils.saveToken(Reg1Activity.this.getApplication(), inner.data);
									msg.obj = "恭喜您，注册成功";
									msg.what = 201;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							msg.obj = getString(R.string.reg_faild)+e.toString();
							msg.what = 503;
							handler.sendMessage(msg);
						}
						
						
					}});
				return;
			} catch (JSONException e) {
				LogUtils.e(tag, "login::JSONException" + e.toString());
				msg.obj = getString(R.string.reg_faild);
				// A JSON build failure uses 520, so the handler restores the verification button
				// and countdown state.
				msg.what = 520;
			}
		} else {
			// 无网络
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
		}
		handler.sendMessage(msg);
	}
	
	
	
	
	/**
	 * A non-static inner class, so it can change the activity's button and colour fields directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			bt_verifycode.setText("获得验证码");
			bt_verifycode.setClickable(true);
			bt_verifycode.setBackgroundResource(R.drawable.bt_reg_verifycode);
			bt_verifycode.setTextColor(cs1);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Integer division shows whole seconds, for example 89500 ms remaining shows 89.
			bt_verifycode.setText("发送中" + millisUntilFinished / 1000 + "秒");
			bt_verifycode.setClickable(false);
		}
	}	
	/**
	 * Built on the main thread, so handleMessage runs on the UI thread even though the messages
	 * come from worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent it_reg1; 
			switch (msg.what) {
			case 200:
				bt_verifycode.setClickable(true);
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				// A verification code was sent, so the next-step image is enabled.
				iv_next.setEnabled(true);
				break;
			case 503:
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case 201:
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				/*
				 * 跳转出来
				 */
				it_reg1 = new Intent(getBaseContext(),Reg2Activity.class);
				// finish removes this step from the back stack, so leaving Reg2Activity does not
				// return here.
				startActivityForResult(it_reg1, 1);
				finish();
				break;
			case 520:
				// Calling onFinish directly after cancel restores the label, clickability,
				// background and white text without waiting out the 90 s.
				time.cancel();
				time.onFinish();
				bt_verifycode.setClickable(true);
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				bt_verifycode.setClickable(true);
				break;
			}
		};
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;

		case R.id.iv_next:
		case R.id.tv_next:
			reg();
			break;
			
		case R.id.bt_verifycode:
			sendVerifycode();
			// The countdown and grey style start only when a request went out, which leaves the
			// button unclickable. onFinish undoes them after 90 s, or the handler at once on 520.
			if (!bt_verifycode.isClickable()) {
				time.start();
				//按钮变灰
				bt_verifycode.setBackgroundResource(R.drawable.i_236x86_hui);
				bt_verifycode.setTextColor(cs2);
			}
			break;
		default:
			break;
		}
	}


}
