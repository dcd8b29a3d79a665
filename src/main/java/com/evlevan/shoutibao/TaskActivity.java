/*
 * Shows the task-for-points screen, which only sets up a top bar with a fixed title and a back
 * arrow that closes it. The class extends Activity directly, so the height it scales by comes from
 * the display size another screen stored in Constants.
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

/**
 * 
 * @Description:任务赚积分
 */
@ContentView(R.layout.task)
public class TaskActivity extends Activity implements View.OnClickListener {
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ViewUtils.inject(this); // 注入view和事件
		
		ViewGroup.LayoutParams lp;
        lp = rl_top_menu
                .getLayoutParams();
        // Adds 0.5 before the int cast to round the scaled height to the nearest pixel.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        rl_top_menu.setLayoutParams(lp);
        
        tv_last.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
        iv_next.setVisibility(View.GONE);
        
        tv_title.setText("做任务赚积分");
        
        iv_last.setOnClickListener(this);
        
	}
	
	@Override
	public void onClick(View v) {
		// The back arrow is the only view wired to this listener, so every other id reaches
		// default.
		switch (v.getId()) {
		
		case R.id.iv_last:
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
