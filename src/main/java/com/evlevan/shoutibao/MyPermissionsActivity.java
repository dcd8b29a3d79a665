/*
 * Base activity for runtime permission checks. requestPermission walks the array and, at the first
 * permission not yet granted, asks the system for the whole array at once; when every one is
 * already granted it calls permissionSuccess immediately. The system's answer arrives in
 * onRequestPermissionsResult, which calls permissionFail on the first denial and permissionSuccess
 * otherwise. Both hooks are empty and receive the request code, so subclasses override them to
 * react.
 */
package com.evlevan.shoutibao;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions; subclasses hear the outcome in permissionSuccess or
 * permissionFail with the request code.
 */
public class MyPermissionsActivity extends BaseActivity {

	public void requestPermission(String[] permissions, int requestCode) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, requestCode);
				return;
			}
		}
		permissionSuccess(requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				permissionFail(requestCode);
				return;
			}
		}
		permissionSuccess(requestCode);
	}

	public void permissionSuccess(int requestCode) {
	}

	public void permissionFail(int requestCode) {
	}
}
