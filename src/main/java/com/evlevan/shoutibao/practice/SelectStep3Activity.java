/*
 * Lets the user choose practice settings on four tabs and then opens the screen that runs the
 * practice: a paper search (tab 1), chapter practice (2), exam-point practice (3) and a local
 * practice history (4). Option lists come from the server: worker threads started by getList,
 * getTxList and getTestPaper post their JSON replies to the main-thread handler, keyed by
 * Message.what. The handler fills each level's CategoryList, label array and index, and several
 * levels then request the next level's list for their first entry, so a cascade fills down step by
 * step. Dialogs in onClick change those indices and clear deeper levels. The field current must
 * name the active tab before any request is queued, because workers and the handler branch on it;
 * tab 4 instead reads Practice rows from the local database into a pull-to-refresh list whose rows
 * reopen a stored test.
 */
package com.evlevan.shoutibao.practice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.Practice;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.CategoryList;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.SResp;
import com.evlevan.shoutibao.model.TPResp;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.RelativeDateFormat;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/********
 * 选择题目类型（章节练习、考点练习、模拟考场）
 * 
 *
 *******/
@ContentView(R.layout.selectstep3)
public class SelectStep3Activity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Log tag for every LogUtils call here; some methods append a suffix such as ::getList or
	 * ::getView.
	 */
	private String tag = "SelectStep3Activity";
	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;
	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.bt_clear)
	private Button bt_clear;	
	
	/**
	 * Grade and subject chosen on the previous screen, read from the "data" extra in onCreate; its
	 * PracticeSubType is overwritten on each tab change, and the object is passed on to the
	 * practice and paper-list screens.
	 */
	private GradeParam gp;
	
	/**
	 * Indicator icons for tabs 1 to 4 in declaration order; changekemu makes exactly one of them
	 * visible.
	 */
	@ViewInject(R.id.iv_xiaoxue)
	private ImageView iv_xiaoxue;
	@ViewInject(R.id.iv_zhongxue)
	private ImageView iv_zhongxue;
	@ViewInject(R.id.iv_gaozhong)
	private ImageView iv_gaozhong;
	@ViewInject(R.id.iv_gaozhong1)
	private ImageView iv_gaozhong1;
	
	/**
	 * Tab labels in the same order; the active one gets the red_font colour and the rest get
	 * black.
	 */
	@ViewInject(R.id.tv_xiaoxue)
	private TextView tv_xiaoxue;
	@ViewInject(R.id.tv_zhongxue)
	private TextView tv_zhongxue;
	@ViewInject(R.id.tv_gaozhong)
	private TextView tv_gaozhong;
	@ViewInject(R.id.tv_gaozhong1)
	private TextView tv_gaozhong1;
	
	/**
	 * Option panel shown only on tab 1.
	 */
	@ViewInject(R.id.ll_select_kc)
	private LinearLayout ll_select_kc;
	/**
	 * Tab headers; together with ll_select_kctop, the string tag of each one is parsed in onClick
	 * to give the tab number.
	 */
	@ViewInject(R.id.ll_select_zhongxue)
	private LinearLayout ll_select_zhongxue;
	@ViewInject(R.id.ll_select_gaozhong)
	private LinearLayout ll_select_gaozhong;
	@ViewInject(R.id.ll_select_gaozhong1)
	private LinearLayout ll_select_gaozhong1;
	@ViewInject(R.id.ll_select_kctop)
	private LinearLayout ll_select_kctop;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	
	
	/**
	 * Tab 1 fields: kc_3 shows the grade, kc_4 the paper type, kc_5 the area and kc_6 the year;
	 * each row's LinearLayout opens the matching dialog.
	 */
	@ViewInject(R.id.et_select3_kc_3)
	private TextView et_select3_kc_3;
	@ViewInject(R.id.ll_select_kc_3)
	private LinearLayout ll_select_kc_3;
	
	@ViewInject(R.id.et_select3_kc_4)
	private TextView et_select3_kc_4;
	@ViewInject(R.id.ll_select_kc_4)
	private LinearLayout ll_select_kc_4;
	
	@ViewInject(R.id.et_select3_kc_5)
	private TextView et_select3_kc_5;
	@ViewInject(R.id.ll_select_kc_5)
	private LinearLayout ll_select_kc_5;
	
	@ViewInject(R.id.et_select3_kc_6)
	private TextView et_select3_kc_6;
	@ViewInject(R.id.ll_select_kc_6)
	private LinearLayout ll_select_kc_6;
	
	/**
	 * Start button and its row; the row is hidden while tab 4 is shown.
	 */
	@ViewInject(R.id.bt_bengin)
	private Button bt_bengin;
	@ViewInject(R.id.ll_bengin)
	private LinearLayout ll_bengin;
	
	@ViewInject(R.id.ll_select_zj)
	private LinearLayout ll_select_zj;
	
	/**
	 * Tab 2 fields: zj_1 to zj_3 show levels 1 to 3 of the chapter tree, zj_4 the question type,
	 * zj_5 the difficulty, zj_6 the year and zj_7 the question count, while zj_8 and zj_9 show
	 * levels 4 and 5.
	 */
	@ViewInject(R.id.et_select3_zj_1)
	private TextView et_select3_zj_1;
	@ViewInject(R.id.ll_select_zj_1)
	private LinearLayout ll_select_zj_1;
	
	@ViewInject(R.id.et_select3_zj_2)
	private TextView et_select3_zj_2;
	@ViewInject(R.id.ll_select_zj_2)
	private LinearLayout ll_select_zj_2;
	
	@ViewInject(R.id.et_select3_zj_3)
	private TextView et_select3_zj_3;
	@ViewInject(R.id.ll_select_zj_3)
	private LinearLayout ll_select_zj_3;
	
	@ViewInject(R.id.et_select3_zj_4)
	private TextView et_select3_zj_4;
	@ViewInject(R.id.ll_select_zj_4)
	private LinearLayout ll_select_zj_4;
	
	@ViewInject(R.id.et_select3_zj_5)
	private TextView et_select3_zj_5;
	@ViewInject(R.id.ll_select_zj_5)
	private LinearLayout ll_select_zj_5;
	
	@ViewInject(R.id.et_select3_zj_6)
	private TextView et_select3_zj_6;
	@ViewInject(R.id.ll_select_zj_6)
	private LinearLayout ll_select_zj_6;
	
	@ViewInject(R.id.et_select3_zj_7)
	private TextView et_select3_zj_7;
	@ViewInject(R.id.ll_select_zj_7)
	private LinearLayout ll_select_zj_7;
	
	@ViewInject(R.id.et_select3_zj_8)
	private TextView et_select3_zj_8;
	@ViewInject(R.id.ll_select_zj_8)
	private LinearLayout ll_select_zj_8;
	
	@ViewInject(R.id.et_select3_zj_9)
	private TextView et_select3_zj_9;
	@ViewInject(R.id.ll_select_zj_9)
	private LinearLayout ll_select_zj_9;
	
	@ViewInject(R.id.ll_select_kd)
	private LinearLayout ll_select_kd;
	
	/**
	 * Tab 3 fields: kd_1 to kd_3 show levels 1 to 3 of the exam-point tree, kd_4 the question
	 * type, kd_5 the difficulty, kd_6 the year and kd_7 the count; for levels 1 to 3 the text
	 * views themselves take the clicks.
	 */
	@ViewInject(R.id.et_select3_kd_1)
	private TextView et_select3_kd_1;
	@ViewInject(R.id.ll_select_kd_1)
	private LinearLayout ll_select_kd_1;
	
	@ViewInject(R.id.et_select3_kd_2)
	private TextView et_select3_kd_2;
	@ViewInject(R.id.ll_select_kd_2)
	private LinearLayout ll_select_kd_2;
	
	@ViewInject(R.id.et_select3_kd_3)
	private TextView et_select3_kd_3;
	@ViewInject(R.id.ll_select_kd_3)
	private LinearLayout ll_select_kd_3;
	
	@ViewInject(R.id.et_select3_kd_4)
	private TextView et_select3_kd_4;
	@ViewInject(R.id.ll_select_kd_4)
	private LinearLayout ll_select_kd_4;
	
	@ViewInject(R.id.et_select3_kd_5)
	private TextView et_select3_kd_5;
	@ViewInject(R.id.ll_select_kd_5)
	private LinearLayout ll_select_kd_5;
	
	@ViewInject(R.id.et_select3_kd_6)
	private TextView et_select3_kd_6;
	@ViewInject(R.id.ll_select_kd_6)
	private LinearLayout ll_select_kd_6;
	
	@ViewInject(R.id.et_select3_kd_7)
	private TextView et_select3_kd_7;
	@ViewInject(R.id.ll_select_kd_7)
	private LinearLayout ll_select_kd_7;
	
	/**
	 * 考点参数
	 **/
	private int kd_index_1 = -1;
	/**
	 * Selected index for each exam-point level, or -1 when nothing is chosen; for levels 2 and 3,
	 * getTestPaper and getTestPaperTitle count only indices above 0 as a choice.
	 */
	private int kd_index_2 = -1;
	private int kd_index_3 = -1;
	/**
	 * Labels shown in each level's dialog, in the same order as the data list of the matching
	 * CategoryList; the single 全部 entry stays until a list loads.
	 */
	private String[] items_kd1 = new String[] { "全部" };
	private String[] items_kd2 = new String[] { "全部" };
	private String[] items_kd3 = new String[] { "全部" };
	/**
	 * Parsed server lists for each level; the handler replaces them when a reply arrives, and
	 * clearkd2 and clearkd3 reset them.
	 */
	private CategoryList kd1 = new CategoryList();
	private CategoryList kd2 = new CategoryList();
	private CategoryList kd3 = new CategoryList();
	
	/**
	 * 课程参数
	 **/
	private int kc_index_1 = -1;
	/**
	 * Grade labels for tab 1, filled by initData according to gp.Grade.
	 */
	private String[] items_kc1 = new String[] { "全部" };
	private CategoryList kc1 = new CategoryList();
	
	/**
	 * Area index, labels and list; they come from a bundled raw resource, not from the server, and
	 * kc_index_2 is used directly as an index into kc2.data.
	 */
	private int kc_index_2 = -1;
	private String[] items_kc2 = new String[] { "全部" };
	private CategoryList kc2 = new CategoryList();
	
	/**
	 * Paper-type index, labels and list, loaded by the typecode 6 request; getTestPaper sends the
	 * chosen entry's ID as paperType.
	 */
	private int kc_index_3 = -1;
	private String[] items_kc3 = new String[] { "全部" };
	private CategoryList kc3 = new CategoryList();
	
	/**
	 * 章节参数
	 **/
	protected String paperparam = "";
	/**
	 * Chapter levels 1 to 5, each with an index, labels and a list, following the same rules as
	 * the exam-point levels; level n+1 is requested with the ID of the entry picked at level n.
	 * paperparam, above, keeps the last tab 1 request JSON for PaperListActivity.
	 */
	private int zj_index_1 = -1;
	private String[] items_zj1 = new String[] { "全部" };
	private CategoryList zj1 = new CategoryList();
	
	private int zj_index_2 = -1;
	private String[] items_zj2 = new String[] { "全部" };
	private CategoryList zj2 = new CategoryList();
	
	private int zj_index_3 = -1;
	private String[] items_zj3 = new String[] { "全部" };
	private CategoryList zj3 = new CategoryList();
	
	private int zj_index_4 = -1;
	private String[] items_zj4 = new String[] { "全部" };
	private CategoryList zj4 = new CategoryList();
	
	private int zj_index_5 = -1;
	private String[] items_zj5 = new String[] { "全部" };
	private CategoryList zj5 = new CategoryList();
	
	/**
	 * 共用参数
	 **/
	private int nd_index = -1;
	/**
	 * tl_index indexes items_tl and nd_index, above, is the difficulty choice; initData resets
	 * both to 0 on every tab change, so a request made without opening those dialogs asks for
	 * items_tl[0], which is 5 questions, at difficulty 0.
	 */
	private int tl_index = -1;
	/**
	 * Active tab, 1 to 4; it starts at 3, so onCreate opens the exam-point tab.
	 */
	private int current = 3;
	/**
	 * Question counts, sent as strings under quesNum.
	 */
	private String[] items_tl = new String[] { "5", "10", "15", "20"};
	/**
	 * Filled by initYear; empty until that runs.
	 */
	private String[] items_year = new String[] {};
	/**
	 * Difficulty labels; the selected index itself is sent as quesDiff, so 不限 is sent as 0.
	 */
	private String[] items_nd = new String[] {"不限", "容易", "较易", "一般", "较难", "困难" };
	/**
	 * Question-type labels and list, filled by the what=100 reply; tx_index holds the choice.
	 */
	private String[] items_tx = new String[] { "全部" };
	private CategoryList tx = new CategoryList();
		
	/*************练习记录**************/
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView pull_refresh_list;
	@ViewInject(R.id.ll_lxjl)
	private LinearLayout ll_lxjl;
	
	/**
	 * Local database handle from DBUtils.CreateDB, holding the Practice records.
	 */
	private DbUtils db = null;
	/**
	 * History rows for tab 4; null until initRecorder first runs, and getCount treats null as
	 * empty.
	 */
	private List<Practice> mclist = null;
	/**
	 * Created each time tab 4 is opened.
	 */
	private myListAdapter listAdapter;
	/**********************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binds every @ViewInject field, so this must run before any of those views is used.
		ViewUtils.inject(this);			
		db = DBUtils.CreateDB(SelectStep3Activity.this);		
		// Grade parameters from the previous screen; the rest of onCreate reads gp at once, so the
		// extra must be present.
		gp = (GradeParam) getIntent().getSerializableExtra("data");
		
		// Header height is the display height scaled by Common.getHeight(96); adding 0.5 before
		// the int cast rounds to the nearest pixel.
		ViewGroup.LayoutParams lp = ll_top_mid.getLayoutParams();
		lp.height = (int) ((Constants.displayHeight * Common.getHeight(96) + 0.5f));
		ll_top_mid.setLayoutParams(lp);
		iv_top_mid.setVisibility(View.GONE);
		
		// The same combined grade and subject name is the subjectname value initRecorder uses to
		// filter stored records.
		String title = Common.getXDName(gp.Grade)+Common.getSubjectName(gp.Subject);
		tv_top_title.setText(title);
		
		//-----------------初始化时间年份-----------
		initYear();
		//-----------------初始化监听---------------
		initClickListener();
		// Opens the default tab; initYear must run first, because initData copies items_year[0]
		// into the year fields.
		changekemu(current);
	}
	
	/**
	 * Sends the clicks of each listed view to onClick, which dispatches on the view ID.
	 */
	private void initClickListener() {
		iv_last.setOnClickListener(this);
		ll_select_kd_1.setOnClickListener(this);
		ll_select_kd_2.setOnClickListener(this);
		ll_select_kd_3.setOnClickListener(this);
		ll_select_kd_4.setOnClickListener(this);
		ll_select_kd_5.setOnClickListener(this);
		ll_select_kd_6.setOnClickListener(this);
		ll_select_kd_7.setOnClickListener(this);
		ll_select_zj_1.setOnClickListener(this);
		ll_select_zj_2.setOnClickListener(this);
		ll_select_zj_3.setOnClickListener(this);
		ll_select_zj_4.setOnClickListener(this);
		ll_select_zj_5.setOnClickListener(this);
		ll_select_zj_6.setOnClickListener(this);
		ll_select_zj_7.setOnClickListener(this);
		ll_select_zj_8.setOnClickListener(this);
		ll_select_zj_9.setOnClickListener(this);
		ll_select_kc_3.setOnClickListener(this);
		ll_select_kc_4.setOnClickListener(this);
		ll_select_kc_5.setOnClickListener(this);
		ll_select_kc_6.setOnClickListener(this);
		ll_select_kctop.setOnClickListener(this);
		ll_select_zhongxue.setOnClickListener(this);
		ll_select_gaozhong.setOnClickListener(this);
		ll_select_gaozhong1.setOnClickListener(this);
		et_select3_kd_4.setOnClickListener(this);
		
		et_select3_kd_1.setOnClickListener(this);
		et_select3_kd_2.setOnClickListener(this);
		et_select3_kd_3.setOnClickListener(this);
		
		bt_bengin.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
	}
	
	/**
	 * Resets exam-point level 2: index -1, the placeholder label, an empty list and 全部 in the
	 * field.
	 */
	private void clearkd2() {	
		kd_index_2=-1;
		et_select3_kd_2.setText("全部");
		items_kd2 = new String[] { "全部" };
		kd2 = new CategoryList();
	}
	
	/**
	 * Same reset for level 3.
	 */
	private void clearkd3() {	
		kd_index_3=-1;
		et_select3_kd_3.setText("全部");
		items_kd3 = new String[] { "全部" };
		kd3 = new CategoryList();
	}

	/**
	 * Each chapter reset clears only its own level, so callers chain the calls for every deeper
	 * level.
	 */
	private void clearzj2() {	
		zj_index_2=-1;
		et_select3_zj_2.setText("全部");
		items_zj2 = new String[] { "全部" };
		zj2 = new CategoryList();
	}
	
	private void clearzj3() {	
		zj_index_3 = -1;
		et_select3_zj_3.setText("全部");
		items_zj3 = new String[] { "全部" };
		zj3 = new CategoryList();
	}
	
	/**
	 * Level 4 is shown in et_select3_zj_8, because zj_4 holds the question type.
	 */
	private void clearzj4() {	
		zj_index_4 = -1;
		et_select3_zj_8.setText("全部");
		items_zj4 = new String[] { "全部" };
		zj4 = new CategoryList();
	}
	
	/**
	 * Level 5 is shown in et_select3_zj_9.
	 */
	private void clearzj5() {	
		zj_index_5 = -1;
		et_select3_zj_9.setText("全部");
		items_zj5 = new String[] { "全部" };
		zj5 = new CategoryList();
	}
	
	/**
	 * Builds the title for a fetched test. Tab 1 joins the grade and type texts with a dash; tabs
	 * 2 and 3 use the text of the deepest level counted as chosen (above 0 for lower levels, above
	 * -1 for level 1); tab 4 gives an empty string.
	 */
	public String getTestPaperTitle(){
		String _title = "";
		switch (current) {
		case 1:
			_title = et_select3_kc_3.getText().toString() + "-" + et_select3_kc_4.getText().toString();
			break;
		case 2:
			if (zj_index_5>0) {
				_title = et_select3_zj_9.getText().toString();
			} else if (zj_index_4 > 0) {
				_title = et_select3_zj_8.getText().toString();
			} else if (zj_index_3 > 0) {
				_title = et_select3_zj_3.getText().toString();
			} else if (zj_index_2 > 0) {
				_title = et_select3_zj_2.getText().toString();
			} else if (zj_index_1 > -1) {
				_title = et_select3_zj_1.getText().toString();
			}
			break;
		case 3:
			if (kd_index_3>0) {
				_title = et_select3_kd_3.getText().toString();
			} else if (kd_index_2 > 0) {
				_title = et_select3_kd_2.getText().toString();
			} else if (kd_index_1 > -1) {
				_title = et_select3_kd_1.getText().toString();
			}
			break;
		case 4:
			break;
		default:
			break;
		}	
		// Removes every space, so a label such as "Unit 1" becomes "Unit1".
		return _title.replace(" ", "");
	}
	
	private void getTestPaper() {	
		// Without a connection nothing is queued, and a what=20 message shows the no-network text.
		if (NetUtils.checkNet(getBaseContext())) {
			// The request runs on a worker thread, reads the selection fields and reports back
			// only through handler.
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						// One Message per run; each branch fills it and sends it once.
						Message msg = Message.obtain();	
										
						ServResp servresp = new ServResp();
						// Each key is added only once, so accumulate behaves like put here.
						JSONObject jsonObject = new JSONObject("{}");
						
						switch (current) {
						case 1:	// 课程参数，获取试卷列表
							// The grade and the paper type are checked here. kc_index_2 is used
							// directly as a list index, so the region list must have loaded
							// before this runs.
							if (kc_index_1 > -1 && kc_index_3 > -1 && kc_index_3 < kc3.data.size()) {
								jsonObject.accumulate("gradeId", Common.getGradeVal(et_select3_kc_3.getText().toString()));
								jsonObject.accumulate("page", 1);
								jsonObject.accumulate("period", gp.Grade);
								jsonObject.accumulate("subjectId", gp.Subject);
								jsonObject.accumulate("paperType", kc3.data.get(kc_index_3).ID);
								jsonObject.accumulate("provinceId", kc2.data.get(kc_index_2).ID);
								// A year of 全部 is sent as -1; any other year text is sent
								// unchanged.
								jsonObject.accumulate("quesYear", et_select3_kc_6.getText().toString().equals("全部") ? "-1":et_select3_kc_6.getText().toString());
								
								// Saved so the what=71 branch can pass this exact query on to
								// PaperListActivity.
								paperparam = jsonObject.toString();
								LogUtils.v(tag, paperparam);
								servresp = ServUtils.getPaperList(getApplication(),jsonObject.toString());
					
								// On success the raw reply is posted as what=71, and the handler
								// parses it as SResp.
								if (servresp.code == 200) {
									msg.obj = servresp.data;
									msg.what = 71;
									handler.sendMessage(msg);
									LogUtils.v(tag, servresp.data);
								} else {
									msg.obj = getResources().getString(R.string.dataerr);
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} else {
								// Validation failure posts what=101, which shows this text as a
								// toast; the grade message is picked only when no grade is set.
								msg.obj = kc_index_1 > -1 ? "请选择类型" : "请选择年级";
								msg.what = 101;
								handler.sendMessage(msg);
							}
							break;
						case 2:	// 章节参数，试题抽取中使用
							// The deepest chosen chapter level wins: levels 5 to 2 count only
							// above index 0, and level 1 counts from 0. For example, zj_index_1=0,
							// zj_index_2=3 and zj_index_3=0 send the ID of entry 3 in zj2.
							if (zj_index_5>0) {
								
								jsonObject.accumulate("cateID", zj5.data.get(zj_index_5).ID);
							} else if (zj_index_4 > 0) {
								
								jsonObject.accumulate("cateID", zj4.data.get(zj_index_4).ID);
							} else if (zj_index_3 > 0) {
			
								jsonObject.accumulate("cateID", zj3.data.get(zj_index_3).ID);
							} else if (zj_index_2 > 0) {
								
								jsonObject.accumulate("cateID", zj2.data.get(zj_index_2).ID);
							} else if(zj_index_1 > -1){

								jsonObject.accumulate("cateID", zj1.data.get(zj_index_1).ID);
							} else {	
								msg.obj = "请选择章节";
								msg.what = 101;
								handler.sendMessage(msg);
								// Returning leaves run(), so no request is sent.
								return;
							}
							jsonObject.accumulate("period", gp.Grade);
							jsonObject.accumulate("subjectId", gp.Subject);
							// typeId repeats the tab number, which is 2 on this branch.
							jsonObject.accumulate("typeId", current);
							jsonObject.accumulate("quesYear", et_select3_zj_6.getText().toString().equals("全部") ? "-1":et_select3_zj_6.getText().toString());
							// tl_index must be a valid index into items_tl; initData sets it to 0.
							jsonObject.accumulate("quesNum", items_tl[tl_index]);
							jsonObject.accumulate("quesDiff", nd_index);
							// tx_index is -1 until the question types have loaded.
							jsonObject.accumulate("quesType", tx_index);

							// Tabs 2 and 3 use the same endpoint; only cateID, typeId and the year
							// field they read differ.
							servresp = ServUtils.getLXTestPaper(getApplication(),jsonObject.toString());
							
							if (servresp.code == 200) {
								msg.obj = servresp.data;
								// what=70 makes the handler parse a TPResp and open the practice
								// screen.
								msg.what = 70;
								handler.sendMessage(msg);
								LogUtils.v(tag, servresp.data);
							} else {
								msg.obj = getResources().getString(R.string.dataerr);
								msg.what = 1;
								handler.sendMessage(msg);
							}
							break;
						case 3:	// 考点参数，试题抽取中使用
							// Same deepest-level rule as the chapter tab, over three levels.
							if (kd_index_3>0) {
								jsonObject.accumulate("cateID", kd3.data.get(kd_index_3).ID);
							} else if (kd_index_2 > 0) {
								jsonObject.accumulate("cateID", kd2.data.get(kd_index_2).ID);
							} else if (kd_index_1 > -1) {
								jsonObject.accumulate("cateID", kd1.data.get(kd_index_1).ID);
							} else {	
								msg.obj = "请选择考点";
								msg.what = 101;
								handler.sendMessage(msg);
								return;
							}
							
							jsonObject.accumulate("period", gp.Grade);
							jsonObject.accumulate("subjectId", gp.Subject);
							jsonObject.accumulate("typeId", current);
							// The year comes from the exam-point year field.
							jsonObject.accumulate("quesYear", et_select3_kd_6.getText().toString().equals("全部") ? "-1":et_select3_kd_6.getText().toString());
							jsonObject.accumulate("quesNum", items_tl[tl_index]);
							jsonObject.accumulate("quesDiff", nd_index);
							jsonObject.accumulate("quesType", tx_index);

							servresp = ServUtils.getLXTestPaper(getApplication(),jsonObject.toString());
							
							if (servresp.code == 200) {
								msg.obj = servresp.data;
								msg.what = 70;
								handler.sendMessage(msg);
								LogUtils.v(tag, servresp.data);
							} else {
								msg.obj = getResources().getString(R.string.dataerr);
								msg.what = 1;
								handler.sendMessage(msg);
							}
							break;

						default:
							break;
						}				
						 
					} catch (JSONException e) {	
						// A JSONException while building the body is reported as the generic data
						// error.
						Message msg = Message.obtain();
						msg.obj = getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}					
				}
			});
		} else {
			// Same no-network report as the other request methods.
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}		
	}

	
	/**
	 * Fetches the question types for the subject and period; the reply arrives as what=100 and
	 * fills items_tx for whichever tab current names when it is handled.
	 */
	private void getTxList() {
		if (NetUtils.checkNet(getBaseContext())) {
			// 开启线程，异步方式进行网络访问
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();					
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("subjectId", gp.Subject);
						jsonObject.accumulate("period", gp.Grade);
						
						String jsonStr = jsonObject.toString();
						LogUtils.v(tag, jsonStr);
						
						ServResp servresp = new ServResp();
						// On failure the error text is prefixed with 题型, so the toast says which
						// list failed.
						servresp = ServUtils.getLXTX(getApplication(),jsonObject.toString());					
						if (servresp.code == 200) {
							msg.obj = servresp.data;
							msg.what = 100;
							handler.sendMessage(msg);
							LogUtils.v(tag, servresp.data);
						} else {
							msg.obj ="题型" + getResources().getString(R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {	
						Message msg = Message.obtain();
						msg.obj = "题型" + getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}					
				}
			});
		} else {
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Requests one level of a category tree: pid 0 asks for the top level, otherwise the children
	 * of that ID. typecode selects the endpoint (6 uses getLXKC, any other value getLXZJ) and
	 * comes back as msg.what, which tells the handler which level to fill.
	 */
	private void getList(final int pid, final int typecode) {
		LogUtils.v(tag + "::getList", String.valueOf(pid) + "::" + String.valueOf(typecode));
		if (NetUtils.checkNet(getBaseContext())) {
			// 开启线程，异步方式进行网络访问
			ThreadUtils.exec(new Runnable() {
				public void run() {
					try {
						Message msg = Message.obtain();					
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("subjectId", gp.Subject);
						jsonObject.accumulate("period", gp.Grade);
						// type is read from current when the worker runs, not when getList is
						// called.
						jsonObject.accumulate("type", current);
						jsonObject.accumulate("pid", pid);
						
						String jsonStr = jsonObject.toString();
						LogUtils.v(tag, jsonStr);
						
						ServResp servresp = new ServResp();
						if (typecode == 6) {	// 课程参数
							servresp = ServUtils.getLXKC(getApplication(),jsonObject.toString());
						} else {	// 考点、章节参数
							servresp = ServUtils.getLXZJ(getApplication(),jsonObject.toString());
						}
						LogUtils.v(tag, servresp.data);
						if (servresp.code == 200) {
							msg.obj = servresp.data;
							msg.what = typecode;
							handler.sendMessage(msg);
						} else {
							// The typecode is put in the error text, so the toast names the level
							// that failed.
							msg.obj = String.valueOf(typecode) + ":::" + getResources().getString(R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {	
						Message msg = Message.obtain();
						msg.obj = String.valueOf(typecode) + ":::" + getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}					
				}
			});
		} else {
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds the year choices, newest first after 全部. For a current year Y the loop inserts Y-5 up
	 * to Y, each at the front, which gives 全部, Y, Y-1 … Y-5: seven entries.
	 */
	private void initYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);		
		Vector<String> list = new Vector<String>();
		for (int i = year - 5; i <= year; i++) {
			list.add(0, String.valueOf(i));
		}
		list.add(0, "全部");
		items_year = new String[list.size()];
		list.toArray(items_year);
	}
	
	/**
	 * Loads the tab 4 rows: records whose username equals the current token and whose subjectname
	 * matches the title string from onCreate, ordered by id with the descending flag set.
	 */
	private void initRecorder() {
		try {
			if (mclist != null) {
				// The old list is emptied before the query result replaces it; on a DbException
				// the stack trace is printed and mclist stays the emptied old list.
				mclist.clear();
			}
			mclist = db.findAll(Selector.from(Practice.class)
					.where("username", "=", ServUtils.getToken(getBaseContext()))
					.and("subjectname", "=", Common.getXDName(gp.Grade)+Common.getSubjectName(gp.Subject))
					.orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the shared picks and starts loading the lists for the given tab; the replies fill in
	 * the rest later through handler. Tab 4 has no case, so only the two resets apply to it.
	 */
	private void initData(int index) {
		nd_index = 0;
		tl_index = 0;	
		switch (index) { // 不同情况初始化各参数数据
		case 1: //课程参数
			// The area list is read from the bundled raw resource, trimmed and stripped of
			// newlines before Gson parses it.
			getTxList();
			// 地区参数
			String json = FileUtils.getJson(SelectStep3Activity.this, R.raw.area).trim().replace("\n", "");
			
			kc2 = gson.fromJson(json, CategoryList.class);		
			// The first area is selected by default; with no areas, kc_index_2 is -1.
			if (kc2.data.size() > 0) {
				items_kc2 = new String[kc2.data.size()];
				for (int i=0;i< kc2.data.size(); i++) {
					items_kc2[i] = kc2.data.get(i).Name;
				}
				et_select3_kc_5.setText(kc2.data.get(0).Name);
				kc_index_2 = 0;
			} else kc_index_2 = -1;	
			
			// The paper types arrive later as what=6.
			getList(0,6);
			
			//设置年级
			switch (gp.Grade) {
			case 1:
				items_kc1 = new String[6];			
				items_kc1[0] ="一年级";
				items_kc1[1] ="二年级";
				items_kc1[2] ="三年级";
				items_kc1[3] ="四年级";
				items_kc1[4] ="五年级";
				items_kc1[5] ="六年级";
				break;
			case 2:
				items_kc1 = new String[3];										
				items_kc1[0] ="初一";
				items_kc1[1] ="初二";
				items_kc1[2] ="初三";
				break;
			case 3:
				items_kc1 = new String[3];										
				items_kc1[0] ="高一";
				items_kc1[1] ="高二";
				items_kc1[2] ="高三";
				break;				

			default:
				break;
			}
			
			// Grade index 0 is selected and its name is shown.
			kc_index_1 = 0;
			et_select3_kc_3.setText(items_kc1[0]);			
			et_select3_kc_6.setText(items_year[0]);
			break;
		case 2: //章节参数					
			// Loads chapter level 1; each reply then requests the next level for its first entry.
			getTxList();
			getList(0,7);
			clearzj2();
			clearzj3();
			clearzj4();
			clearzj5();
			// Fields are reset to their first entries, matching nd_index and tl_index of 0; the
			// year shows 全部.
			et_select3_zj_5.setText(items_nd[0]);			
			et_select3_zj_6.setText(items_year[0]);
			et_select3_zj_7.setText(items_tl[0]);			
			break;
		case 3: //考点参数					
			getTxList();
			// Level 1 of the exam-point tree arrives as what=2.
			getList(0,2);
			// clearkd3 runs right after this and sets kd_index_3 back to -1, so it ends at -1 and
			// the field reads 全部.
			kd_index_3 = 0;
			clearkd2();
			clearkd3();	
			et_select3_kd_3.setText(items_kd3[0]);
			et_select3_kd_5.setText(items_nd[0]);					
			et_select3_kd_6.setText(items_year[0]);
			et_select3_kd_7.setText(items_tl[0]);			
			break;
			
		default:
			break;
		}		
	}
	/**
	 * Chosen question-type index, sent as quesType; it is -1 until the type list loads, and the
	 * what=100 branch resets it.
	 */
	private int tx_index = -1;	
	/**
	 * Switches to the given tab: records it, reloads that tab's data, then shows only its icon,
	 * label colour and panel.
	 */
	private void changekemu(int index) {
		Resources resource = getBaseContext().getResources();
		// Colours for the active tab label (red_font) and the inactive ones (black).
		ColorStateList csl = resource.getColorStateList(R.color.red_font);
		ColorStateList cs2 = resource.getColorStateList(R.color.black);
		
		// Passed on to the practice screen with gp.
		gp.PracticeSubType = index;
		// Set before initData queues its requests: the worker reads current as the category type.
		current = index;
		initData(index);
		// 界面控制
		switch (index) {
		case 1: // 课程参数
			iv_xiaoxue.setVisibility(View.VISIBLE);
			iv_zhongxue.setVisibility(View.INVISIBLE);
			iv_gaozhong.setVisibility(View.INVISIBLE);
			iv_gaozhong1.setVisibility(View.INVISIBLE);
			
			tv_xiaoxue.setTextColor(csl); //红色
			tv_zhongxue.setTextColor(cs2); //黑色
			tv_gaozhong.setTextColor(cs2); //黑色
			tv_gaozhong1.setTextColor(cs2); //黑色
			
			ll_select_kc.setVisibility(View.VISIBLE);
			ll_select_zj.setVisibility(View.GONE);
			ll_select_kd.setVisibility(View.GONE);
			ll_lxjl.setVisibility(View.GONE);
			
			break;
		case 2:	// 章节参数
			iv_xiaoxue.setVisibility(View.INVISIBLE);
			iv_zhongxue.setVisibility(View.VISIBLE);
			iv_gaozhong.setVisibility(View.INVISIBLE);
			iv_gaozhong1.setVisibility(View.INVISIBLE);
			
			tv_xiaoxue.setTextColor(cs2);
			tv_zhongxue.setTextColor(csl);
			tv_gaozhong.setTextColor(cs2);
			tv_gaozhong1.setTextColor(cs2);
			
			ll_select_kc.setVisibility(View.GONE);
			ll_select_zj.setVisibility(View.VISIBLE);
			ll_select_kd.setVisibility(View.GONE);
			ll_lxjl.setVisibility(View.GONE);
			break;
		case 3:// 考点参数
			iv_xiaoxue.setVisibility(View.INVISIBLE);
			iv_zhongxue.setVisibility(View.INVISIBLE);
			iv_gaozhong.setVisibility(View.VISIBLE);
			iv_gaozhong1.setVisibility(View.INVISIBLE);
			
			tv_xiaoxue.setTextColor(cs2);
			tv_zhongxue.setTextColor(cs2);
			tv_gaozhong.setTextColor(csl);
			tv_gaozhong1.setTextColor(cs2);
			
			ll_select_kc.setVisibility(View.GONE);
			ll_select_zj.setVisibility(View.GONE);
			ll_select_kd.setVisibility(View.VISIBLE);
			ll_lxjl.setVisibility(View.GONE);
			break;
		case 4:// 练习记录		
			iv_xiaoxue.setVisibility(View.INVISIBLE);
			iv_zhongxue.setVisibility(View.INVISIBLE);
			iv_gaozhong.setVisibility(View.INVISIBLE);
			iv_gaozhong1.setVisibility(View.VISIBLE);

			tv_xiaoxue.setTextColor(cs2);
			tv_zhongxue.setTextColor(cs2);
			tv_gaozhong.setTextColor(cs2);
			tv_gaozhong1.setTextColor(csl);
			
			ll_select_kc.setVisibility(View.GONE);
			ll_select_zj.setVisibility(View.GONE);
			ll_select_kd.setVisibility(View.GONE);
			ll_lxjl.setVisibility(View.VISIBLE);
			
			LogUtils.v(tag, String.valueOf(pull_refresh_list.getHeight()));
			// Every visit to tab 4 reloads the history and installs a new refresh listener and a
			// new adapter.
			initRecorder();
			pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-to-refresh reloads from the database, redraws the list and ends the
					// indicator through FinishRefresh.
					initRecorder();
					listAdapter.notifyDataSetChanged();
					new FinishRefresh().execute();
				}
			});	
			listAdapter = new myListAdapter();
			pull_refresh_list.setAdapter(listAdapter);
			
			break;

		default:
			break;
		}
	}	

	/**
	 * Background task that does nothing; its onPostExecute calls onRefreshComplete on the UI
	 * thread after the current callback has returned.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pull_refresh_list.onRefreshComplete();
		}
	}
	
	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_message_title;
		TextView tv_message_date;
		TextView tv_message;
	}
	
	/**
	 * Adapter for tab 4 over mclist; getItem returns null, so rows are read from mclist by
	 * position.
	 */
	public class myListAdapter extends BaseAdapter {

		@Override
		public int getCount() {	
			// A null mclist means no rows.
			if (mclist == null) {
				return 0;
			} else {
				return mclist.size();
			}				
		}

		@Override
		public Object getItem(int position) {		
			return null;
		}

		@Override
		public long getItemId(int position) {	
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),R.layout.item_list_practice,null);
				holder = new ViewHolder();
				holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				holder.tv_message_date = (TextView) convertView.findViewById(R.id.tv_message_date);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LogUtils.v(tag+"::getView", "position="+String.valueOf(position));
			
			final Practice info = mclist.get(position);

            // Summary text with the error count highlighted. For 10 questions and 3 wrong it reads
            // 总共 10 题 做错 3 题, and the span covers " 3 " after 做错; lastIndexOf finds that later
            // copy even when both counts are equal, such as 5 and 5.
            String str = "总共 "+String.valueOf(info.getCounts())+" 题 做错 "+String.valueOf(info.getErrCounts())+" 题";
            int fstart = str.lastIndexOf(" "+String.valueOf(info.getErrCounts())+ " ");
            int fend = fstart + (" "+String.valueOf(info.getErrCounts())+ " ").length();
            SpannableStringBuilder style=new SpannableStringBuilder(str);  
            // The colour covers the count and the spaces on either side of it.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#19a97b")),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_message_title.setText(style);
            
			holder.tv_message_date.setText(RelativeDateFormat.format(info.getCrDate()));
			holder.tv_message.setText("[" + info.getNode() + "]" + info.getChapter());
			// The position is stored again on every bind, so a click on a recycled row reads the
			// record the row now shows.
			holder.tv_message.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					// gp_temp is the same object as gp, so setting PracticeSubType here also
					// changes gp.
					GradeParam gp_temp = gp;
					int index = (Integer)((TextView)v.findViewById(R.id.tv_message)).getTag();
					Practice info = mclist.get(index);
					// Maps the stored node label back to a tab number; an unknown label leaves
					// PracticeSubType as it was.
					switch (info.getNode()) {
					case "模拟考场":
						gp_temp.PracticeSubType = 1;
						break;
					case "章节练习":
						gp_temp.PracticeSubType = 2;
						break;
					case "考点练习":
						gp_temp.PracticeSubType = 3;
						break;
					default:
						break;
					}					
					
					// The stored JSON is parsed as a TestPaper and serialised again before it is
					// passed on.
					TestPaper tp = gson.fromJson(info.getJson(),TestPaper.class);
					
					Intent it = new Intent(SelectStep3Activity.this, PracticeMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", gp_temp);
					it.putExtras(bundle);
					it.putExtra("Test", gson.toJson(tp));
					// actiontype 1 with request code 30 marks a reopened record; freshly fetched
					// tests use 0 and 26.
					it.putExtra("actiontype", 1);
					startActivityForResult(it, 30);
				}
			});			
			return convertView;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {	
			// Logging only; msg.obj is cast to String here and in every branch below.
			if (msg != null) {
				LogUtils.v(tag, String.valueOf(msg.what));
				if (msg.obj != null) {
					LogUtils.v(tag, (String) msg.obj);
				}
			}
			
			switch (msg.what) {
			case 2:
				// A new level 1 list drops the old selection and all deeper levels before it is
				// parsed.
				kd_index_1 = -1;
				et_select3_kd_1.setText("");
				clearkd2();
				clearkd3();
				if (msg.obj != null) {
					try {
						kd1 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (kd1 != null){
							if (kd1.data.size() > 0) {
								items_kd1 = new String[kd1.data.size()];
								for (int j = 0; j < kd1.data.size(); j++) {
									items_kd1[j] = kd1.data.get(j).Name;
								}
								// The first entry becomes the default, and its children are
								// requested as what=3.
								et_select3_kd_1.setText(kd1.data.get(0).Name);
								kd_index_1 = 0;
								getList(kd1.data.get(0).ID,3);
							} else kd_index_1 = -1;
						} else {
							kd_index_1=-1;
							Toast.makeText(getBaseContext(), "考点参数1获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::数据KD1", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误KD1", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}				
				break;
			// Level 2 selects its first entry but requests nothing deeper; level 3 loads only when
			// the user picks a level 2 entry after the first.
			case 3:
				if (msg.obj != null) {
					try {
						kd2 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (kd2 != null){
							if (kd2.data.size() > 0) {
								items_kd2 = new String[kd2.data.size()];
								for (int i = 0; i < kd2.data.size(); i++) {
									items_kd2[i] = kd2.data.get(i).Name;
								}
								et_select3_kd_2.setText(kd2.data.get(0).Name);
								kd_index_2 = 0;
							} 
						} else {
							LogUtils.e(tag+"::数据KD2", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误KD2", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
			// Level 3 ends the exam-point cascade; its index is reset before parsing.
			case 4:	
				kd_index_3=-1;
				if (msg.obj != null) {
					try {
						kd3 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (kd3 != null){
							if (kd3.data.size() > 0) {
								items_kd3 = new String[kd3.data.size()];
								for (int j = 0; j < kd3.data.size(); j++) {
									items_kd3[j] = kd3.data.get(j).Name;
								}
								et_select3_kd_3.setText(kd3.data.get(0).Name);
								kd_index_3 = 0;
							}	else kd_index_3 = -1;					
						} else {
							kd_index_3 = -1;
							Toast.makeText(getBaseContext(), "考点参数3获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::数据KD3", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误KD3", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
			case 6:
				// The paper-type field is cleared first and then refilled from the first entry of
				// the reply.
				kc_index_3 = -1;
				et_select3_kc_4.setText("");
				
				if (msg.obj != null) {
					try {											
						kc3 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (kc3 != null){
							if (kc3.data.size() > 0) {
								items_kc3 = new String[kc3.data.size()];
								for (int j = 0; j < kc3.data.size(); j++) {
									items_kc3[j] = kc3.data.get(j).Name;
								}
								et_select3_kc_4.setText(kc3.data.get(0).Name);
								kc_index_3 = 0;
							} else kc_index_3 =-1;
						} else {
							kc_index_3=-1;
							LogUtils.e(tag+"::数据KC3", (String) msg.obj);						
						}
					} catch (IllegalStateException | JsonSyntaxException e) {
						LogUtils.e(tag+"::解码错误KC3", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
			case 7:	//章节参数1
				// Chapter level 1: the first entry is picked and its children are requested as
				// what=8.
				zj_index_1 = -1;
				et_select3_zj_1.setText("");
				if (msg.obj != null) {
					try {
						zj1 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (zj1 != null){
							if (zj1.data.size() > 0) {
								items_zj1 = new String[zj1.data.size()];
								for (int j = 0; j < zj1.data.size(); j++) {
									items_zj1[j] = zj1.data.get(j).Name;
								}
								et_select3_zj_1.setText(zj1.data.get(0).Name);
								zj_index_1 = 0;
								getList(zj1.data.get(0).ID,8);
							} else zj_index_1 = -1;
						} else {
							zj_index_1=-1;
							Toast.makeText(getBaseContext(), "章节练习参数1获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::数据ZJ1", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误JZ1", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;			
			// Level 2 reply; the cascade continues as what=9 with its first entry.
			case 8:	//章节第一步							
				if (msg.obj != null) {
					try {
						zj2 = gson.fromJson((String) msg.obj, CategoryList.class);
						if (zj2 != null) {
							if (zj2.data.size() > 0) {
								items_zj2 = new String[zj2.data.size()];
								for (int i = 0; i < zj2.data.size(); i++) {
									items_zj2[i] = zj2.data.get(i).Name;
								}
								et_select3_zj_2.setText(zj2.data.get(0).Name);
								zj_index_2 = 0;
								getList(zj2.data.get(0).ID,9);
							}
						} else {
							LogUtils.e(tag+"::数据zj2", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误zj2", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
			// Level 3 reply; continues as what=10.
			case 9:	//章节第二步										
				zj_index_3 = -1;
				if (msg.obj != null) {
					try {
						zj3 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (zj3 != null){
							if (zj3.data.size() > 0) {
								items_zj3 = new String[zj3.data.size()];
								for (int j = 0; j < zj3.data.size(); j++) {
									items_zj3[j] = zj3.data.get(j).Name;
								}
								et_select3_zj_3.setText(zj3.data.get(0).Name);
								zj_index_3 = 0;
								getList(zj3.data.get(0).ID,10);
							} else zj_index_3 = -1;
						} else {
							zj_index_3=-1;
							Toast.makeText(getBaseContext(), "章节练习参数ZJ_ZJ3获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::章节练习参数ZJ_ZJ3", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误ZJ_ZJ3", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;										
			case 10:	
				zj_index_4 = -1;
				if (msg.obj != null) {
					try {
						zj4 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (zj4 != null){
							if (zj4.data.size() > 0) {
								items_zj4 = new String[zj4.data.size()];
								for (int j = 0; j < zj4.data.size(); j++) {
									items_zj4[j] = zj4.data.get(j).Name;
								}
								// Level 4 is shown in et_select3_zj_8; the cascade continues as
								// what=11.
								et_select3_zj_8.setText(zj4.data.get(0).Name);
								zj_index_4 = 0;
								getList(zj4.data.get(0).ID,11);
							} else zj_index_4 = -1;
						} else {
							zj_index_4=-1;
							Toast.makeText(getBaseContext(), "章节练习参数ZJ_ZJ4获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::章节练习参数ZJ_ZJ4", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误ZJ_ZJ4", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
			case 11:
				// Level 5 ends the chapter cascade.
				zj_index_5 = -1;
				if (msg.obj != null) {
					try {
						zj5 = gson.fromJson((String) msg.obj,CategoryList.class);
						if (zj5 != null){
							if (zj5.data.size() > 0) {
								items_zj5 = new String[zj5.data.size()];
								for (int j = 0; j < zj5.data.size(); j++) {
									items_zj5[j] = zj5.data.get(j).Name;
								}
								et_select3_zj_9.setText(zj5.data.get(0).Name);
								zj_index_5 = 0;
							} else zj_index_5 = -1;

						} else {
							zj_index_5=-1;
							Toast.makeText(getBaseContext(), "章节练习参数ZJ_ZJ5获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::章节练习参数ZJ_ZJ5", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误ZJ_ZJ5", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
				
			// Test reply, parsed as TPResp; an empty question list shows a toast and stops,
			// otherwise the test is given a title and opened.
			case 70:												
				if (msg.obj != null) {
					try {
						LogUtils.v(tag, (String) msg.obj);
						TPResp servresp = gson.fromJson((String)msg.obj,TPResp.class);
						
						// The code field inside the parsed reply must also be 200, in addition to
						// the code the worker checked.
						if (servresp != null && servresp.code == 200) { 
							TestPaper tp = servresp.data;	
							if (tp != null) {
								if (tp.list.size() ==0) {
									Toast.makeText(getBaseContext(), "暂无相关试题，请重新选择！", Toast.LENGTH_LONG).show();
									return;
								}
								// The title comes from the current selection, not from the reply.
								tp.title = getTestPaperTitle();
								Intent it = new Intent(SelectStep3Activity.this, PracticeMainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", gp);
								it.putExtras(bundle);
								it.putExtra("Test", gson.toJson(tp));
								// actiontype 0 with request code 26 marks a newly fetched test.
								it.putExtra("actiontype", 0);
								startActivityForResult(it, 26);
							} else {
								Toast.makeText(getBaseContext(), "试题数据错误", Toast.LENGTH_LONG).show();
								LogUtils.e(tag+"::试题数据", (String) msg.obj);						
							}
						} else {
							Toast.makeText(getBaseContext(), "试题数据错误", Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::试题数据", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误TP", e.getMessage() + "\r\n" + (String) msg.obj);
					} catch (JsonSyntaxException e) {
						LogUtils.e(tag+"::解码错误TP", e.getMessage() + "\r\n" + (String) msg.obj);
					}					
				} else {
					Toast.makeText(getBaseContext(), "试题获得失败" , Toast.LENGTH_LONG).show();
				}
				break;
			// Paper-list reply: opened in PaperListActivity with the re-serialised list,
			// paperparam and actiontype 2.
			case 71:	//获取试卷列表									
				if (msg.obj != null) {
					try {
						LogUtils.v(tag, (String) msg.obj);
						SResp servresp = gson.fromJson((String)msg.obj,SResp.class);
						
						if (servresp != null && servresp.code == 200) { 
							if (servresp.data != null) {
								if (servresp.data.list.size() ==0) {
									Toast.makeText(getBaseContext(), "抱歉！请尝试更换查询条件！", Toast.LENGTH_LONG).show();
									return;
								}

								Intent it = new Intent(SelectStep3Activity.this, PaperListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", gp);
								it.putExtras(bundle);
								it.putExtra("Paper", gson.toJson(servresp));
								it.putExtra("PaperParam", paperparam);
								it.putExtra("actiontype", 2);
								startActivityForResult(it, 26);
							} else {
								Toast.makeText(getBaseContext(), "试卷数据错误", Toast.LENGTH_LONG).show();
								LogUtils.e(tag+"::试卷数据", (String) msg.obj);						
							}
						} else {
							Toast.makeText(getBaseContext(), "试卷数据错误", Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::试卷数据", (String) msg.obj);						
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag+"::解码错误TP", e.getMessage() + "\r\n" + (String) msg.obj);
					} catch (JsonSyntaxException e) {
						LogUtils.e(tag+"::解码错误TP", e.getMessage() + "\r\n" + (String) msg.obj);
						// A reply that cannot be parsed gets the same toast as an empty result.
						Toast.makeText(getBaseContext(), "抱歉！请尝试更换查询条件！", Toast.LENGTH_LONG).show();
					}					
				} else {
					Toast.makeText(getBaseContext(), "试题获得失败" , Toast.LENGTH_LONG).show();
				}
				break;
				
			// Question types: the labels fill items_tx, and the first name goes to the type field
			// of the active tab.
			case 100: //题型														
				tx_index = -1;
				if (msg.obj != null) {
					try {
						tx = gson.fromJson((String) msg.obj,CategoryList.class);
						if (tx != null){
							if (tx.data.size() > 0) {
								switch (current){
								case 1:
									items_tx = new String[tx.data.size()];
									for (int j = 0; j < tx.data.size(); j++) {
										items_tx[j] = tx.data.get(j).Name;
									}
									// On tab 1 this is et_select3_kc_4, which the what=6 reply
									// also writes, so the field shows whichever of the two replies
									// is handled last.
									et_select3_kc_4.setText(tx.data.get(0).Name);
									tx_index = 0;
									break;
								case 2:
									items_tx = new String[tx.data.size()];
									for (int j = 0; j < tx.data.size(); j++) {
										items_tx[j] = tx.data.get(j).Name;
									}
									et_select3_zj_4.setText(tx.data.get(0).Name);
									tx_index = 0;
									break;
								case 3:
									items_tx = new String[tx.data.size()];
									for (int j = 0; j < tx.data.size(); j++) {
										items_tx[j] = tx.data.get(j).Name;
									}
									et_select3_kd_4.setText(tx.data.get(0).Name);
									tx_index = 0;
									break;
								}
								// Set again for any value of current, including tabs that have no
								// case above.
								tx_index = 0;								
							} else {
								tx_index = -1;
							}
						} else {
							tx_index=-1;
							Toast.makeText(getBaseContext(), "题型参数获得失败" , Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::数据TX", (String) msg.obj);						
						}
					} catch (IllegalStateException | JsonSyntaxException e) {
						LogUtils.e(tag+"::解码错误TX", e.getMessage() + "\r\n" + (String) msg.obj);
					}
				}
				break;
				
			// 101 carries a validation message built by getTestPaper.
			case 101:
				Toast.makeText(getBaseContext(),(String) msg.obj , Toast.LENGTH_LONG).show();
				break;
			// 1 carries a data-error text and 20 the no-network text.
			case 1:
			case 20:
				Toast.makeText(getBaseContext(),(String) msg.obj , Toast.LENGTH_LONG).show();
				break;
			// Any other code gets a generic failure toast.
			default:
				Toast.makeText(getBaseContext(), "获得数据失败" , Toast.LENGTH_LONG).show();
			}			
		}};
	
	/**
	 * Makes an EditText display-only; any other TextView is left unchanged.
	 */
	public void setEditTextReadOnly(TextView view){  
        if(view instanceof EditText){  
        	view.setCursorVisible(false);  // 光标不可见
        	view.setFocusable(false);      // 不能对焦
        	view.setFocusableInTouchMode(false); // 点击时不取得焦点
        }  
    } 

	/**
	 * Single click handler for all registered views. Most cases open a single-choice dialog with
	 * entry 0 checked; the pick sets the field text and the index, and for tree levels it also
	 * clears the deeper levels.
	 */
	@Override
	public void onClick(View v) {	
		
		switch (v.getId()) {		
		// Back arrow closes the screen.
		case R.id.iv_last:
			finish();
			break;
		// Grade pick; kc_index_1 holds the chosen index.
		case R.id.ll_select_kc_3:
			new AlertDialog.Builder(this).setTitle("选择版本").setSingleChoiceItems(items_kc1, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {					
					et_select3_kc_3.setText(items_kc1[item]);
					kc_index_1 = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// Paper-type pick; kc_index_3 must stay below the size of kc3.data for getTestPaper to
		// send the request.
		case R.id.ll_select_kc_4:
			new AlertDialog.Builder(this).setTitle("选择类型").setSingleChoiceItems(items_kc3, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {					
					et_select3_kc_4.setText(items_kc3[item]);
					kc_index_3 = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// Area pick; kc_index_2 is later used directly as an index into kc2.data.
		case R.id.ll_select_kc_5:
			new AlertDialog.Builder(this).setTitle("选择地区").setSingleChoiceItems(items_kc2, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kc_5.setText(items_kc2[item]);
					kc_index_2 = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// Year picks keep no index; getTestPaper reads the field text instead.
		case R.id.ll_select_kc_6:
			new AlertDialog.Builder(this).setTitle("选择年份").setSingleChoiceItems(items_year, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kc_6.setText(items_year[item]);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
			
		case R.id.ll_select_zj_1:
			new AlertDialog.Builder(this).setTitle("选择版本").setSingleChoiceItems(items_zj1, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_1.setText(items_zj1[item]);
					// If the dialog offers more entries than the loaded list holds, the pick
					// counts as no choice.
					zj_index_1 = item < zj1.data.size() ? item : -1;
					clearzj2();
					clearzj3();
					clearzj4();	
					clearzj5();
					// Children load only for picks after the first, so picking entry 0 leaves
					// levels 2 to 5 showing 全部.
					if (item >0) getList(zj1.data.get(item).ID,8);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_2:
			new AlertDialog.Builder(this).setTitle("选择学段").setSingleChoiceItems(items_zj2, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_2.setText(items_zj2[item]);
					zj_index_2 = item;
					clearzj3();
					clearzj4();	
					clearzj5();
					// Same pattern one level down: levels 3 to 5 are cleared, and level 3 loads
					// only for picks above 0.
					if (item >0) getList(zj2.data.get(item).ID,9);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;	
		case R.id.ll_select_zj_3:
			new AlertDialog.Builder(this).setTitle("选择章节").setSingleChoiceItems(items_zj3, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_3.setText(items_zj3[item]);
					zj_index_3 = item;
					clearzj4();
					clearzj5();
					if (item >0) getList(zj3.data.get(item).ID,10);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// tx_index and nd_index are shared, so the type and difficulty dialogs of tabs 2 and 3 set
		// the same fields.
		case R.id.ll_select_zj_4:
			new AlertDialog.Builder(this).setTitle("选择题型").setSingleChoiceItems(items_tx, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_4.setText(items_tx[item]);
					tx_index = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// The difficulty index is sent as is, so 不限 becomes 0.
		case R.id.ll_select_zj_5:
			new AlertDialog.Builder(this).setTitle("选择难度").setSingleChoiceItems(items_nd, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_5.setText(items_nd[item]);
					nd_index = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_6:
			new AlertDialog.Builder(this).setTitle("选择年份").setSingleChoiceItems(items_year, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_6.setText(items_year[item]);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_7:
			new AlertDialog.Builder(this).setTitle("选择题量").setSingleChoiceItems(items_tl, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_7.setText(items_tl[item]);
					tl_index = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// Chapter level 4 pick, shown in zj_8; level 5 loads only for picks above 0.
		case R.id.ll_select_zj_8:
			new AlertDialog.Builder(this).setTitle("选择章节").setSingleChoiceItems(items_zj4, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_8.setText(items_zj4[item]);
					zj_index_4 = item;
					clearzj5();	
					if (item >0) getList(zj4.data.get(item).ID,11);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// Level 5 pick; nothing deeper to clear.
		case R.id.ll_select_zj_9:
			new AlertDialog.Builder(this).setTitle("选择章节").setSingleChoiceItems(items_zj5, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_zj_9.setText(items_zj5[item]);
					zj_index_5 = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;

		case R.id.et_select3_kd_1:
			new AlertDialog.Builder(this).setTitle("选择考点").setSingleChoiceItems(items_kd1, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {	
					et_select3_kd_1.setText(items_kd1[item]);
					// If the dialog offers more entries than kd1 holds, the pick counts as no
					// choice and no children are requested.
					kd_index_1 = item < kd1.data.size() ? item : -1;
					clearkd2();
					clearkd3();
					// Level 1 of 考点 always requests children once its list has loaded, entry 0
					// included, since level 1 counts as selected at index 0.
					if (kd_index_1 > -1) getList(kd1.data.get(item).ID,3);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;	
		// Exam-point level 2 pick; level 3 loads only for picks above 0, in line with
		// getTestPaper, where index 0 at level 2 does not count.
		case R.id.et_select3_kd_2:
			new AlertDialog.Builder(this).setTitle("选择考点").setSingleChoiceItems(items_kd2, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kd_2.setText(items_kd2[item]);
					kd_index_2 = item;
					clearkd3();
					if (item > 0) getList(kd2.data.get(item).ID,4);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.et_select3_kd_3:
			new AlertDialog.Builder(this).setTitle("选择考点").setSingleChoiceItems(items_kd3, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kd_3.setText(items_kd3[item]);
					kd_index_3 = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		// Both the text view and its row open the type dialog.
		case R.id.et_select3_kd_4:
		case R.id.ll_select_kd_4:
			new AlertDialog.Builder(this).setTitle("选择题型").setSingleChoiceItems(items_tx, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kd_4.setText(items_tx[item]);
					tx_index = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_kd_5:
			new AlertDialog.Builder(this).setTitle("选择难度").setSingleChoiceItems(items_nd, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kd_5.setText(items_nd[item]);
					nd_index = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_kd_6:
			new AlertDialog.Builder(this).setTitle("选择年份").setSingleChoiceItems(items_year, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kd_6.setText(items_year[item]);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_kd_7:		
			new AlertDialog.Builder(this).setTitle("选择题量").setSingleChoiceItems(items_tl, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					et_select3_kd_7.setText(items_tl[item]);
					tl_index = item;
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;		
			
		// Tab headers: the view's string tag is parsed to the tab number, and these tabs show the
		// start button.
		case R.id.ll_select_kctop:
		case R.id.ll_select_zhongxue:
		case R.id.ll_select_gaozhong:	
			changekemu(Integer.parseInt((String)v.getTag()));
			ll_bengin.setVisibility(View.VISIBLE);
			break;
		// The history tab hides the start button.
		case R.id.ll_select_gaozhong1:
			changekemu(Integer.parseInt((String)v.getTag()));
			ll_bengin.setVisibility(View.GONE);
			break;
		// Builds and sends the request for the active tab.
		case R.id.bt_bengin:
			getTestPaper();
			break;
		// Asks for confirmation before deleting the records.
		case R.id.bt_clear:
			new AlertDialog.Builder(this)
			.setInverseBackgroundForced(true)
			.setTitle("系统提示")
			.setIcon(R.drawable.v1_helped)
			.setMessage("您确认要清空练习记录吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes every Practice row, not only those for this user and subject, then
					// reloads without a filter and redraws; it relies on listAdapter, which is
					// created only after tab 4 has been shown.
					try {
						// 清空本地数据库
						db.deleteAll(Practice.class);
						if (mclist != null) {
							mclist.clear();
						}
						mclist = db.findAll(Selector.from(Practice.class)
								.orderBy("id", true));
						// 数据更新
						listAdapter.notifyDataSetChanged();
						new FinishRefresh().execute();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();	
			break;
		default:
			break;
		}	
	}
	
}
