/*
 * An ImageView that paints a dashed yellow border around its edges after drawing its image.
 */
package com.evlevan.shoutibao.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.widget.ImageView;

/**
 * 边框图片
 */

@SuppressLint("DrawAllocation")
public class FrameImage extends ImageView {

	public FrameImage(Context context) {
		super(context);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// The border is painted after the image so that it stays on top.
		super.onDraw(canvas);
		// 实例化画笔
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置画笔样式
		paint.setStyle(Style.STROKE);
		// 设置画笔颜色
		paint.setColor(Color.YELLOW);
		// 设置画笔粗细
		paint.setStrokeWidth(4);
		// 设置虚线效果
		PathEffect effects = new DashPathEffect(new float[] { 1, 2, 4, 8 }, 1);
		paint.setPathEffect(effects);
		// 左上->右上
		canvas.drawLine(0, 0, this.getWidth() - 2, 0, paint);
		// 左上->左下
		canvas.drawLine(0, 0, 0, this.getHeight(), paint);
		// 右上->右下
		canvas.drawLine(this.getWidth() - 2, 0, this.getWidth() - 2,
				this.getHeight() - 2, paint);
		// 左下->右下
		canvas.drawLine(0, this.getHeight() - 2, this.getWidth() - 2,
				this.getHeight() - 2, paint);
	}
}
