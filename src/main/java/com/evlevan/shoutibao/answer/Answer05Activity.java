/*
 * Shows a list of answer records under two tabs, loading each tab from the server on a worker
 * thread and applying the result on the UI thread through a Handler. Tab clicks go through
 * changechannel, which restyles the tab strip and calls initData. initData posts a request for
 * that tab's type and sends the raw reply, tagged with the tab number, to the handler. On success
 * the handler stores the parsed reply in answerresp and installs a fresh myListAdapter, which
 * reads its rows from that shared field. Long-pressing a row asks for confirmation and calls
 * do_delete, and a successful delete makes the handler reload the current tab.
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
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.answer05)
public class Answer05Activity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView mPullRefreshListView;

	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;

	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;

	@ViewInject(R.id.ll_select_channel1)
	private LinearLayout ll_select_channel1;
	@ViewInject(R.id.ll_select_channel2)
	private LinearLayout ll_select_channel2;

	@ViewInject(R.id.tv_channel1)
	private TextView tv_channel1;
	@ViewInject(R.id.tv_channel2)
	private TextView tv_channel2;

	@ViewInject(R.id.vv_channel1)
	private View vv_channel1;
	@ViewInject(R.id.vv_channel2)
	private View vv_channel2;

	private myListAdapter listAdapter;

	private BitmapUtils bitmapUtils;

	private String tag = "Answer05Activity";

	final int SaveAskImg = 0;
	final int SaveAskImg_Success = 1;
	final int SaveAskImg_Failed = 2;

	/**
	 * Sent by do_delete; on success the handler reloads the current tab.
	 */
	final int DeleteAsk_Success = 8;
	final int DeleteAsk_Failed = 9;

	final int SaveAsk = 10;
	final int SaveAsk_Success = 11;
	final int SaveAsk_Failed = 12;

	private String err_server = "服务器繁忙，提交失败";

	private User user = null;

	private String img_url = "";

	/**
	 * Tab whose list was last requested; both pull-to-refresh and a successful delete reload this
	 * tab.
	 */
	private int current = 1;

	/**
	 * Last successful list reply. Only the handler writes it, on the UI thread, and myListAdapter
	 * reads it, treating null as an empty list.
	 */
	private AnswerResp answerresp = null;

	private List<Message> mclist = null;

	private final int List_Success = 1;
	private final int List_Failed = 2;

	/**
	 * Title colours for the four answer statuses, loaded in changechannel and used by getView.
	 * They are set before any list reply can arrive, because onCreate reaches changechannel before
	 * the first request.
	 */
	ColorStateList item_cs1;
	ColorStateList item_cs2;
	ColorStateList item_cs3;
	ColorStateList item_cs4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// Bitmap loader used by getView for each row's image, with FileUtils.getRoot(1) passed as
		// its disk cache path.
		bitmapUtils = new BitmapUtils(this, FileUtils.getRoot(1));

		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Scales the bar height to the screen: displayHeight times the factor from
		// Common.getHeight(96), plus 0.5 so the int cast rounds to the nearest pixel, e.g. 1279.6
		// + 0.5 truncates to 1280.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + .5f);
		rl_top_menu.setLayoutParams(lp);

		String title = "我的回答";
		tv_title.setText(title);

		tv_next.setText("清空");
		tv_next.setTextSize(18f);
		// The right-hand slot shows text only. The back arrow closes the screen, and the text
		// opens the confirmation dialog in onClick.
		iv_next.setVisibility(View.GONE);
		tv_last.setVisibility(View.GONE);
		iv_last.setOnClickListener(this);
		tv_next.setOnClickListener(this);

		initCtrl();
	}

	private void initCtrl() {

		ll_select_channel1.setOnClickListener(this);
		ll_select_channel2.setOnClickListener(this);

		// Tab 1 is selected and loaded when the screen opens.
		changechannel(1);

	}

	/**
	 * Shows the selected tab's underline and hides the other with INVISIBLE, so its space is kept.
	 * Colours the selected tab's text with R.color.main and the other black, then loads that tab.
	 * An index other than 1 or 2 changes no styling but is still passed to initData.
	 */
	private void changechannel(int index) {

		Resources resource = this.getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.main);

		ColorStateList cs2 = resource
				.getColorStateList(R.color.black);

		//待解决
		item_cs1 = resource
				.getColorStateList(R.color.item_color1);
		//已解决
		item_cs2 = resource
				.getColorStateList(R.color.item_color2);
		//最佳答案
		item_cs3 = resource
				.getColorStateList(R.color.item_color3);
		//已失效
		item_cs4 = resource
				.getColorStateList(R.color.item_color4);

		switch (index) {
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
		initData(index);
	}

	/**
	 * Without a network, code 20 is sent straight to the handler from the calling thread and no
	 * request is made.
	 */
	private void initData(int index) {
		current = index;

		if (NetUtils.checkNet(this.getBaseContext())) {
			ThreadUtils.exec(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = Message.obtain();
						ServResp servresp = new ServResp();

						// The request asks for page 1 with up to 100 rows and grade and subject 0.
						// Tab 1 maps to type 0 and tab 2 to type 1; any other index sends no type.
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("gradeId", 0);
						jsonObject.accumulate("subjectId", 0);
						jsonObject.accumulate("limit", 100);
						jsonObject.accumulate("page", 1);
						
						switch (index) {
						case 1:
							jsonObject.accumulate("type", 0);
							break;
						case 2:
							jsonObject.accumulate("type", 1);
							break;
						}

						String paperparam = jsonObject.toString();

						LogUtils.v(tag, paperparam);

						servresp = ServUtils.askReplylist(getBaseContext(),
								paperparam);

						LogUtils.v(tag, servresp.data);

						// Success needs both the transport status and the code inside the reply
						// body to be 200. The body is parsed here only for this check and parsed
						// again in the handler; a malformed body throws JsonSyntaxException and
						// takes the failure path.
						if (servresp.code == 200
								&& gson.fromJson(servresp.data,
										AnswerResp.class).code == 200) {
							msg.obj = servresp.data;
							// arg1 carries the tab the rows belong to, so the handler builds the
							// adapter for that tab even if current has changed since.
							msg.arg1 = index;
							msg.what = List_Success;
							handler.sendMessage(msg);

							LogUtils.v(tag, servresp.data);
						} else {
							msg.what = List_Failed;
							msg.obj = err_server;
							handler.sendMessage(msg);
						}
					} catch (JSONException | JsonSyntaxException e) {
						Message msg = Message.obtain();
						LogUtils.e(tag, e.getMessage());
						msg.obj = err_server;
						msg.what = List_Failed;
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
	 * Sends the answer id as answerId to the delete service on a worker thread and reports the
	 * outcome to the handler as DeleteAsk_Success or DeleteAsk_Failed.
	 */
	private void do_delete(int id) {
		ThreadUtils.exec(new Runnable() {
			@Override
			public void run() {
				try {

					Message msg = Message.obtain();
					ServResp servresp = new ServResp();

					JSONObject jsonObject = new JSONObject("{}");
					jsonObject.accumulate("answerId", id);

					String paperparam = jsonObject.toString();

					LogUtils.v(tag, paperparam);

					servresp = ServUtils.askDeleteanswer(
							getApplication(),
							paperparam);

					LogUtils.v(tag, servresp.data);

					// The body is parsed with ServResp.parseServResp. Its own code and the
					// transport code must both be 200 for success.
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
					Message msg = Message.obtain();
					LogUtils.e(tag, e.getMessage());

					msg.obj = "操作失败，服务器繁忙，请稍候重试！";
					msg.what = DeleteAsk_Failed;
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Created while the activity is constructed on the UI thread, so every branch runs there and
	 * can touch views and the answerresp field the adapter reads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DeleteAsk_Success:
				closeLoadingDialog();
				// Reloads the last requested tab so the deleted row disappears.
				initData(current);
				break;

			case DeleteAsk_Failed:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), "服务器繁忙删除失败！",
						Toast.LENGTH_LONG).show();
				break;

			case List_Success:
				closeLoadingDialog();
				answerresp = gson.fromJson((String) msg.obj,
						AnswerResp.class);

				// The adapter's type is fixed when it is built, so each successful load replaces
				// the adapter to match the channel the rows were requested for (msg.arg1).
				listAdapter = new myListAdapter(getBaseContext(), msg.arg1);

				// The refresh listener is set again on each successful load. A pull requests
				// current again, and FinishRefresh ends the spinner once its empty background step
				// finishes, without waiting for the reply.
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {

								initData(current);

								listAdapter.notifyDataSetChanged();

								new FinishRefresh().execute();
							}
						});

				mPullRefreshListView.setAdapter(listAdapter);

				break;

			case List_Failed:
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), (String) msg.obj,
						Toast.LENGTH_LONG).show();

				break;
			case 20:
				// no network
				closeLoadingDialog();
				Toast.makeText(getBaseContext(), R.string.notnet,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_channel1:
		case R.id.ll_select_channel2:
			// The tapped view's tag, parsed as an int, becomes the tab index; Integer.parseInt
			// throws if the tag is not numeric.
			changechannel(Integer.parseInt((String) v.getTag()));
			break;
		case R.id.iv_last:
			this.finish();
			break;
		// Sends img_url as filename with its extension from FileUtils.getExtName. On success
		// msg.obj holds the data field of the parsed reply.
		case R.id.ll_submit:
			loadingDialog.show();
			if (NetUtils.checkNet(this.getBaseContext())) {
				ThreadUtils.exec(new Runnable() {
					@Override
					public void run() {
						try {

							Message msg = Message.obtain();
							ServResp servresp = new ServResp();

							JSONObject jsonObject = new JSONObject("{}");

							jsonObject.accumulate("filename", img_url);
							jsonObject.accumulate("fileExt",
									FileUtils.getExtName(img_url));

							String paperparam = jsonObject.toString();

							LogUtils.v(tag, paperparam);

							servresp = ServUtils.saveImage(getApplication(),
									paperparam);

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
							Message msg = Message.obtain();
							LogUtils.e(tag, e.getMessage());
							msg.obj = err_server;
							msg.what = SaveAskImg_Failed;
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
			break;
		case R.id.tv_next:
			// Asks for confirmation. The shown listeners for both buttons take no action, so
			// either button only closes the dialog.
			new AlertDialog.Builder(this)
					.setInverseBackgroundForced(true)
					.setTitle("系统提示").setIcon(R.drawable.v1_helped)
					.setMessage("您确认要清空您的回答记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		}
	}

	/**
	 * Completes the pull gesture: doInBackground does nothing, so onPostExecute runs almost at
	 * once on the UI thread and calls onRefreshComplete.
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

	/**
	 * Cached child views of one row, stored as the row's tag. postion is rewritten on every bind,
	 * so click listeners read the row's current position at click time even after the view is
	 * recycled.
	 */
	private class ViewHolder {
		ImageView iv_ask, iv_hasask,iv_status;
		TextView tv_grade, tv_time,tv_title;
		RelativeLayout rl_ask_image;
		int postion = 0;
		int status = 0;
	}

	/**
	 * Reads rows from the activity's answerresp rather than keeping its own copy. typeid 1 draws
	 * full answer rows; typeid 2 inflates an item_list_noanswer view per row.
	 */
	public class myListAdapter extends BaseAdapter {

		private int typeid = 1;
		private Context mContext;

		public myListAdapter(Context context, int _typeid) {
			mContext = context;
			this.typeid = _typeid;
		}

		@Override
		public int getCount() {
			// Both tabs count the rows in answerresp.data, or 0 while nothing has loaded; an
			// unknown typeid shows no rows.
			switch (typeid) {
			case 1:
				if (answerresp == null)
					return 0;
				else
					return answerresp.data.size();

			case 2:
				if (answerresp == null)
					return 0;
				else
					return answerresp.data.size();

			default:
				return 0;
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
			Common.getRandom(4, 1);
			switch (typeid) {
			case 1:
				if (answerresp == null)
					return null;
				
				// The row and holder are built only when no recycled view is offered. Both images
				// are sized once here from the screen, using the factors Common.getWidth(190) and
				// getHeight(110) for the picture and 32 for the status icon.
				if (convertView == null) {
					convertView = View.inflate(getBaseContext(),R.layout.item_list_myreplay, null);
					holder = new ViewHolder();
					holder.rl_ask_image = (RelativeLayout) convertView.findViewById(R.id.rl_ask_image);
					holder.iv_ask = (ImageView) convertView.findViewById(R.id.iv_ask);
					
					ViewGroup.LayoutParams lp = holder.iv_ask.getLayoutParams();
					lp.height = (int) (Constants.displayHeight * Common.getHeight(110) + .5f);
					lp.width = (int) (Constants.displayWidth * Common.getWidth(190) + .5f);
					holder.iv_ask.setLayoutParams(lp);
					
					holder.iv_hasask = (ImageView) convertView.findViewById(R.id.iv_hasask);
					holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
					holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
					
					lp = holder.iv_status.getLayoutParams();
					lp.height = (int) (Constants.displayHeight * Common.getHeight(32) + .5f);
					lp.width = (int) (Constants.displayWidth * Common.getWidth(32) + .5f);
					holder.iv_status.setLayoutParams(lp);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				AnswerItem info = answerresp.data.get(position);

				holder.postion = position;
				holder.status = info.status;
				
				// Hidden on every bind, so no row shows it, recycled or not.
				holder.iv_hasask.setVisibility(View.GONE);
				
				holder.tv_grade.setText(Common.getGradeName(info.grade_id)+ Common.getSubjectName(info.subject_id));
				holder.tv_time.setText(info.add_time);

				// Loads info.content into iv_ask. The enclosing layout is resized on each bind to
				// the same size as the image.
				bitmapUtils.display(holder.iv_ask, info.content, true);
				ViewGroup.LayoutParams lp = holder.rl_ask_image.getLayoutParams();
				lp.height = (int) (Constants.displayHeight * Common.getHeight(110) + .5f);
				lp.width = (int) (Constants.displayWidth * Common.getWidth(190) + .5f);
				holder.rl_ask_image.setLayoutParams(lp);
				
				// Statuses 1 to 4 set the title, icon and matching colour from changechannel; any
				// other status sets none of them.
				switch (info.status) {
				case 1:
					//待解决
					holder.tv_title.setText("待解决");
					holder.iv_status.setImageResource(R.drawable.p1_32x32);
					
					holder.tv_title.setTextColor(item_cs1);
					break;
				case 2:
					//已解决
					holder.tv_title.setText("已解决");
					holder.iv_status.setImageResource(R.drawable.p3_32x32);
					
					holder.tv_title.setTextColor(item_cs2);
					break;

				case 3:
					//最佳答案
					holder.tv_title.setText("最佳答案");
					holder.iv_status.setImageResource(R.drawable.p4_32x32);
					
					holder.tv_title.setTextColor(item_cs3);
					break;
				case 4:
					//已失效
					holder.tv_title.setText("已失效");
					holder.iv_status.setImageResource(R.drawable.p2_32x32);
					
					holder.tv_title.setTextColor(item_cs4);
					break;
				default:
					break;
				}
				
				
				// Listeners are set again on every bind and find the item through the holder's
				// current position, not a position captured here.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ViewHolder holder = (ViewHolder) v.getTag();

						AnswerItem info = answerresp.data.get(holder.postion);

						Intent intent = new Intent(getBaseContext(),
								Answer03Activity.class);
						intent.putExtra("img_url", info.content);
						intent.putExtra("ask_id", info.ask_id);

						// Opens Answer03Activity with the item's image and ask_id, using 36 as the
						// request code.
						startActivityForResult(intent, 36);
					}
				});
				
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						
						ViewHolder holder = (ViewHolder) v.getTag();
						
						// Captured at long-press time, so confirming deletes the item that was
						// pressed even if the row is rebound before the dialog is answered.
						final AnswerItem info = answerresp.data.get(holder.postion);
						
						new AlertDialog.Builder(Answer05Activity.this)
								.setInverseBackgroundForced(true)
								.setTitle("系统提示").setIcon(R.drawable.v1_helped)
								.setMessage("您确认要删除该回答记录吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										do_delete(info.id);
									}
								})
								.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
						
						// Returning true consumes the long press so the click listener does not
						// fire as well.
						return true;
					}
				});


				return convertView;

			// Tab 2 binds no data to its rows; the holder is created only so recycled views carry
			// a tag like tab 1's.
			case 2: {
				if (answerresp == null)
					return null;
				if (convertView == null) {
					convertView = View.inflate(getBaseContext(),
							R.layout.item_list_noanswer, null);
					holder = new ViewHolder();

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				return convertView;
			}
			default:
				return null;

			}
		}

	}

}
