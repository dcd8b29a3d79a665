/*
 * Draws a dimmed overlay with a clear w by h window centred in the view and outlined in white.
 * Only the two-argument constructor, used for XML, reads w and h from the ClipView attributes; the
 * other two leave them at 0. Each onDraw recomputes x and y, the window's top-left corner, so the
 * public fields describe the crop area only once the view has drawn.
 */
package com.evlevan.shoutibao.clippicture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.utils.LogUtils;

//截图时半透明遮罩
public class ClipView extends View{
     
    public int w = 0;
    public int h = 0;
    public int x = 0;
    public int y = 0;
         public ClipView(Context context) {
                   super(context);
         }
          
         public ClipView(Context context, AttributeSet attrs, int defStyle) {
                   super(context, attrs, defStyle);
         }
         
         public ClipView(Context context, AttributeSet attrs) {
                   super(context, attrs);
              TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable. ClipView);//获取自定义属性。
            // Both default to 80.
            w = typedArray.getInt(R.styleable.ClipView_clipWidth, 80);
            h = typedArray.getInt(R.styleable.ClipView_clipHeight, 80);      
              typedArray.recycle();//TypedArray 对象是共享资源，须在使用后将此对象回收。
         }
         @Override
         protected void onDraw(Canvas canvas)
         {
                   super.onDraw(canvas);
                   int width = getWidth();
                   int height = getHeight();
                   // Centring: in a 480x800 view with an 80x80 window, x = 200 and y = 360, so the
                   // window spans 200..280 across and 360..440 down.
                   x = (getWidth()-w)/2;
                   y = (getHeight()-h)/2;
                   Paint paint = new Paint();     
                   // Alpha 0xAA is 170 of 255, so the black mask is about two-thirds opaque.
                   paint.setColor(0xAA000000);
                   // The four rectangles cover everything outside the window: top and bottom span
                   // the full width, while left and right cover only the window's rows.
                   canvas.drawRect(0, 0, width, y, paint);				//TOP
                   canvas.drawRect(0, y, x, y+h, paint);					//LEFT
                   canvas.drawRect(0, y+h, width, height, paint);	//BOTTOM
                   canvas.drawRect(width/2+w/2, y, width, y+h, paint);//RIGHT
                   LogUtils.v("wwwwwwwwww", String.valueOf(width));
                   LogUtils.v("hhhhhhhhhh", String.valueOf(height));
         
                   //View中心
                   paint.setColor(getResources().getColor(R.color.white));
      				// Each border bar is 2 px thick, from one pixel outside the window edge to one
      				// pixel inside it.
      				canvas.drawRect(x-1, y-1, x+w+1, y+1, paint);				//top
      				canvas.drawRect(x-1, y-1, x+1, y+h+1, paint);				//left
                   canvas.drawRect(x+w-1, y-1, x+w+1, y+h+1, paint);	//right
      				canvas.drawRect(x-1, y+h-1, x+w+1, y+h+1, paint);		//bottom
         }

}
