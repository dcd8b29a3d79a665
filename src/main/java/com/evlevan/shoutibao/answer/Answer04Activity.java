/*
 * Shows the user's own asked questions in a pull-to-refresh list with two tabs, loads each tab's
 * records from the server, and lets a row be opened or deleted. A tab click calls changechannel,
 * which restyles the tab bar and calls initData. initData records the tab in current, runs the
 * query through ThreadUtils.exec and reports back to handler with a message code. On List_Success
 * the handler parses the JSON into answerresp and installs a new myListAdapter bound to that tab;
 * its rows read answerresp when drawn and when clicked. A successful do_delete posts a message
 * that reloads the tab held in current.
 */
package com.evlevan.shoutibao.answer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.AnswerItem;
import com.evlevan.shoutibao.model.AnswerResp;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.answer04)
public class Answer04Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the two tab buttons. onClick parses their view tags as the tab number, so each tag
	 * must be a numeric String, 1 or 2, to match changechannel's cases.
	 */
	@ViewInject(R.id.ll_select_channel1)
	private LinearLayout ll_select_channel1;
	@ViewInject(R.id.ll_select_channel2)
	private LinearLayout ll_select_channel2;
	/**
	 * These are the tab underlines. changechannel hides the unselected one with INVISIBLE, which
	 * keeps its space in the layout.
	 */
	@ViewInject(R.id.vv_channel1)
	private View vv_channel1;
	@ViewInject(R.id.vv_channel2)
	private View vv_channel2;
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	/**
	 * iv_last closes the activity. onCreate relabels tv_next as the clear button and hides iv_next
	 * and tv_last.
	 */
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.tv_channel1)
	private TextView tv_channel1;
	@ViewInject(R.id.tv_channel2)
	private TextView tv_channel2;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private String tag = "Answer04Activity";

	/**
	 * Message codes for the image-save request in onClick's ll_submit branch, built as offsets
	 * from the base: 0, 1 and 2.
	 */
	final int SaveAskImg = 0x0;
	final int SaveAskImg_Success = SaveAskImg + 1;
	final int SaveAskImg_Failed = SaveAskImg + 2;

	/**
	 * Codes posted by do_delete; the handler reloads the list on 8 and shows a toast on 9.
	 */
	final int DeleteAsk_Success = 8;
	final int DeleteAsk_Failed = 9;

	/**
	 * Codes 10, 11 and 12, built with the same offset scheme.
	 */
	final int SaveAsk = 10;
	final int SaveAsk_Success = SaveAsk + 1;
	final int SaveAsk_Failed = SaveAsk + 2;

	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Replaced by a new instance on each successful list load.
	 */
	private myListAdapter listAdapter;

	/**
	 * Text sent in msg.obj for List_Failed and SaveAskImg_Failed, which the List_Failed case shows
	 * as a toast.
	 */
	private String err_server = "服务器繁忙，提交失败";
	private User user = null;

	private String img_url = "";
	private DbUtils db = null;
	/**
	 * The tab last passed to initData, 1 or 2 from the shown callers; pull-to-refresh and a
	 * successful delete reload this tab. It is set when a request starts, so it can name a tab
	 * whose response has not arrived yet.
	 */
	private int current = 1;

	/**
	 * The latest parsed list response. The handler writes it, and the adapter reads it on every
	 * getCount, getView and row click. It is null until the first success, so until then getCount
	 * returns 0.
	 */
	private AnswerResp answerresp = null;
	private List<Message> mclist = null;
	private BitmapUtils bitmapUtils;
	
	/**
	 * Codes carried in msg.what from initData's worker to the handler.
	 */
	private final int List_Success = 1;
	private final int List_Failed = 2;

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views; the worker Runnables only post Messages to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case List_Success:
				closeLoadingDialog();
				

				// msg.obj is the raw JSON that initData already checked for code 200. It is parsed
				// again here into answerresp before the adapter is built, so the new adapter sees
				// the new data.
				answerresp = gson.fromJson((String) msg.obj,
						AnswerResp.class);

				// A fresh adapter is built for every successful load, bound to the tab that was
				// current when the request started (msg.arg1).
				listAdapter = new myListAdapter(getBaseContext(), msg.arg1);
				// The refresh listener is registered again on every load. It reloads the current
				// tab, redraws with the data already held, and runs FinishRefresh, so the pull
				// indicator closes when that task's empty background step returns, not when the
				// reload answers.
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						initData(current);
						listAdapter.notifyDataSetChanged();
						new FinishRefresh().execute();
					}
				});
				mPullRefreshListView.setAdapter(listAdapter);


				break;
			case List_Failed:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			// 20 is the no-network code posted by initData and the ll_submit branch. The toast
			// text comes from R.string.notnet, not from msg.obj.
			case 20:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), R.string.notnet, Toast.LENGTH_LONG).show();
				break;
			// A successful delete reloads the tab in current so the removed row disappears.
			case DeleteAsk_Success:
				closeLoadingDialog();
				initData(current);
				break;
			case DeleteAsk_Failed:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), "服务器繁忙删除失败！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapter for one tab. typeid is fixed at construction and picks the row layout
	 * (item_list_userlists for 1, item_list_noanswer for 2) and which ViewHolder fields are
	 * filled. Each load installs a new adapter, and setAdapter drops the old recycled rows, so a
	 * convertView here always carries a holder for this adapter's layout.
	 */
	public class myListAdapter extends BaseAdapter {

		private Context mContext;
		private int typeid = 1;

		public myListAdapter(Context context, int _typeid) {

			mContext = context;
			typeid = _typeid;

		}

		/**
		 * Both tabs count answerresp.data. A null answerresp, or any typeid other than 1 or 2,
		 * gives 0 rows.
		 */
		public int getCount() {
			switch (typeid) {
			case 1:
				if (answerresp == null) {
					return 0;
				}
				return answerresp.data.size();

			case 2:
				if (answerresp == null) {
					return 0;
				}

				return answerresp.data.size();

			}
			return 0;
		}

		/**
		 * Returns null for every position; rows fetch their AnswerItem directly from
		 * answerresp.data instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * get item id
		 * 
		 * @param position
		 *            index
		 * @return item id
		 */
		public long getItemId(int position) {
			return position;
		}

		/*
		 * each item in listview
		 */

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			Common.getRandom(5, 1);

			switch (typeid) {
			case 1:

				// 如果answerresp是空的时候 返回
				if (answerresp == null) {
					return null;
				}

				// A new row is inflated only when no view is offered for reuse. The holder with
				// its looked-up children is stored as the view's tag, so reused rows skip
				// findViewById.
				if (convertView == null) {
					convertView = View.inflate(getBaseContext(),
							R.layout.item_list_userlists, null);
					holder = new ViewHolder();

					holder.rl_ask_image = (RelativeLayout) convertView
							.findViewById(R.id.rl_ask_image);
					// Sizes the image frame from Common.getHeight(110) and Common.getWidth(190)
					// scaled by the screen size. Adding 0.5 before the int cast rounds to the
					// nearest pixel, so 219.6 gives 220.
					ViewGroup.LayoutParams lp = holder.rl_ask_image.getLayoutParams();
					lp.height = (int) (Constants.displayHeight
							* Common.getHeight(110) + 0.5f);
					lp.width = (int) (Constants.displayWidth
							* Common.getWidth(190) + 0.5f);
					holder.rl_ask_image.setLayoutParams(lp);

					holder.iv_ask = (ImageView) convertView
							.findViewById(R.id.iv_ask);
					// The ImageView gets the same rounded size as its frame.
					lp = holder.iv_ask.getLayoutParams();
					lp.height = (int) (Constants.displayHeight
							* Common.getHeight(110) + 0.5f);
					lp.width = (int) (Constants.displayWidth
							* Common.getWidth(190) + 0.5f);
					holder.iv_ask.setLayoutParams(lp);


					holder.iv_hasask = (ImageView) convertView
							.findViewById(R.id.iv_hasask);

					holder.tv_grade = (TextView) convertView
							.findViewById(R.id.tv_grade);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				AnswerItem info = answerresp.data.get(position);

				// The position is stored in the holder because the click listeners below reach the
				// item through v.getTag(), so they follow the row's current position after reuse.
				holder.postion = position;
				holder.status = info.status;

				// Reset to GONE first because a reused row may still show the badge from a status
				// 2 or 4 item; only those cases turn it back on.
				holder.iv_hasask.setVisibility(View.GONE);
				holder.tv_grade.setText(Common.getGradeName(info.grade_id)
						+ Common.getSubjectName(info.subject_id));
				holder.tv_time.setText(info.add_time);

				// info.content is used as the image address here and is also passed as img_url
				// when the row is opened.
				bitmapUtils.display(holder.iv_ask, info.content, true);
				
				// The status picks the title text. 2 and 4 include reply_count and show the badge.
				// 3 includes the count only when reply_count is above 0. Any other status outside
				// 1 to 5 sets no title.
				switch (info.status) {
				case 1:
					holder.tv_title.setText("没有搜到答案");

					break;
				case 2:
					holder.tv_title.setText("已搜到" + String.valueOf(info.reply_count)
							+ "个答案");
					holder.iv_hasask.setVisibility(View.VISIBLE);
					break;
				case 3:
					if (info.reply_count > 0) {
						holder.tv_title.setText("已收到学霸"
								+ String.valueOf(info.reply_count) + "个回答");
					} else {
						holder.tv_title.setText("已向学霸提问");
					}

					break;
				case 4:
					holder.tv_title.setText("已收到学霸"
							+ String.valueOf(info.reply_count) + "个回答");
					holder.iv_hasask.setVisibility(View.VISIBLE);
					break;
				case 5:
					holder.tv_title.setText("问题已失效");
					break;

				default:
					break;
				}
				// Opening a row passes the image address and the item's id to Answer03Activity
				// with request code 34.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						final AnswerItem info = answerresp.data
								.get(holder.postion);
						Intent intent = new Intent(getBaseContext(),
							    Answer03Activity.class);
						    intent.putExtra("img_url", info.content);
						    intent.putExtra("ask_id", info.id);
						    
						    startActivityForResult(intent, 34);
					}

				});
				// A long press asks for confirmation, and only the positive button calls
				// do_delete, with the item's ask_id; opening a row uses its id instead. Returning
				// true consumes the long press, so the normal click does not also fire.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final ViewHolder t_holder = (ViewHolder) v.getTag();
						final AnswerItem t_info = answerresp.data
								.get(t_holder.postion);
						new AlertDialog.Builder(Answer04Activity.this)
								.setInverseBackgroundForced(true)
								.setTitle("系统提示")
								.setIcon(R.drawable.v1_helped)
								.setMessage("您确认要删除该提问记录吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												do_delete(t_info.ask_id);

											}
										})
								.setNegativeButton(R.string.msg_exit,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
						return true;
					}
				});

				return convertView;

			// Second tab: a row without an image and without a long-press delete.
			case 2: // 无回答
				// 如果answerresp是空的时候 返回
				if (answerresp == null) {
					return null;
				}

				if (convertView == null) {
					convertView = View.inflate(getBaseContext(),
							R.layout.item_list_noanswer, null);
					holder = new ViewHolder();
					holder.tv_style1_name = (TextView) convertView.findViewById(R.id.tv_style1_name);
					// The tv_grade holder slot is reused here for the tv_style1_time view, so it
					// receives add_time below.
					holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_style1_time);
					holder.tv_style1_username = (TextView) convertView.findViewById(R.id.tv_style1_username);
					holder.tv_style1_reply_count = (TextView) convertView.findViewById(R.id.tv_style1_reply_count);
					holder.tv_style1_yuanbao = (TextView) convertView.findViewById(R.id.tv_style1_yuanbao);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				AnswerItem item = answerresp.data.get(position);

				holder.postion = position;
				holder.tv_style1_name.setText(Common.getGradeName(item.grade_id)
						+ Common.getSubjectName(item.subject_id));
				holder.tv_grade.setText(item.add_time);
				holder.tv_style1_username.setText(item.username);
				holder.tv_style1_reply_count.setText(String
						.valueOf(item.reply_count) + "回答");
				// Shows the item's ask_coin count.
				holder.tv_style1_yuanbao.setText(String.valueOf(item.ask_coin));

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						final AnswerItem info = answerresp.data
								.get(holder.postion);
						Intent intent = new Intent(getBaseContext(),
							    Answer03Activity.class);
						    intent.putExtra("img_url", info.content);
						    intent.putExtra("ask_id", info.id);
						    
						    startActivityForResult(intent, 34);
					}

				});

				return convertView;

			}
			// Reached only for a typeid other than 1 or 2.
			return null;
		}
	}

	/**
	 * Holds one row's child views plus its position and status. Each tab fills only its own subset
	 * of fields and leaves the rest null.
	 */
	private class ViewHolder {
		int postion = 0, status = 0;
		RelativeLayout rl_ask_image;

		ImageView iv_ask;
		ImageView iv_hasask;
		TextView tv_title;
		TextView tv_grade;
		TextView tv_time;
		TextView tv_style1_name;
		TextView tv_style1_username;
		TextView tv_style1_reply_count;
		TextView tv_style1_yuanbao;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run right after super.onCreate: it sets the layout from @ContentView and fills the
		// injected fields that the following lines dereference.
		ViewUtils.inject(this);

		db = DBUtils.CreateDB(this);
		bitmapUtils = new BitmapUtils(this, FileUtils.getRoot(1));

		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// The top bar height uses the same scale-and-round step as the row images, with 96 units.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);

		
		String title="我的提问";
		tv_title.setText(title);
		tv_next.setText("清空");
		tv_next.setTextSize(18);
		iv_next.setVisibility(View.GONE);
		tv_last.setVisibility(View.GONE);

		iv_last.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		// initCtrl selects tab 1, which starts the first load.
		initCtrl();
	}


	/**
	 * init ctrl
	 */
	private void initCtrl() {
		ll_select_channel1.setOnClickListener(this);
		ll_select_channel2.setOnClickListener(this);

		changechannel(1);
	}

	/**
	 * change tab
	 * 
	 * @param num
	 *            channel index
	 */
	private void changechannel(int num) {
		// The selected tab gets R.color.main text and a visible underline, and the other gets
		// black text and a hidden one. A num outside 1 and 2 changes no styling but is still
		// passed to initData.
		Resources resource = getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.main);
		ColorStateList cs2 = resource
				.getColorStateList(R.color.black);

		switch (num) {
		case 1:
			vv_channel1.setVisibility(View.VISIBLE);
			vv_channel2.setVisibility(View.INVISIBLE);
			tv_channel1.setTextColor(csl);
			tv_channel2.setTextColor(cs2);

			break;
		case 2:
			vv_channel1.setVisibility(View.INVISIBLE);
			vv_channel2.setVisibility(View.VISIBLE);
			tv_channel1.setTextColor(cs2);
			tv_channel2.setTextColor(csl);

			break;
		}
		initData(num);
	}


	private void initData(final int intType) {
		// current is updated before the network check, so even an offline or failed request
		// changes which tab refresh and delete reload.
		current = intType;
		
		// The offline check runs on the calling thread; only the request itself goes through
		// ThreadUtils.exec.
		if (NetUtils.checkNet(getBaseContext())) {

			
			ThreadUtils.exec(new Runnable() {

				@Override
				public void run() {
					try {

						android.os.Message msg = android.os.Message.obtain();
						ServResp servresp = new ServResp();

						// The query body is
						// {"gradeId":0,"subjectId":0,"limit":100,"page":1,"type":t}, where t is 0
						// for tab 1 and 1 for tab 2.
						org.json.JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("gradeId", 0);
						jsonObject.accumulate("subjectId", 0);
						jsonObject.accumulate("limit", 100);
						jsonObject.accumulate("page", 1);

						switch (intType) {
						case 1:

							jsonObject.accumulate("type", 0);
							String paperparam=jsonObject.toString();
							LogUtils.v(tag, paperparam);

							servresp = ServUtils.askUserlists(getBaseContext(),
								    paperparam);


							break;
						case 2: // 无回答
							jsonObject.accumulate("type", 1);
							servresp = ServUtils.askUserlists(getBaseContext(), jsonObject.toString());

							break;
						}
						LogUtils.v(tag, servresp.data);

						// Success needs both the transport code and the code inside the parsed
						// AnswerResp to be 200. The unparsed string goes to the handler, and arg1
						// carries the tab so the adapter matches this request even if current has
						// since changed.
						if (servresp.code == 200
								&& gson.fromJson(servresp.data,
										AnswerResp.class).code == 200) {

							msg.obj = servresp.data;
							msg.arg1 = intType;
							msg.what = List_Success;
							handler.sendMessage(msg);
							LogUtils.v(tag, servresp.data);
						} else {
							msg.what = List_Failed;
							msg.obj = err_server;
							handler.sendMessage(msg);
						}

					} catch (JSONException | JsonSyntaxException e) {
						android.os.Message msg = android.os.Message.obtain();

						
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = List_Failed;
						handler.sendMessage(msg);
					}
				}
			});

		} else {

			// No network: posts code 20 without starting any request.
			android.os.Message msg = android.os.Message.obtain();

			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
		
	}

	/**
	 * Sends {"answerId": id} through ServUtils.askDeleteAsk on a worker. Success requires
	 * transport code 200 and code 200 in the body read by ServResp.parseServResp. The handler's
	 * DeleteAsk_Failed case shows its own text, not msg.obj.
	 */
	private void do_delete(final int id) {
		ThreadUtils.exec(new Runnable() {
			
			@Override
			public void run() {
				try {
					android.os.Message msg = android.os.Message.obtain();
					ServResp servresp = new ServResp();
					JSONObject jsonObject = new JSONObject("{}");
					jsonObject.accumulate("answerId", id);
					
					String paperparam = jsonObject.toString();
					LogUtils.v(tag, paperparam);
					servresp = ServUtils.askDeleteAsk(getApplication(),paperparam);
					LogUtils.v(tag, servresp.data);
					ServResp sr = ServResp.parseServResp(servresp.data);
					if (servresp.code == 200
							&& sr.code == 200) {
						msg.what = DeleteAsk_Success;
						handler.sendMessage(msg);
						LogUtils.v(tag, servresp.data);
					} else {

						msg.obj = "操作失败，服务器繁忙，请稍候重试！";
						msg.what = DeleteAsk_Failed;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					android.os.Message msg = android.os.Message.obtain();
					LogUtils.e(tag, e.getMessage());
					msg.obj = "操作失败，服务器繁忙，请稍候重试！";
					msg.what = DeleteAsk_Failed;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Shared click dispatcher for the back icon, both tabs, the clear label and ll_submit, chosen
	 * by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;
		case R.id.ll_select_channel1:
			// The tab's tag string becomes the tab number; a missing or non-numeric tag throws
			// here.
			changechannel(Integer.parseInt((String) v.getTag()));
			break;
		case R.id.ll_select_channel2:
			changechannel(Integer.parseInt((String) v.getTag()));
			break;
		case R.id.tv_next:
			new AlertDialog.Builder(Answer04Activity.this)
					.setInverseBackgroundForced(true).setTitle("系统提示")
					.setIcon(R.drawable.v1_helped).setMessage("您确认要清空您的提问记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {


						}
					})
					.setNegativeButton(R.string.msg_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
			break;
		// Shows the loading dialog, then sends img_url and its extension to ServUtils.saveImage.
		// On success msg.obj carries the data field of the parsed reply.
		case R.id.ll_submit:
		{
			loadingDialog.show();
			if (NetUtils.checkNet(getBaseContext())) {

				ThreadUtils.exec(new Runnable() {

					@Override
					public void run() {
						try {

							android.os.Message msg = android.os.Message.obtain();

							ServResp servresp = new ServResp();

							JSONObject jsonObject = new JSONObject("{}");
							jsonObject.accumulate("filename", img_url);
							jsonObject.accumulate("fileExt",
									FileUtils.getExtName(img_url));
							String paperparam = jsonObject.toString();

							LogUtils.v(tag, paperparam);


							servresp = ServUtils.saveImage(getApplication(), paperparam);

							LogUtils.v(tag, servresp.data);

							if (servresp.code == 200
									&& gson.fromJson(servresp.data,
											ServResp.class).code == 200) {

								msg.obj = gson.fromJson(servresp.data,
										ServResp.class).data;
								msg.what = SaveAskImg_Success;
								handler.sendMessage(msg);
								LogUtils.v(tag, servresp.data);
							} else {
								msg.what = SaveAskImg_Failed;
								msg.obj = err_server;
								handler.sendMessage(msg);
							}

						} catch (JSONException | JsonSyntaxException e) {
							android.os.Message msg = android.os.Message
									.obtain();
							LogUtils.e(tag, e.getMessage());
							msg.obj = err_server;
							msg.what = SaveAskImg_Failed;
							handler.sendMessage(msg);
						}
					}
				});
			} else {

				android.os.Message msg = android.os.Message.obtain();

				msg.obj = getResources().getString(R.string.notnet);
				msg.what = 20;
				handler.sendMessage(msg);
			}
		}
			break;
		}
	}

	/**
	 * Does nothing in the background. Its only job is to call onRefreshComplete from
	 * onPostExecute, which AsyncTask runs on the main thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
