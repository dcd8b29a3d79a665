/*
 * Shows the signed-in user's stored messages in a list, newest first. onCreate injects the views,
 * sizes and labels the title bar, reads the cached user profile through Gson, queries the local
 * database for that user's Message rows ordered by id descending, and stores them in mlist. The
 * inner adapter reads mlist each time the list asks, so the field is the only state the two share.
 * Only the back arrow reacts to taps, and it closes the screen.
 */
package com.evlevan.shoutibao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.entities.Message;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：当前用户保存的消息，新的在前
 */
@ContentView(R.layout.message)
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;			// 最上方标题
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;			// 上一步
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.lv_message)
	private ListView lv_message;

	private List<Message> mlist = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// The bar height is the screen height times the factor Common.getHeight(96) returns;
		// adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);

		// Only the title and the back arrow stay visible in the shared header layout.
		tv_last.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		tv_title.setText("消息中心");
		iv_last.setOnClickListener(this);

		// A missing profile leaves user null, and the ternary below keeps the query from
		// dereferencing it.
		User user = gson.fromJson(UserUtils.getUserInfo(this), User.class);
		try {
			List<Message> found = DBUtils.CreateDB(this).findAll(Selector.from(Message.class)
					.where("username", "=", user == null ? "" : user.username).orderBy("id", true));
			// A null result keeps the initial empty list, so getCount stays valid and the list is
			// simply empty.
			if (found != null) {
				mlist = found;
			}
		} catch (DbException e) {
			// A database error is only logged; the screen still opens with whatever mlist holds.
			LogUtils.e("MessageActivity", e.toString(), e);
		}
		lv_message.setAdapter(new MessageAdapter());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_last) {
			finish();
		}
	}

	/**
	 * Adapter over mlist; getItemId uses the position itself because rows have no separate key
	 * here.
	 */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row the ListView hands back; otherwise inflates one without attaching it
			// to parent, which the ListView attaches itself.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_list_practice, parent, false);
			}
			// Each row shows the type name, the creation time as yyyy-MM-dd HH:mm (blank when
			// there is no date) and the message's raw JSON text.
			Message m = mlist.get(position);
			((TextView) convertView.findViewById(R.id.tv_message_title)).setText(m.getTypeName());
			((TextView) convertView.findViewById(R.id.tv_message_date)).setText(
					m.getCrDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(m.getCrDate()));
			((TextView) convertView.findViewById(R.id.tv_message)).setText(m.getJson());
			return convertView;
		}
	}
}
