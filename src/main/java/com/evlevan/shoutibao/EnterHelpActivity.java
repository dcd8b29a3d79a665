/*
 * Shows a full-screen guide as a swipeable pager of five splash images with a row of dot
 * indicators beneath it. onCreate looks up the pager and the dot container, then initViewPager
 * builds one page per drawable id, decodes each image, adds the start button to the last page only
 * and links page changes to setCurPageDot. Pressing the start button stores firststart=false in
 * the "first" preferences, opens LoginActivity and closes this screen. The back key is ignored,
 * and onDestroy recycles the decoded bitmaps.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.evlevan.shoutibao.adapter.MainGridPageAdapter;
import com.lidroid.xutils.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EnterHelpActivity extends BaseActivity implements View.OnClickListener{

	@SuppressWarnings("unused")
	private SharedPreferences preferences;
	@SuppressWarnings("unused")
	private Editor editor;		
	private List<View> mview = new ArrayList<View>();
	
	/**
	 * Pages are stored in the same order as id and picture, so index i matches across all three.
	 */
	private List<View> myView = new ArrayList<View>();	
	private ImageView[] picture;     //图片对象
	private Drawable[] drawables;
	/**
	 * The order of this array sets the page order, and its last entry gets the start button.
	 */
	private Integer[] id = { R.drawable.splash_1,
			R.drawable.splash_2, R.drawable.splash_3, R.drawable.splash_4, R.drawable.splash_5};
	private ViewPager mPager;    //页卡内容
	private LinearLayout layDots;
	private ImageView[] imgDots;	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.enter_help_activity);
		ViewUtils.inject(this);
		
		mPager = (ViewPager) this.findViewById(R.id.viewPagerContent);
		layDots = (LinearLayout) this.findViewById(R.id.lead_layout_page_dots);
		
		initViewPager();
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// A non-empty list means initViewPager ran, so picture holds an image for each page.
		if (myView.size() > 0)
		{
			for (int i = 0; i < drawables.length; i++)
			{
				// The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
				BitmapDrawable bd = (BitmapDrawable)picture[i].getDrawable();
				bd.getBitmap().recycle();							
			}	
		}
	}
	private void initViewPager()
	{			
		mview.clear();				
		picture = new ImageView[id.length];
		drawables = new Drawable[id.length];
		
		for(int i=0; i<id.length ;i++)
		{
			myView.add(getLayoutInflater().inflate(R.layout.lead_item, null));
			picture[i] = (ImageView)myView.get(i).findViewById(R.id.lead_item_img);			
			picture[i].setImageBitmap(readBitMap(id[i]));

			// With five ids this is true only when i is 4.
			if (i == (id.length-1))
			{				
				myView.get(i).findViewById(R.id.lead_btn_go).setVisibility(View.VISIBLE);
				myView.get(i).findViewById(R.id.lead_btn_go).setOnClickListener(this);
			}
			
			mview.add(myView.get(i));
		}
		
		// 填充ViewPager的数据适配器

		mPager.setAdapter(new MainGridPageAdapter(mview));
        mPager.setOnPageChangeListener(new OnPageChangeListener()
        {  


			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{				
			}

			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}

			@Override
			public void onPageSelected(int position) 
			{				
				setCurPageDot(position);
			}
        	
        });

		// One dot is made per page, so five here.
		setPageDots(mview.size());
	}


	/**
	 * 根据总个数设置页数 默认设置第一页为焦点
	 * 
	 * @param total
	 */
	private void setPageDots(int total) {
		layDots.removeAllViews();
		layDots.setGravity(Gravity.CENTER);

		// 构造ImageView 多少个就有多少页
		imgDots = new ImageView[total];
		for (int i = 0; i < total; i++) {
			ImageView imgDot = new ImageView(this);
			imgDot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			// Adds 15 px of padding on each side to space the dots apart.
			imgDot.setPadding(15, 0, 15, 0);
			imgDots[i] = imgDot;
			layDots.addView(imgDots[i]);
		}
		
		// The first page starts out highlighted, because onPageSelected is not called for the
		// initial page.
		setCurPageDot(0);
	}

	/**
	 * 焦点定位 根据滑动的页数设置相应焦点的位置
	 * 
	 * @param position
	 */
	private void setCurPageDot(int position) {
		// The adapter count equals imgDots.length, since both come from mview.size(). For position
		// 2, the third dot turns white and the rest gray.
		int total = mPager.getAdapter().getCount();
		for (int i = 0; i < total; i++) {
			if (position == i) {
				imgDots[i].setImageResource(R.drawable.guides_white);
			} else {
				imgDots[i].setImageResource(R.drawable.guides_gray);
			}
		}
	}
	
	
	private Bitmap readBitMap(int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 720x1280 image takes about 1.8 MB
		// rather than 3.7 MB.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Lets the system purge the pixel data under memory pressure and decode it again when it
		// is needed.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		try {
			// The bitmap is already decoded, so a failure while closing the stream is ignored.
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	/**
	 * With back disabled, the start button on the last page is the only way out.
	 */
	@Override
    public void onBackPressed()
    {          
        // 引导页屏蔽返回键
    	return;
    }


	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.lead_btn_go)
		{
	        preferences = getSharedPreferences("first", MODE_PRIVATE);  
	        editor = preferences.edit();
            editor.putBoolean("firststart", false);    
            // commit writes the flag synchronously, before LoginActivity starts.
            editor.commit();
            
            // 跳到登录界面
            Intent it = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(it);
            // Finishing removes the guide from the back stack, so pressing back on the login
            // screen does not return here.
            finish();			
		}		
	}
}
