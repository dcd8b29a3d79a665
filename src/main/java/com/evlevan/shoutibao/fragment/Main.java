/*
 * Home tab fragment that sizes its two image buttons against the screen and turns taps into
 * activity launches. The camera tap first checks storage and camera permissions through
 * checkPermissions. When any of them is missing, it asks MainActivity for them with request code
 * 152 instead of opening the camera. Results come back to onActivityResult, which passes each
 * screen's returned "url" extra into the next launch. Request 23 instead takes an image Uri, saves
 * it as photo.png and joins the same chain at SelectImageActivity. The message tap opens
 * Answer04Activity with request 35.
 */
package com.evlevan.shoutibao.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.MainActivity;
import com.evlevan.shoutibao.MyApplication;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.answer.Answer00Activity;
import com.evlevan.shoutibao.answer.Answer04Activity;
import com.evlevan.shoutibao.images.CameraPhotoActivity;
import com.evlevan.shoutibao.images.SelectImageActivity;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

/**
 * Home tab. The camera button starts a chain of screens: CameraPhotoActivity (request 22), then
 * SelectImageActivity (request 21), then Answer00Activity (request 31) with the chosen image path.
 */
public class Main extends BaseFragmet implements View.OnClickListener {
	private final String tag = "Main";
	@ViewInject(R.id.iv_message_main)
	private ImageView iv_message;
	@ViewInject(R.id.iv_camera_main)
	private ImageView iv_camera;
	private PreferencesCookieStore preferencesCookieStore;
	/**
	 * Holds the decoded image only while request 23 is handled; it is set back to null once the
	 * save attempt returns normally.
	 */
	private Bitmap bitmap = null;
	protected Gson gson = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		ViewUtils.inject(this, view);
		MyApplication.getInstance().addFragment(this);
		preferencesCookieStore = new PreferencesCookieStore(getActivity());
		gson = new Gson();

		ViewGroup.LayoutParams lp = iv_message.getLayoutParams();
		// Scales a design size of 80 by the screen ratio from Common and adds 0.5 so the int cast
		// rounds to the nearest pixel: a product of 79.6 becomes 80.1, which casts to 80.
		lp.width = (int) (Constants.displayWidth * Common.getWidth(80) + 0.5f);
		lp.height = (int) (Constants.displayHeight * Common.getHeight(80) + 0.5f);
		iv_message.setLayoutParams(lp);

		lp = iv_camera.getLayoutParams();
		lp.width = (int) (Constants.displayWidth * Common.getWidth(452) + 0.5f);
		lp.height = (int) (Constants.displayHeight * Common.getHeight(452) + 0.5f);
		iv_camera.setLayoutParams(lp);

		iv_camera.setClickable(true);
		iv_camera.setOnClickListener(this);
		iv_message.setClickable(true);
		iv_message.setOnClickListener(this);

		return view;
	};

	private void do_camera() {
		Intent intent = new Intent(getActivity(), CameraPhotoActivity.class);
		startActivityForResult(intent, 22);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camera_main: {
			String[] p_list = { "android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.CAMERA" };
			// Both permissions must be granted; a single missing one is enough to route to the
			// permission request instead of the camera.
			if (checkPermissions(p_list)) {
				do_camera();
			} else {
				((MainActivity) getActivity()).requestPermission(p_list, 152);
			}
			break;
		}
		case R.id.iv_message_main: {
			Intent it_select_pic = new Intent(getActivity(),
					Answer04Activity.class);
			startActivityForResult(it_select_pic, 35);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only the presence of returned extras is checked, not resultCode, so any result carrying
		// a bundle moves on, handing typecode 1 and the url to SelectImageActivity.
		case 22:
			if (data != null) {
				Bundle bunde = data.getExtras();
				if (bunde != null) {
					Intent it_select_pic = new Intent(getActivity(),
							SelectImageActivity.class);
					it_select_pic.putExtra("typecode", 1);
					it_select_pic.putExtra("url",
							data.getStringExtra("url"));
					startActivityForResult(it_select_pic, 21);
				}
			}
			break;
		case 21:
			if (data != null) {
				Bundle bunde = data.getExtras();
				if (bunde != null) {
					if (!TextUtils.isEmpty(data.getStringExtra("url"))) {// 存在文件
						Intent intent = new Intent(getActivity(),
								Answer00Activity.class);
						intent.putExtra("img_url", data.getStringExtra("url"));
						// Returning here skips the super.onActivityResult call at the end; an
						// empty url instead falls through to break and reaches it.
						startActivityForResult(intent, 31);
						return;
					}
				}
			}
			break;
		case 23:
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The same fixed name is reused for every pick, so each new image overwrites
					// the previous photo.png in that folder.
					String filename = FileUtils.getRoot(4) + "photo.png";
					try {
						bitmap = FileUtils.getBitmapFromUri(getActivity(), uri);
						boolean result = FileUtils.saveBitmap(
								FileUtils.getRoot(4), "photo.png", bitmap,
								Bitmap.CompressFormat.PNG);

						if (result) {
							Intent it_select_pic = new Intent(
									getActivity(),
									SelectImageActivity.class);
							it_select_pic.putExtra("typecode", 1);
							it_select_pic.putExtra("url", filename);
							startActivityForResult(it_select_pic, 21);
						}
						// Dropping the reference lets the decoded image be collected; the return
						// skips the super call whether or not saving succeeded, and a false result
						// simply starts nothing.
						bitmap = null;
						return;
					} catch (IOException e) {
						// Decode or save failures, including running out of memory on a large
						// image, are only logged, after which control reaches break and the super
						// call.
						LogUtils.e(tag, e.toString(), e);
					} catch (OutOfMemoryError e) {
						LogUtils.e(tag, e.toString(), e);
					}
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Below Android 6.0 permissions are granted at install, so the check passes at once; otherwise
	 * it fails on the first permission not granted, and an empty array passes.
	 */
	public boolean checkPermissions(String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
