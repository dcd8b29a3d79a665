/*
 * Runs the settings menu screen: it hides the unused parts of the shared top bar, shows the app
 * version, and routes row clicks to system settings, the feedback screen, the about page or
 * logout. Every listener points at this activity, so onClick dispatches by view id.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.utils.UserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.fb.FeedbackAgent;

/**
 * 
 * @Description:设置界面
 */
@ContentView(R.layout.setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.ll_setting_1)
    private LinearLayout ll_setting_1;
    @ViewInject(R.id.ll_setting_2)
    private LinearLayout ll_setting_2;
    @ViewInject(R.id.ll_setting_3)
    private LinearLayout ll_setting_3;
    @ViewInject(R.id.ll_setting_4)
    private LinearLayout ll_setting_4;
    
    @ViewInject(R.id.bt_logout)
    private Button  bt_logout;
    
    @ViewInject(R.id.et_sys_3_ver)
    private TextView et_sys_3_ver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); // 注入view和事件
		
		// The shared top bar has left and right slots that this screen does not use; only the back
		// arrow and the title stay visible.
		tv_last.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		
		tv_title.setText(R.string.more);
		
		iv_last.setOnClickListener(this);
		ll_setting_1.setOnClickListener(this);
		ll_setting_2.setOnClickListener(this);
		ll_setting_3.setOnClickListener(this);
        ll_setting_4.setOnClickListener(this);
        
        bt_logout.setOnClickListener(this);
        
        // This must run after inject, because initCtrl writes to the injected version TextView.
        initCtrl();
	}

	/**
	 * 
	 * @Description:状态初始化
	 * @return:void
	 * 
	 */
	private void initCtrl() {
		// 更新本地APP版本名
		et_sys_3_ver.setText("V" + Constants.SystemConfig.APP_VERNAME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_last:
			// The back arrow just closes this screen.
			finish();
			break;
		//系统设置
		case R.id.ll_setting_1:
			Intent it_setting = new Intent(getBaseContext(), 
					SysSettingActivity.class);
			// Request code 3 here and 6 for the about page come back to onActivityResult, which
			// does nothing with them.
			startActivityForResult(it_setting, 3);
			break;
			//问题反馈
        case R.id.ll_setting_2:
        	// The feedback screen comes from the FeedbackAgent library and is started directly,
        	// not with a request code.
        	FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
            
            break;
        //关于
        case R.id.ll_setting_4:
            Intent it_sabout = new Intent(getBaseContext(), 
                    AboutActivity.class);
            startActivityForResult(it_sabout, 6);
            break;
        //退出登录
        case R.id.bt_logout:
        	// Clears the login through UserUtils, then closes this screen and returns to the one
        	// below it on the back stack.
        	UserUtils.logout(getBaseContext());
        	
            finish();
            break;
        default:
            break;
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
