/*
 * Shows a practice test paper one question per page in a ViewPager, records each answer, and hands
 * the paper to a card screen or a result screen. onCreate reads the paper as JSON from the intent
 * into tp, which the adapter, nextPage and changePage all share; answers are written into its Test
 * items and the paper is serialised again with gson for every screen launched. Question and option
 * HTML is rendered off the UI thread by getImg, which fetches embedded images and posts the styled
 * text back through a MyHandler tied to the target TextView.
 */
package com.evlevan.shoutibao.practice;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.Test;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

@ContentView(R.layout.practicemain)
public class PracticeMainActivity extends BaseActivity implements OnClickListener {

	private final String tag = "PracticeMainActivity";
	@ViewInject(R.id.pull_refresh_viewpager)
	private ViewPager pull_refresh_viewpager;
	@ViewInject(R.id.ll_last)
	private LinearLayout ll_last;
	@ViewInject(R.id.ll_dtk)
	private LinearLayout ll_dtk;
	@ViewInject(R.id.ll_top)
	private LinearLayout ll_top;
	private GradeParam gp;
	/**
	 * Replaced by the JSON-decoded paper in onCreate; the adapter reads tp.list for page count and
	 * content, so it must be set before the adapter is attached.
	 */
	private TestPaper tp = new TestPaper();
    /**
     * White, main and grey colour lists loaded once in onCreate: cs1 marks a selected option, cs2
     * an unselected single-choice option or a selected yes/no label, cs3 an unselected yes/no
     * label.
     */
    private ColorStateList cs1,cs2,cs3;
	private int actiontype=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Resources resource = getBaseContext().getResources();
		cs1 = resource.getColorStateList(R.color.white);
		cs2 = resource.getColorStateList(R.color.main);
		cs3 = resource.getColorStateList(R.color.gery_font);
		gp = (GradeParam) getIntent().getSerializableExtra("data");
		String testinfo = getIntent().getStringExtra("Test");
		
		LogUtils.v(tag,testinfo);
		tp = gson.fromJson(testinfo,TestPaper.class);
		
		
		 // With actiontype 1 the paper is forwarded straight to the result screen with actiontype
		 // 2 and request code 26, and this activity finishes; onActivityResult only handles
		 // request code 24.
		 actiontype = getIntent().getIntExtra("actiontype", 0);
		if (actiontype==1) {
			Intent it = new Intent(this, PracticeResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", gp);
			it.putExtras(bundle);
			it.putExtra("Test",gson.toJson(tp));
			it.putExtra("actiontype", 2);
			startActivityForResult(it, 26);
			finish();
		}
		
		
		android.view.ViewGroup.LayoutParams lp = ll_top.getLayoutParams();
		// Adding 0.5f before the int cast rounds the positive product to the nearest pixel, e.g.
		// 143.6 becomes 144.1 and then 144.
		lp.height = (int) (Common.getHeight(96)*Constants.displayHeight + 0.5f);
		ll_top.setLayoutParams(lp);
		
		ll_last.setOnClickListener(this);
		ll_dtk.setOnClickListener(this);
		// Keeps up to three pages on each side of the current one alive, so neighbouring questions
		// are built, and their getImg threads started, before the user reaches them.
		pull_refresh_viewpager.setOffscreenPageLimit(3);
		pull_refresh_viewpager.setAdapter(new SamplePagerAdapter(this));
	}
	/**
	 * Static, and holding only a weak reference to the TextView, so a queued message does not keep
	 * the view or the activity alive; created in instantiateItem, it binds to the main thread's
	 * looper, so handleMessage runs there.
	 */
	private static class MyHandler extends Handler {
        WeakReference<TextView> mTextView;

        public MyHandler(TextView v) {
            mTextView = new WeakReference<TextView>(v);
        }

        @Override
        public void handleMessage(Message msg) {
        	// Returns null if the view was already collected; setText then throws a
        	// NullPointerException, which the catch below swallows, dropping the text.
        	TextView textView = mTextView.get();
            switch (msg.what) {
            case 0x101:
            	try {
            		textView.setText((CharSequence)msg.obj);	      
				} catch (NullPointerException e) {
				}catch (Exception e) {
				}
            break;
            }
            super.handleMessage(msg);
        }
    }
	/**
	 * Parses html with Html.fromHtml on a new thread, because the ImageGetter opens a network
	 * stream for every img source; the finished text reaches the UI thread as a message of what
	 * 0x101 through myHandler. Each call starts its own thread.
	 */
	private void getImg(final String html,
			final MyHandler myHandler) {
		Thread ts = new Thread(new Runnable() {
			// One message per thread, obtained when the Runnable is created and sent exactly once
			// at the end of run.
			Message msg = Message.obtain();
			@Override
			public void run() {
				ImageGetter imageGetter = new ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {

						Drawable drawable = null;
						URL url;
						try {
							url = new URL(source);
							InputStream in = url.openStream();
							drawable = Drawable.createFromStream(in, null);
							in.close();
							// Bounds are set only for a decoded drawable; the intrinsic size goes
							// through Common and the display factors and is multiplied by 5, then
							// rounded the same way as the header height.
							if (drawable != null)
								drawable.setBounds(
									0,
									0,
									(int) (Constants.displayWidth * 5 * Common
											.getWidth(drawable
													.getIntrinsicWidth()) + 0.5f),
									(int) (5 * Constants.displayHeight * Common
											.getHeight(drawable
													.getIntrinsicHeight()) + 0.5f)

							);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Stays null when the URL is malformed, the stream fails or it holds no image.
						return drawable;
					}
				};
				CharSequence spanned = Html.fromHtml(html, imageGetter, null);
				msg.what=0x101;
            	msg.obj=spanned;
            	myHandler.sendMessage(msg);
				
			}
		});
		ts.start();

	}

	/**
	 * 记录当前题目的答案并跳到下一题，最后一题时打开答题卡
	 * 
	 * @param index
	 *            选中的选项位置
	 * @param answer
	 *            选中的答案
	 */
	private void nextPage(int index,String answer) {
		int cur = pull_refresh_viewpager.getCurrentItem();
		// The answer is stored in the shared paper before paging, so the card screen and any
		// rebuilt page see it.
		tp.list.get(cur).selecter=index;
		tp.list.get(cur).useranswer=answer;
		// Before the last question this moves one page on; on the last question it opens the
		// answer card with request code 24 instead.
		if (cur < tp.list.size() - 1) {
			cur++;
			changePage(cur);
		} else{
			Intent it = new Intent(this, PracticeCardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", gp);
			it.putExtras(bundle);
			it.putExtra("Test",gson.toJson(tp));
			startActivityForResult(it,24);
		}
	}

	/**
	 * 改变当前页面
	 * 
	 * @param index
	 *            当前页面的位置
	 */
	private void changePage(int index) {
		// Clamps only the upper end: with 10 questions a requested index of 12 becomes 9.
		index = index > tp.list.size() - 1 ? tp.list.size() -1: index;
		pull_refresh_viewpager.setCurrentItem(index);
		// Together with getItemPosition returning POSITION_NONE this makes the pager drop and
		// rebuild every live page, so each one redraws its highlighted choice from test.selecter.
		pull_refresh_viewpager.getAdapter().notifyDataSetChanged();
	}
	class SamplePagerAdapter extends PagerAdapter {
        private Context mContext;
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces instantiateItem to run again after
            // notifyDataSetChanged; returning a stable position would leave pages showing stale
            // selections.
            return POSITION_NONE;
        }
        public SamplePagerAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            return tp.list.size();
        }

        /**
         * Builds a multiple-choice page with up to four options, A to D. Tapping an option row
         * calls nextPage with its index and letter, so a choice both records the answer and
         * advances.
         */
        private View singleSelect(ViewGroup container,final int position,final Test test){
        	View v = new View(mContext);
			v = View.inflate(mContext, R.layout.item_single_select, null);
        	final ViewHolder1 holder = new ViewHolder1();
        	holder.tv_practice_title = (TextView) v.findViewById(R.id.tv_practice_title);
        	holder.tv_test_title = (TextView) v.findViewById(R.id.tv_test_title);
    		MyHandler myHandler = new MyHandler(holder.tv_test_title);
			getImg(test.title,myHandler);
        	holder.tv_current = (TextView) v.findViewById(R.id.tv_current);
        	holder.tv_practice_title.setText(tp.title);
        	holder.tv_current.setText(String.valueOf(position + 1));
        	holder.tv_total = (TextView) v.findViewById(R.id.tv_total);
        	holder.tv_total.setText("/" + String.valueOf(tp.list.size()));

        	holder.bt_a = (Button) v.findViewById(R.id.bt_a);
        	holder.bt_b = (Button) v.findViewById(R.id.bt_b);
        	holder.bt_c = (Button) v.findViewById(R.id.bt_c);
        	holder.bt_d = (Button) v.findViewById(R.id.bt_d);
        	// All four buttons are first given the unselected style; the switch then highlights
        	// the one at test.selecter. Values other than 0 to 3 leave none highlighted.
        	holder.bt_a.setBackgroundResource(R.drawable.i_72x72_2);
        	holder.bt_a.setTextColor(cs2);
        	holder.bt_b.setBackgroundResource(R.drawable.i_72x72_2);
        	holder.bt_b.setTextColor(cs2);
        	holder.bt_c.setBackgroundResource(R.drawable.i_72x72_2);
        	holder.bt_c.setTextColor(cs2);
        	holder.bt_d.setBackgroundResource(R.drawable.i_72x72_2);
        	holder.bt_d.setTextColor(cs2);
        	
        	switch(test.selecter){
        	case 0:holder.bt_a.setBackgroundResource(R.drawable.i_72x72);holder.bt_a.setTextColor(cs1);break;
        	case 1:holder.bt_b.setBackgroundResource(R.drawable.i_72x72);holder.bt_b.setTextColor(cs1);break;
        	case 2:holder.bt_c.setBackgroundResource(R.drawable.i_72x72);holder.bt_c.setTextColor(cs1);break;
        	case 3:holder.bt_d.setBackgroundResource(R.drawable.i_72x72);holder.bt_d.setTextColor(cs1);break;
        	}
        	holder.ll_a = (LinearLayout) v.findViewById(R.id.ll_a);

        	holder.ll_a.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					nextPage(0,"A");
				}
			});
        	holder.tv_a = (TextView) v.findViewById(R.id.tv_a);
    		MyHandler myHandler_a = new MyHandler(holder.tv_a);
    		// Option A is always read, so items must hold at least one entry; options B to D are
    		// wired and shown only when items is long enough, e.g. two items show A and B only.
    		getImg(test.items.get(0).text,myHandler_a);
        	if (test.items.size() >1) {
           	holder.ll_b = (LinearLayout) v.findViewById(R.id.ll_b);
           	holder.ll_b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nextPage(1,"B");
				}
			});
           	// Rows B to D are made visible only inside these checks.
           	holder.ll_b.setVisibility(View.VISIBLE);
           	holder.tv_b = (TextView) v.findViewById(R.id.tv_b);
    		MyHandler myHandler_b = new MyHandler(holder.tv_b);
    		getImg(test.items.get(1).text,myHandler_b);
        	}
        	if (test.items.size() >2) {
           	holder.ll_c = (LinearLayout) v.findViewById(R.id.ll_c);
           	holder.ll_c.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					nextPage(2,"C");
				}
			});
           	holder.ll_c.setVisibility(View.VISIBLE);
           	holder.tv_c = (TextView) v.findViewById(R.id.tv_c);
    		MyHandler myHandler_c = new MyHandler(holder.tv_c);
    		getImg(test.items.get(2).text,myHandler_c);
        	}
        	
        	if (test.items.size() >3) {
              holder.ll_d = (LinearLayout) v.findViewById(R.id.ll_d);
              holder.ll_d.setOnClickListener(new OnClickListener() {
   				
   				@Override
   				public void onClick(View v) {
   					
   					nextPage(3,"D");
   				}
   			});
              holder.ll_d.setVisibility(View.VISIBLE);
              holder.tv_d = (TextView) v.findViewById(R.id.tv_d);
       		MyHandler myHandler_d = new MyHandler(holder.tv_d);
    		getImg(test.items.get(3).text,myHandler_d);
        	}
        	container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	return v; 
        }

        /**
         * Builds a two-choice page for any question whose typeid is not "1": an index-0 row and an
         * index-1 row, each passing its own label string to nextPage.
         */
        private View unsingleSelect(ViewGroup container,final int position,final Test test){
        	View v = new View(mContext);
			v = View.inflate(mContext, R.layout.item_un_select, null);
			final ViewHolder1 holder = new ViewHolder1();
        	holder.tv_practice_title = (TextView) v.findViewById(R.id.tv_practice_title);
        	holder.tv_test_title = (TextView) v.findViewById(R.id.tv_test_title);
    		MyHandler myHandler = new MyHandler(holder.tv_test_title);
			getImg(test.title,myHandler);
        	holder.tv_current = (TextView) v.findViewById(R.id.tv_current);
        	holder.tv_practice_title.setText(tp.title);
        	holder.tv_current.setText(String.valueOf(position + 1));
        	holder.tv_total = (TextView) v.findViewById(R.id.tv_total);
        	holder.tv_total.setText("/" + String.valueOf(tp.list.size()));
        	holder.bt_h=(ImageView)v.findViewById(R.id.bt_h);
        	holder.bt_bh=(ImageView)v.findViewById(R.id.bt_bh);
        	holder.tv_h=(TextView)v.findViewById(R.id.tv_h);
        	holder.tv_bh=(TextView)v.findViewById(R.id.tv_bh);
        	holder.bt_h.setBackgroundResource(R.drawable.i_96x96_hui);
        	holder.tv_h.setTextColor(cs3);
        	holder.bt_bh.setBackgroundResource(R.drawable.i_96x96_buhui);
        	holder.tv_bh.setTextColor(cs3);
        	// Index 0 highlights the first icon and index 1 the second; any other selecter leaves
        	// both in the grey unselected style set just above.
        	switch(test.selecter){
        	case 0:holder.bt_h.setBackgroundResource(R.drawable.i_96x96_hui_1);holder.tv_h.setTextColor(cs2);break;
        	case 1:holder.bt_bh.setBackgroundResource(R.drawable.i_96x96_buhui_1);holder.tv_bh.setTextColor(cs2);break;
        	}
        	
        	holder.ll_a=(LinearLayout)v.findViewById(R.id.ll_a);
        	holder.ll_a.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					nextPage(0,"会");
				}
			});
        	holder.ll_b=(LinearLayout)v.findViewById(R.id.ll_b);
        	holder.ll_b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					nextPage(1,"不");
				}
			});
        	container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	return v; 
        }
        
        @Override
        public View instantiateItem(ViewGroup container, int position) {
        	// typeid is compared as a string, so only the exact value "1" gets the four-option
        	// layout; everything else falls to the two-choice layout.
        	Test test = tp.list.get(position);
        switch(test.typeid){
        case "1":
        	//取得选项
        	LogUtils.v(tag+"::试题类型",test.typeid);
        	return singleSelect(container,position,test);
        default:
        	return unsingleSelect(container,position,test);
        	}
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, which is also why
            // isViewFromObject compares them by identity.
            container.removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

	/**
	 * Groups one page's widgets while it is built; a new holder is created per page and not reused
	 * afterwards.
	 */
	private class ViewHolder1{
		LinearLayout ll_a;
		LinearLayout ll_b;
		LinearLayout ll_c; 
		LinearLayout ll_d;
		Button bt_a;
		Button bt_b;
		Button bt_c;
		Button bt_d;
		ImageView bt_h;
		ImageView bt_bh;
		TextView tv_h;
		TextView tv_bh;
		TextView tv_practice_title;
		TextView tv_test_title;
		TextView tv_a;
		TextView tv_b;
		TextView tv_c;
		TextView tv_d;
		TextView tv_current;
		TextView tv_total;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_last:
			finish();
			break;
		// Opens the answer card with actiontype 1 and request code 24; nextPage uses the same
		// request code without actiontype, so both return paths end in onActivityResult.
		case R.id.ll_dtk:
			Intent it = new Intent(this, PracticeCardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", gp);
			it.putExtras(bundle);
			it.putExtra("Test",gson.toJson(tp));
			it.putExtra("actiontype", 1);
			startActivityForResult(it,24);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the card, request code 24, moves the pager; the "cur"
		// extra defaults to 0 and passes through changePage, which caps it at the last question.
		if( resultCode == RESULT_OK && requestCode == 24){
			if (data!=null) {
				int index = data.getIntExtra("cur", 0);
				changePage(index);
			}
		
		}
	}
}
