package com.evlevan.shoutibao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.view.CustomDialog;
import com.google.gson.Gson;

/**
 * Shared base of the screens: a Gson, the loading dialog made in onCreate and dismissed on
 * destroy, and the soft keyboard closer. Subclasses set their own content view.
 */
public class BaseActivity extends FragmentActivity {

	protected Gson gson = new Gson();
	protected Dialog loadingDialog;
	protected Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = CustomDialog.LineDialog(this);
		LogUtils.e("curActivity", getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeLoadingDialog();
	}

	protected void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 关闭软键盘
	 */
	protected void closekeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
