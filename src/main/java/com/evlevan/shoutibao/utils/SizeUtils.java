package com.evlevan.shoutibao.utils;

import android.graphics.BitmapFactory;

/**
 * Picks a power-of-two BitmapFactory sample size. The pixel cap gives ceil(sqrt(w*h/max)), the
 * side limit caps that at floor(shortSide/minSide), and the loop rounds up to a power of two. For
 * example, 4000x3000 with a 3,000,000-pixel cap gives ceil(2) = 2, so the sample is 2.
 */
public class SizeUtils {
	/**
	 * 计算图片的采样率（2的幂），使采样后短边不小于minSideLength、像素数不超过maxNumOfPixels；-1表示不限制
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int size = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		if (minSideLength != -1) {
			size = Math.min(size, (int) Math.floor(Math.min(w, h) / minSideLength));
		}
		int sample = 1;
		while (sample < size) {
			sample <<= 1;
		}
		return sample;
	}
}
