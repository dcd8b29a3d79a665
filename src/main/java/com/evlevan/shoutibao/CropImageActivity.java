/*
 * Shows a full-screen CropImageView with two status icons sized from the screen size, and keeps
 * the crop aspect ratio across instance-state saves. onCreate first removes the title bar and
 * injects the views, then stores the display size in the shared Constants fields before the icon
 * sizes are computed from them.
 */
package com.evlevan.shoutibao;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evlevan.shoutibao.utils.Common;
import com.edmodo.cropper.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 
 * @Description:裁剪图片
 */
@ContentView(R.layout.cropimage)
public class CropImageActivity extends BaseActivity {
	@ViewInject(R.id.iv_img)
	private CropImageView iv_img;
	
	@ViewInject(R.id.iv_status)
	private ImageView iv_status;
	@ViewInject(R.id.iv_status1)
	private ImageView iv_status1;
	protected WindowManager vm;
	//获取比例
	private int mAspectRatioX = 10;
	private int mAspectRatioY = 10;

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The ratio fields, 10 and 10 by default (a square), are saved under these keys and read
		// back in onRestoreInstanceState.
		bundle.putInt("ASPECT_RATIO_X", mAspectRatioX);
		bundle.putInt("ASPECT_RATIO_Y", mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		mAspectRatioX = bundle.getInt("ASPECT_RATIO_X");
		mAspectRatioY = bundle.getInt("ASPECT_RATIO_Y");
	}

	@SuppressLint("WrongCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This call must follow requestWindowFeature: the @ContentView annotation makes inject set
		// the layout, and a window feature can no longer be requested once content is set.
		ViewUtils.inject(this); // 注入view和事件
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		vm = this.getWindowManager();
        Constants.displayWidth = vm.getDefaultDisplay().getWidth();
        Constants.displayHeight = vm.getDefaultDisplay().getHeight();
		 
		iv_img.measure(120,120);
		
		iv_status.setImageResource(R.drawable.p3_32x32);
		iv_status1.setBackgroundResource(R.drawable.p2_32x32);
		
		ViewGroup.LayoutParams lp = iv_status.getLayoutParams();
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. a product of 99.6
		// becomes 100 instead of 99.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(110) + 0.5f);
		lp.width = (int) (Constants.displayWidth * Common.getWidth(190) + 0.5f);
		iv_status.setLayoutParams(lp);
		
		lp = iv_status1.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(110) + 0.5f);
		lp.width = (int) (Constants.displayWidth * Common.getWidth(190) + 0.5f);
		iv_status1.setLayoutParams(lp);
	}

}
