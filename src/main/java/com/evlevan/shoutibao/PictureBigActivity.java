/*
 * Full-screen image viewer. It builds an ImageView in code, scales the picture to fit inside the
 * screen, and loads the Intent's "path" extra through BitmapUtils, which uses FileUtils.getRoot(1)
 * as its cache directory. Any tap on the image finishes the screen.
 */
package com.evlevan.shoutibao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evlevan.shoutibao.utils.FileUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 大图：全屏显示Intent中"path"的图片，点击关闭
 */
public class PictureBigActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv_big = new ImageView(this);
		iv_big.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_big.setOnClickListener(this);
		setContentView(iv_big);
		new BitmapUtils(this, FileUtils.getRoot(1)).display(iv_big, getIntent().getStringExtra("path"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
