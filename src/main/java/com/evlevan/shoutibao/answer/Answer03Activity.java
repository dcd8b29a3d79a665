/*
 * Shows one question's detail screen and lets the user act on it. initApi fetches the question
 * named by the "ask_id" extra on a background thread and posts the parsed AskResp to the UI-thread
 * handler. The handler stores it in askResp and calls initctrl2, which rebuilds the header and the
 * answer list. The controls depend on whether the stored user posted the question: the asker can
 * add supplements, raise the reward, adopt or thank answers, while others can answer or follow up.
 * Each action posts JSON through ServUtils off the UI thread and reports back through the handler
 * with a what code; success codes call initApi again.
 */
package com.evlevan.shoutibao.answer;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.PictureBigActivity;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.AskResp;
import com.evlevan.shoutibao.model.ReplyItem;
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
import com.handmark.pulltorefresh.library.PullToRefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshView.OnFooterRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshView.OnHeaderRefreshListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.meg7.widget.CircleImageView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer03Activity extends BaseActivity implements OnClickListener,
		OnFooterRefreshListener, OnHeaderRefreshListener {
	private final String tag = "Answer03Activity";
	/**
	 * Canned request phrases; initctrl shows one, chosen at random, as the heading above the
	 * question.
	 */
	private String[] sTitle = { "求学霸帮忙解答下，希望有过程哦。谢了！", "各位达人拜托了，这题的解题过程怎么写呢？谢谢",
			"小伙伴们，帮忙解答下这道题，我保证认真学习，帮帮忙哦~！" };
	/**
	 * Reward amounts shown in the reward grid and parsed as integers when a reward is confirmed.
	 * The first entry is used when no button has been tapped.
	 */
	private String[] sXuanshang = { "5", "10", "15", "20", "30", "50" };

	private String img_url = "";
	private BitmapUtils bitmapUtils;
	/**
	 * Question id sent as quesId in every request. onCreate overwrites it from the "ask_id" extra,
	 * which falls back to 0 when the extra is absent.
	 */
	private int QuestID = 15;
	/**
	 * Last successfully loaded question. It stays null until the first ASK_00 message, and the
	 * click listeners and adapter read it.
	 */
	private AskResp askResp;
	private User user;
	/**
	 * Stays true until initctrl2 compares the question's uid with the logged-in user's uid. It
	 * chooses between the asker's controls and an answerer's controls, including what btn_submit
	 * sends.
	 */
	private boolean is_master = true;
	/**
	 * Set by initctrl2 when one of the answers carries the current user's uid. my_answer_id then
	 * holds that answer's id for the follow-up screen.
	 */
	private boolean is_do_anwser;
	private int my_answer_id;
	/**
	 * Reward button the user last tapped in the grid. Null means the first amount, which the
	 * adapter draws as selected.
	 */
	private Button last_button_3=null;

	private PullToRefreshView mPullRefreshListView;
	private ListView mListView;
	private ImageView iv_last;
	private TextView tv_nickname, tv_title, tv_yuanbao, tv_last,
			tv_next;
	private LinearLayout ll_menu, ll_xs_val, ll_buchong_list,
			ll_submit, ll_grade_subject_times, ll_master,ll_submit_2,ll_zhezhao,ll_tgxs;
	private ImageView iv_next;
	private TextView tv_xs_val;
	private TextView tv_answer_title;
	private TextView tv_grade, tv_subject, tv_times;
	private ImageAdapter listAdapter;
	private CircleImageView iv_avatar;
	private Button btn_submit,btn_ok;
	private ImageView iv_sex,iv_yuanbao,iv_question,iv_buchong,iv_noanswer;
	private EditText et_question;
	private TextView btn_submit_2;

	private GridView gv_xuanshang;
	/**
	 * cs1 is the grey text color for finished states and supplement rows; cs2 is the main color
	 * for actions still available.
	 */
	private ColorStateList cs1, cs2;
	private LinearLayout.LayoutParams lp;
	private String err_server;

	/**
	 * Message codes shared by the worker runnables and the handler. ASK_01, FAIL_06 and the
	 * no-network code 20 have no case of their own, so they reach the handler's default branch, a
	 * long toast of msg.obj.
	 */
	final int ASK_00 = 0;
	final int ASK_01 = 1;
	final int ASK_02 = 2;
	final int ASK_03 = 3;
	final int ASK_04 = 4;
	final int ASK_05 = 5;
	final int ASK_06 = 6;
	final int FAIL_01 = 10;
	final int FAIL_02 = 12;
	final int FAIL_04 = 14;
	final int FAIL_05 = 15;
	final int FAIL_06 = 16; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.answer03);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mListView = (ListView) findViewById(R.id.pull_refresh_list);
		// addHeadView binds ll_master, iv_avatar, iv_buchong and the other header fields. It must
		// run before the sizing and listener code below touches them.
		mListView.addHeaderView(addHeadView());
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.ans_03_pull_refresh_view);
		mPullRefreshListView.setOnHeaderRefreshListener(this);
		mPullRefreshListView.setOnFooterRefreshListener(this);

		iv_last = (ImageView) findViewById(R.id.iv_last);
		ll_tgxs = (LinearLayout) findViewById(R.id.ll_tgxs);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_last = (TextView) this.findViewById(R.id.tv_last);
		iv_next = (ImageView) this.findViewById(R.id.iv_next);
		tv_next = (TextView) this.findViewById(R.id.tv_next);
		ll_menu = (LinearLayout) this.findViewById(R.id.ll_menu);

		iv_last = (ImageView) this.findViewById(R.id.iv_last);
		tv_yuanbao = (TextView) this.findViewById(R.id.tv_yuanbao);
		ll_submit = (LinearLayout) this.findViewById(R.id.ll_submit);
		

		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		gv_xuanshang = (GridView) this.findViewById(R.id.gv_xuanshang);
		ll_zhezhao = (LinearLayout) this.findViewById(R.id.ll_zhezhao);

		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		et_question = (EditText) this.findViewById(R.id.et_question);
		ll_submit_2 = (LinearLayout) this.findViewById(R.id.ll_submit_2);
		btn_submit_2 = (TextView) this.findViewById(R.id.btn_submit_2);
		
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Puts the cursor after any text already in the input.
		et_question.setSelection(et_question.getText().toString().length());
		
		
		Resources resource = getBaseContext().getResources();
		cs1 = resource.getColorStateList(R.color.gery_font);
		cs2 = resource.getColorStateList(R.color.main);
		err_server = getResources().getString(R.string.netbusy);

		// An IllegalArgumentException from injection is swallowed, so creation continues with the
		// views found by id above.
		try {
			ViewUtils.inject(this);
		} catch (IllegalArgumentException e) {

		}

		// img_url is passed on only when switching to Answer01Activity.
		img_url = getIntent().getStringExtra("img_url");
		this.QuestID = getIntent().getIntExtra("ask_id", 0);
		bitmapUtils = new BitmapUtils(Answer03Activity.this, FileUtils.getRoot(1));
		String userinfo = UserUtils.getUserInfo(Answer03Activity.this);

		// user stays null when no user info is stored. initctrl2 and the reward confirm later read
		// user.uid and user.wealth.
		if (!TextUtils.isEmpty(userinfo))
			user = new Gson().fromJson(userinfo, User.class);

		
		// Each size below is a design value scaled by Common.getWidth or getHeight against the
		// display size. Adding 0.5 before the int cast rounds to the nearest pixel, so 95.6
		// becomes 96.
		ViewGroup.LayoutParams lp2 = tv_title.getLayoutParams();
		lp2.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		tv_title.setLayoutParams(lp2);

		lp2 = ll_menu.getLayoutParams();
		lp2.width = (int) (Constants.displayWidth * Common.getWidth(248) + 0.5f);
		lp2.height = (int) (Constants.displayHeight * Common.getHeight(200) + 0.5f);
		ll_menu.setLayoutParams(lp2);
		
		lp2 = ll_master.getLayoutParams();
		lp2.width = (int) (Constants.displayWidth * Common.getWidth(720) + 0.5f);
		lp2.height = (int) (Constants.displayHeight * Common.getHeight(120) + 0.5f);
		ll_master.setLayoutParams(lp2);
		lp2 = iv_avatar.getLayoutParams();
		lp2.width = (int) (Constants.displayWidth * Common.getWidth(65) + 0.5f);
		lp2.height = (int) (Constants.displayHeight * Common.getHeight(65) + 0.5f);
		iv_avatar.setLayoutParams(lp2);
		
		lp2 = ll_master.getLayoutParams();
		lp2.width = (int) (Constants.displayWidth * Common.getWidth(720) + 0.5f);
		lp2.height = (int) (Constants.displayHeight * Common.getHeight(120) + 0.5f);
		ll_master.setLayoutParams(lp2);
		
		lp2 = ll_submit_2.getLayoutParams();
		lp2.width = (int) (Constants.displayWidth * Common.getWidth(688) + 0.5f);
		lp2.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_submit_2.setLayoutParams(lp2);
		String tTitle = "问题详情";
		tv_title.setText(tTitle);
		// The text title buttons are hidden in favour of the icons; the right icon toggles the
		// menu panel.
		tv_next.setVisibility(View.INVISIBLE);
		tv_last.setVisibility(View.INVISIBLE);
		iv_next.setVisibility(View.VISIBLE);
		iv_next.setImageResource(R.drawable.i_48x96_more);

		iv_last.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		ll_tgxs.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		iv_buchong.setOnClickListener(this);
		ll_zhezhao.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		ll_submit_2.setOnClickListener(this);
		// initctrl starts the first load, so every view it or the handler needs must be bound
		// above.
		initctrl();
	}

	/**
	 * Inflates the list header that holds the asker's info, reward, question image, supplements
	 * and the empty-answer placeholder. It binds those views into fields and returns the view for
	 * onCreate to add as the ListView header.
	 */
	private View addHeadView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_answer_03_head_view, null);
		iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		ll_grade_subject_times = (LinearLayout) view.findViewById(R.id.ll_grade_subject_times);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_subject = (TextView) view.findViewById(R.id.tv_subject);
		tv_times = (TextView) view.findViewById(R.id.tv_times);
		
		ll_xs_val = (LinearLayout) view.findViewById(R.id.ll_xs_val);
		iv_yuanbao=(ImageView) view.findViewById(R.id.iv_yuanbao);
		tv_xs_val = (TextView) view.findViewById(R.id.tv_xs_val);
		tv_answer_title=(TextView) view.findViewById(R.id.tv_answer_title);
		iv_question=(ImageView) view.findViewById(R.id.iv_question);
		ll_buchong_list=(LinearLayout) view.findViewById(R.id.ll_buchong_list);
		iv_buchong=(ImageView) view.findViewById(R.id.iv_buchong);
		ll_master=(LinearLayout) view.findViewById(R.id.ll_master);
		iv_noanswer = (ImageView) view.findViewById(R.id.iv_noanswer);
		return view;
	}

	private void initctrl() {
		// The index is used minus one below, so a result of 1 picks the first title and, with
		// three titles, 3 picks the last.
		int title_index = Common.getRandom(sTitle.length, 1);

		tv_answer_title.setText(sTitle[title_index - 1]);
		if (user != null) {
			tv_yuanbao.setText(String.valueOf(user.wealth));
		}
		// Type 1 fills the reward grid from sXuanshang. The answer list gets its own type 3
		// adapter once data arrives.
		listAdapter = new ImageAdapter(Answer03Activity.this, 1);
		gv_xuanshang.setAdapter(listAdapter);
		this.initApi();
	}

	/**
	 * Shows the loading dialog and requests the question detail. Each outcome it catches is posted
	 * to handler, which closes the dialog. It runs at start, on pull-down refresh and after each
	 * successful action, so the screen follows the server state.
	 */
	private void initApi() {
		loadingDialog.show();
		if (NetUtils.checkNet(getBaseContext())) { // 检查网络
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp resp = new ServResp();
						// The request body is just {"quesId": <QuestID>}.
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("quesId", QuestID);
						String paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						resp = ServUtils.askDetail(getApplication(),
								paperparam);
						// The parsed question goes to the handler, which replaces askResp on the UI
						// thread. A failed load keeps the last one, and ASK_01 never reaches initctrl2.
						if (resp.code == 200) {
							LogUtils.v(tag, resp.data);
							msg.obj = gson.fromJson(resp.data, AskResp.class);
							msg.what = ASK_00;
							handler.sendMessage(msg);
						} else {
							msg.what = ASK_01;
							msg.obj = getResources().getString(
									R.string.netbusy);
							handler.sendMessage(msg);
						}
					} catch (JsonSyntaxException e) {
						Message msg = Message.obtain();
						msg.what = ASK_01;
						msg.obj = getResources().getString(R.string.netbusy);
						LogUtils.e(tag, e.getMessage());
						handler.sendMessage(msg);
					} catch (JSONException e) {
						Message msg = Message.obtain();
						msg.what = ASK_01;
						msg.obj = getResources().getString(R.string.netbusy);
						LogUtils.e(tag, e.getMessage());
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			// Without network the dialog is still showing. Code 20 reaches the handler's default
			// branch, which closes the dialog and shows the no-network text.
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
		
	}

	/**
	 * Rebuilds the screen from askResp: first the role and input areas, then the header fields,
	 * the supplements and the answer list. It does nothing while askResp is null.
	 */
	private void initctrl2() {
		ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
		if (askResp != null) {
			// The ListView gets a fixed height of a per-row design height times the answer count,
			// taller for the asker, whose rows also show the action bar. For example, 3 answers
			// for a visitor give a height scaled from getHeight(585).
			lp = mListView.getLayoutParams();
			is_master = (String.valueOf(askResp.data.uid).equals(user.uid));
			if(!is_master){
				lp.height = (int) (Constants.displayHeight * Common
						.getHeight(askResp.data.answer.size() * 195) + 0.5f);
			}
			else
			{
				lp.height = (int) (Constants.displayHeight * Common
						.getHeight(askResp.data.answer.size() * 280) + 0.5f);
			}
			mListView.setLayoutParams(lp);
			// The asker sees the menu icon and the supplement toggle. The input area stays hidden
			// until iv_buchong toggles it, and the submit button is labelled as a supplement.
			if (is_master) {
				iv_next.setVisibility(View.VISIBLE);
				iv_buchong.setVisibility(View.VISIBLE);
				ll_submit.setVisibility(View.GONE);
				ll_submit_2.setVisibility(View.GONE);
				btn_submit.setText("补充");
			} else {
				is_do_anwser=false;
				iv_next.setVisibility(View.INVISIBLE);
				iv_buchong.setVisibility(View.GONE);
				// Looks for the current user's own answer; the first match wins.
				for(ReplyItem item:askResp.data.answer)
				{
					if(item.uid.equals(user.uid)){
						is_do_anwser=true;
						my_answer_id=item.id;
						break;
					}
				}
				// A user who already answered gets the follow-up bar instead of the input.
				// Otherwise the answer input appears only while the question is unsolved.
				if(is_do_anwser)
				{
					ll_submit.setVisibility(View.GONE);
					ll_submit_2.setVisibility(View.VISIBLE);
					closeInputMethod();
					btn_submit_2.setText("追答");
				}
				else
				{
					ll_submit_2.setVisibility(View.GONE);
					if(askResp.data.is_solve==0)
					{
						ll_submit.setVisibility(View.VISIBLE);
						btn_submit.setText("回答");
					}
				}
			}

			if (!TextUtils.isEmpty(askResp.data.avatar)) {
				bitmapUtils.display(iv_avatar, askResp.data.avatar, false);
			}
			if (!TextUtils.isEmpty(askResp.data.username)) {
				tv_nickname.setText(askResp.data.username);
			} else {
				tv_nickname.setText("没有设置");
			}
			tv_nickname.getLayoutParams();
			// sex 0 shows the girl icon; any other value shows the boy icon.
			if (askResp.data.sex == 0) {
				iv_sex.setBackgroundResource(R.drawable.i_32x32_girl);
			} else {
				iv_sex.setBackgroundResource(R.drawable.i_32x32_boy);
			}
			tv_xs_val.setText(String.valueOf(askResp.data.ask_coin));
			// The reward row is made visible only for a positive reward. With 0 it keeps the
			// visibility set by the layout.
			if (askResp.data.ask_coin > 0) {
				ll_xs_val.setVisibility(View.VISIBLE);
				tv_xs_val.setText(String.valueOf(askResp.data.ask_coin));
			}
			tv_grade.setText(Common.getGradeName(askResp.data.grade_id));
			tv_subject.setText(Common.getSubjectName(askResp.data.subject_id));
			tv_times.setText(askResp.data.add_time);
			
			// setShowOriginal asks BitmapUtils to show the original bitmap of the question image.
			// A tap opens it in PictureBigActivity with the same url.
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setShowOriginal(true);
			bitmapUtils.display(iv_question, askResp.data.content,config);
			iv_question.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Answer03Activity.this,PictureBigActivity.class);
					intent.putExtra("path", askResp.data.content);
					startActivity(intent);
				}
			});
			TextView tv_add;
			// Old supplement rows are removed first, so a reload does not stack duplicates.
			ll_buchong_list.removeAllViews();
			for(int i=0;i<askResp.data.add_list.size();i++)
			{
				tv_add=new TextView(Answer03Activity.this);
				tv_add.setLayoutParams(new AbsListView.LayoutParams(
						(int)(Constants.displayWidth*Common.getWidth(700)+0.5f),
						(int)(Constants.displayHeight*Common.getHeight(70)+0.5f)
						));
				tv_add.setPadding(10, 10, 10, 10);
				tv_add.setLineSpacing(50, 0.5f);
				tv_add.setTextColor(cs1);
				tv_add.setText("问题补充："+ askResp.data.add_list.get(i).content);
				ll_buchong_list.addView(tv_add);
			}
			// A new type 3 adapter is built on each load, and listAdapter stops referring to the
			// reward grid's adapter, which the grid keeps. The replacement refresh listener
			// reloads, notifies whichever adapter listAdapter holds, then runs FinishRefresh to
			// stamp the refresh time.
			if(askResp.data.answer.size()>0)
			{
				iv_noanswer.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				listAdapter = new ImageAdapter(getBaseContext(), 3);
				mPullRefreshListView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						initApi();
						listAdapter.notifyDataSetChanged();
                        new FinishRefresh().execute();
					}
				});
				mListView.setAdapter(listAdapter);
			}
			else
			{
				// With no answers the placeholder image shows, the list has no adapter, and both
				// refresh indicators are closed.
				iv_noanswer.setVisibility(View.VISIBLE);
				mListView.setAdapter(null);
				mPullRefreshListView.onHeaderRefreshComplete();
				mPullRefreshListView.onFooterRefreshComplete();
			}
		}
	}
	
	/**
	 * Hides the keyboard from et_question's window, but only when the input method reports itself
	 * active.
	 */
	private void closeInputMethod()
    {
		InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen=imm.isActive();
		if(isOpen){
			imm.hideSoftInputFromWindow(et_question.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}}
	/**
	 * Sends the asker's supplement text. Blank or whitespace-only input is refused with a toast
	 * before any request is made.
	 */
	private void do_addask() {
		if (TextUtils.isEmpty(et_question.getText().toString().trim())) {
			Toast.makeText(getBaseContext(), "请输入补充问题", Toast.LENGTH_LONG).show();
			return;
		}
		if (NetUtils.checkNet(getBaseContext())) { // 检查网络
			loadingDialog.show();
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp resp = new ServResp();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("quesId", QuestID);
						jsonObject.accumulate("content", et_question.getText());
						String paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						resp = ServUtils.askQuesAdd(getApplication(),
								paperparam);
						// The body is parsed for its own code. Both that code and the HTTP code
						// must be 200, after which Gson parses the body again and its data goes
						// along as msg.obj.
						ServResp sr = ServResp.parseServResp(resp.data);
						if (resp.code == 200 && sr.code == 200) {
							sr = gson.fromJson(resp.data, ServResp.class);
							msg.obj = sr.data;
							msg.what = ASK_02;
							handler.sendMessage(msg);
							LogUtils.v(tag, resp.data);
						} else {
							msg.what = FAIL_02;
							msg.obj = err_server;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = FAIL_02;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.notnet), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Posts the current user's answer with trimmed text. On success the reload shows the new
	 * answer, and initctrl2 then switches the user to the follow-up bar.
	 */
	private void do_replayask() {
		if (TextUtils.isEmpty(et_question.getText().toString().trim())) {
			Toast.makeText(getBaseContext(), "请输入回答内容", Toast.LENGTH_LONG).show();
			return;
		}
		if (NetUtils.checkNet(getBaseContext())) { // 检查网络
			loadingDialog.show();
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp resp = new ServResp();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("quesId", QuestID);
						jsonObject.accumulate("content", et_question.getText().toString().trim());
						String paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						resp = ServUtils.askReplayAdd(getApplication(),
								paperparam);
						// Both the HTTP status and the code in the response body must be 200 for
						// ASK_04. Anything else is reported as FAIL_04.
						ServResp sr = ServResp.parseServResp(resp.data);
				        if (resp.code == 200 && sr.code == 200) {
							msg.what = ASK_04;
							handler.sendMessage(msg);
							LogUtils.v(tag, resp.data);
						} else {
							msg.what = FAIL_04;
							msg.obj = err_server;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = FAIL_04;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.notnet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Raises the question's reward by coin. It is called only from the reward confirm after the
	 * wealth check. Success sends ASK_06; failures send FAIL_06, which the handler shows through
	 * its default branch.
	 */
	private void do_coin(final int coin) {
		if (NetUtils.checkNet(getBaseContext())) { // 检查网络
			loadingDialog.show();
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp resp = new ServResp();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("quesId", QuestID);
						jsonObject.accumulate("addCoin", coin);
						String paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						resp = ServUtils.askCoinAdd(getApplication(),
								paperparam);
						ServResp sr = ServResp.parseServResp(resp.data);
						if (resp.code == 200 && sr.code == 200) {
							sr = gson.fromJson(resp.data, ServResp.class);
							msg.obj = sr.data;
							msg.what = ASK_06;
							handler.sendMessage(msg);
							LogUtils.v(tag, resp.data);
						} else {
							msg.what = FAIL_06;
							msg.obj = err_server;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = FAIL_06;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.notnet), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Adopts the answer with this id. The request also carries the question's current reward as
	 * addCoin and chatId 0. Success sends ASK_03; any handled failure sends FAIL_01.
	 */
	private void do_adopt(final Integer id) {
		if (NetUtils.checkNet(getBaseContext())) { // 检查网络
			loadingDialog.show();
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp resp = new ServResp();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("quesId", QuestID);
						jsonObject.accumulate("addCoin", askResp.data.ask_coin);
						jsonObject.accumulate("answerId", id);
						jsonObject.accumulate("chatId", 0);
						String paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						resp = ServUtils.askAdopt(getApplication(), paperparam);
						ServResp sr = ServResp.parseServResp(resp.data);
						if (resp.code == 200 && sr.code == 200) {
							msg.what = ASK_03;
							handler.sendMessage(msg);
							LogUtils.v(tag, resp.data);
						} else {
							msg.obj = err_server;
							msg.what = FAIL_01;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = FAIL_01;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.notnet), Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * Thanks an answer; the row's thank action passes chat_id 0. Success sends ASK_05 and failure
	 * sends FAIL_05.
	 */
	private void do_thank(final Integer id,final Integer chat_id) {
		if (NetUtils.checkNet(getBaseContext())) { // 检查网络
			loadingDialog.show();
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp resp = new ServResp();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("quesId", QuestID);
						jsonObject.accumulate("answerId", id);
						jsonObject.accumulate("chatId", chat_id);
						String paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						resp = ServUtils.askThank(getApplication(), paperparam);
						ServResp sr = ServResp.parseServResp(resp.data);
						if (resp.code == 200 && sr.code == 200) {
							msg.what = ASK_05;
							handler.sendMessage(msg);
							LogUtils.v(tag, resp.data);
						} else {
							msg.obj = err_server;
							msg.what = FAIL_05;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = FAIL_05;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.notnet), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * One click handler for the views registered in onCreate, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tgxs:
			// Does nothing until askResp is loaded. The reward dialog opens only while the question
			// is unsolved (is_solve == 0).
			if(askResp==null)
				break;
			// The menu closes and the reward overlay opens.
			if(askResp.data.is_solve==0){
			ll_menu.setVisibility(View.GONE);
			ll_zhezhao.setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(getBaseContext(), "问题已解决！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_ok:
			// With nothing tapped the amount is sXuanshang[0], so 5. A wealth of 3 then shows the
			// insufficient-coins toast and no request is sent.
			int iCoin=(last_button_3==null?Integer.valueOf(sXuanshang[0]):Integer.valueOf(last_button_3.getText().toString().trim()));
			if(user.wealth>=iCoin){
				ll_zhezhao.setVisibility(View.GONE);
				do_coin(iCoin);
			}
			else
			{
				Toast.makeText(Answer03Activity.this, "您的元宝不足，无法悬赏！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_submit:
			// The same submit button posts a supplement for the asker and an answer for everyone
			// else.
			if(is_master){
				do_addask();
			}else
			{
				do_replayask();
			}
			break;
		case R.id.iv_buchong:
			// Toggles the input area that the asker uses for supplements.
			if(ll_submit.getVisibility()==View.VISIBLE){
				ll_submit.setVisibility(View.GONE);
			}
			else
			{
				ll_submit.setVisibility(View.VISIBLE);
			}
			break;
		// Tapping the overlay closes the reward chooser without sending anything.
		case R.id.ll_zhezhao:
			ll_zhezhao.setVisibility(View.GONE);
			break;
		case R.id.iv_last:
			finish();
			break;
		case R.id.iv_next:
			if (ll_menu.getVisibility() == View.VISIBLE) {
				ll_menu.setVisibility(View.GONE);
			} else {
				ll_menu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_submit_2:
			// Opens the follow-up screen for the user's own answer found by initctrl2, with
			// request code 37.
			intent = new Intent(Answer03Activity.this,
					Answer06Activity.class);
			intent.putExtra("quest_id", QuestID);
			intent.putExtra("anwser_id", my_answer_id);
			startActivityForResult(intent, 37);
			break;
		case R.id.ll_pai:
			finish();
			break;
		case R.id.ll_xueba:
			// Opens Answer01Activity with the image url and closes this screen.
			intent = new Intent(Answer03Activity.this,
					Answer01Activity.class);
			intent.putExtra("img_url", img_url);
			startActivityForResult(intent, 32);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Views of one answer row. postion mirrors the row's list position.
	 */
	private class ViewHolder {
		LinearLayout ll_item_style1;
		LinearLayout ll_answer_action,ll_action_end;
		CircleImageView iv_style1_photo;
		ImageView iv_sex,iv_action_end,iv_adopt;
		TextView tv_style1_name,tv_action_end,tv_action_position,
				tv_level, tv_answer_title, tv_answer_time;
		View vv_slipt;
		LinearLayout ll_zhuiwen;
		int postion = 0;
		int status = 0;
	}

	/**
	 * typeid picks the data set: 1 is the reward amounts in sXuanshang, 2 is the question's
	 * supplements, 3 is the answers. Types 2 and 3 report nothing until askResp is loaded.
	 */
	private class ImageAdapter extends BaseAdapter {
		/**
		 * Fixed at construction; getCount, getItem and getView switch on it.
		 */
		public int typeid = 0;

		private Context mContext;

		public ImageAdapter(Context context, int _typeid) {
			mContext = context;
			typeid = _typeid;
		}

		@Override
		public int getCount() {
			// Types 2 and 3 read the live askResp lists, so a reload shows in the next layout
			// pass.
			switch (typeid) {
			case 1:
				return sXuanshang.length;
			case 2:
				if (askResp == null)
					return 0;
				else
					return askResp.data.add_list.size();
			case 3:
				if (askResp == null)
					return 0;
				else
					return askResp.data.answer.size();
			default:
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			switch (typeid) {
			case 1:
				return sXuanshang[position];
			case 2:
				if (askResp == null)
					return 0;
				else
					return askResp.data.add_list.get(position);
			case 3:
				if (askResp == null)
					return 0;
				else
					return askResp.data.answer.get(position);
			default:
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type 1 returns a sized button per amount, type 2 a text row per supplement, and type
			// 3 a freshly inflated answer row on every call, with convertView not reused.
			switch (typeid) {
			case 1:
				Button btn_xuanshang;
				if (convertView == null) {
					btn_xuanshang = new Button(mContext);
					btn_xuanshang
							.setLayoutParams(new GridView.LayoutParams((int) (Constants.displayWidth
									* Common.getWidth(152) + 0.5f), (int) (Constants.displayHeight
									* Common.getHeight(70) + 0.5f)));
					btn_xuanshang.setPadding(8, 2, 8, 2);
					btn_xuanshang
							.setBackgroundResource(R.drawable.i_152x72_but_0);
				} else {
					btn_xuanshang = (Button) convertView;
				}
				btn_xuanshang.setClickable(true);
				// The text is cut at the first ":". The amounts contain none, so the whole string
				// shows.
				btn_xuanshang
						.setText(sXuanshang[position].split(":")[0]);
				btn_xuanshang.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Button b = (Button) v;
						// Tapping the amount that is already selected changes nothing.
						if(last_button_3!=null&&last_button_3.getText().toString().equals(b.getText().toString())){
							return;
						}
						// reset every other reward button to the unselected look
						for (int i = 0; i < gv_xuanshang.getChildCount(); i++) {
							Button yBtn = (Button) gv_xuanshang
									.getChildAt(i);
							if (!b.getText().toString()
									.equals(yBtn.getText().toString())) {
								yBtn.setBackgroundResource(R.drawable.i_152x72_but_0);
								yBtn.setTextColor(Color.parseColor("#818181"));
							}
						}
						b.setBackgroundResource(R.drawable.i_152x72_but_1);
						b.setTextColor(Color.parseColor("#19a97b"));
						last_button_3 = b;
					}
				});
				// Position 0 is drawn selected, matching btn_ok's fallback to the first amount
				// when last_button_3 is null.
				if (position == 0) {
					btn_xuanshang.setTextColor(Color.parseColor("#19a97b"));
					btn_xuanshang
							.setBackgroundResource(R.drawable.i_152x72_but_1);
				} else {
					btn_xuanshang.setTextColor(Color.parseColor("#818181"));
				}
				return btn_xuanshang;
			case 2:
				TextView tv_add;
				if (convertView == null) {
					tv_add = new TextView(mContext);
					tv_add
							.setLayoutParams(new GridView.LayoutParams((int) (Constants.displayWidth
									* Common.getWidth(700) + 0.5f), (int) (Constants.displayHeight
									* Common.getHeight(70) + 0.5f)));
					tv_add
							.setPadding(8, 2, 8, 2);
				} else{
					tv_add = (TextView) convertView;
				}
				tv_add.setText(askResp.data.add_list.get(position).content);
				return tv_add;
			case 3:
				View view;
				// Before the first load there is no data, so no row is built.
				if (askResp == null)
					return null;
				view = View.inflate(getBaseContext(),
						R.layout.item_list_replay, null);
				ViewHolder aHolder = new ViewHolder();
				aHolder.ll_item_style1 = (LinearLayout) view
						.findViewById(R.id.ll_item);
				aHolder.ll_answer_action = (LinearLayout) view
						.findViewById(R.id.ll_answer_action);
				aHolder.iv_style1_photo = (CircleImageView) view
						.findViewById(R.id.iv_style1_photo);	
				ViewGroup.LayoutParams lp = aHolder.iv_style1_photo
						.getLayoutParams();
				lp.height = (int) (Constants.displayHeight * Common
						.getHeight(65) + 0.5f);
				lp.width = (int) (Constants.displayWidth * Common
						.getWidth(65) + 0.5f);
				aHolder.iv_style1_photo.setLayoutParams(lp);
				aHolder.tv_style1_name = (TextView) view
						.findViewById(R.id.tv_username);
				aHolder.tv_level = (TextView) view.findViewById(R.id.tv_level);
				aHolder.iv_sex = (ImageView) view
						.findViewById(R.id.iv_sex);
				lp = aHolder.iv_sex
						.getLayoutParams();
				lp.height = (int) (Constants.displayHeight * Common
						.getHeight(32) + 0.5f);
				lp.width = (int) (Constants.displayWidth * Common
						.getWidth(32) + 0.5f);
				aHolder.iv_sex.setLayoutParams(lp);
				aHolder.tv_answer_title = (TextView) view
						.findViewById(R.id.tv_answer_title);
				aHolder.tv_answer_time = (TextView) view
						.findViewById(R.id.tv_answer_time);
				aHolder.iv_adopt =  (ImageView) view.findViewById(R.id.iv_adopt);		
				lp = aHolder.iv_adopt
							.getLayoutParams();
				lp.height = (int) (Constants.displayHeight * Common
						.getHeight(160) + 0.5f);
				lp.width = (int) (Constants.displayWidth * Common
						.getWidth(104) + 0.5f);
				aHolder.iv_adopt.setLayoutParams(lp);
				aHolder.vv_slipt = view
						.findViewById(R.id.vv_slipt);
				lp = aHolder.vv_slipt
						.getLayoutParams();
				lp.height = (int) (Constants.displayHeight * Common
						.getHeight(80) + 0.5f);
				aHolder.vv_slipt.setLayoutParams(lp);
				aHolder.ll_zhuiwen = (LinearLayout) view
						.findViewById(R.id.ll_zhuiwen);
				aHolder.ll_action_end = (LinearLayout) view
						.findViewById(R.id.ll_action_end);
				aHolder.tv_action_end = (TextView) view
						.findViewById(R.id.tv_action_end);
				aHolder.iv_action_end =(ImageView) view
						.findViewById(R.id.iv_action_end);
				aHolder.tv_action_position =(TextView) view
						.findViewById(R.id.tv_action_position);
				view.setTag(aHolder);
				// The row shows the answer at this position in the current askResp.
				ReplyItem info = askResp.data.answer
						.get(position);

				aHolder.postion = position;

				if (!TextUtils.isEmpty(info.avatar)) {
					bitmapUtils.display(aHolder.iv_style1_photo,
							info.avatar, false);
				}
				aHolder.tv_style1_name.setText(info.username);
				if (info.sex == 0) {
					aHolder.iv_sex.setBackgroundResource(R.drawable.i_32x32_girl);
				} else {
					aHolder.iv_sex.setBackgroundResource(R.drawable.i_32x32_boy);
				}
				aHolder.tv_level.setText(info.level);
				aHolder.tv_answer_title.setText(info.content);
				String answer_message = info.add_time
						+ " "+String.valueOf(info.askcount)+"讨论";
				aHolder.tv_answer_time.setText(answer_message);
				// The adopted badge is hidden unless this answer was adopted.
				if(info.is_adopt!=1){
					aHolder.iv_adopt.setVisibility(View.INVISIBLE);
				}
				// tag holds "<answer id>_<list position>"
				aHolder.ll_item_style1.setTag(String.valueOf(info.id) +"_"+ String.valueOf(position));
				// The position is stored as text so the action click below can parse it back into
				// an index into askResp.data.answer.
				aHolder.tv_action_position.setText(String.valueOf(position));
				// Asker's row action: while unsolved every row offers adopt. Once solved, the
				// adopted row reads adopted, a thanked row reads thanked, and the rest offer
				// thank. Other users see no action bar.
				if(is_master)  {
					aHolder.ll_answer_action.setVisibility(View.VISIBLE);
					if(askResp.data.is_solve==0){
						aHolder.tv_action_end.setText("采纳");
						aHolder.tv_action_end.setTextColor(cs2);
						aHolder.iv_action_end.setBackgroundResource(R.drawable.i_36x36_adopt1);
					aHolder.ll_action_end.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							TextView tv_pos=(TextView) v.findViewById(R.id.tv_action_position);
							int _position=Integer.parseInt(tv_pos.getText().toString());
							ReplyItem _info=askResp.data.answer.get(_position);
							do_adopt(_info.id);
						}});
					}
					else if(info.is_adopt==1){
						aHolder.tv_action_end.setText("已采纳");
						aHolder.tv_action_end.setTextColor(cs1);
						aHolder.iv_action_end.setBackgroundResource(R.drawable.i_36x36_adopt2);
					}
					else if(info.is_thank==1)
					{
						aHolder.tv_action_end.setText("已感谢");
						aHolder.tv_action_end.setTextColor(cs1);
						aHolder.iv_action_end.setBackgroundResource(R.drawable.i_36x36_thank2);
					}
					else
					{
						aHolder.tv_action_end.setText("感谢");
						aHolder.tv_action_end.setTextColor(cs2);
						aHolder.iv_action_end.setBackgroundResource(R.drawable.i_36x36_thank1);
						aHolder.ll_action_end.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								TextView tv_pos=(TextView) v.findViewById(R.id.tv_action_position);
								int _position=Integer.parseInt(tv_pos.getText().toString());
								ReplyItem _info=askResp.data.answer.get(_position);
								do_thank(_info.id,0);
								
							}});
					}
				}
				else{
					aHolder.ll_answer_action.setVisibility(View.GONE);
				}
				aHolder.ll_item_style1.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Splitting the tag gives the answer id at [0] and the position at [1].
						// The follow-up screen opens only for the answer's author or the asker.
						String[] ids=v.getTag().toString().split("_");
						ReplyItem info=askResp.data.answer.get(Integer.parseInt(ids[1]));
						if(info.uid.equals(user.uid)||user.uid.equals(String.valueOf(askResp.data.uid))){
							intent = new Intent(getBaseContext(),
									Answer06Activity.class);
							intent.putExtra("quest_id", QuestID);
							intent.putExtra("anwser_id", Integer.parseInt(ids[0]));
							startActivityForResult(intent, 37);
						}
					}});
				return view;
			default:
				break;
			}
			
			return null;
		}
	}

	/**
	 * There is no paging, so the footer indicator is closed at once.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullRefreshListView.onFooterRefreshComplete();
	}

	/**
	 * A pull-down reloads the question. initctrl2 replaces this listener once answers exist.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initApi();
	}
	/**
	 * The background step is empty. The task only completes the header refresh on the UI thread
	 * with a time label.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullRefreshListView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
        }
    }

	// results of the background requests, delivered on the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, success or failure, closes the dialog and the header refresh
			// indicator before its own case runs.
			closeLoadingDialog();
			mPullRefreshListView.onHeaderRefreshComplete();
			switch (msg.what) {
			case ASK_00:
				// Stored before initctrl2, which reads askResp.
				askResp = (AskResp) msg.obj;
				initctrl2();
				break;
			case FAIL_01:
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case ASK_02:
				// After a supplement: reload, clear the input, hide the input area and the
				// keyboard.
				initApi();
				et_question.setText("");
				ll_submit.setVisibility(View.GONE);
				closekeyboard();
				break;
			case FAIL_02:
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case ASK_03:
				initApi();
				Toast.makeText(getBaseContext(),
						"采纳成功！", Toast.LENGTH_SHORT).show();	
				break;
			case ASK_04:
				initApi();
				Toast.makeText(getBaseContext(),
						"回答问题成功！", Toast.LENGTH_SHORT).show();
				break;
			case FAIL_04:
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case ASK_05:
				initApi();
				Toast.makeText(getBaseContext(),
						"感谢成功！", Toast.LENGTH_SHORT).show();
				break;
			case FAIL_05:
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case ASK_06:
				initApi();
				Toast.makeText(getBaseContext(),
						"提高悬赏成功！", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Used by ASK_01, FAIL_06 and the no-network code 20; each of these sets msg.obj
				// to a message string.
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
