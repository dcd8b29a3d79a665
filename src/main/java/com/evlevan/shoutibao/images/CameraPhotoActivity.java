/*
 * Runs a full-screen portrait camera preview on a SurfaceView and returns a captured photo to the
 * caller. The camera is opened in onStart and onResume and drawn through the surface holder's
 * callbacks. It is released in onPause and surfaceDestroyed, so myCamera is null whenever no
 * camera is held. Buttons switch between front and back cameras, toggle the torch, capture,
 * restart the preview or close. A capture is decoded and saved as PNG to temp.png under
 * FileUtils.getRoot(4). On success the activity finishes with RESULT_OK and that path in the "url"
 * extra; on failure the preview restarts and a toast is shown.
 */
package com.evlevan.shoutibao.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.utils.FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

@ContentView(R.layout.mycameraphoto)
public class CameraPhotoActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {
	@ViewInject(R.id.sv_img)
	private SurfaceView mySurfaceView;
	@ViewInject(R.id.iv_bottom)
	private ImageView iv_bottom;
	@ViewInject(R.id.iv_light)
	private ImageView iv_light;
	@ViewInject(R.id.iv_mid)
	private ImageView iv_mid;
	@ViewInject(R.id.iv_mid_ok)
	private ImageView iv_mid_ok;
	@ViewInject(R.id.iv_top)
	private ImageView iv_top;
	@ViewInject(R.id.iv_change)
	private ImageView iv_change;
	private boolean islight = false;
	/**
	 * getCamera resets this to 1, and the switch button opens a camera facing the other way from
	 * this value.
	 */
	private int cameraPosition = 1;// 0是前置摄像头1是后置摄像头
	Camera myCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before ViewUtils.inject sets the @ContentView
		// layout, and the listeners need the fields that inject binds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewUtils.inject(this);
		iv_top.setOnClickListener(this);
		iv_mid.setOnClickListener(this);
		iv_mid_ok.setOnClickListener(this);
		iv_light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(myCamera!=null){
					try {
						myCamera.setPreviewDisplay(mHolder);
						Camera.Parameters parameters = myCamera.getParameters();
						// islight records the mode last applied, so each tap flips between torch
						// and off and swaps the button icon.
						if(islight){
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							islight=false;
							iv_light.setImageResource(R.drawable.campage_btn_light_on);
						}else{
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							islight=true;
							iv_light.setImageResource(R.drawable.campage_btn_light_off);
						}
						myCamera.setParameters(parameters);
					} catch (IOException | RuntimeException e) {
						// A camera with no flash or torch rejects the mode.
						e.printStackTrace();
					}
				}
			}
		});
		iv_change.setOnClickListener(this);
		iv_bottom.setOnClickListener(this);
		mHolder = mySurfaceView.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStart has already opened a camera, so the first resume releases it and opens it again;
		// later resumes reopen the camera that onPause released.
		releaseCamera();
		if (checkCameraHardware(this) && (myCamera == null)) {
			myCamera = getCamera();
			// If the surface does not exist yet, starting the preview fails silently, and
			// surfaceCreated starts it later.
			if (mHolder != null) {
				setStartPreview(myCamera, mHolder);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (checkCameraHardware(this) && (myCamera == null)) {
			myCamera = getCamera();
			if (mHolder != null) {
				setStartPreview(myCamera, mHolder);
			}
		}
	}

	/**
	 * Camera.open() takes the first back-facing camera; any exception, such as the camera being in
	 * use, yields null, which every caller checks.
	 */
	private Camera getCamera() {
		Camera camera;
		try {
			camera = Camera.open();
			// Rotates the preview 90 degrees so it appears upright in portrait.
			camera.setDisplayOrientation(90);
			// The default camera faces back, so switching and the flash button follow it.
			cameraPosition = 1;
			iv_light.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			camera = null;
		}
		return camera;
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops the preview and frees the camera so it can be opened again. Setting the field to null
	 * makes the null checks elsewhere treat the camera as gone.
	 */
	private void releaseCamera() {
		if (myCamera != null) {
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	SurfaceHolder mHolder;

	/**
	 * IOException is swallowed, so a failed attach just leaves the preview stopped. With no
	 * camera (it could not be opened) there is nothing to start.
	 */
	private void setStartPreview(Camera camera, SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Both switch buttons scan the camera list for the first camera facing away from
		// cameraPosition. The break inside each branch leaves the for loop. For example, with
		// camera 0 facing back and camera 1 facing front, cameraPosition 1 skips 0 and opens 1,
		// setting the position to 0. If no such camera exists, nothing changes.
		switch (v.getId()) {
		case R.id.iv_bottom:
		case R.id.iv_change:
			final CameraInfo cameraInfo = new CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraPosition == 1) {
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
						releaseCamera();
						myCamera = Camera.open(i);
						myCamera.setDisplayOrientation(90);
						Camera.Parameters parameters = myCamera.getParameters();
						// A device without a 640x480 preview rejects the parameters with a
						// RuntimeException; the camera then keeps its own.
						parameters.set("orientation", "portrait");
						parameters.setPictureFormat(ImageFormat.JPEG);
						parameters.setPreviewSize(640, 480);//调节清晰度
						try {
							myCamera.setParameters(parameters);
						} catch (RuntimeException ex) {
						}
						setStartPreview(myCamera, mHolder);
						cameraPosition = 0;
						// Front cameras get no torch button; the back branch makes it visible
						// again.
						iv_light.setVisibility(View.GONE);
						break;
					}
				} else {
					iv_light.setVisibility(View.VISIBLE);
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
						releaseCamera();
						myCamera = Camera.open(i);
						myCamera.setDisplayOrientation(90);
						Camera.Parameters parameters = myCamera.getParameters();
						parameters.set("orientation", "portrait");
						parameters.setPictureFormat(ImageFormat.JPEG);
						parameters.setPreviewSize(640, 480);
						try {
							myCamera.setParameters(parameters);
						} catch (RuntimeException ex) {
						}
						setStartPreview(myCamera, mHolder);
						cameraPosition = 1;
						break;
					}
				}
			}
			break;
		case R.id.iv_mid:
			// No camera, or a capture still running: a second takePicture would throw.
			if (myCamera == null || isClicked) {
				break;
			}
			// Cleared in the jpeg callback, so only one capture runs at a time.
			isClicked = true;
			Camera.Parameters params = myCamera.getParameters();
			params.setFocusMode("auto");
			try {
				myCamera.setParameters(params);
			} catch (RuntimeException ex) {
			}

			// takePicture stops the preview; iv_mid_ok or the failure path in jpeg restarts it.
			myCamera.takePicture(null, null, jpeg);
			break;
		case R.id.iv_mid_ok:
			if (myCamera != null) {
				myCamera.startPreview();
			}
			break;
		case R.id.iv_top:
			finish();
			break;
		}
	}

	/**
	 * Must match the directory and name that jpeg passes to saveBitmap, since this path is what
	 * the caller receives.
	 */
	String filePath = FileUtils.getRoot(4) + "temp.png";

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// myCamera may still be null here, in which case setStartPreview returns.
		setStartPreview(myCamera, mHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (mHolder.getSurface() == null) {
			return;
		}
		// The preview is stopped and restarted so it adopts the changed surface; the catch also
		// absorbs the exception thrown when myCamera is null.
		try {
			myCamera.stopPreview();
		} catch (Exception e) {
		}
		setStartPreview(myCamera, mHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
		// The camera is released here because the surface that shows its preview is gone; onResume
		// reopens it.
		mySurfaceView = null;
	}

	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}

	}

	boolean isClicked = false;

	/**
	 * isClicked is reset first, so another capture is allowed even when saving fails.
	 */
	PictureCallback jpeg = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			isClicked = false;
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				boolean result = FileUtils.saveBitmap(FileUtils.getRoot(4),
						"temp.png", bm, Bitmap.CompressFormat.PNG);
				if (result) {
					Intent intent = new Intent();
					intent.putExtra("url", filePath);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//back to pre view page
			if (myCamera != null && mHolder != null) {
				setStartPreview(myCamera, mHolder);
			}
			Toast.makeText(getBaseContext(), "拍照保存失败", Toast.LENGTH_LONG)
					.show();
		}
	};
}
