/*
 * Lets the user pick a grade, a subject and an optional coin reward for a photographed question,
 * then uploads it in two chained server calls before opening Answer03Activity. Submitting first
 * sends the image path from the starting intent through ServUtils.saveImage on a worker thread.
 * The returned data goes to the main-thread handler as a string, is parsed to an int, and is
 * passed to submitAsk. submitAsk reads the current selection buttons and sends grade, subject,
 * question id and reward through ServUtils.saveAsk; on success the handler opens the next screen
 * and finishes. The four grids share one adapter class whose buttons record each grid's selected
 * button in last_button_0 to last_button_3, which the reward and submit steps read later.
 */
package com.evlevan.shoutibao.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from the ContentView annotation, and the annotated fields are bound by
 * ViewUtils.inject in onCreate, so no view field can be used before that call.
 */
@ContentView(R.layout.answer01)
public class Answer01Activity extends BaseActivity implements OnClickListener {
	private String tag = "Answer01Activity";
	/**
	 * The what-codes for the image-upload step, posted from the worker thread to the handler.
	 */
	final int SaveAskImg = 0, SaveAskImg_Success = 1, SaveAskImg_Failed = 2;
	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;
	@ViewInject(R.id.ll_xuanshang)
	private LinearLayout ll_xuanshang;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.gv_grade)
	private GridView gv_grade;
	@ViewInject(R.id.gv_subject_1)
	private GridView gv_subject_1;
	@ViewInject(R.id.gv_subject_2)
	private GridView gv_subject_2;
	@ViewInject(R.id.gv_xuanshang)
	private GridView gv_xuanshang;
	@ViewInject(R.id.ll_submit)
	private LinearLayout ll_submit;
	@ViewInject(R.id.iv_money)
	private ImageView iv_money;
	@ViewInject(R.id.tv_yuanbao)
	private TextView tv_yuanbao;
	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;
	@ViewInject(R.id.ll_xuanshang_setting)
	private FrameLayout ll_xuanshang_setting;
	@ViewInject(R.id.ll_zhezhao)
	private LinearLayout ll_zhezhao;
	@ViewInject(R.id.tv_xuanshang_show)
	private TextView tv_xuanshang_show;
	@ViewInject(R.id.tv_xuanshang_val)
	private TextView tv_xuanshang_val;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	/**
	 * There is one adapter per grid: grades, primary-school subjects, other subjects and rewards.
	 * The click listeners loop up to each adapter's getCount.
	 */
	private ImageAdapter listAdapter, listAdapter1, listAdapter2,
			listAdapter3;
	/**
	 * These hold the highlighted button in each of the four grids, in the same order as the
	 * adapters. getView sets each one when it binds position 0, and each click replaces it. They
	 * stay null until the grid is first drawn.
	 */
	private Button last_button_0, last_button_1, last_button_2, last_button_3;
	private String err_server = "服务器繁忙，提交失败";

	/**
	 * The what-codes for the saveAsk step.
	 */
	final int SaveAsk = 10, SaveAsk_Success = 11, SaveAsk_Failed = 12;
	private User user = null;

	/**
	 * Holds the local image path from the starting intent. It is sent as filename to saveImage and
	 * forwarded to Answer03Activity.
	 */
	private String img_url = "";
	/**
	 * submitAsk sets this to the question id returned by the image upload.
	 */
	private int  ask_id = 0;
	/**
	 * The handler is created on the main thread, so worker results land here and all dialog and
	 * toast work runs on the UI thread. Every branch except SaveAskImg_Success closes the loading
	 * dialog, which stays open across both chained requests.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SaveAskImg_Success:
				try {
					// The image step posts the server's data field, which must be a numeric
					// string. A cast or parse failure lands in the catch and ends the flow with
					// err_server instead of calling saveAsk.
					submitAsk(Integer.valueOf((String) msg.obj));
				} catch (Exception e) {
					closeLoadingDialog();
					Toast.makeText(getBaseContext(), err_server,
							Toast.LENGTH_SHORT).show();
					LogUtils.e(tag, e.getMessage());
				}
				break;
			case SaveAsk_Success:
				// The id in msg.obj is the one passed to submitAsk; it is not read back from the
				// saveAsk response.
				intent = new Intent(getBaseContext(), Answer03Activity.class);
				intent.putExtra("img_url", img_url);
				intent.putExtra("ask_id", ((Integer) msg.obj).intValue());
				
			    UserUtils.getUserinfo(getBaseContext());
				closeLoadingDialog();
				startActivityForResult(intent, 34);
				// The activity finishes right after starting the next screen, so going back from
				// Answer03Activity does not return here.
				finish();
				break;
			case SaveAsk_Failed:
			case SaveAskImg_Failed:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			// Posted when NetUtils reports no connection. This case closes the dialog and shows
			// R.string.working rather than the message text in msg.obj.
			case 20: // no network
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), R.string.working,
						Toast.LENGTH_LONG).show();
				break;
			default:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Entries have the form "label:value", and getView shows only the part before the colon, so
	 * "初一:7" shows as "初一". submitAsk derives ids from the label through Common, not from the
	 * number after the colon.
	 */
	private String[] sGrade0 = new String[] { "小学:13", "初一:7", "初二:8", "初三:9",
			"高一:10", "高二:11", "高三:12" };
	private String[] sGrade1 = new String[] { "语文:0", "数学:1", "英语:2" };
	private String[] sGrade2 = new String[] { "语文:0", "数学:1", "英语:2", "物理:3",
			"化学:4", "历史:5", "地理:6", "生物:7", "政治:8" };
	/**
	 * Reward amounts in coins. They have no colon, so split(":")[0] keeps the whole string, for
	 * example "15".
	 */
	private String[] sXuanshang = new String[] { "5", "10", "15", "20", "30", "50" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
        img_url = getIntent().getStringExtra("img_url");
		LayoutParams lp = ll_top_mid.getLayoutParams();
		// Each size scales a design value by the screen size. Adding 0.5f before the int cast
		// rounds to the nearest pixel instead of truncating.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_top_mid.setLayoutParams(lp);
		lp = iv_money.getLayoutParams();
		lp.width = (int) (Constants.displayWidth * Common.getWidth(48) + 0.5f);
		lp.height = (int) (Constants.displayHeight * Common.getHeight(48) + 0.5f);
		iv_money.setLayoutParams(lp);

		lp = gv_subject_1.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(307) + 0.5f);
		gv_subject_1.setLayoutParams(lp);
		// Both subject grids get the same LayoutParams object, so they share one height.
		gv_subject_2.setLayoutParams(lp);

		lp = gv_xuanshang.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(190) + 0.5f);
		gv_xuanshang.setLayoutParams(lp);
		gv_xuanshang.setClickable(false);
		lp = ll_xuanshang.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_xuanshang.setLayoutParams(lp);
		// The submit bar reuses the reward bar's params and so gets the same height.
		ll_submit.setLayoutParams(lp);

		lp = ll_xuanshang_setting.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_xuanshang_setting.setLayoutParams(lp);

		String title = "求助学霸";
		tv_top_title.setText(title);
		iv_top_mid.setVisibility(View.INVISIBLE);
		iv_last.setOnClickListener(this);
		ll_xuanshang.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
		ll_zhezhao.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// The second argument is the adapter's typeid, which picks the array and the click
		// behaviour.
		listAdapter = new ImageAdapter(this, 1);
		gv_grade.setAdapter(listAdapter);

		listAdapter1 = new ImageAdapter(this, 2);
		gv_subject_1.setAdapter(listAdapter1);

		listAdapter2 = new ImageAdapter(this, 3);
		gv_subject_2.setAdapter(listAdapter2);

		listAdapter3 = new ImageAdapter(this, 4);
		gv_xuanshang.setAdapter(listAdapter3);

		// The balance shown here, and checked later by btn_ok, comes from the stored user JSON.
		// With no stored info, user stays null and every reward is refused.
		String userinfo = UserUtils.getUserInfo(this);
		if (!TextUtils.isEmpty(userinfo)) {
			user = new Gson().fromJson(userinfo, User.class);
		}

		if (user != null) {
			tv_yuanbao.setText(String.valueOf(user.wealth));
		}

	}

    /**
     * Runs the second request and must be called on the main thread with the id from the image
     * upload. The worker reads the selection buttons and the reward label.
     */
    private void submitAsk(final int id){
    	ask_id = id;
    	ThreadUtils.exec(new Runnable() {
			public void run() {
				try {
					Message msg = Message.obtain();
					ServResp servresp = null;
					ServResp sr = new ServResp();
					JSONObject jsonObject;
					String paperparam = "";

					jsonObject = new JSONObject("{}");
					int gradeId = 0;
					// Falls back to 小学 when no grade button has been bound yet.
					if(last_button_0 != null){
						gradeId = Common.getGradeVal(last_button_0.getText().toString());
					}else{
						gradeId = Common.getGradeVal("小学");
					}
					jsonObject.accumulate("gradeId", gradeId);
					// A grade value of 13 takes the subject from gv_subject_1's selection. Any
					// other value reads gv_subject_2's, and each falls back to 语文 when nothing is
					// bound.
					if(gradeId == 13){
						if(last_button_1 != null){
							jsonObject.accumulate("subjectId", Common.getSubjectVal(last_button_1.getText().toString()));
						}else{
						   jsonObject.accumulate("subjectId", Common.getSubjectVal("语文"));
						}
					}else{
						if(last_button_2 != null){
							jsonObject.accumulate("subjectId", Common.getSubjectVal(last_button_2.getText().toString()));
						}else{
						   jsonObject.accumulate("subjectId", Common.getSubjectVal("语文"));
						}
					}
					jsonObject.accumulate("quesId", id);
					if(tv_xuanshang_val.getVisibility() == View.VISIBLE){
						// The reward confirmed with btn_ok is sent as its text string. The int 0 is
						// sent when no reward has been confirmed.
						jsonObject.accumulate("ask_coin", tv_xuanshang_val.getText().toString());
					}else{
						jsonObject.accumulate("ask_coin", 0);
					}
					paperparam = jsonObject.toString();
					LogUtils.v(tag, paperparam);
					
					
					servresp = ServUtils.saveAsk(
							        getApplication(),
							       paperparam);
					LogUtils.v(tag, servresp.data);
					sr = ServResp.parseServResp(servresp.data);
					// Both the transport code and the code parsed from the body must be 200;
					// anything else reports err_server.
					if (servresp.code == 200 && sr.code == 200) {
						msg.obj = id;
						msg.what = SaveAsk_Success;
						handler.sendMessage(msg);
						LogUtils.v(tag, servresp.data);
					} else {
						msg.what = SaveAsk_Failed;
						msg.obj = err_server;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					// Only JSON-building errors reach this catch, and it posts the same failure as
					// a rejected request.
					Message msg = Message.obtain();
					LogUtils.e(tag, e.getMessage());
					msg.obj = err_server;
					msg.what = SaveAsk_Failed;
					handler.sendMessage(msg);
				}
			}
		});
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		// Opens the reward overlay.
		case R.id.ll_xuanshang:
			ll_zhezhao.setVisibility(View.VISIBLE);
			break;
		// Tapping the overlay closes it without changing the confirmed reward.
		case R.id.ll_zhezhao:
			ll_zhezhao.setVisibility(View.GONE);
			break;
		case R.id.btn_ok:
			// The chosen reward is accepted only when the stored wealth covers it. Otherwise, or
			// with no stored user, the overlay stays open and a toast explains why.
			if (user != null && user.wealth >= Integer.parseInt(last_button_3.getText()
					.toString())) {
				// For example, with wealth 12, choosing 10 passes and shows "10", while choosing
				// 15 fails the check above.
				ll_zhezhao.setVisibility(View.GONE);
				iv_money.setBackgroundResource(R.drawable.i_48x48_wing_1);
				tv_xuanshang_show.setTextColor(Color.parseColor("#19a97b"));
				tv_xuanshang_val
						.setText(last_button_3.getText().toString());
				tv_xuanshang_val.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "您的元宝不足，无法悬赏！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ll_submit:
			// The dialog is shown before the network check, so both branches close it through the
			// handler.
			loadingDialog.show();
			if (NetUtils.checkNet(getBaseContext())) {

				ThreadUtils.exec(new Runnable() {
					public void run() {
						try {
							Message msg = Message.obtain();
							ServResp servresp = null;
							ServResp sr = new ServResp();
							JSONObject jsonObject;
							String paperparam = "";

							jsonObject = new JSONObject("{}");
							// The request carries the image path and its extension as reported by
							// FileUtils.
							jsonObject.accumulate("filename", img_url);
							jsonObject.accumulate("fileExt", FileUtils.getExtName(img_url));
							paperparam = jsonObject.toString();
							LogUtils.v(tag, paperparam);
							servresp = ServUtils.saveImage(
									getApplication(), 
									paperparam);
							LogUtils.v(tag, servresp.data);
							// The body is parsed twice with gson. Its data field becomes msg.obj,
							// which the handler parses as the question id.
							if (servresp.code == 200 && gson.fromJson(servresp.data, ServResp.class).code == 200) {
								msg.obj = gson.fromJson(servresp.data, ServResp.class).data;
								msg.what = SaveAskImg_Success;
								handler.sendMessage(msg);
								LogUtils.v(tag, servresp.data);
							} else {
								msg.what = SaveAskImg_Failed;
								msg.obj = err_server;
								handler.sendMessage(msg);
							}

						} catch (JSONException | JsonSyntaxException e) {
							// JsonSyntaxException covers a body that gson cannot map to ServResp.
							Message msg = Message.obtain();
							LogUtils.e(tag, e.getMessage());
							msg.obj = err_server;
							msg.what = SaveAskImg_Failed;
							handler.sendMessage(msg);
						}
					}
				});
			} else {
				// With no connection, code 20 goes through the handler so the dialog closes the
				// same way as on other failures.
				Message msg = Message.obtain();
				msg.obj = getResources().getString(R.string.notnet);
				msg.what = 20;
				handler.sendMessage(msg);
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press closes the dialog first, then default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			closeLoadingDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves button cells for one grid chosen by typeid: 1 for grades, 2 for primary subjects, 3
	 * for other subjects, 4 for rewards. Any other id gives an empty grid.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		public int typeid = 0;

		public ImageAdapter(Context context, int typeid) {
			mContext = context;
			this.typeid = typeid;
		}

		@Override
		public int getCount() {
			switch (typeid) {
			case 1: // 小学初中高中
				return sGrade0.length;
			case 2: // 小学
				return sGrade1.length;
			case 3: // 初中高中
				return sGrade2.length;
			case 4: // 悬赏
				return sXuanshang.length;
			default:
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			switch (typeid) {
			case 1: // 小学初中高中
				return sGrade0[position];
			case 2: // 小学
				return sGrade1[position];
			case 3: // 初中高中
				return sGrade2[position];
			case 4: // 悬赏
				return sXuanshang[position];
			default:
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every position returns 0.
			return 0;
		}

		// create a new Button for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new cell is sized and given the unselected background. A recycled cell keeps
			// its last background, while its text, listener and text colour are set again below.
			Button ib = null;
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				ib = new Button(mContext);
				ib.setLayoutParams(new GridView.LayoutParams(
						(int) (Constants.displayWidth * Common.getWidth(152) + 0.5f),
						(int) (Constants.displayHeight * Common.getHeight(70) + 0.5f)));
				ib.setPadding(8, 2, 8, 2);
				ib.setBackgroundResource(R.drawable.i_152x72_but_0);
			} else {
				ib = (Button) convertView;
			}
			ib.setClickable(true);

			switch (typeid) {
			case 1:
				ib.setText(sGrade0[position].split(":")[0]);
				// A tap on the already selected grade does nothing. Otherwise the other cells are
				// reset, this one is highlighted, and the subject grid for that grade is shown:
				// gv_subject_1 for 小学, gv_subject_2 for the rest.
				ib.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Button tmp = (Button) v;
						if (last_button_0.getText().toString()
								.equals(tmp.getText().toString())) {
							return;
						}
						Button item;
						// getChildAt indexes the grid's current child views, and cells are
						// compared by label, so any cell showing the tapped label keeps its look.
						for (int i = 0; i < listAdapter.getCount(); i++) {
							item = (Button) gv_grade.getChildAt(i);
							if (!tmp.getText().toString()
									.equals(item.getText().toString())) {
								item.setBackgroundResource(R.drawable.i_152x72_but_0);
								item.setTextColor(Color.parseColor("#818181"));
							}
						}
						tmp.setBackgroundResource(R.drawable.i_152x72_but_1);
						tmp.setTextColor(Color.parseColor("#19a97b"));
						if (tmp.getText().toString().equals("小学")) {
							gv_subject_1.setVisibility(View.VISIBLE);
							gv_subject_2.setVisibility(View.GONE);
						} else {
							gv_subject_1.setVisibility(View.GONE);
							gv_subject_2.setVisibility(View.VISIBLE);
						}

						last_button_0 = tmp;
					}
				});
				// Binding position 0 marks that cell selected and makes it the grid's current
				// choice, which is how each last_button first becomes non-null.
				if (position == 0) {
					ib.setTextColor(Color.parseColor("#19a97b"));
					ib.setBackgroundResource(R.drawable.i_152x72_but_1);
					last_button_0 = ib;
				} else {
					ib.setTextColor(Color.parseColor("#818181"));
				}
				break;
			case 2:
				ib.setText(sGrade1[position].split(":")[0]);
				// Primary-subject clicks move the highlight and update last_button_1, which
				// submitAsk reads when the grade value is 13.
				ib.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Button tmp = (Button) v;
						if (last_button_1.getText().toString()
								.equals(tmp.getText().toString())) {
							return;
						}

						Button item;
						for (int i = 0; i < listAdapter1.getCount(); i++) {
							item = (Button) gv_subject_1.getChildAt(i);
							if (!tmp.getText().toString()
									.equals(item.getText().toString())) {
								item.setBackgroundResource(R.drawable.i_152x72_but_0);
								item.setTextColor(Color.parseColor("#818181"));
							}
						}

						tmp.setBackgroundResource(R.drawable.i_152x72_but_1);
						tmp.setTextColor(Color.parseColor("#19a97b"));

						last_button_1 = tmp;
					}
				});
				if (position == 0) {
					ib.setTextColor(Color.parseColor("#19a97b"));
					ib.setBackgroundResource(R.drawable.i_152x72_but_1);

					last_button_1 = ib;
				} else {
					ib.setTextColor(Color.parseColor("#818181"));
				}
				break;
			case 3:
				ib.setText(sGrade2[position].split(":")[0]);
				// Clicks on the other-subject grid move the highlight and update last_button_2,
				// which submitAsk reads for every grade except 13.
				ib.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Button tmp = (Button) v;
						if (last_button_2.getText().toString()
								.equals(tmp.getText().toString())) {
							return;
						}
						Button item;
						for (int i = 0; i < listAdapter2.getCount(); i++) {
							item = (Button) gv_subject_2.getChildAt(i);

							if (!tmp.getText().toString()
									.equals(item.getText().toString())) {
								item.setBackgroundResource(R.drawable.i_152x72_but_0);
								item.setTextColor(Color.parseColor("#818181"));
							}
						}

						tmp.setBackgroundResource(R.drawable.i_152x72_but_1);
						tmp.setTextColor(Color.parseColor("#19a97b"));

						last_button_2 = tmp;
					}
				});
				if (position == 0) {
					ib.setTextColor(Color.parseColor("#19a97b"));
					ib.setBackgroundResource(R.drawable.i_152x72_but_1);

					last_button_2 = ib;
				} else {
					ib.setTextColor(Color.parseColor("#818181"));
				}
				break;
			case 4:
				ib.setText(sXuanshang[position].split(":")[0]);
				// Reward clicks only move the highlight and update last_button_3. The amount takes
				// effect once btn_ok passes the wealth check.
				ib.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Button tmp = (Button) v;
						if (last_button_3.getText().toString()
								.equals(tmp.getText().toString())) {
							return;
						}

						Button item;
						for (int i = 0; i < listAdapter3.getCount(); i++) {
							item = (Button) gv_xuanshang.getChildAt(i);
							if (!tmp.getText().toString()
									.equals(item.getText().toString())) {
								item.setBackgroundResource(R.drawable.i_152x72_but_0);
								item.setTextColor(Color.parseColor("#818181"));
							}

						}

						tmp.setBackgroundResource(R.drawable.i_152x72_but_1);
						tmp.setTextColor(Color.parseColor("#19a97b"));
						last_button_3 = tmp;

					}
				});
				if (position == 0) {
					ib.setTextColor(Color.parseColor("#19a97b"));
					ib.setBackgroundResource(R.drawable.i_152x72_but_1);

					last_button_3 = ib;
				} else {
					ib.setTextColor(Color.parseColor("#818181"));
				}
				break;
			}
			return ib;
		}
	}
}
