/*
 * Lets the user pick a school level and then a subject for practice, writing both into the
 * GradeParam received in "data". Tapping one of the three level rows calls changekemu. changekemu
 * moves the marker and red text to that row, shows one of two subject grids and sets gp.Grade;
 * onCreate starts at level 2. Each grid is an ImageAdapter over "name:id" strings. Tapping a cell
 * sets gp.Subject and opens the next step chosen by gp.PracticeType, passing gp along.
 */
package com.evlevan.shoutibao.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.selectstep1)
public class SelectStep1Activity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ll_select_xiaoxue)
	private LinearLayout ll_select_xiaoxue;

	@ViewInject(R.id.ll_select_zhongxue)
	private LinearLayout ll_select_zhongxue;

	@ViewInject(R.id.ll_select_gaozhong)
	private LinearLayout ll_select_gaozhong;

	@ViewInject(R.id.iv_xiaoxue)
	private ImageView iv_xiaoxue;

	@ViewInject(R.id.iv_zhongxue)
	private ImageView iv_zhongxue;

	@ViewInject(R.id.iv_gaozhong)
	private ImageView iv_gaozhong;

	@ViewInject(R.id.tv_xiaoxue)
	private TextView tv_xiaoxue;

	@ViewInject(R.id.tv_zhongxue)
	private TextView tv_zhongxue;

	@ViewInject(R.id.tv_gaozhong)
	private TextView tv_gaozhong;

	@ViewInject(R.id.gv_xueke)
	private GridView gv_xueke;

	@ViewInject(R.id.gv_xueke1)
	private GridView gv_xueke1;

	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;

	@ViewInject(R.id.iv_last)
	private ImageView iv_last;

	/**
	 * Each entry is "label:id". getView splits it on the colon, shows the label, and uses the id
	 * both as the subject value and as the index into iImage. The ids must therefore stay within
	 * 0..8 to match the nine images.
	 */
	private String[] sGrade1 = { "语文:0", "数学:1", "英语:2" };
	private String[] sGrade2 = { "语文:0", "数学:1", "英语:2", "物理:3", "化学:4",
			"历史:5", "地理:6", "生物:7", "政治:8" };
	private int[] iGrade = { 0, 1, 2, 3, 4, 5 };

	private int[] iImage = {

	R.drawable.i_96x96_1, R.drawable.i_96x96_2, R.drawable.i_96x96_3,
			R.drawable.i_96x96_4, R.drawable.i_96x96_5

	, R.drawable.i_96x96_6, R.drawable.i_96x96_7, R.drawable.i_96x96_8,
			R.drawable.i_96x96_9 };

	/**
	 * After onCreate this holds only the second adapter; each grid keeps its own adapter.
	 */
	private ImageAdapter listAdapter = null;

	private GradeParam gp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		gp = (GradeParam) getIntent().getSerializableExtra("data");

		ViewGroup.LayoutParams lp = ll_top_mid.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_top_mid.setLayoutParams(lp);

		String title = "选择科目";
		tv_top_title.setText(title);

		iv_top_mid.setVisibility(View.INVISIBLE);

		iv_last.setOnClickListener(this);

		ll_select_xiaoxue.setOnClickListener(this);
		ll_select_zhongxue.setOnClickListener(this);
		ll_select_gaozhong.setOnClickListener(this);

		listAdapter = new ImageAdapter(this, 1);
		gv_xueke.setAdapter(listAdapter);

		listAdapter = new ImageAdapter(this, 2);
		gv_xueke1.setAdapter(listAdapter);

		// Level 2 is the starting selection, so gp.Grade is 2 before any tap. gp must be non-null
		// here because changekemu writes to it.
		changekemu(2);
	}

	/**
	 * Index 1 shows the three-subject grid gv_xueke, while 2 and 3 share the nine-subject grid
	 * gv_xueke1. Any index is stored in gp.Grade, even one outside 1..3, which leaves the views
	 * unchanged.
	 */
	private void changekemu(int index) {
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.red_font);
		ColorStateList cs2 = resource
				.getColorStateList(R.color.black);

		switch (index) {
		case 1:
			iv_xiaoxue.setVisibility(View.VISIBLE);
			iv_zhongxue.setVisibility(View.INVISIBLE);
			iv_gaozhong.setVisibility(View.INVISIBLE);
			tv_xiaoxue.setTextColor(csl);
			tv_zhongxue.setTextColor(cs2);
			tv_gaozhong.setTextColor(cs2);
			gv_xueke.setVisibility(View.VISIBLE);
			gv_xueke1.setVisibility(View.GONE);
			break;
		case 2:
			iv_xiaoxue.setVisibility(View.INVISIBLE);
			iv_zhongxue.setVisibility(View.VISIBLE);
			iv_gaozhong.setVisibility(View.INVISIBLE);
			tv_xiaoxue.setTextColor(cs2);
			tv_zhongxue.setTextColor(csl);
			tv_gaozhong.setTextColor(cs2);
			gv_xueke.setVisibility(View.GONE);
			gv_xueke1.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_xiaoxue.setVisibility(View.INVISIBLE);
			iv_zhongxue.setVisibility(View.INVISIBLE);
			iv_gaozhong.setVisibility(View.VISIBLE);
			tv_xiaoxue.setTextColor(cs2);
			tv_zhongxue.setTextColor(cs2);
			tv_gaozhong.setTextColor(csl);
			gv_xueke.setVisibility(View.GONE);
			gv_xueke1.setVisibility(View.VISIBLE);
			break;
		}
		gp.Grade = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		case R.id.ll_select_xiaoxue:
		case R.id.ll_select_zhongxue:
		case R.id.ll_select_gaozhong:
			// The tapped row's tag must be a String holding its level number. A missing or
			// non-numeric tag makes the cast or parseInt throw.
			changekemu(Integer.parseInt((String) v.getTag()));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private class ViewHolder {
		ImageView iv_node;
		TextView tv_title;
	}

	private class ImageAdapter extends BaseAdapter {

		private Context mContext;

		/**
		 * A value of 1 selects sGrade1, and 2 or 3 select sGrade2. Any other value makes getCount
		 * return 0, giving an empty grid.
		 */
		public int typeid = 0;

		public ImageAdapter(Context c, int _typeid) {
			mContext = c;
			typeid = _typeid;
		}

		@Override
		public int getCount() {
			int icount = 0;
			switch (typeid) {
			case 1:
				icount = sGrade1.length;
				break;
			case 2:
				icount = sGrade2.length;
				break;
			case 3:
				icount = sGrade2.length;
				break;
			}
			return icount;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			switch (typeid) {
			case 1:
				o = sGrade1[position];
				break;
			case 2:
				o = sGrade2[position];
				break;
			case 3:
				o = sGrade2[position];
				break;
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Keeps a ViewHolder in the view's tag so recycled cells skip findViewById. Every call
		 * resets text, colour, image and listener, because a recycled cell may still show another
		 * subject.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder;

			if (view == null) {
				view = View.inflate(SelectStep1Activity.this,
						R.layout.practice_node, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.iv_node = (ImageView) view.findViewById(R.id.iv_node);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String str = "";
			String[] items = null;
			switch (typeid) {
			case 1:
				str = sGrade1[position];
				items = str.split(":");
				break;
			case 2:
				str = sGrade2[position];
				items = str.split(":");
				break;
			case 3:
				str = sGrade2[position];
				items = str.split(":");
				break;
			}

			// The parsed id goes in the title's tag because the click listener reads the subject
			// back from it. For example, "物理:3" gives the text 物理, tag 3 and the image iImage[3].
			holder.tv_title.setTag(Integer.parseInt(items[1]));
			holder.tv_title.setText(items[0]);
			holder.tv_title.setTextColor(Color.BLACK);
			holder.iv_node.setImageResource(iImage[Integer.parseInt(items[1])]);
			view.setBackgroundColor(Color.WHITE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv_title = (TextView) v
							.findViewById(R.id.tv_title);
					gp.Subject = (Integer) tv_title.getTag();
					Intent it = null;
					// PracticeType 1 goes to step 4, 0 goes to step 5, and any other value goes to
					// step 3. Each route passes the updated gp in "data" with request code 19.
					switch (gp.PracticeType) {
					case 1:
						it = new Intent(SelectStep1Activity.this,
								SelectStep4Activity.class);
						break;
					case 0:
						it = new Intent(SelectStep1Activity.this,
								SelectStep5Activity.class);
						break;
					default:
						it = new Intent(SelectStep1Activity.this,
								SelectStep3Activity.class);
						break;
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", gp);
					it.putExtras(bundle);
					startActivityForResult(it, 19);
				}
			});

			return view;

		}

	}

}
