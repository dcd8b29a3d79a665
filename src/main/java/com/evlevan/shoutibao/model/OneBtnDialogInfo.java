/*
 * Describes a one-button dialog. Subclasses set the content text, the button text and the
 * cancelable flag, and implement BtnClick for the button.
 */
package com.evlevan.shoutibao.model;

import android.view.View;

/**
 * 一个按钮的对话框信息
 */
public abstract class OneBtnDialogInfo {
	protected String contentInfo;
	protected String btnInfo;
	protected boolean cancelable;

	public String getContentInfo() {
		return contentInfo;
	}

	public String getBtnInfo() {
		return btnInfo;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public abstract void BtnClick(View v);
}
