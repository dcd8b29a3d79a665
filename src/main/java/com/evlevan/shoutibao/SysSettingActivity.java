/*
 * Shows the system settings screen, whose main control is an on/off switch for automatically
 * analysing scanned questions. The switch state is kept in a preference stored through ServUtils.
 * initCtrl reads it to pick the icon, and each tap on its row writes the opposite value and then
 * redraws the icon.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 
 * @Description:设置
 */
@ContentView(R.layout.syssetting)
public class SysSettingActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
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
    private RelativeLayout ll_setting_1;
    @ViewInject(R.id.ll_setting_9)
    private RelativeLayout ll_setting_9;

    @ViewInject(R.id.iv_sys_9)
    private ImageView iv_sys_9;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); // 注入view和事件
		ViewGroup.LayoutParams lp;
		lp = rl_top_menu
				.getLayoutParams();
		// Scales the top bar height to the screen using the display height stored in Constants at
		// launch, rounded to the nearest pixel.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);
		
		tv_last.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		
		tv_title.setText(R.string.sys_setting);
		
		iv_last.setOnClickListener(this);
		
		ll_setting_1.setOnClickListener(this);
		ll_setting_9.setOnClickListener(this);
        
        initCtrl();
		
	}

	/**
	 * 
	 * @Description:设置初始化
	 * @return:void
	 * 
	 */
	private void initCtrl() {
		// The icon is derived from the stored value each time instead of being kept in a field, so
		// it matches what was saved.
		if (ServUtils.getAutoAnalytical(this)) {
			iv_sys_9.setImageResource(R.drawable.i_96x92_onf);

		} else {
			iv_sys_9.setImageResource(R.drawable.i_96x92_off);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_last:
			finish();
			break;
		case R.id.ll_setting_1:
			Intent it_setting = new Intent(getBaseContext(),
					SysSettingActivity.class);
			// Opens another instance of this same screen with request code 3.
			startActivityForResult(it_setting, 3);
			break;
		//将扫描到的题自动解析
		case R.id.ll_setting_9:
			// Saving must come before initCtrl, because initCtrl reads the stored value back; e.g.
			// a stored true is saved as false and the icon switches to the off image.
			ServUtils.saveAutoAnalytical(SysSettingActivity.this,
					!ServUtils.getAutoAnalytical(this));
			initCtrl();
			break;
        default:
            break;
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
