/*
 * Feedback screen that only sets up its header. onCreate injects the annotated views, sizes the
 * title bar from the screen height, hides every header control except the back arrow and sets the
 * title. Tapping the back arrow finishes the activity.
 */
package com.evlevan.shoutibao;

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
 * 我的反馈：标题栏和返回
 */
@ContentView(R.layout.feedback)
public class MyFeedbackActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;			// 最上方标题
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;			// 上一步
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Adding 0.5 before the int cast rounds the scaled height to the nearest pixel; a bare
		// cast would always round down.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);

		tv_last.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		tv_title.setText("我的反馈");
		iv_last.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_last) {
			finish();
		}
	}
}
