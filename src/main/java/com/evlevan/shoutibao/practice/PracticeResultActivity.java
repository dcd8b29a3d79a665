/*
 * Shows the result of a finished practice paper. The paper arrives as JSON in the "Test" extra,
 * and a GradeParam arrives in "data". onCreate sizes the header rows, fills in the title and time,
 * then calls getOKCount. getOKCount marks each question right or wrong, stores the totals on the
 * paper, shows or hides the redo and error buttons, and posts the paper to the server on a worker
 * thread. _handler turns the server result into a toast on the main thread. MyAdapter draws one
 * numbered button per question, using the same right/wrong rule for its background. Clicks either
 * open the analysis screen or restart practice with only the wrong questions.
 */
package com.evlevan.shoutibao.practice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.Practice;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.Test;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@ContentView(R.layout.practiceresult)
public class PracticeResultActivity extends BaseActivity implements
		View.OnClickListener {

	private final String tag = "PracticeResultActivity";

	private DbUtils db = null;

	@ViewInject(R.id.fl_top)
	private FrameLayout fl_top;

	@ViewInject(R.id.ll_top_title)
	private LinearLayout ll_top_title;

	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;

	@ViewInject(R.id.ll_submit)
	private LinearLayout ll_submit;

	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.iv_last)
	private ImageView iv_last;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_title2)
	private TextView tv_title2;

	@ViewInject(R.id.tv_ok_count)
	private TextView tv_ok_count;

	@ViewInject(R.id.tv_total_count)
	private TextView tv_total_count;

	@ViewInject(R.id.tv_error)
	private TextView tv_error;

	@ViewInject(R.id.vv_all)
	private View vv_all;

	@ViewInject(R.id.tv_all)
	private TextView tv_all;

	@ViewInject(R.id.vv_redo)
	private View vv_redo;

	@ViewInject(R.id.tv_redo)
	private TextView tv_redo;

	@ViewInject(R.id.gv_card)
	private GridView gv_card;

	private TestPaper tp = new TestPaper();

	private GradeParam gp;

	private MyAdapter myadapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		db = DBUtils.CreateDB(this);

		gp = (GradeParam) getIntent().getSerializableExtra("data");

		String testinfo = getIntent().getStringExtra("Test");

		tp = gson.fromJson(testinfo, TestPaper.class);

		ViewGroup.LayoutParams lp = fl_top.getLayoutParams();
		// Each header height is the screen height times the ratio Common.getHeight returns for a
		// design value. Adding 0.5f before the int cast rounds to the nearest pixel instead of
		// truncating.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		fl_top.setLayoutParams(lp);

		lp = ll_top_title.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(150) + 0.5f);
		ll_top_title.setLayoutParams(lp);

		lp = ll_result.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(160) + 0.5f);
		ll_result.setLayoutParams(lp);

		lp = ll_submit.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_submit.setLayoutParams(lp);

		iv_top_mid.setVisibility(View.GONE);
		tv_top_title.setText("练习报告");

		tv_title.setText(tp.title);
		
		tv_title2.setText("练习时间：" + tp.createat);

		iv_last.setOnClickListener(this);
		tv_error.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_redo.setOnClickListener(this);

		initData();

		try {
			getOKCount();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		myadapter = new MyAdapter(PracticeResultActivity.this);
		gv_card.setVerticalSpacing(10);
		gv_card.setAdapter(myadapter);

	}

	private void initData() {

	}

	/**
	 * A question with typeid "1" is right when the item at index selecter has isanswer true. A
	 * question of any other type is right only when selecter is 0. For example, 10 questions with
	 * 7 right give rightNum 7 and errorNum 3, and the redo button is shown.
	 */
	private void getOKCount() throws JSONException {
		int count = 0;
		for (Test test : tp.list) {
			switch (test.typeid) {
			case "1":
				if (test.items.get(test.selecter).isanswer == true) {
					count++;
				}
				break;
			default:
				if (test.selecter == 0) {
					count++;
				}
				break;
			}
		}

		tv_ok_count.setText("" + count);

		// These fields are set before the serialization below so the uploaded JSON carries the
		// finished status and both counts.
		tp.finishStatus = 1;
		tp.rightNum = count;
		tp.errorNum = tp.list.size() - tp.rightNum;

		// The right count is already in tv_ok_count, so this view holds only the rest of the
		// label, such as "道/10道" for ten questions.
		tv_total_count.setText("" + "道/" + String.valueOf(tp.list.size())
				+ "道");

		// When there are errors, the redo button and its divider appear. When there are none, the
		// wrong-question analysis entry and the divider vv_all are hidden, and only the full
		// analysis is offered.
		if (tp.errorNum > 0) {
			vv_redo.setVisibility(View.VISIBLE);
			tv_redo.setVisibility(View.VISIBLE);
		} else if (tp.errorNum == 0) {
			tv_error.setVisibility(View.GONE);
			vv_all.setVisibility(View.GONE);

		}
		
		// Only fields marked with @Expose go into the upload, so this JSON differs from the full
		// paper JSON passed between screens.
		final Gson gsonServ = new GsonBuilder()
		.excludeFieldsWithoutExposeAnnotation().create();
		
		final String jsonmsg = gsonServ.toJson(tp);
		LogUtils.v(tag,jsonmsg );

		// One Message is obtained here, and each branch below sends it exactly once. It is sent
		// either from the worker thread or directly when there is no network.
		final Message msg = Message.obtain();

		if (NetUtils.checkNet(getBaseContext())) {
			
			ThreadUtils.exec(new Runnable() {					
				@Override
				public void run() {

					ServResp serv = new ServResp();
					try {
						serv = ServUtils.setTestPaper(getApplicationContext(), jsonmsg);

						// The reply is checked at two levels. First the request's own code, then
						// serv.data parsed again as a ServResp whose code must also be 200 for
						// success.
						if (serv.code == 200) {

							Gson gson = new Gson();
							ServResp jsonserv = gson.fromJson(
									serv.data, ServResp.class);
							if (jsonserv.code == 200) {

								msg.what = 200;
								msg.obj = "";
								_handler.sendMessage(msg);

								// This runs on the worker thread after the success message is
								// queued, so the toast does not wait for this refresh.
								UserUtils.getUserinfo(getBaseContext());
							} else {
								msg.obj = R.string.update_userinfo_faild;
								msg.what = 503;
								_handler.sendMessage(msg);
							}

						} else {
							msg.obj = R.string.update_userinfo_faild;
							msg.what = 503;
							_handler.sendMessage(msg);
						}
					} catch (Exception e) {
						msg.obj = getString(R.string.update_userinfo_faild) + e.toString();
						msg.what = 503;
						_handler.sendMessage(msg);
					}
				}
			});

		}else {

			msg.obj = getResources().getString(R.string.notnet);
			// Any what value other than 200 ends in the failure toast, so the no-network case
			// shows the same text as a server failure.
			msg.what = 20;
			_handler.sendMessage(msg);

		}

	}

	/**
	 * The handler is created on the main thread, so messages sent from the worker are handled
	 * there, where a Toast can be shown. The toast is chosen by what alone.
	 */
	private Handler _handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				Toast.makeText(getBaseContext(), "同步失败",
						Toast.LENGTH_LONG).show();
				break;

			case 200:
				Toast.makeText(getBaseContext(), "同步成功",
						Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		case R.id.tv_submit:
			// checkComplate returns true in every case, so each guarded branch runs on every
			// click.
			if (checkComplate() == true) {
				Intent it = new Intent(this, PracticeResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", gp);
				it.putExtras(bundle);
				startActivityForResult(it, 19);
			}
			break;
		case R.id.tv_all:
			if (checkComplate() == true) {
				Intent it = new Intent(this, PracticeAnalyticalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", gp);
				it.putExtras(bundle);
				// The analysis screen receives the paper with the counts set in getOKCount.
				// Actiontype 27 or 28 picks all questions or only the wrong ones, and this screen
				// finishes right after.
				it.putExtra("Test", gson.toJson(tp));
				it.putExtra("actiontype", 27);// 全部题目解析
				startActivityForResult(it, 27);
				finish();
			}
			break;
		case R.id.tv_error:
			if (checkComplate() == true) {
				Intent it = new Intent(this, PracticeAnalyticalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", gp);
				it.putExtras(bundle);
				it.putExtra("Test", gson.toJson(tp));
				it.putExtra("actiontype", 28);// 错题解析
				startActivityForResult(it, 28);
				finish();
			}
			break;
		case R.id.tv_redo:
			// Builds the redo paper using the same right/wrong rule as getOKCount. Each wrong
			// question keeps its object, but its selecter is reset to -1 to clear the answer.
			// tp.list is then replaced by only these questions before the paper is passed on.
			Practice practice = new Practice();
			List<Test> list = new ArrayList<Test>();
			for (Test test : tp.list) {
				switch (test.typeid) {
				case "1":
					if (test.items.get(test.selecter).isanswer == false) {
						test.selecter = -1;
						list.add(test);
					}
					break;
				default:
					if (test.selecter != 0) {
						test.selecter = -1;
						list.add(test);
					}
					break;
				}
			}
			tp.list = list;
			tp.errorNum = 0;
			Intent it = new Intent(this, PracticeMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", gp);
			it.putExtras(bundle);
			it.putExtra("Test", gson.toJson(tp));
			startActivityForResult(it, 27);
			finish();
			break;
		}
	}

	private boolean checkComplate() {

		return true;

	}

	/**
	 * Reads tp.list directly, so the grid always reflects the paper's current list. getView reuses
	 * convertView as the Button it created earlier.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return tp.list.size();
		}

		@Override
		public Object getItem(int position) {
			return tp.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Button bt_node = null;
			if (convertView == null) {
				bt_node = new Button(mContext);
			} else {
				bt_node = (Button) convertView;
			}

			bt_node.setLayoutParams(new GridView.LayoutParams(
					(int) (Constants.displayWidth * Common.getWidth(80) + 0.5f),
					(int) (Constants.displayHeight * Common.getHeight(80) + 0.5f)));

			// Labels are 1-based, so position 0 shows "1".
			bt_node.setText(String.valueOf(position + 1));
			bt_node.setTextSize(12);

			Test t = tp.list.get(position);

			bt_node.setTextColor(Color.parseColor("#ffffff"));

			switch (t.typeid) {
			case "1":
				// i_72x72 marks a right answer and i_72x72_1 a wrong one, by the same rule as
				// getOKCount.
				if (t.items.get(t.selecter).isanswer == true) {
					bt_node.setBackgroundResource(R.drawable.i_72x72);
				} else {
					bt_node.setBackgroundResource(R.drawable.i_72x72_1);
				}
				break;
			default:
				if (t.selecter == 0) {
					bt_node.setBackgroundResource(R.drawable.i_72x72);
				} else {
					bt_node.setBackgroundResource(R.drawable.i_72x72_1);
				}
				break;
			}

			// The tag holds the 0-based position, one less than the label.
			bt_node.setTag(position);

			return bt_node;
		}
	}
}
