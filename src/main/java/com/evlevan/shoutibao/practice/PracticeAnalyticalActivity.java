/*
 * Shows a practice paper's questions with their answers and explanations, one question per
 * ViewPager page. onCreate decodes the paper from the intent's JSON into tp, keeps only wrongly
 * answered questions when actiontype is 28, and then attaches SamplePagerAdapter, which builds
 * either a single-choice page or a know/don't-know page for each question. Each rich-text field is
 * rendered on a background thread by getImg, which downloads embedded images and posts the result
 * to a MyHandler that holds the target TextView weakly. Picking know or don't-know records the
 * answer through nextPage and moves to the next question. On the last question, or from the
 * answer-card button, PracticeCardActivity opens with request code 24, and the "cur" index it
 * returns selects the page to show.
 */
package com.evlevan.shoutibao.practice;

import android.app.Activity;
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
import com.evlevan.shoutibao.utils.ServUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.practiceanalytical)
public class PracticeAnalyticalActivity extends BaseActivity implements OnClickListener {
	private final String tag="PracticeAnalyticalActivity";
	@ViewInject(R.id.pull_refresh_viewpager)//分页加载控件
	private ViewPager pull_refresh_viewpager;//分页加载控件
	@ViewInject(R.id.ll_top)
	private LinearLayout ll_top;
	@ViewInject(R.id.ll_last)//完成
	private LinearLayout ll_last;
	@ViewInject(R.id.ll_dtk)//答题卡
	private LinearLayout ll_dtk;
	/**
	 * cs1 colours text on filled option backgrounds, cs2 colours the text of unselected options
	 * and the highlighted know/don't-know label, and cs3 is the grey default for those labels.
	 */
	private ColorStateList cs1;
	private ColorStateList cs2;
	private ColorStateList cs3;
	private GradeParam gp;//规则

	/**
	 * Replaced by the decoded paper in onCreate before the adapter is attached, because getCount
	 * and every page read tp.list.
	 */
	private TestPaper tp=new TestPaper();//试题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Resources resource = getBaseContext().getResources();

		cs1 = resource.getColorStateList(R.color.white);//白色
		cs2 = resource.getColorStateList(R.color.main);
		cs3 = resource.getColorStateList(R.color.gery_font);//灰色

		gp = (GradeParam) getIntent().getSerializableExtra("data");//规则

		String testinfo=getIntent().getStringExtra("Test");//试题，Json

		// Defaults to 27 when the extra is absent; only 28 changes what this activity shows.
		int actiontype=getIntent().getIntExtra("actiontype",27);

		LogUtils.v(tag, testinfo);
        tp= gson.fromJson(testinfo, TestPaper.class);//试题

		// For 28, single-choice questions (typeid "1") are kept when the chosen option is not a
		// correct one. Other questions are kept when selecter is not 0, so a "know" (0) is dropped
		// and a "don't know" (1) is kept.
		switch(actiontype) {
			case 28:
				List<Test> list=new ArrayList<Test>();
				for(Test item:tp.list) {
					switch(item.typeid) {
						case "1":
							if(!item.items.get(item.selecter).isanswer)//只保留选错的
								list.add(item);
							// Skips the generic selecter check, so a single-choice question is
							// never added twice and a correct pick at index 1 to 3 is not kept.
							continue;
					}
					if(item.selecter!=0) {//只保留选错的
						list.add(item);
					}
				}

				tp.list=list;
				break;
		}
		
		LayoutParams lp=ll_top.getLayoutParams();
		// Scales the 96 unit by the screen height; adding 0.5f before the int cast rounds a
		// positive result to the nearest pixel.
		lp.height = (int) (Constants.displayHeight  * Common.getHeight(96) + 0.5f);
		this.ll_top.setLayoutParams(lp);
		this.ll_last.setOnClickListener(this);//完成按钮
		this.ll_dtk.setOnClickListener(this);//答题卡

		// Keeps three pages on each side alive, so their background image loads are not restarted
		// by short swipes.
		this.pull_refresh_viewpager.setOffscreenPageLimit(3);
		this.pull_refresh_viewpager.setAdapter(new SamplePagerAdapter(this));
	}

	/**
	 * Starts a new thread for every call. Html.fromHtml calls the ImageGetter synchronously for
	 * each img tag, and that getter opens network streams, which Android does not allow on the
	 * main thread.
	 */
	private void getImg(final String html, final MyHandler myHandler) {
		Thread ts=new Thread(new Runnable() {
			Message msg=Message.obtain();
			@Override
			public void run() {
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						URL url;
						try {
							url = new URL(source);
							InputStream in = url.openStream();
							drawable = Drawable.createFromStream(in, null); // 获取网路图片
							in.close();
							if (drawable != null) {
								// The drawable is sized to five times its intrinsic width and
								// height, each scaled by the screen size through Common and
								// rounded with +0.5f. A failed download or decode is printed and
								// returns null.
								drawable.setBounds(0, 0, (int)(Constants.displayWidth * 5 * Common.getWidth(drawable.getIntrinsicWidth())+0.5f), (int)(5 * Constants.displayHeight * Common.getHeight(drawable.getIntrinsicHeight())+0.5f));
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};

				CharSequence spanned = Html.fromHtml(html, imageGetter,null);	// 显示图片
				msg.what=257;
				msg.obj=spanned;
				// The handler was built on the main thread inside the adapter, so handleMessage
				// and its setText run there.
				myHandler.sendMessage(msg);
			}
		});
		ts.start();
	}

	/**
	 * Static, and holds the TextView only weakly, so a pending message cannot keep a destroyed
	 * page or the activity alive; if the view has been collected, the text is dropped.
	 */
	private static class MyHandler extends Handler {		
		WeakReference<TextView> mTextView;
		public MyHandler(TextView v) {				
			mTextView=new WeakReference<TextView>(v);
		}
		@Override
		public void handleMessage(Message msg)
		{
			TextView textView=mTextView.get();
			if(msg.what==257 && textView!=null) {
				textView.setText((CharSequence)msg.obj);
			}
			super.handleMessage(msg); 
		}
	}

	/**
	 * Inner class, so it can read tp and the colour lists and call getImg and nextPage.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;
		
		//刷新更新viewpager
		@Override
		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged in changePage destroy and rebuild every live page from
			// tp, so a newly recorded selecter is drawn.
			return PagerAdapter.POSITION_NONE;
		}
		
		public SamplePagerAdapter(Context context) {
	        mContext = context;
	    }

		@Override
		public int getCount() {
			return tp.list.size();
		}
		
		/** 加载单选界面 */
		private View singleSelect(final ViewGroup container,final int position,final Test test) {
			final Context cx=mContext;
			View v=new View(cx);

			v = View.inflate(mContext, R.layout.item_single_select, null);
			final ViewHolder1 holder=new ViewHolder1();
			holder.tv_practice_title=(TextView) v.findViewById(R.id.tv_practice_title);//标题
			holder.tv_test_title=(TextView) v.findViewById(R.id.tv_test_title);//试题
			MyHandler myHandler=new MyHandler(holder.tv_test_title);
			getImg(test.title, myHandler);
			holder.tv_current=(TextView) v.findViewById(R.id.tv_current);//当前页
			holder.tv_practice_title.setText(tp.title);
			// position is zero-based, so the third page reads "3" followed by "/10" for a
			// ten-question paper.
			holder.tv_current.setText(String.valueOf(position+1));
			holder.tv_total=(TextView) v.findViewById(R.id.tv_total);//总页数
			holder.tv_total.setText("/"+String.valueOf(tp.list.size()));
			holder.bt_a=(Button) v.findViewById(R.id.bt_a);//单选
			holder.bt_b=(Button) v.findViewById(R.id.bt_b);
			holder.bt_c=(Button) v.findViewById(R.id.bt_c);
			holder.bt_d=(Button) v.findViewById(R.id.bt_d);
			setBG(test, holder.bt_a, 0, test.selecter);
			setBG(test, holder.bt_b, 1, test.selecter);
			setBG(test, holder.bt_c, 2, test.selecter);
			setBG(test, holder.bt_d, 3, test.selecter);
			holder.tv_a=(TextView) v.findViewById(R.id.tv_a);
			MyHandler myHandler_a=new MyHandler(holder.tv_a);
			getImg(test.items.get(0).text, myHandler_a);
			// Rows B to D are hidden in the layout and are shown only when the question has that
			// many options.
			if(test.items.size()>1) {
				holder.ll_b=(LinearLayout) v.findViewById(R.id.ll_b);//默认隐藏，这里显示
				holder.ll_b.setVisibility(View.VISIBLE);
				holder.tv_b=(TextView) v.findViewById(R.id.tv_b);
				MyHandler myHandler_b=new MyHandler(holder.tv_b);
				getImg(test.items.get(1).text, myHandler_b);
			}
			if(test.items.size()>2) {
				holder.ll_c=(LinearLayout) v.findViewById(R.id.ll_c);
				holder.ll_c.setVisibility(View.VISIBLE);
				holder.tv_c=(TextView) v.findViewById(R.id.tv_c);
				MyHandler myHandler_c=new MyHandler(holder.tv_c);
				getImg(test.items.get(2).text, myHandler_c);
			}
			if(test.items.size()>3) {
				holder.ll_d=(LinearLayout) v.findViewById(R.id.ll_d);
				holder.ll_d.setVisibility(View.VISIBLE);
				holder.tv_d=(TextView) v.findViewById(R.id.tv_d);
				MyHandler myHandler_d=new MyHandler(holder.tv_d);
				getImg(test.items.get(3).text, myHandler_d);
			}

			holder.ll_answer=(LinearLayout) v.findViewById(R.id.ll_answer);
			LayoutParams lp=holder.ll_answer.getLayoutParams();
			lp.height = (int) (Constants.displayHeight  * Common.getHeight(96) + 0.5f);
			holder.ll_answer.setLayoutParams(lp);
			holder.ll_answer.setVisibility(View.VISIBLE);

			//隐藏、显示解析
			holder.tv_analytical=(TextView) v.findViewById(R.id.tv_analytical);//解析按钮
			holder.tv_analytical.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the explanation through the button's grandparent LinearLayout, so the
					// layout must keep tv_analytical two levels under a layout that contains
					// tv_analytical_content. It toggles between GONE and VISIBLE and swaps the
					// label between hide and view.
					TextView tmpText=(TextView) ((LinearLayout)v.getParent().getParent()).findViewById(R.id.tv_analytical_content);
					if(tmpText.getVisibility()==View.GONE) {
						tmpText.setVisibility(View.VISIBLE);							
						((TextView) v).setText("隐藏解析");
					}else{
						tmpText.setVisibility(View.GONE);
						((TextView) v).setText("查看解析");
					}
				}
			});

			holder.tv_analytical_content=(TextView) v.findViewById(R.id.tv_analytical_content);//解析内容
			//读取整体设置界面看否自动显示解析
			if(ServUtils.getAutoAnalytical(getBaseContext())) {
				holder.tv_analytical_content.setVisibility(View.VISIBLE);
				holder.tv_analytical.setText("隐藏解析");
			}

			holder.tv_answer_2=(TextView) v.findViewById(R.id.tv_answer_2);//你的答案
			// "Your answer" shows the no of the option at selecter, and "correct answer" shows
			// test.answer as stored.
			holder.tv_answer_2.setText(test.items.get(test.selecter).no);
			holder.tv_answer_4=(TextView) v.findViewById(R.id.tv_answer_4);//正确答案
			holder.tv_answer_4.setText(test.answer);
			MyHandler myHandler_analytical=new MyHandler(holder.tv_analytical_content);
			getImg(test.analytical, myHandler_analytical);

			// The view must be added to the container, and it is returned as the key object that
			// isViewFromObject compares.
			container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);			
			return v;			
		}
		
		/** 加载会不会 */
		private View unsingleSelect(final ViewGroup container,final int position,final Test test) {
			final Context cx=mContext;
			View v=new View(cx);

			v = View.inflate(mContext, R.layout.item_un_select, null);
			final ViewHolder1 holder=new ViewHolder1();
			holder.tv_practice_title=(TextView) v.findViewById(R.id.tv_practice_title);
			holder.tv_test_title=(TextView) v.findViewById(R.id.tv_test_title);
			MyHandler myHandler=new MyHandler(holder.tv_test_title);
			getImg(test.title, myHandler);
			
			holder.tv_current=(TextView) v.findViewById(R.id.tv_current);
			holder.tv_practice_title.setText(tp.title);
			holder.tv_current.setText(String.valueOf(position+1));
			holder.tv_total=(TextView) v.findViewById(R.id.tv_total);
			holder.tv_total.setText("/"+String.valueOf(tp.list.size()));
			
			holder.bt_h=(ImageView) v.findViewById(R.id.bt_h);//会
			holder.bt_bh=(ImageView) v.findViewById(R.id.bt_bh);//不会
			holder.tv_h=(TextView) v.findViewById(R.id.tv_h);//会
			holder.tv_bh=(TextView) v.findViewById(R.id.tv_bh);
			
			holder.ll_answer=(LinearLayout) v.findViewById(R.id.ll_answer);
			holder.ll_answer.setVisibility(View.VISIBLE);
			LayoutParams lp=holder.ll_answer.getLayoutParams();
			lp.height = (int) (Constants.displayHeight  * Common.getHeight(96) + 0.5f);
			holder.ll_answer.setLayoutParams(lp);

			holder.tv_analytical=(TextView) v.findViewById(R.id.tv_analytical);//解析按钮
			holder.tv_analytical.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tmpText=(TextView) ((LinearLayout)v.getParent().getParent()).findViewById(R.id.tv_analytical_content);
					if(tmpText.getVisibility()==View.GONE) {
						tmpText.setVisibility(View.VISIBLE);							
						((TextView) v).setText("隐藏解析");							
					}else{
						tmpText.setVisibility(View.GONE);
						((TextView) v).setText("查看解析");
					}
				}
			});

			holder.tv_analytical_content=(TextView) v.findViewById(R.id.tv_analytical_content);//解析内容
			//读取整体设置界面看否自动显示解析
			if(ServUtils.getAutoAnalytical(getBaseContext())) {
				holder.tv_analytical_content.setVisibility(View.VISIBLE);
				holder.tv_analytical.setText("隐藏解析");
			}
			
			// Both choices are first reset to their grey, unselected look. Then selecter 0
			// highlights know and 1 highlights don't-know; any other value leaves both unselected.
			holder.bt_h.setBackgroundResource(R.drawable.i_96x96_hui);//会
			holder.tv_h.setTextColor(cs3);
			holder.bt_bh.setBackgroundResource(R.drawable.i_96x96_buhui);//不会
			holder.tv_bh.setTextColor(cs3);
			
			//根据上次点击去设置按钮背景
			switch(test.selecter) {
			case 0:
				holder.bt_h.setBackgroundResource(R.drawable.i_96x96_hui_1);//会
				holder.tv_h.setTextColor(cs2);
				break;
			case 1:
				holder.bt_bh.setBackgroundResource(R.drawable.i_96x96_buhui_1);//不会
				holder.tv_bh.setTextColor(cs2);
			}
			
			holder.ll_a=(LinearLayout) v.findViewById(R.id.ll_a);//会
			holder.ll_a.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// nextPage writes to the pager's current item, which is the visible page whose
					// row was tapped.
					nextPage(0,"会");
				}
			});
			holder.ll_b=(LinearLayout) v.findViewById(R.id.ll_b);//不会
			holder.ll_b.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					nextPage(1,"不");
				}
			});

			MyHandler myHandler_analytical=new MyHandler(holder.tv_analytical_content);
			getImg(test.analytical, myHandler_analytical);
			
			container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			return v;
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Test test=tp.list.get(position);
			// Only typeid "1" gets the single-choice layout; every other type falls to the
			// know/don't-know layout.
			switch(test.typeid) {
			case "1":
				LogUtils.v(tag+"::"+"试题类型", test.typeid);
				return singleSelect(container,position,test);//单选界面
			default:
				return unsingleSelect(container,position,test);//会不会界面
			}
			
		}

		/** 设置背景和字体色 */
		private void setBG(Test test,TextView v,int i,int selecter) {
			// A correct option always gets the solid i_72x72 style. A wrong option gets i_72x72_1
			// if the user chose it and i_72x72_2 otherwise. For example, with B correct and
			// selecter 2, B is solid, C is marked chosen, and A and D are plain.
			if(test.items.get(i).isanswer) {
				v.setBackgroundResource(R.drawable.i_72x72);
				v.setTextColor(cs1);
			}else {
				if(i==selecter) {
					v.setBackgroundResource(R.drawable.i_72x72_1);
					v.setTextColor(cs1);
				}else{
					v.setBackgroundResource(R.drawable.i_72x72_2);
					v.setTextColor(cs2);
				}
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}
	}
	
	/**
	 * A new holder is made for every page and never reused. bt_a to bt_d and tv_a to tv_d serve
	 * single-choice pages, bt_h to tv_bh serve know/don't-know pages, and ll_b serves both.
	 */
	private class ViewHolder1 {
		TextView tv_practice_title;//卷子标题
		TextView tv_test_title;//题目
		TextView tv_current;//当前
		TextView tv_total;//总数
		Button bt_a;//A答案
		Button bt_b;
		Button bt_c;
		Button bt_d;
		TextView tv_a;//A文字
		TextView tv_b;
		TextView tv_c;
		TextView tv_d;
		ImageView bt_h;//会
		ImageView bt_bh;//不会
		TextView tv_h;
		TextView tv_bh;
		LinearLayout ll_answer;
		LinearLayout ll_a;//会
		LinearLayout ll_b;//不会或B答案
		LinearLayout ll_c;//C答案
		LinearLayout ll_d;//D答案
		TextView tv_analytical;//解析
		public TextView tv_analytical_content;//解析内容
		public TextView tv_answer_2;//你的答案
		public TextView tv_answer_4;//正确答案
	}
	
	/** 记录答案并跳到下一题，最后一题时打开答题卡 */
	private void nextPage(int index,String answer) {
		int cur=pull_refresh_viewpager.getCurrentItem();
		tp.list.get(cur).selecter=index;
		tp.list.get(cur).useranswer=answer;
		if(cur<tp.list.size()-1) {//计数控制
			changePage(cur+1);
		}else {
			Intent it=new Intent(this,PracticeCardActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("data",gp);
			it.putExtras(bundle);
			it.putExtra("Test", gson.toJson(tp));
			this.startActivityForResult(it, 24);
		}
	}
	
	/**
	 * Clamps an index above the last one to the last question; with ten questions, a returned 12
	 * becomes 9.
	 */
	private void changePage(int cur) {
		if(cur>tp.list.size()-1)
			cur=tp.list.size()-1;
		pull_refresh_viewpager.setCurrentItem(cur);
		// Needed so that, with POSITION_NONE, the pages are rebuilt and show the answers changed
		// since they were built.
		pull_refresh_viewpager.getAdapter().notifyDataSetChanged();//更新viewpager显示别忘
	}

	/** 点击事件监听器 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Finishes without setting a result.
		case R.id.ll_last://完成
			this.finish();
			break;
		case R.id.ll_dtk://答题卡
			Intent it=new Intent(this,PracticeCardActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("data", gp);
			it.putExtras(bundle);
			it.putExtra("Test", gson.toJson(tp));
			// Unlike the card opened from nextPage, this one carries actiontype 2.
			it.putExtra("actiontype", 2);
			this.startActivityForResult(it, 24);
			break;
		default:
			break;
		}
	}
	
	/** 从答题卡返回后跳到所选的题 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to an OK result for request 24 that carries data; a missing "cur" falls back
		// to the first question.
		if(resultCode==Activity.RESULT_OK 
				&&requestCode==24
				&& data != null) {
			int cur=data.getIntExtra("cur", 0);
			changePage(cur);
		}
	}
}
