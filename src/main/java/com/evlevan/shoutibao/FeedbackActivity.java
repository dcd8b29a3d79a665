/*
 * Shows a help and feedback screen with the same scaled top bar as the other screens. The
 * right-hand text on the bar is relabelled to open the user's own feedback. onCreate fills the
 * injected fields, sets the bar height, hides the previous-text and next-arrow, and registers
 * clicks on the back arrow and the right-hand text. The back arrow closes the screen, and the
 * right-hand text starts MyFeedbackActivity.
 */
package com.evlevan.shoutibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.feedback)
public class FeedbackActivity extends Activity implements View.OnClickListener
{
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;			// 最上方标题	
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;			// 上一步	
	@ViewInject(R.id.tv_last)
	private TextView tv_last;			// 上一步
	@ViewInject(R.id.tv_next)
	private TextView tv_next;			// 下一步
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;			// 下一步
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);	
				
		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();		
		// The height is screen height times the Common.getHeight(96) factor, rounded to the
		// nearest pixel by the +0.5f before truncation.
		lp.height = (int)(Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);					
		
		tv_last.setVisibility(View.GONE);
		
		iv_next.setVisibility(View.GONE);
		tv_next.setText("我的反馈");
		tv_title.setText("帮助与反馈");
		
		tv_next.setOnClickListener(this);
		iv_last.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_last:
				finish();
				break;
			case R.id.ll_setting_1:
				Intent it_setting = new Intent(getBaseContext(), SysSettingActivity.class);
				startActivityForResult(it_setting, 3);
				break;	
			// Request code 5 goes back to onActivityResult, which ignores it.
			case R.id.tv_next:
				Intent it_myfeedback = new Intent(getBaseContext(), MyFeedbackActivity.class);
				startActivityForResult(it_myfeedback, 5);
				break;				
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
}
