/*
 * Describes a two-button dialog. Subclasses fill the protected title, content and button texts,
 * which plain getters expose, and implement the left and right click handlers.
 */
package com.evlevan.shoutibao.model;

import android.view.View;

/**
 * 两个按钮的对话框信息（文字）；为null的文字使用默认值或不显示
 */
public abstract class DialogStringInfo {
	protected String title;
	protected String content;
	protected String leftBtnText;
	protected String rightBtnText;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLeftBtnText() {
		return leftBtnText;
	}

	public String getRightBtnText() {
		return rightBtnText;
	}

	public abstract void LeftBtnClick(View v);

	public abstract void RightBtnClick(View v);
}
