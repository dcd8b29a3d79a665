/*
 * Shows an about screen made of a top bar and a WebView that loads an HTML page bundled in the
 * app's assets. onCreate fills the injected view fields, scales the bar to the screen height,
 * hides everything on the bar except the title and the back arrow, then calls initCtrl to turn on
 * JavaScript and zoom before the page loads. Clicking the back arrow closes the screen.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.about)
public class AboutActivity extends BaseActivity implements View.OnClickListener{

	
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
	@ViewInject(R.id.wv_about)
	private WebView wv_about;			
	private WebSettings mWebSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		
		// Every @ViewInject field stays null until this call, so it must come before any of them
		// is used.
		ViewUtils.inject(this);	
		
		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();		
		// Constants.displayHeight must already hold the screen height, because an unset int is 0
		// and the bar would then get zero height. Adding 0.5f before the cast rounds to the
		// nearest pixel: a product of 95.6 becomes 96.1 and truncates to 96.
		lp.height = (int)(Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);				
		
		tv_last.setVisibility(View.GONE);	
		iv_next.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		tv_title.setText("关于手题宝");	
		iv_last.setOnClickListener(this);
		
		initCtrl();
	}
	private void initCtrl()
	{
		mWebSettings = wv_about.getSettings();
		
		
	    
		// Turned on before loadUrl, so scripts in the bundled page can run.
		mWebSettings.setJavaScriptEnabled(true);
		//设置是否显示缩放控制界面
		mWebSettings.setBuiltInZoomControls(true);		
		mWebSettings.setLightTouchEnabled(true);		
		//设置是否能放大缩小
		mWebSettings.setSupportZoom(true);		
		
		wv_about.setHapticFeedbackEnabled(false);		
		wv_about.loadUrl("file:///android_asset/html/index.htm");
	}	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_last:
				finish();
				break;
			// Request code 3 goes back to onActivityResult below, which does nothing with it.
			case R.id.ll_setting_1:
				Intent it_setting = new Intent(getBaseContext(), SysSettingActivity.class);
				startActivityForResult(it_setting, 3);
				break;
		}
	}
	
	/**
	 * Every result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

}
