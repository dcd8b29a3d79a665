/*
 * Runs the camera screen under Robolectric with the camera feature switched off. It calls the
 * screen's surface callback directly, taps the shutter and its confirm button, and checks that the
 * screen is still open.
 */
package com.evlevan.shoutibao.images;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.SurfaceView;

import com.evlevan.shoutibao.AppTest;
import com.evlevan.shoutibao.R;

import org.junit.Test;

/** The camera screen of the photo search when no camera can be opened. */
public class CameraTest extends AppTest {

	@Test
	public void withoutACameraTheScreenShowsAndTheShutterDoesNothing() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		CameraPhotoActivity camera = start(CameraPhotoActivity.class);
		SurfaceView view = (SurfaceView) camera.findViewById(R.id.sv_img);
		camera.surfaceCreated(view.getHolder());
		// After both taps, the only check is that the screen did not finish.
		click(camera, R.id.iv_mid);
		click(camera, R.id.iv_mid_ok);
		assertFalse(camera.isFinishing());
	}
}
