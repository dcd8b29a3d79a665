/*
 * Abstract holder of three int values for a dialog's title, left button and right button, each 0
 * until set. Concrete subclasses must supply the two-button click callbacks of
 * CustomDialog.TwoBtnOnClickListener.
 */
package com.evlevan.shoutibao.model;

import com.evlevan.shoutibao.view.CustomDialog;

/**
 * 对话框基础信息
 *
 */
public abstract class DialogInfo implements CustomDialog.TwoBtnOnClickListener{
	private int titleInfo;
	private int leftBtnInfo;
	private int rightBtnInfo;
	
	public int getTitleInfo() {
		return titleInfo;
	}
	public void setTitleInfo(int titleInfo) {
		this.titleInfo = titleInfo;
	}
	public int getLeftBtnInfo() {
		return leftBtnInfo;
	}
	public void setLeftBtnInfo(int leftBtnInfo) {
		this.leftBtnInfo = leftBtnInfo;
	}
	public int getRightBtnInfo() {
		return rightBtnInfo;
	}
	public void setRightBtnInfo(int rightBtnInfo) {
		this.rightBtnInfo = rightBtnInfo;
	}
	
}
