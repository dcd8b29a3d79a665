/*
 * Practice tab that shows a grid of four coloured tiles and launches the practice flow from the
 * first three. The grid adapter reads parallel arrays by position to get each tile's label, colour
 * and icon. It stores the position in the title view's tag so the click listener can recover it. A
 * tap writes that index into a single GradeParam as PracticeType, serializes it under "data" and
 * starts SelectStep1Activity with request 18; the fourth tile only shows a toast. The top bar is
 * scaled to the screen, and its side arrows and labels are hidden.
 */
package com.evlevan.shoutibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.MyApplication;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.ViewHolder;
import com.evlevan.shoutibao.practice.SelectStep1Activity;
import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Practice extends Fragment {
	private final String tag = "Practice";
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.gv_function)
	private GridView gv_function;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;

	/**
	 * getCount uses this array's length, so iColor and iImage need an entry for each label or
	 * getView fails with an index out of range; the last label is empty and its tile leads only to
	 * the toast.
	 */
	private String[] sGrade = { "查试题", "看试卷", "做练习", "" };
	private String[] iColor = { "#b249da", "#84d344", "#f58c79", "#50c986" };
	private int[] iFlags = { 1, 1, 1, 0 };
	private int[] iImage = { R.drawable.i_70x70_1, R.drawable.i_70x70_2,
			R.drawable.i_70x70_3, R.drawable.i_70x70_7 };
	/**
	 * One instance is shared by every tile; each tap overwrites PracticeType before the object is
	 * put in the bundle.
	 */
	private GradeParam gp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.practice, container, false);
		ViewUtils.inject(this, view);
		MyApplication.getInstance().addFragment(this);

		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Design height 96 scaled by the screen ratio, with 0.5 added so the int cast rounds to
		// the nearest pixel.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);

		iv_last.setVisibility(View.GONE);
		tv_last.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		tv_title.setText(R.string.practice_title);

		gv_function.setVerticalSpacing(10);
		gv_function.setAdapter(new ImageAdapter());
		// Created before the view is returned, so it exists before any tile can be tapped.
		gp = new GradeParam();
		return view;

	}

	private class ImageAdapter extends BaseAdapter {
		private Context mContext = getActivity();

		public ImageAdapter() {
		}

		@Override
		public int getCount() {
			return sGrade.length;
		}

		@Override
		public Object getItem(int position) {
			return sGrade[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder kept as the
			// row's tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = View
						.inflate(getActivity(), R.layout.practice_node, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.iv_node = (ImageView) convertView
						.findViewById(R.id.iv_node);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is rewritten on every bind, so a recycled row reports its current position,
			// not the one it was first built for.
			holder.tv_title.setTag(position);
			holder.tv_title.setText(sGrade[position]);
			holder.iv_node.setImageResource(iImage[position]);
			convertView.setBackgroundColor(Color.parseColor(iColor[position]));
			// A fresh listener is attached on each bind; it reads the index back from the clicked
			// row's title tag rather than capturing position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView temp = (TextView) v.findViewById(R.id.tv_title);
					int index = (Integer) temp.getTag();
					gp.PracticeType = index;
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", gp);
					// Tiles 0 to 2 open the same screen and differ only by PracticeType; any other
					// index shows the toast.
					switch (index) {
					case 0:
					case 1:
					case 2: {
						Intent it_practice_0 = new Intent(getActivity(),
								SelectStep1Activity.class);
						it_practice_0.putExtras(bundle);
						startActivityForResult(it_practice_0, 18);
						break;
					}
					default: {
						Toast.makeText(getActivity(),
								"敬请期待...",
								Toast.LENGTH_LONG).show();
						break;
					}
					}
				}
			});
			return convertView;
		}
	}
}
