/*
 * Shows one page of a paper list that arrives as JSON in the launching intent, and lets the user
 * page through it or open a paper. Tapping a row either loads that paper's questions on a worker
 * thread and opens PracticeMainActivity, or, when actiontype is 1, opens the paper's URI in
 * WebViewActivity. The bottom arrows call changePage, which asks the server for another page.
 * Worker threads never touch views: they post codes to the handler, which runs on the main thread.
 * The servresp field holds the page on screen and is shared by the adapter, the row click listener
 * and changePage.
 */
package com.evlevan.shoutibao.practice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.WebViewActivity;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.Paper;
import com.evlevan.shoutibao.model.PaperParam;
import com.evlevan.shoutibao.model.SResp;
import com.evlevan.shoutibao.model.TPResp;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.paperlist)
public class PaperListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag passed to every LogUtils call in this class.
	 */
	private final String tag = "PaperListActivity";
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.iv_bottom_last)
	private ImageView iv_bottom_last;
	@ViewInject(R.id.iv_bottom_next)
	private ImageView iv_bottom_next;
	@ViewInject(R.id.tv_index)
	private TextView tv_index;
	@ViewInject(R.id.tv_total)
	private TextView tv_total;
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Its Subject and Grade go into both paper requests and the web URI, and it is passed on to
	 * PracticeMainActivity under "data".
	 */
	private GradeParam gp;
	/**
	 * The page reply now on screen; the instance made here is replaced in onCreate, and later by
	 * each successful page reply.
	 */
	private SResp servresp = new SResp();
	/**
	 * Request body for page changes; only its page is changed here before it is serialized with
	 * gson.
	 */
	private PaperParam pp = new PaperParam();
	private myListAdapter listAdapter;

	/**
	 * 1 means open the paper as a web page; any other value, including the default 0, fetches its
	 * questions for practice.
	 */
	private int actiontype = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Adding 0.5f before the int cast rounds the height to the nearest pixel instead of
		// truncating it.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);
		tv_last.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_title.setText("试卷列表");
		iv_last.setOnClickListener(this);

		// Reads all four extras before initCtrl, which needs servresp.data to be non-null.
		gp = (GradeParam) getIntent().getSerializableExtra("data");
		pp = gson.fromJson(getIntent().getStringExtra("PaperParam"),
				PaperParam.class);
		actiontype = getIntent().getIntExtra("actiontype", 0);

		LogUtils.v(tag, getIntent().getStringExtra("PaperParam"));
		servresp = gson.fromJson(getIntent().getStringExtra("Paper"),
				SResp.class);
		initCtrl();
	}

	/**
	 * Runs once from onCreate and again after each page reply, each time building a new adapter
	 * and click listener over the current servresp.
	 */
	private void initCtrl() {
		tv_index.setText(String.valueOf(servresp.data.page));
		DecimalFormat df = new DecimalFormat("#0");
		// The page count assumes ten papers per page, e.g. count 25 gives ceil(2.5) = 3, shown as
		// "3" because the "#0" format drops the fraction.
		tv_total.setText(df.format(Math.ceil(servresp.data.count * 0.1)));
		iv_bottom_last.setOnClickListener(this);
		iv_bottom_next.setOnClickListener(this);
		listAdapter = new myListAdapter();
		mPullRefreshListView.setAdapter(listAdapter);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, final long id) {
						// The id comes from getItemId, which returns the adapter position, so it
						// indexes list directly; the raw row position would also count any header
						// rows in the list view.
						final int paperId = servresp.data.list
								.get((int) id).ID;
						if (NetUtils.checkNet(getBaseContext())) {
							// The request blocks, so it runs off the main thread and reports back
							// only through handler messages.
							ThreadUtils.exec(new Runnable() {
								@Override
								public void run() {
									try {
										// Any actiontype other than 1 requests the paper's
										// questions from the server.
										if (actiontype != 1) {
											Message msg = Message.obtain();
											JSONObject jsonObject = new JSONObject(
													"{}");
											jsonObject.accumulate("subjectId",
													gp.Subject);
											jsonObject.accumulate("period",
													gp.Grade);
											jsonObject.accumulate(
													"paperId",
													paperId);
											String jsonStr = jsonObject
													.toString();
											LogUtils.v(tag, jsonStr);
											// This local shadows the servresp field, so the page
											// list used by the adapter is not touched here.
											ServResp servresp = new ServResp();
											servresp = ServUtils
													.getKCTestPaper(
															getApplication(),
															jsonObject
																	.toString());
											// Code 70 makes the handler parse data as a TPResp.
											if (servresp.code == 200) {
												msg.obj = servresp.data;
												msg.what = 70;
												handler.sendMessage(msg);
												LogUtils.v(tag, servresp.data);
											} else {
												msg.obj = "试卷"
														+ getResources()
																.getString(
																		R.string.dataerr);
												// The handler has no case for code 1, so these
												// messages are only logged.
												msg.what = 1;
												handler.sendMessage(msg);
											}
										} else {
											// Constants.PaperUri is filled in this order: subject,
											// grade, paper id, token.
											String uri = String
													.format(Constants.PaperUri,
															gp.Subject,
															gp.Grade,
															paperId,
															ServUtils.getToken(getBaseContext()));
											Intent intent = new Intent(
													PaperListActivity.this,
													WebViewActivity.class);
											intent.putExtra("url", uri);
											startActivity(intent);
										}
									} catch (JSONException e) {
										Message msg = Message.obtain();
										msg.obj = "试卷"
												+ getResources().getString(
														R.string.dataerr);
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							});
						} else {
							Message msg = Message.obtain();
							msg.obj = getResources()
									.getString(R.string.notnet);
							// Code 20 makes the handler show the text as a long toast.
							msg.what = 20;
							handler.sendMessage(msg);
						}

					}
				});
	}

	/**
	 * direction is -1 for the previous page and 1 for the next. The page is clamped to the range
	 * 1..total before the request. For example, page 3 of 3 stays at 3 when moving next.
	 */
	private void changePage(int direction) {
		// Counts from the page shown, so a failed request leaves no skipped page behind.
		pp.page = servresp.data.page;
		if (direction == -1)
			pp.page = pp.page > 1 ? pp.page - 1 : 1;
		// The upper bound is parsed back from tv_total, so it depends on initCtrl having written a
		// plain integer there; e.g. page 2 of 3 becomes 3, and page 3 of 3 stays 3.
		if (direction == 1)
			pp.page = pp.page + 1 < Integer.parseInt(tv_total.getText()
					.toString()) ? pp.page + 1 : Integer.parseInt(tv_total
					.getText().toString());

		if (NetUtils.checkNet(getBaseContext())) {
			ThreadUtils.exec(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					ServResp sr = new ServResp();
					sr = ServUtils
							.getPaperList(getApplication(), gson.toJson(pp));
					if (sr.code == 200) {
						msg.obj = sr.data;
						msg.what = 71;
						handler.sendMessage(msg);
						LogUtils.v(tag, sr.data);
					} else {
						msg.obj = getResources().getString(R.string.dataerr);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		case R.id.iv_bottom_last:
			changePage(-1);
			break;
		case R.id.iv_bottom_next:
			changePage(1);
			break;
		}
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and can
	 * update views. It acts on codes 20, 70 and 71; any other code is only logged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg != null) {
				LogUtils.v(tag, String.valueOf(msg.what));
				if (msg.obj != null)
					LogUtils.v(tag, (String) msg.obj);
			}
			switch (msg.what) {
			case 20:
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 70:
				if (msg.obj != null)
					try {
						LogUtils.v(tag, (String) msg.obj);
						// This local shadows the servresp field; the question reply is parsed
						// without replacing the paper list.
						TPResp servresp = gson.fromJson((String) msg.obj,
								TPResp.class);

						if (servresp != null && servresp.code == 200) {
							TestPaper tp = servresp.data;
							if (tp != null) {
								// An empty question list shows a toast, and break leaves the
								// switch without opening the practice screen.
								if (tp.list.size() == 0) {
									Toast.makeText(getBaseContext(),
											"暂无相关试题，请重新选择！",
											Toast.LENGTH_LONG).show();
									break;
								}
								Intent it = new Intent(PaperListActivity.this,
										PracticeMainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", gp);
								it.putExtras(bundle);
								it.putExtra("Test", gson.toJson(tp));
								it.putExtra("actiontype", 3);
								// The questions go as JSON under "Test" with actiontype 3, started
								// with request code 26.
								startActivityForResult(it, 26);
							} else {
								Toast.makeText(getBaseContext(),
										"试题数据错误", Toast.LENGTH_LONG).show();
								LogUtils.e("PaperListActivity::试题数据",
										(String) msg.obj);
							}
						} else {
							Toast.makeText(getBaseContext(), "试题数据错误",
									Toast.LENGTH_LONG).show();
							LogUtils.e("PaperListActivity::试题数据",
									(String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e("PaperListActivity::解码错误TP", e.getMessage()
								+ "\r\n" + (String) msg.obj);
					} catch (JsonSyntaxException e) {
						LogUtils.e("PaperListActivity::解码错误TP", e.getMessage()
								+ "\r\n" + (String) msg.obj);
					}
				else
					Toast.makeText(getBaseContext(), "试题获得失败",
							Toast.LENGTH_LONG).show();
				break;
			case 71:
				if (msg.obj != null)
					try {
						LogUtils.v(tag, (String) msg.obj);
						// A reply with data replaces the servresp field, which getCount and
						// getView read. initCtrl then attaches a new adapter and refreshes the
						// page labels from this reply.
						SResp sr = gson.fromJson((String) msg.obj,
								SResp.class);

						if (sr != null && sr.code == 200) {
							if (sr.data != null) {
								servresp = sr;
								// An empty page still reaches initCtrl, so the page labels and the
								// empty list are shown alongside the toast.
								if (servresp.data.list.size() == 0)
									Toast.makeText(getBaseContext(),
											"暂无相关试卷，请重新选择！",
											Toast.LENGTH_LONG).show();
								initCtrl();
							} else {
								Toast.makeText(getBaseContext(), "试卷数据错误",
										Toast.LENGTH_LONG).show();
								LogUtils.e("PaperListActivity::试卷数据",
										(String) msg.obj);
							}
						} else {
							Toast.makeText(getBaseContext(), "试卷数据错误",
									Toast.LENGTH_LONG).show();
							LogUtils.e("PaperListActivity::试卷数据",
									(String) msg.obj);
						}
					} catch (IllegalStateException e) {
						LogUtils.e("PaperListActivity::解码错误TP", e.getMessage()
								+ "\r\n" + (String) msg.obj);
					} catch (JsonSyntaxException e) {
						LogUtils.e("PaperListActivity::解码错误TP", e.getMessage()
								+ "\r\n" + (String) msg.obj);
					}
				else
					Toast.makeText(getBaseContext(), "试题获得失败",
							Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Cached in each row view's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_paper_title;
		TextView tv_paper_year;
	}

	public class myListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A reply with no list shows zero rows, so getView is never asked to index a null
			// list.
			if (servresp.data.list == null)
				return 0;
			else
				return servresp.data.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row click listener uses this id as the index into servresp.data.list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_list_paper, null);
				holder = new ViewHolder();
				holder.tv_paper_title = (TextView) convertView
						.findViewById(R.id.tv_paper_title);
				holder.tv_paper_year = (TextView) convertView
						.findViewById(R.id.tv_paper_year);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position indexes the current page's list, which getCount sized, so it stays in
			// range while servresp is unchanged.
			final Paper info = servresp.data.list.get(position);
			// Stores the row position on the title view; the year is shown with a "年" suffix.
			holder.tv_paper_title.setTag(position);
			holder.tv_paper_year.setText(String.valueOf(info.paperYear)
					+ "年");
			holder.tv_paper_title.setText(info.title);
			return convertView;
		}
	}
}
