/*
 * Shows a question image named by the "img_url" intent extra and scales the top bar, searching
 * icon and help bar from the screen size held in Constants. It shows the loading dialog and starts
 * ThreadShow. That thread sleeps 3 seconds, then posts ANSWER_00 to the handler, and repeats. The
 * handler swaps the searching state for the not-found image, the help buttons and the "not found"
 * text, then closes the dialog. Back and ll_pai finish the screen, while ll_xueba hands the same
 * image URL to Answer01Activity.
 */
package com.evlevan.shoutibao.answer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.answer02)
public class Answer02Activity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;						// 返回
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;					// 顶部标题
	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;					// 顶部辅助图片
	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;				// 顶部辅助LinearLayout
	@ViewInject(R.id.iv_question)
	private ImageView iv_question;					// 加载出来的题目图片
	@ViewInject(R.id.iv_searching)
	private ImageView iv_searching;					// 搜索中或者没搜索到
	@ViewInject(R.id.tv_searching)
	private TextView tv_searching;					// 搜索中或者没搜索到
	@ViewInject(R.id.ll_qiuzhu)
	private LinearLayout ll_qiuzhu;					// 求助学霸等button
	@ViewInject(R.id.ll_pai)
	private LinearLayout ll_pai;
	@ViewInject(R.id.ll_xueba)
	private LinearLayout ll_xueba;
	@ViewInject(R.id.iv_noanswer)
	private ImageView iv_noanswer;				// 没有找到的图片
	
	/**
	 * Message code that ThreadShow sends and the handler checks, so both must use this same value.
	 */
	final int ANSWER_00=0;
	private BitmapUtils bitmapUtils;
	private String img_url="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		bitmapUtils=new BitmapUtils(this);
		
		// 获得图片路径，并加载图片
		img_url=getIntent().getStringExtra("img_url");
		bitmapUtils.display(iv_question, img_url);
				
		// 对各区域面积的调整
		ViewGroup.LayoutParams lp=ll_top_mid.getLayoutParams();
		// Adding 0.5f before the int cast rounds the scaled size to the nearest pixel; for
		// example, 95.6 becomes 96.1 and then 96.
		lp.height=(int) (Common.getHeight(96)*Constants.displayHeight+0.5f);
		ll_top_mid.setLayoutParams(lp);
		lp=iv_searching.getLayoutParams();
		lp.width=(int) (Common.getWidth(128)*Constants.displayWidth+0.5f);
		lp.height=(int) (Common.getHeight(128)*Constants.displayHeight+0.5f);
		iv_searching.setLayoutParams(lp);
		lp=ll_qiuzhu.getLayoutParams();
		lp.height=(int) (Common.getHeight(96)*Constants.displayHeight+0.5f);
		ll_qiuzhu.setLayoutParams(lp);
		
		// 初始化顶部条
		String title="搜索结果";
		tv_top_title.setText(title);
		iv_top_mid.setVisibility(View.INVISIBLE);
		
		//事件监听
		iv_last.setOnClickListener(this);
		ll_pai.setOnClickListener(this);
		ll_xueba.setOnClickListener(this);
		
		loadingDialog.show();
		new Thread(new ThreadShow()).start();
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		case R.id.ll_pai:
			finish();
			break;
		case R.id.ll_xueba:
			// Passes the same img_url on so the next screen can load the image this one showed.
			intent=new Intent(this, Answer01Activity.class);
			intent.putExtra("img_url", img_url);
			startActivityForResult(intent, 32);
			finish();
			break;

		default:
			break;
		}
	}
	
	// 每隔3秒通知界面显示“没搜索到”
	class ThreadShow implements Runnable{

		@Override
		public void run() {
			while(true){
				try{
					Thread.sleep(3000);
					Message msg = new Message();
					msg.what = ANSWER_00;
					handler.sendMessage(msg);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the activity, which
	 * lets handleMessage change views that ThreadShow's thread cannot.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.what == ANSWER_00){
				iv_searching.setVisibility(View.GONE);
				iv_noanswer.setVisibility(View.VISIBLE);
				ll_qiuzhu.setVisibility(View.VISIBLE);
				tv_searching.setText("找不到啊，小宝已经很努力了，求助学霸吧！");
				closeLoadingDialog();
			}
		}
	};
	
}
