// Stand-in for xUtils 2's BitmapDisplayConfig, written for this project: only showOriginal (the
// image is decoded at full size instead of scaled down to the view).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
	private boolean showOriginal;

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public boolean isShowOriginal() {
		return showOriginal;
	}
}
