/*
 * Base for fragments that need a loading dialog. onCreate builds the dialog and logs the concrete
 * class name, and onDestroy dismisses it; subclasses show it and call closeLoadingDialog when
 * their work ends.
 */
package com.evlevan.shoutibao.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.view.CustomDialog;
import com.google.gson.Gson;

public class BaseFragmet extends Fragment {

    protected boolean islogin = false;
    protected Gson gson = null;
    protected Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = CustomDialog.LineDialog(getActivity());
        LogUtils.e("curActivity", getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeLoadingDialog();
    }

    protected void closeLoadingDialog() {

        // Null-safe and dismisses only a showing dialog, so it may be called repeatedly, including
        // from onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
