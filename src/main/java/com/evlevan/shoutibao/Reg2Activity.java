/*
 * Runs the gender choice step of registration. onCreate turns on the push agent and starts a
 * thread that stores its registration id in Constants.DEVICE_TOKEN and binds the push alias to the
 * saved token, removing it and then adding it with type "WEIXIN". Tapping the left or right image
 * calls the inherited do_update with "0" or "1" and this handler. A message with what 2 then opens
 * Reg3Activity.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.ServUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;

import org.json.JSONException;

/**
 * 
 * 注册第二步的界面，选择性别
 */
@ContentView(R.layout.reg_step2)
public class Reg2Activity extends RegBaseActivity implements View.OnClickListener {

	private final String tag = "Reg2Activity";
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.iv_left)
	private ImageView iv_left;
	@ViewInject(R.id.iv_rgiht)
	private ImageView iv_rgiht;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		lp.height = (int) (Constants.displayHeight*Common.getHeight(96)+0.5f);
		rl_top_menu.setLayoutParams(lp);
		
		tv_last.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_title.setText("选择性别");
		iv_last.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_rgiht.setOnClickListener(this);
		
		// The agent is enabled twice around onAppStart; mPushAgent keeps the same singleton for
		// the worker thread.
		PushAgent.getInstance(this).enable();
        mPushAgent = PushAgent.getInstance(this);
        PushAgent.getInstance(this).onAppStart(); 
        mPushAgent.enable();
        // The alias calls run off the main thread.
        new Thread(new Runnable(){
			@Override
			public void run() {
				Constants.DEVICE_TOKEN = mPushAgent.getRegistrationId();
				
				String token = ServUtils.getToken(getBaseContext());
				/*
				 * 用token重新绑定推送别名
				 */
				try {
					// Removing first and then adding rebinds the alias to the current token; each
					// failure is only printed, so addAlias still runs.
					mPushAgent.removeAlias(token, "WEIXIN");
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					mPushAgent.addAlias(token, "WEIXIN");
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}}).start();
	}

	/**
	 * The null initializer runs when the object is built, before onCreate, so it does not
	 * overwrite the assignment made there.
	 */
	PushAgent mPushAgent = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;

		case R.id.iv_rgiht:
			// The right image sends "1" and the left sends "0"; the handler below reacts only to
			// what 2.
			do_update(2, "1", handler,tag);
			break;
		case R.id.iv_left:
			do_update(2, "0", handler,tag);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent it_reg2_1 ;
			if (msg.what==2){
				/*
				 * 跳转出来
				 */
				it_reg2_1 = new Intent(getBaseContext(),Reg3Activity.class);
				// This screen is not finished, so it stays on the back stack under Reg3Activity.
				startActivityForResult(it_reg2_1, 10);
			}
		};
	};

}
