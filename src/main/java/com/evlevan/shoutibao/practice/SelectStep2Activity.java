/*
 * Shows a grid of four practice-type tiles under a header titled with the subject and grade of the
 * GradeParam passed in as "data". Three parallel arrays give each tile its label, colour and
 * image. Tapping a tile stores its one-based position as the GradeParam's practice type and opens
 * SelectStep3Activity with that same object, except the third tile, which only shows a toast. The
 * back image finishes the screen.
 */
package com.evlevan.shoutibao.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.ViewHolder;
import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 *
 * 【模块名】SelectStep2Activity.java
 * 【功能说明】选择－步骤2 :选择4种练习类型(章节练习，知识点练习，智能选题，模拟考场)
 */
@ContentView(R.layout.selectstep2)
public class SelectStep2Activity extends Activity implements OnClickListener{
	@ViewInject(R.id.ll_top_mid)//头部布局
	private LinearLayout ll_top_mid;
	@ViewInject(R.id.iv_top_mid)//头部布局mid
	private ImageView iv_top_mid;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.gv_function)
	private GridView gv_function;
	
	private GradeParam gp;
	/**
	 * Only the text before the colon is displayed; the click handler uses position plus one rather
	 * than the number after the colon.
	 */
	private String[] sGrade = {"章节练习:1","知识点练习:2","智能选题:3","模拟考场:4"};
	/**
	 * Indexed by the same position as sGrade in getView, so this array and iImage must be at least
	 * as long as sGrade or binding throws.
	 */
	private String[] iColor = {"#EE7259","#E69A62","#8ECFE9","#A9CF56"};
	private int[] iImage = {R.drawable.i_140x140_1,R.drawable.i_140x140_2,R.drawable.i_140x140_3,R.drawable.i_140x140_4};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// gp is used for the title here and changed on each tile click; without a "data" extra it
		// is null and the title line fails.
		gp = (GradeParam) getIntent().getSerializableExtra("data");
		//头部布局的高度：96dp
		LayoutParams layoutParams = ll_top_mid.getLayoutParams();
		// Scales the header height and adds 0.5 so the int cast rounds to nearest, e.g. 143.6
		// becomes 144.1 and truncates to 144.
		layoutParams.height = (int)(Constants.displayHeight*Common.getHeight(96)+0.5f);
		ll_top_mid.setLayoutParams(layoutParams);
		iv_top_mid.setVisibility(View.GONE);
		
		String title = Common.getSubjectName(gp.Subject)+"|"+Common.getGradeName(gp.Grade);
		tv_top_title.setText(title);
		
		iv_last.setOnClickListener(this);
		
		gv_function.setVerticalSpacing(10);
		
		gv_function.setAdapter(new ImageAdapter());
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_last){
			this.finish();
		}
	}

	private class ImageAdapter extends BaseAdapter{
		private Context mContext = SelectStep2Activity.this;
		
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
			// Every tile reports id 0; clicks are resolved through the title's tag instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(SelectStep2Activity.this.getBaseContext() , R.layout.practice_node, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.iv_node = (ImageView) convertView.findViewById(R.id.iv_node);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so a recycled view carries the tag of the position it now shows,
			// e.g. position 2 stores 3.
			holder.tv_title.setTag(position+1);
			holder.tv_title.setText(sGrade[position].split(":")[0]);
			holder.iv_node.setImageResource(iImage[position]);
			convertView.setBackgroundColor(Color.parseColor(iColor[position]));
			
			// A fresh listener replaces the old one on each bind; it reads the index back from the
			// tapped view's title tag.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView temp = (TextView)v.findViewById(R.id.tv_title);
					int index = (Integer) temp.getTag();
					
					if(index==3){
        				Toast.makeText(SelectStep2Activity.this, "敬请期待...", Toast.LENGTH_LONG).show();	
        			}else{
	    				// Changes the shared gp in place, so the chosen type stays on it after
	    				// returning here.
	    				gp.PracticeType=index;
	    				Intent it = new Intent(SelectStep2Activity.this, SelectStep3Activity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", gp);
						it.putExtras(bundle);
	    				startActivityForResult(it, 20);
        			}
				}
			});
			
			return convertView;
		}
	}
}
