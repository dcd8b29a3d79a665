/*
 * Lists saved Practice records newest first (id descending) in a pull-to-refresh list, under a
 * grid of type filter labels. A label's position doubles as the typename value to filter on, with
 * position 0 meaning no filter. Tapping a label re-queries, moves the green highlight to it and
 * redraws the list. Pulling down re-runs the query for the currently highlighted label. The two
 * adapters share mclist, the current rows, and last_type, the highlighted label. FinishRefresh
 * only ends the pull animation.
 */
package com.evlevan.shoutibao.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.Practice;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.RelativeDateFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 练习记录 Activity
 *
 */
@ContentView(R.layout.practicelist)
public class PracticeListActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;

    @ViewInject(R.id.iv_last)
    private ImageView iv_last;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_last)
    private TextView tv_last;

    @ViewInject(R.id.tv_next)
    private TextView tv_next;

    @ViewInject(R.id.iv_next)
    private ImageView iv_next;

    @ViewInject(R.id.gv_errlist)
    private GridView gv_errlist;

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mPullRefreshListView;

    private myListAdapter listAdapter;

    // 数据库
    private DbUtils db = null;
    /**
     * Replaced on every query and null until the first successful findAll. The list adapter treats
     * null as empty.
     */
    private List<Practice> mclist = null;
    /**
     * The highlighted filter label. It is taken from the first label ImageAdapter binds, then
     * updated on each label click. initData reads its text and tag to choose the query.
     */
    private TextView last_type = null;
    /**
     * Indexed by typename. The same entries are the filter labels and the bracketed type prefix on
     * each row.
     */
    private String[] sGrade = { "全部", "章节练习", "在线考试", "知识点练习", "智能选题", "易错题练习" };
    /**
     * Maps a label position to the typename value to filter on. Here each position maps to itself.
     */
    private int iGrade[] = { 0, 1, 2, 3, 4, 5 };
    private int iFlags[] = { 1, 1, 1, 1, 1, 1 };
    /**
     * Indexed by typename to pick the row icon. Entry 0 holds 0 rather than a drawable.
     */
    private int iImage[] = { 0, R.drawable.i_110x88_1, R.drawable.i_110x88_4, R.drawable.i_110x88_3,
            R.drawable.i_110x88_2, R.drawable.i_110x88_2 };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        db = DBUtils.CreateDB(this);

        // 设置菜单高度
        ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
        // The 0.5f makes the int cast round to the nearest pixel instead of truncating.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        rl_top_menu.setLayoutParams(lp);

        tv_last.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
        iv_next.setVisibility(View.GONE);
        tv_title.setText("练习记录");

        iv_last.setOnClickListener(this);

        gv_errlist.setVerticalSpacing(10);
        gv_errlist.setAdapter(new ImageAdapter(this));

        // Loads mclist before listAdapter is created. If findAll throws, mclist stays null and
        // getCount reads it as 0.
        initData();

        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
                listAdapter.notifyDataSetChanged();
                // Ending the pull through an AsyncTask means onRefreshComplete runs from
                // onPostExecute, after this callback has returned.
                new FinishRefresh().execute();
            }
        });
        // Assigned during onCreate, before any pull can fire the refresh listener that uses it.
        listAdapter = new myListAdapter();
        mPullRefreshListView.setAdapter(listAdapter);

    }

    private void initData() {
        try {
            // The old list is emptied before the new query. If findAll then throws, mclist keeps
            // the emptied list and the view shows no rows.
            if (mclist != null) {
                mclist.clear();
            }

            // 获取试题列表
            if (last_type == null || last_type.getText().toString().equals("全部")) {
                mclist = db.findAll(Selector.from(Practice.class).orderBy("id", true));
            } else {
                mclist = db.findAll(Selector.from(Practice.class).where(
                        WhereBuilder.b("typename", "=", iGrade[(Integer) last_type.getTag()])).orderBy("id", true));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_last:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Caches a row's child views in the convertView tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_message_title;
        TextView tv_message_date;
        TextView tv_message;
        ImageView iv_practicetype;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public class myListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mclist == null ? 0 : mclist.size();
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
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_list_practicerecorder, null);
                holder = new ViewHolder();
                holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
                holder.tv_message_date = (TextView) convertView.findViewById(R.id.tv_message_date);
                holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                holder.iv_practicetype = (ImageView) convertView.findViewById(R.id.iv_practicetype);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Practice info = mclist.get(position);
            // Rows with typename 2 show a green "继续做题" in place of the score line.
            if (info.getTypeName() == 2) {
                holder.tv_message_title.setText("继续做题");
                holder.tv_message_title.setTextColor(Color.parseColor("#19a97b"));
            } else {
                // For example, counts 5 and errors 5 give "总共 5 题 做错 5 题". The first " 5 " is the
                // total, so lastIndexOf finds the second one at the error count, and fend adds the
                // 3-character length to cover " 5 ".
                String str = "总共 " + String.valueOf(info.getCounts()) + " 题 做错 "
                        + String.valueOf(info.getErrCounts()) + " 题";

                // 错题数在总题数之后，取最后一次出现的位置
                int fstart = str.lastIndexOf(" " + String.valueOf(info.getErrCounts()) + " ");
                int fend = fstart + (" " + String.valueOf(info.getErrCounts()) + " ").length();

                SpannableStringBuilder style = new SpannableStringBuilder(str);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#19a97b")), fstart, fend,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.tv_message_title.setText(style);
            }
            // typename must lie in 0 to 5, since it indexes both sGrade and iImage.
            String typename = sGrade[info.getTypeName()];
            holder.iv_practicetype.setImageResource(iImage[info.getTypeName()]);
            holder.tv_message.setText("[" + typename + "]" + info.getChapter());
            holder.tv_message_date.setText(RelativeDateFormat.format(info.getCrDate()));
            return convertView;
        }
    }

    /**
     * 异步刷新
     *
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
     * Supplies one clickable text label per sGrade entry for the filter grid.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return sGrade.length;
        }

        public Object getItem(int position) {
            return sGrade[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            if (convertView == null) {
                label = new TextView(mContext);
                // Width is 30 pixels per character of the label and height is 40. These are set
                // only when a label is created, so a recycled label keeps its first size.
                label.setLayoutParams(new AbsListView.LayoutParams(30 * sGrade[position].length(), 40));
                label.setPadding(8, 2, 8, 2);

            } else {
                label = (TextView) convertView;
            }
            label.setClickable(true);
            label.setText(sGrade[position]);
            label.setTextColor(Color.parseColor("#818181"));
            // The position stored here is read back as the index into iGrade when the label is
            // clicked.
            label.setTag(position);
            // Position 0, "全部", starts green to match the unfiltered initial load.
            if (position == 0)
                label.setTextColor(Color.parseColor("#19a97b"));
            label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Runs the same query as initData but for the clicked label. last_type must
                    // already be set here, which the first bind guarantees.
                    if (null != mclist) {
                        mclist.clear();
                    }
                    TextView temp = (TextView) v;
                    try {
                        if (temp.getText().toString().equals("全部")) {
                            mclist = db.findAll(Selector.from(Practice.class).orderBy("id", true));
                        } else {
                            mclist = db.findAll(Selector.from(Practice.class).where(
                                    WhereBuilder.b("typename", "=", iGrade[(Integer) v.getTag()])).orderBy("id", true));
                        }

                        // The new label turns green and the previous one grey before last_type
                        // moves, so exactly one label stays highlighted.
                        temp.setTextColor(Color.parseColor("#19a97b"));
                        last_type.setTextColor(Color.parseColor("#818181"));
                        last_type = temp;
                        listAdapter.notifyDataSetChanged();
                        new FinishRefresh().execute();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Only takes effect while last_type is null, so the first label bound becomes the
            // initial selection.
            if (last_type == null)
                last_type = label;
            return label;
        }
    }
}
