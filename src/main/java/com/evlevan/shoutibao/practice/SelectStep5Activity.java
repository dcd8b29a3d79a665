/*
 * Lets the user pick filters for a practice paper in one of two modes and opens the resulting
 * paper URL in a web view. Mode 2 walks a five-level chapter tree and mode 3 a three-level
 * exam-point tree. Each level's entries come from the server through getList, which runs on a
 * worker and posts the reply to handler with the level's request code. For each level, handler
 * parses the list, fills that level's dialog entries and label, picks the first entry and requests
 * the next level, so the first load cascades down the tree. Dialog clicks reset the deeper levels
 * and refetch from the chosen node, and bt_bengin turns the current indices into a URL.
 */
package com.evlevan.shoutibao.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.WebViewActivity;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.CategoryList;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.TPResp;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter screen for a practice paper with two modes: 2 fills the chapter panel (zj views) and 3
 * fills the exam-point panel (kd views). The chosen filters are turned into a URL that opens in
 * WebViewActivity.
 */
@ContentView(R.layout.selectstep5)
public class SelectStep5Activity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;

	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;
	@ViewInject(R.id.iv_zhongxue)
	private ImageView iv_zhongxue;
	@ViewInject(R.id.tv_zhongxue)
	private TextView tv_zhongxue;
	@ViewInject(R.id.ll_select_zhongxue)
	private LinearLayout ll_select_zhongxue;
	@ViewInject(R.id.iv_gaozhong)
	private ImageView iv_gaozhong;
	@ViewInject(R.id.tv_gaozhong)
	private TextView tv_gaozhong;
	@ViewInject(R.id.ll_select_gaozhong)
	private LinearLayout ll_select_gaozhong;
	/**
	 * ll_select_kd and ll_select_zj are the two mode panels, and changekemu shows exactly one of
	 * them.
	 */
	@ViewInject(R.id.ll_select_kd)
	private LinearLayout ll_select_kd;
	@ViewInject(R.id.ll_select_kd_1)
	private LinearLayout ll_select_kd_1;
	@ViewInject(R.id.ll_select_kd_2)
	private LinearLayout ll_select_kd_2;
	@ViewInject(R.id.ll_select_kd_3)
	private LinearLayout ll_select_kd_3;
	@ViewInject(R.id.ll_select_kd_4)
	private LinearLayout ll_select_kd_4;
	@ViewInject(R.id.ll_select_kd_5)
	private LinearLayout ll_select_kd_5;
	@ViewInject(R.id.ll_select_kd_6)
	private LinearLayout ll_select_kd_6;
	@ViewInject(R.id.ll_select_kd_7)
	private LinearLayout ll_select_kd_7;
	@ViewInject(R.id.ll_select_zj)
	private LinearLayout ll_select_zj;
	@ViewInject(R.id.ll_select_zj_1)
	private LinearLayout ll_select_zj_1;
	@ViewInject(R.id.ll_select_zj_2)
	private LinearLayout ll_select_zj_2;
	@ViewInject(R.id.ll_select_zj_3)
	private LinearLayout ll_select_zj_3;
	@ViewInject(R.id.ll_select_zj_4)
	private LinearLayout ll_select_zj_4;
	@ViewInject(R.id.ll_select_zj_5)
	private LinearLayout ll_select_zj_5;
	@ViewInject(R.id.ll_select_zj_6)
	private LinearLayout ll_select_zj_6;
	@ViewInject(R.id.ll_select_zj_7)
	private LinearLayout ll_select_zj_7;
	@ViewInject(R.id.ll_select_zj_8)
	private LinearLayout ll_select_zj_8;
	@ViewInject(R.id.ll_select_zj_9)
	private LinearLayout ll_select_zj_9;
	/**
	 * On the exam-point panel, labels kd_1 to kd_3 show tree levels 1 to 3, kd_4 the question
	 * type, kd_5 the difficulty, kd_6 the year and kd_7 the question count.
	 */
	@ViewInject(R.id.et_select3_kd_1)
	private TextView et_select3_kd_1;

	@ViewInject(R.id.et_select3_kd_2)
	private TextView et_select3_kd_2;
	@ViewInject(R.id.et_select3_kd_3)
	private TextView et_select3_kd_3;
	@ViewInject(R.id.et_select3_kd_4)
	private TextView et_select3_kd_4;
	@ViewInject(R.id.et_select3_kd_5)
	private TextView et_select3_kd_5;
	@ViewInject(R.id.et_select3_kd_6)
	private TextView et_select3_kd_6;
	@ViewInject(R.id.et_select3_kd_7)
	private TextView et_select3_kd_7;
	/**
	 * On the chapter panel, labels zj_1, zj_2, zj_3, zj_8 and zj_9 show tree levels 1 to 5 in that
	 * order, and zj_4 to zj_7 show type, difficulty, year and count.
	 */
	@ViewInject(R.id.et_select3_zj_1)
	private TextView et_select3_zj_1;
	@ViewInject(R.id.et_select3_zj_2)
	private TextView et_select3_zj_2;
	@ViewInject(R.id.et_select3_zj_3)
	private TextView et_select3_zj_3;
	@ViewInject(R.id.et_select3_zj_4)
	private TextView et_select3_zj_4;
	@ViewInject(R.id.et_select3_zj_5)
	private TextView et_select3_zj_5;
	@ViewInject(R.id.et_select3_zj_6)
	private TextView et_select3_zj_6;
	@ViewInject(R.id.et_select3_zj_7)
	private TextView et_select3_zj_7;
	@ViewInject(R.id.et_select3_zj_8)
	private TextView et_select3_zj_8;
	@ViewInject(R.id.et_select3_zj_9)
	private TextView et_select3_zj_9;
	@ViewInject(R.id.bt_bengin)
	private Button bt_bengin;
	@ViewInject(R.id.ll_bengin)
	private LinearLayout ll_bengin;

	/**
	 * Read from the "data" extra in onCreate; changekemu overwrites PracticeSubType with the mode.
	 */
	private GradeParam gp;
	private String tag = "SelectStep5Activity";

	/**
	 * Index into tx.data and items_tx; -1 means no question type is loaded or chosen.
	 */
	private int tx_index = -1;
	/**
	 * For levels 2 and deeper, index 0 counts as "not narrowed": getTestPaper and
	 * getTestPaperTitle only use a deep level when its index is above 0.
	 */
	private int kd_index_1 = -1;
	private int kd_index_2 = -1;
	private int kd_index_3 = -1;
	/**
	 * Each items_ array holds the dialog entries for one level and starts as the single
	 * placeholder "全部", so a dialog can open before the server answers. Once loaded, entry i
	 * matches data entry i of the CategoryList beside it.
	 */
	private String[] items_kd1 = { "全部" };
	private String[] items_kd2 = { "全部" };
	private String[] items_kd3 = { "全部" };
	private CategoryList kd1 = new CategoryList();
	private CategoryList kd2 = new CategoryList();
	private CategoryList kd3 = new CategoryList();

	/**
	 * The five chapter levels use the same index, entries and list triple as the exam-point levels
	 * above.
	 */
	private int zj_index_1 = -1;
	private String[] items_zj1 = { "全部" };
	private CategoryList zj1 = new CategoryList();
	private int zj_index_2 = -1;
	private String[] items_zj2 = { "全部" };
	private CategoryList zj2 = new CategoryList();
	private int zj_index_3 = -1;
	private String[] items_zj3 = { "全部" };
	private CategoryList zj3 = new CategoryList();
	private int zj_index_4 = -1;
	private String[] items_zj4 = { "全部" };
	private CategoryList zj4 = new CategoryList();
	private int zj_index_5 = -1;
	private String[] items_zj5 = { "全部" };
	private CategoryList zj5 = new CategoryList();
	/**
	 * Both stay -1 until initData sets them to 0; tl_index must be in range before getTestPaper
	 * indexes items_tl.
	 */
	private int nd_index = -1;
	private int tl_index = -1;

	/**
	 * Mode, either 2 (chapter) or 3 (exam point); it is sent to the server as the category type
	 * and selects the branch in every switch.
	 */
	private int current = 2;
	/**
	 * The selected string itself goes into the paper URL, so the entries must stay numeric.
	 */
	private String[] items_tl = { "5", "10", "15", "20" };
	/**
	 * Empty until initYear fills it; initData reads index 0, so initYear must run first.
	 */
	private String[] items_year = new String[] {};
	/**
	 * Only the position (nd_index) is sent, never the text, so reordering entries changes the
	 * meaning of the request.
	 */
	private String[] items_nd = { "不限", "容易", "较易", "一般", "较难", "困难" };

	private String[] items_tx = { "全部" };
	private CategoryList tx = new CategoryList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The "data" extra is required; without it the title lookup below fails on gp.
		gp = (GradeParam) getIntent().getSerializableExtra("data");
		ViewGroup.LayoutParams lp = ll_top_mid.getLayoutParams();
		// The + 0.5f rounds the scaled height to the nearest pixel instead of truncating it.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_top_mid.setLayoutParams(lp);
		iv_top_mid.setVisibility(View.GONE);
		String title = Common.getXDName(gp.Grade)
				+ Common.getSubjectName(gp.Subject);
		tv_top_title.setText(title);
		// Must precede changekemu, whose initData copies items_year[0] into the year labels.
		initYear();
		initClickListener();

		// Starts in chapter mode, which also fires the first server requests.
		changekemu(current);
	}

	/**
	 * Registers this activity for every clickable row; on the exam-point panel the labels kd_1 to
	 * kd_4 are clickable themselves, while the chapter panel uses its rows.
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
		ll_select_zhongxue.setOnClickListener(this);
		ll_select_gaozhong.setOnClickListener(this);

		et_select3_kd_4.setOnClickListener(this);
		et_select3_kd_1.setOnClickListener(this);
		et_select3_kd_2.setOnClickListener(this);
		et_select3_kd_3.setOnClickListener(this);

		bt_bengin.setOnClickListener(this);
	}

	/**
	 * Resets one tree level to its empty state: index -1, placeholder label and entries, and a
	 * fresh CategoryList, so no stale ID from an earlier parent remains.
	 */
	private void clearkd2() {
		kd_index_2 = -1;
		et_select3_kd_2.setText("全部");
		items_kd2 = new String[] { "全部" };
		kd2 = new CategoryList();
	}

	private void clearkd3() {
		kd_index_3 = -1;
		et_select3_kd_3.setText("全部");
		items_kd3 = new String[] { "全部" };
		kd3 = new CategoryList();
	}

	private void clearzj2() {
		zj_index_2 = -1;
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
	 * Chapter level 4 is shown in the zj_8 label, so that is the one reset here.
	 */
	private void clearzj4() {
		zj_index_4 = -1;
		et_select3_zj_8.setText("全部");
		items_zj4 = new String[] { "全部" };
		zj4 = new CategoryList();
	}

	/**
	 * Chapter level 5 is shown in the zj_9 label.
	 */
	private void clearzj5() {
		zj_index_5 = -1;
		et_select3_zj_9.setText("全部");
		items_zj5 = new String[] { "全部" };
		zj5 = new CategoryList();
	}

	/**
	 * Returns the label of the deepest level that narrows the choice, with spaces stripped, or ""
	 * when no level is chosen. For example, with zj_index_3 = 0 and zj_index_2 = 2, level 3 is
	 * skipped and the zj_2 label is returned.
	 */
	public String getTestPaperTitle() {
		String _title = "";
		switch (current) {
		case 2:
			if (zj_index_5 > 0) {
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
			if (kd_index_3 > 0) {
				_title = et_select3_kd_3.getText().toString();
			} else if (kd_index_2 > 0) {
				_title = et_select3_kd_2.getText().toString();
			} else if (kd_index_1 > -1) {
				_title = et_select3_kd_1.getText().toString();
			}
			break;
		}
		// Removes every space, not only leading and trailing ones.
		return _title.replace(" ", "");
	}

	/**
	 * Builds the paper URL and opens it in the web view. The category ID follows the same
	 * deepest-level rule as getTestPaperTitle and stays 0 when no level is chosen. tl_index must be
	 * a valid position here; without a loaded question type, -1 (all types) is sent.
	 */
	private void getTestPaper() {
		// Stays empty if current is neither 2 nor 3, and the web view is then opened with an empty
		// URL.
		String uri = "";
		int catID = 0;
		switch (current) {
		case 2:
			if (zj_index_5 > 0) {
				catID = zj5.data.get(zj_index_5).ID;
			} else if (zj_index_4 > 0) {
				catID = zj4.data.get(zj_index_4).ID;
			} else if (zj_index_3 > 0) {
				catID = zj3.data.get(zj_index_3).ID;
			} else if (zj_index_2 > 0) {
				catID = zj2.data.get(zj_index_2).ID;
			} else if (zj_index_1 > -1) {
				catID = zj1.data.get(zj_index_1).ID;
			}
			// Arguments in order: subject, grade, mode, category ID, difficulty index,
			// question-type ID, year, question count and token.
			uri = String.format(Constants.TestUri, gp.Subject, gp.Grade,
					current, catID, nd_index, tx_index > -1 && tx_index < tx.data.size() ? tx.data.get(tx_index).ID : -1,
					et_select3_zj_6.getText().toString().equals("全部") ? "-1"
							: et_select3_zj_6.getText().toString(),
					items_tl[tl_index], ServUtils.getToken(getBaseContext()));
			break;
		case 3:
			if (kd_index_3 > 0) {
				catID = kd3.data.get(kd_index_3).ID;
			} else if (kd_index_2 > 0) {
				catID = kd2.data.get(kd_index_2).ID;
			} else if (kd_index_1 > -1) {
				catID = kd1.data.get(kd_index_1).ID;
			}
			uri = String.format(Constants.TestUri, gp.Subject, gp.Grade,
					current, catID, nd_index, tx_index > -1 && tx_index < tx.data.size() ? tx.data.get(tx_index).ID : -1,
					et_select3_kd_6.getText().toString().equals("全部") ? "-1"
							: et_select3_kd_6.getText().toString(),
					items_tl[tl_index], ServUtils.getToken(getBaseContext()));

			break;
		}
		// The URL is handed over as the "url" extra.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", uri);
		startActivity(intent);
	}

	/**
	 * Fetches the question types for the subject and period. Success posts code 100 with the raw
	 * JSON body. A non-200 reply or a JSON build error posts code 1 with "题型" prepended to the
	 * error text, and a missing network posts code 20.
	 */
	private void getTxList() {
		if (NetUtils.checkNet(getBaseContext())) {
			// The network call runs off the calling thread; results reach the UI only through
			// handler messages.
			ThreadUtils.exec(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = Message.obtain();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("subjectId", gp.Subject);
						jsonObject.accumulate("period", gp.Grade);
						String json = jsonObject.toString();
						LogUtils.v(tag, json);
						ServResp servresp = new ServResp();
						servresp = ServUtils.getLXTX(getApplication(),
								jsonObject.toString());
						// Any code other than 200 is treated as failure, and the body is
						// discarded.
						if (servresp.code == 200) {
							msg.obj = servresp.data;
							msg.what = 100;
							handler.sendMessage(msg);
							LogUtils.v(tag, servresp.data);
						} else {
							msg.obj = "题型"
									+ getResources()
											.getString(R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						msg.obj = "题型"
								+ getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}

			});
		} else {
			// With no network the message is posted directly from the caller, so handler still
			// processes it in order on its own thread.
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Fetches the children of category pid (0 asks for the top level) and posts the raw JSON with
	 * msg.what = typecode, so handler knows which level to fill. For example, getList(0, 7) fills
	 * chapter level 1, and the handler case for 7 then calls getList(firstId, 8).
	 */
	private void getList(int pid, int typecode) {
		LogUtils.v(tag + "::getList", pid + "::" + typecode);
		if (NetUtils.checkNet(getBaseContext())) {
			ThreadUtils.exec(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = Message.obtain();
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("subjectId", gp.Subject);
						jsonObject.accumulate("period", gp.Grade);
						// current is read when the worker runs, not when getList is called.
						jsonObject.accumulate("type", current);
						jsonObject.accumulate("pid", pid);
						String json = jsonObject.toString();
						LogUtils.v(tag, json);
						ServResp servresp = new ServResp();
						servresp = ServUtils.getLXZJ(getApplication(),
								jsonObject.toString());
						LogUtils.v(tag, servresp.data);
						if (servresp.code == 200) {
							msg.obj = servresp.data;
							msg.what = typecode;
							handler.sendMessage(msg);
						} else {
							// Failure text begins with the typecode, so the toast shows which
							// level failed.
							msg.obj = typecode
									+ ":::"
									+ getResources().getString(
											R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = Message.obtain();
						msg.obj = typecode
								+ ":::"
								+ getResources().getString(R.string.dataerr);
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
	 * Builds the year entries newest first behind the placeholder. For current year Y, the loop
	 * inserts Y-5 through Y at the front, giving ["全部", Y, Y-1, ..., Y-5], which is seven entries.
	 */
	private void initYear() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		Vector<String> list = new Vector<String>();
		for (int i = (year - 5); i <= year; i++) {
			list.add(0, String.valueOf(i));
		}
		list.add(0, "全部");
		items_year = new String[list.size()];
		list.toArray(items_year);
	}

	/**
	 * Resets difficulty and count to their first entries and requests the type list and the top
	 * tree level for the mode. The level 1 and type labels are filled later by handler, when the
	 * replies arrive.
	 */
	private void initData(int index) {
		nd_index = 0;
		tl_index = 0;
		switch (index) {
		case 2:
			getTxList();
			// Starts the chapter cascade 7 → 8 → 9 → 10 → 11, after which each level shows its
			// first entry.
			getList(0, 7);
			clearzj2();
			clearzj3();
			clearzj4();
			clearzj5();
			et_select3_zj_5.setText(items_nd[0]);
			et_select3_zj_6.setText(items_year[0]);
			et_select3_zj_7.setText(items_tl[0]);
			break;
		case 3:
			getTxList();
			// Starts the exam-point cascade 2 → 3, which loads levels 1 and 2.
			getList(0, 2);
			kd_index_3 = 0;
			clearkd2();
			clearkd3();
			et_select3_kd_3.setText(items_kd3[0]);
			et_select3_kd_5.setText(items_nd[0]);
			et_select3_kd_6.setText(items_year[0]);
			et_select3_kd_7.setText(items_tl[0]);
			break;
		}
	}

	/**
	 * Switches to mode index (2 or 3): records it in gp and current, reloads that mode's data,
	 * then highlights the matching tab and shows its panel.
	 */
	private void changekemu(int index) {
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(R.color.red_font);
		ColorStateList cs2 = resource.getColorStateList(R.color.black);
		gp.PracticeSubType = index;
		// Set before initData queues its requests: the worker reads current as the category type.
		current = index;
		initData(index);
		// The two tabs mirror each other: the chosen tab gets the visible marker and red text, and
		// the other tab is hidden and black.
		switch (index) {
		case 2:

			iv_zhongxue.setVisibility(View.VISIBLE);
			iv_gaozhong.setVisibility(View.INVISIBLE);
			tv_zhongxue.setTextColor(csl);
			tv_gaozhong.setTextColor(cs2);
			ll_select_zj.setVisibility(View.VISIBLE);
			ll_select_kd.setVisibility(View.GONE);
			break;
		case 3:
			iv_zhongxue.setVisibility(View.INVISIBLE);
			iv_gaozhong.setVisibility(View.VISIBLE);
			tv_zhongxue.setTextColor(cs2);
			tv_gaozhong.setTextColor(csl);
			ll_select_zj.setVisibility(View.GONE);
			ll_select_kd.setVisibility(View.VISIBLE);
			break;
		}
	}

	// Results of the background requests, keyed by the request code
	private Handler handler = new Handler() {
		// The Handler is built with no Looper while the activity is constructed, so these messages
		// run on the main thread and may update views.
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				LogUtils.v(tag, String.valueOf(msg.what));
				if (msg.obj != null) {
					LogUtils.v(tag, (String) msg.obj);
				}
			}
			// Replies are applied by code alone, with no check against the current selection or
			// mode.
			switch (msg.what) {
			case 20:
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			// Exam-point level 1: clears the label and levels 2 and 3 before parsing. If the list
			// is non-empty, it selects entry 0 and requests its children as level 2.
			case 2:
				kd_index_1 = -1;
				et_select3_kd_1.setText("");
				clearkd2();
				clearkd3();
				if (msg.obj != null) {
					try {
						kd1 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (kd1 != null) {
							if (kd1.data.size() > 0) {
								items_kd1 = new String[kd1.data.size()];
								for (int i = 0; i < kd1.data.size(); i++) {
									items_kd1[i] = kd1.data.get(i).Name;
								}
								et_select3_kd_1.setText(kd1.data.get(0).Name);
								kd_index_1 = 0;
								// Index 0 counts on level 1, so its children are loaded right
								// away.
								getList(kd1.data.get(0).ID, 3);
							} else {
								kd_index_1 = -1;
							}
						} else {
							kd_index_1 = -1;
							Toast.makeText(getBaseContext(), "考点参数1获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils.e(tag + "::数据KD1", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误KD1", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Exam-point level 2 selects its first entry but requests no level 3; kd_index_2 keeps
			// its earlier value when the list is empty or unparsable.
			case 3:
				if (msg.obj != null) {
					try {
						kd2 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (kd2 != null) {
							if (kd2.data.size() > 0) {
								items_kd2 = new String[kd2.data.size()];
								for (int i = 0; i < kd2.data.size(); i++) {
									items_kd2[i] = kd2.data.get(i).Name;
								}
								et_select3_kd_2.setText(kd2.data.get(0).Name);
								kd_index_2 = 0;
							}
						} else {
							LogUtils.e(tag + "::数据KD2", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误KD2", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Exam-point level 3 is the deepest level and ends the cascade.
			case 4:
				kd_index_3 = -1;
				if (msg.obj != null) {
					try {
						kd3 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (kd3 != null) {
							if (kd3.data.size() > 0) {
								items_kd3 = new String[kd3.data.size()];
								for (int i = 0; i < kd3.data.size(); i++) {
									items_kd3[i] = kd3.data.get(i).Name;
								}
								et_select3_kd_3.setText(kd3.data.get(0).Name);
								kd_index_3 = 0;
							} else {
								kd_index_3 = -1;
							}
						} else {
							kd_index_3 = -1;
							Toast.makeText(getBaseContext(), "考点参数3获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils.e(tag + "::数据KD3", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误KD3", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Paper reply: a non-200 or missing paper shows an error, and an empty question list
			// shows a toast and returns without leaving. Otherwise the paper gets the computed
			// title and is passed as JSON to PracticeMainActivity with request code 26.
			case 70:
				if (msg.obj != null) {
					try {
						LogUtils.v(tag, (String) msg.obj);
						TPResp servresp = gson.fromJson((String) msg.obj,
								TPResp.class);
						if (servresp != null && servresp.code == 200) {
							TestPaper tp = servresp.data;
							if (tp != null) {
								if(tp.list.size() == 0){
									Toast.makeText(getBaseContext(), "暂无相关试题，请重新选择！",
											Toast.LENGTH_LONG).show();
									return;
								}
								tp.title = getTestPaperTitle();
								Intent it = new Intent(SelectStep5Activity.this,
										PracticeMainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", gp);
								it.putExtras(bundle);
								it.putExtra("Test", gson.toJson(tp));
								it.putExtra("actiontype", 0);
								startActivityForResult(it, 26);
							} else {
								Toast.makeText(getBaseContext(), "试题数据错误",
										Toast.LENGTH_LONG).show();
								LogUtils.e(tag + "::试题数据", (String) msg.obj);
							}
						} else {
							Toast.makeText(getBaseContext(), "试题数据错误",
									Toast.LENGTH_LONG).show();
							LogUtils.e(tag + "::试题数据", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误TP", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					} catch (JsonSyntaxException e) {
						LogUtils.e(tag + "::解码错误TP", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				} else {
					Toast.makeText(getBaseContext(), "试题获得失败",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Chapter level 1: the label is cleared first so a failed parse leaves it blank rather
			// than showing a stale name.
			case 7:
				zj_index_1 = -1;
				et_select3_zj_1.setText("");
				if (msg.obj != null) {
					try {
						zj1 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (zj1 != null) {
							if (zj1.data.size() > 0) {
								items_zj1 = new String[zj1.data.size()];
								for (int i = 0; i < zj1.data.size(); i++) {
									items_zj1[i] = zj1.data.get(i).Name;
								}
								et_select3_zj_1.setText(zj1.data.get(0).Name);
								zj_index_1 = 0;
								// Continues the cascade to level 2 with the first entry's ID.
								getList(zj1.data.get(0).ID, 8);
							} else {
								zj_index_1 = -1;
							}
						} else {
							zj_index_1 = -1;
							Toast.makeText(getBaseContext(), "章节练习参数1获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils.e(tag + "::数据ZJ1", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误JZ1", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Chapter level 2 selects its first entry and requests level 3 only when the list is
			// non-empty.
			case 8:
				if (msg.obj != null) {
					try {
						zj2 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (zj2 != null) {
							if (zj2.data.size() > 0) {
								items_zj2 = new String[zj2.data.size()];
								for (int i = 0; i < zj2.data.size(); i++) {
									items_zj2[i] = zj2.data.get(i).Name;
								}
								et_select3_zj_2.setText(zj2.data.get(0).Name);
								zj_index_2 = 0;
								getList(zj2.data.get(0).ID, 9);
							}
						} else {
							LogUtils.e(tag + "::数据zj2", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误zj2", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Chapter level 3 resets its index first, then selects entry 0 and requests level 4.
			case 9:
				zj_index_3 = -1;
				if (msg.obj != null) {
					try {
						zj3 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (zj3 != null) {
							if (zj3.data.size() > 0) {
								items_zj3 = new String[zj3.data.size()];
								for (int i = 0; i < zj3.data.size(); i++) {
									items_zj3[i] = zj3.data.get(i).Name;
								}
								et_select3_zj_3.setText(zj3.data.get(0).Name);
								zj_index_3 = 0;
								getList(zj3.data.get(0).ID, 10);
							} else {
								zj_index_3 = -1;
							}
						} else {
							zj_index_3 = -1;
							Toast.makeText(getBaseContext(), "章节练习参数ZJ_ZJ3获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils
									.e(tag + "::章节练习参数ZJ_ZJ3", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误ZJ_ZJ3", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Chapter level 4 is shown in zj_8 and requests level 5 from its first entry.
			case 10:
				zj_index_4 = -1;
				if (msg.obj != null) {
					try {
						zj4 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (zj4 != null) {
							if (zj4.data.size() > 0) {
								items_zj4 = new String[zj4.data.size()];
								for (int i = 0; i < zj4.data.size(); i++) {
									items_zj4[i] = zj4.data.get(i).Name;
								}
								et_select3_zj_8.setText(zj4.data.get(0).Name);
								zj_index_4 = 0;
								getList(zj4.data.get(0).ID, 11);
							} else {
								zj_index_4 = -1;
							}
						} else {
							zj_index_4 = -1;
							Toast.makeText(getBaseContext(), "章节练习参数ZJ_ZJ4获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils
									.e(tag + "::章节练习参数ZJ_ZJ4", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误ZJ_ZJ4", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Chapter level 5 ends the chapter cascade and fills the zj_9 label.
			case 11:
				zj_index_5 = -1;
				if (msg.obj != null) {
					try {
						zj5 = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (zj5 != null) {
							if (zj5.data.size() > 0) {
								items_zj5 = new String[zj5.data.size()];
								for (int i = 0; i < zj5.data.size(); i++) {
									items_zj5[i] = zj5.data.get(i).Name;
								}
								et_select3_zj_9.setText(zj5.data.get(0).Name);
								zj_index_5 = 0;
							} else {
								zj_index_5 = -1;
							}
						} else {
							zj_index_5 = -1;
							Toast.makeText(getBaseContext(), "章节练习参数ZJ_ZJ5获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils
									.e(tag + "::章节练习参数ZJ_ZJ5", (String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e(tag + "::解码错误ZJ_ZJ5", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Question types are shared by both modes, but only the current mode's type label is
			// filled; the other panel's label keeps its old text.
			case 100:
				tx_index = -1;
				if (msg.obj != null) {
					try {
						tx = gson.fromJson((String) msg.obj,
								CategoryList.class);
						if (tx != null) {
							if (tx.data.size() > 0) {
								switch (current) {
								case 3:
									items_tx = new String[tx.data.size()];
									for (int i = 0; i < tx.data.size(); i++) {
										items_tx[i] = tx.data.get(i).Name;
									}
									et_select3_kd_4.setText(tx.data.get(0).Name);
									tx_index = 0;
									break;
								case 2:
									items_tx = new String[tx.data.size()];
									for (int i = 0; i < tx.data.size(); i++) {
										items_tx[i] = tx.data.get(i).Name;
									}
									et_select3_zj_4.setText(tx.data.get(0).Name);
									tx_index = 0;
									break;
								}
								tx_index = 0;
							} else {
								tx_index = -1;
							}
						} else {
							tx_index = -1;
							Toast.makeText(getBaseContext(), "题型参数获得失败",
									Toast.LENGTH_LONG).show();
							LogUtils.e(tag + "::数据TX", (String) msg.obj);
						}
					} catch (IllegalStateException | JsonSyntaxException e) {
						LogUtils.e(tag + "::解码错误TX", e.getMessage() + "\r\n"
								+ (String) msg.obj);
					}
				}
				break;
			// Shows the text carried in msg.obj as a toast.
			case 101:
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			// Every code not listed, including any unknown typecode passed to getList, shows a
			// generic failure toast.
			default:
				Toast.makeText(getBaseContext(), "获得数据失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Makes an EditText behave as a click target only: no cursor and no focus, even on touch. Any
	 * other TextView is left unchanged.
	 */
	public void setEditTextReadOnly(TextView view) {
		if (view instanceof EditText) {
			view.setCursorVisible(false); // 设置输入框中的光标不可见
			view.setFocusable(false); // 无焦点
			view.setFocusableInTouchMode(false); // 触摸时也得不到焦点
		}
	}

	@Override
	public void onClick(View v) {
		// Every dialog opens with entry 0 pre-checked, whatever is currently selected. "取消" closes
		// it without changing state.
		switch (v.getId()) {
		case R.id.iv_last:
			SelectStep5Activity.this.finish();
			break;
		case R.id.ll_select_kctop:
		case R.id.ll_select_zhongxue:
		case R.id.ll_select_gaozhong:
			// The clicked view's tag must be a numeric string ("2" or "3"); anything else makes
			// parseInt throw.
			changekemu(Integer.parseInt((String) v.getTag()));
			ll_bengin.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_select_gaozhong1:
			changekemu(Integer.parseInt((String) v.getTag()));
			ll_bengin.setVisibility(View.GONE);
			break;
		// Picking a chapter level 1 entry clears levels 2 to 5 and refetches level 2 only for
		// entries above 0.
		case R.id.ll_select_zj_1:
			new AlertDialog.Builder(this).setTitle("选择版本")
					.setSingleChoiceItems(items_zj1, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_1.setText(items_zj1[item]);
									// While only the placeholder is loaded, zj1.data is empty, so
									// item 0 maps to -1 and no ID is read.
									zj_index_1 = item < zj1.data.size() ? item : -1;
									clearzj2();
									clearzj3();
									clearzj4();
									clearzj5();
									// Choosing the first entry (item 0) loads no children, so
									// deeper levels stay at the placeholder.
									if (item > 0) {
										getList(zj1.data.get(item).ID, 8);
									}
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();

			break;
		case R.id.ll_select_zj_2:
			new AlertDialog.Builder(this).setTitle("选择学段")
					.setSingleChoiceItems(items_zj2, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_2.setText(items_zj2[item]);
									// item indexes zj2.data directly; with only the placeholder
									// loaded, item is 0, and the item > 0 check keeps data.get
									// from running.
									zj_index_2 = item;
									clearzj3();
									clearzj4();
									clearzj5();
									if (item > 0) {
										getList(zj2.data.get(item).ID, 9);
									}
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();

			break;
		case R.id.ll_select_zj_3:
			new AlertDialog.Builder(this).setTitle("选择章节")
					.setSingleChoiceItems(items_zj3, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_3.setText(items_zj3[item]);
									zj_index_3 = item;
									clearzj4();
									clearzj5();
									if (item > 0) {
										getList(zj3.data.get(item).ID, 10);
									}
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_4:
			// Both panels share items_tx and tx_index, so choosing a type in one mode also carries
			// over to the other.
			new AlertDialog.Builder(this).setTitle("选择题型")
					.setSingleChoiceItems(items_tx, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_4.setText(items_tx[item]);
									tx_index = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();

			break;
		case R.id.ll_select_zj_5:
			new AlertDialog.Builder(this).setTitle("选择难度")
					.setSingleChoiceItems(items_nd, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_5.setText(items_nd[item]);
									nd_index = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_6:
			// Only the label changes; getTestPaper reads the year back from this label.
			new AlertDialog.Builder(this).setTitle("选择年份")
					.setSingleChoiceItems(items_year, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_6.setText(items_year[item]);
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_7:
			new AlertDialog.Builder(this).setTitle("选择题量")
					.setSingleChoiceItems(items_tl, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_7.setText(items_tl[item]);
									tl_index = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_8:
			new AlertDialog.Builder(this).setTitle("选择章节")
					.setSingleChoiceItems(items_zj4, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_8.setText(items_zj4[item]);
									zj_index_4 = item;
									clearzj5();
									if (item > 0) {
										getList(zj4.data.get(item).ID, 11);
									}
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_zj_9:
			new AlertDialog.Builder(this).setTitle("选择章节")
					.setSingleChoiceItems(items_zj5, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_zj_9.setText(items_zj5[item]);
									zj_index_5 = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.et_select3_kd_1:
			// Exam-point level 1 uses the same range mapping as chapter level 1, so the
			// placeholder maps to -1.
			new AlertDialog.Builder(this).setTitle("选择考点")
					.setSingleChoiceItems(items_kd1, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_1.setText(items_kd1[item]);
									kd_index_1 = item < kd1.data.size() ? item : -1;
									clearkd2();
									clearkd3();
									// Unlike the other levels, exam-point level 1 fetches children
									// for every loaded entry, including the first.
									if (kd_index_1 > -1) {
										getList(kd1.data.get(item).ID, 3);
									}
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.et_select3_kd_2:
			new AlertDialog.Builder(this).setTitle("选择考点")
					.setSingleChoiceItems(items_kd2, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_2.setText(items_kd2[item]);
									kd_index_2 = item;
									clearkd3();
									if (item > 0) {
										getList(kd2.data.get(item).ID, 4);
									}
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.et_select3_kd_3:
			new AlertDialog.Builder(this).setTitle("选择考点")
					.setSingleChoiceItems(items_kd3, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_3.setText(items_kd3[item]);
									kd_index_3 = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.et_select3_kd_4:
			// The label and the row around it open the same type dialog.
			new AlertDialog.Builder(this).setTitle("选择题型")
					.setSingleChoiceItems(items_tx, 0, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_4.setText(items_tx[item]);
									tx_index = item;
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_kd_4:
			new AlertDialog.Builder(this).setTitle("选择题型")
					.setSingleChoiceItems(items_tx, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_4.setText(items_tx[item]);
									tx_index = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();

			break;
		case R.id.ll_select_kd_5:
			new AlertDialog.Builder(this).setTitle("选择难度")
					.setSingleChoiceItems(items_nd, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_5.setText(items_nd[item]);
									nd_index = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_kd_6:
			new AlertDialog.Builder(this).setTitle("选择年份")
					.setSingleChoiceItems(items_year, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_6.setText(items_year[item]);
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_select_kd_7:
			// tl_index selects the items_tl string that getTestPaper puts into the URL.
			new AlertDialog.Builder(this).setTitle("选择题量")
					.setSingleChoiceItems(items_tl, 0, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									et_select3_kd_7.setText(items_tl[item]);
									tl_index = item;
									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
			break;
		case R.id.bt_bengin:
			// Builds the URL from the current selections; mode and count must already be set by
			// changekemu.
			getTestPaper();
			break;
		}
	}

}
