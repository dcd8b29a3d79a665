/*
 * Shows an image in a CropImageView and returns a cropped copy. With typecode 1 it loads a file
 * path from the "url" extra; otherwise it reads the intent's content Uri. The iv_bottom button
 * rotates the image 90 degrees per tap, and iv_mid saves the crop as photo.png under
 * FileUtils.getRoot(4). It then finishes with RESULT_OK and that path as "url". The aspect-ratio
 * fields survive recreation through the instance-state bundle.
 */
package com.evlevan.shoutibao.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.SizeUtils;
import com.edmodo.cropper.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileDescriptor;
import java.io.IOException;

@ContentView(R.layout.selectimage)
public class SelectImageActivity extends Activity implements View.OnClickListener {

	private final String tag = "SelectImageActivity";
	private Intent intent;
	private int typecode = 0;//拍照上传=1/图片选择=2
	/**
	 * Any nonzero extra locks the crop box to a fixed aspect ratio.
	 */
	private int fixedAspectRatioToggle = 0;
	private Bitmap bitmap = null;
	private int mAspectRatioX = 10;
	private int mAspectRatioY = 10;
	@ViewInject(R.id.iv_img)
	private CropImageView iv_img;
	@ViewInject(R.id.iv_mid)
	private ImageView iv_mid;
	@ViewInject(R.id.iv_bottom)
	private ImageView iv_bottom;
	@ViewInject(R.id.iv_top)
	private ImageView iv_top;
	protected int mScreenWidth;
	protected int mScreenHeight;

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("ASPECT_RATIO_X", mAspectRatioX);
		bundle.putInt("ASPECT_RATIO_Y", mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt("ASPECT_RATIO_X");
		mAspectRatioY = bundle.getInt("ASPECT_RATIO_Y");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		intent = getIntent();
		// Defaults to 2, so a caller that sends only a Uri gets the gallery path.
		typecode = intent.getIntExtra("typecode", 2);
		fixedAspectRatioToggle = intent.getIntExtra("fixedAspectRatioToggle", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ViewUtils.inject(this);
		iv_top.setOnClickListener(this);
		iv_bottom.setOnClickListener(this);
		iv_mid.setOnClickListener(this);
		initCtrl();
	}

	private void initCtrl() {
		ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
		// Adding 0.5f before the cast rounds to the nearest pixel, so 399.6 becomes 400 rather
		// than 399.
		lp.height =(int)( (Constants.displayHeight * Common.getHeight(400)) + 0.5f);
		lp.width =(int)( (Constants.displayWidth * Common.getWidth(400)) + 0.5f);
		iv_img.setLayoutParams(lp);
		iv_img.setFixedAspectRatio(fixedAspectRatioToggle == 0 ? false : true);
		// The 1:20 ratio only constrains the crop box when the ratio is fixed.
		iv_img.setAspectRatio(1, 20);//设置默认截取框的比例
		iv_img.setGuidelines(2);//设置图片框中的九宫格
		switch (typecode) {
		case 1:
			Bitmap bmp = FileUtils.getLoacalBitmap(intent.getStringExtra("url"));
			LogUtils.e("***********", intent.getStringExtra("url"));
			// The photo is stretched to exactly the screen's width and height, so its own aspect
			// ratio is not kept.
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, mScreenWidth, mScreenHeight, true);
			iv_img.setImageBitmap(scaled);
			lp = iv_img.getLayoutParams();
			lp.height = (int) ((Constants.displayHeight * Common.getHeight(900)) + 0.5f);
			lp.width = (int) ((Constants.displayWidth * Common.getWidth(700)) + 0.5f);
			iv_img.setLayoutParams(lp);
			break;
		case 2:
			try {
				Uri uri = intent.getData();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				// The first pass reads only the dimensions; outWidth and outHeight stay -1 if the
				// stream cannot be decoded, and no bitmap is shown then.
				options.inJustDecodeBounds = true;
				ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
				FileDescriptor fileDescriptor = pfd.getFileDescriptor();
				BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
				if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
					// The sample size is derived from those bounds and the display's pixel count,
					// so large images are decoded at a reduced size.
					options.inSampleSize = SizeUtils.computeSampleSize(options, -1, Constants.displayWidth
							* Constants.displayHeight);
					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					// 81920 bytes is an 80 KB scratch buffer for the decoder.
					options.inTempStorage = new byte[81920];
					bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
					iv_img.setImageBitmap(bitmap);
				}
				pfd.close();
			} catch (IOException e) {
				LogUtils.e(tag, e.toString(), e);
				// Nothing to crop: leave instead of showing an empty crop view.
				finish();
			} catch (OutOfMemoryError e) {
				LogUtils.e(tag, e.toString(), e);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		String filePath = null;
		switch (v.getId()) {
		case R.id.iv_top:
			finish();
			break;
		case R.id.iv_mid:
			// Takes only the area inside the crop box, including any rotation applied.
			bitmap = iv_img.getCroppedImage();
			try {
				filePath = FileUtils.getRoot(4) + "photo.png";
				// 文件保存路径
				boolean result = FileUtils.saveBitmap(FileUtils.getRoot(4), "photo.png", bitmap, Bitmap.CompressFormat.PNG);
				// Drops the reference to the cropped bitmap once it has been written.
				bitmap = null;
				// If the save fails, the activity stays open; an I/O error is toasted.
				if (result) {
					Intent intent = new Intent();
					intent.putExtra("url", filePath);
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "图片保存失败", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_bottom:
			iv_img.rotateImage(90);//旋转角度
			break;
		}
	}
}
