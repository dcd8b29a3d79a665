/*
 * Shows saved practice records from the local database as a pull-to-refresh list, above a grid of
 * subject tabs that filters it. Both the tab handler and initData replace the shared mclist, and
 * myListAdapter reads from it. last_type holds the highlighted tab, so a pull refresh runs the
 * query again with that tab's filter. Each row shows the total and wrong counts, a relative date,
 * and the node and chapter of one Practice record.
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

/*
 *  错题列表
 */
@ContentView(R.layout.errlist)
public class ErrListActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;

    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;

    @ViewInject(R.id.gv_errlist)
    private GridView gv_errlist;
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created after the first initData call. The refresh listener and the tab handler call
     * notifyDataSetChanged on it after replacing mclist.
     */
    private myListAdapter listAdapter;

    private DbUtils db = null;
    /**
     * Shared by both adapters. It is replaced on every query rather than refilled, so the adapter
     * must read the field each time, not keep a copy.
     */
    private List<Practice> mclist = null;

    /**
     * The tab TextView that is currently highlighted in green. It is first set to the first label
     * that ImageAdapter builds, and it is read by initData to pick the filter.
     */
    private TextView last_type=null;
    /**
     * Index 0 means no filter. Every other label matches the rows whose subjectname (level + subject) ends with it.
     */
    private String[] sGrade = { "全部", "数学", "语文", "英语", "地理", "生物", "化学" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the ContentView layout and fills the ViewInject fields, so it must run before
        // any field below is used.
        ViewUtils.inject(this);

        // Must be open before initData, which queries it at once.
        db = DBUtils.CreateDB(this);

        ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
        // Scales the display height by the factor from Common.getHeight(96). Adding 0.5f before
        // the int cast rounds to the nearest pixel instead of truncating.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        rl_top_menu.setLayoutParams(lp);
        tv_last.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
        iv_next.setVisibility(View.GONE);
        tv_title.setText("错题记录");
        iv_last.setOnClickListener(this);

        gv_errlist.setVerticalSpacing(10);
        gv_errlist.setAdapter(new ImageAdapter(this));

        // Runs before the list adapter exists, so mclist is already loaded when setAdapter first
        // asks getCount.
        initData();

        // 设置下拉数据更新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Reloads with the current tab's filter, so a pull keeps the chosen
                        // subject.
                        initData();
                        listAdapter.notifyDataSetChanged();
                        // onRefreshComplete is sent through an AsyncTask, so it runs on the main
                        // thread after this listener has returned.
                        new FinishRefresh().execute();
                    }
                });

        listAdapter = new myListAdapter();
        mPullRefreshListView.setAdapter(listAdapter);

    }

    private void initData() {
        try {
            if (mclist != null) {
                // The old list is emptied first. If the query then throws, mclist stays empty and
                // the list shows no rows.
                mclist.clear();
            }

            // Sorted by id descending, so rows saved last are listed first. The chosen subject tab
            // keeps filtering the list.
            if (last_type == null || last_type.getText().toString().equals("全部")) {
                mclist = db.findAll(Selector.from(Practice.class).orderBy("id",true));
            } else {
                // The pattern has a leading % only, so it matches subjectname values that end with
                // the label, e.g. any value ending in 数学.
                mclist = db.findAll(Selector.from(Practice.class).where(WhereBuilder.b("subjectname", "like", "%" + last_type.getText().toString()))
                        .orderBy("id",true));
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
     * Caches the three row TextViews on a row view, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_message_title;
        TextView tv_message_date;
        TextView tv_message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public class myListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mclist is null until the first practice record creates the table. initData and the
            // subject filter both reassign it.
            return mclist == null ? 0 : mclist.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing calls this for data; rows are read straight from mclist by position.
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
                // 首次加载
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_list_practice, null);
                holder = new ViewHolder();
                holder.tv_message_title = (TextView) convertView
                        .findViewById(R.id.tv_message_title);
                holder.tv_message_date = (TextView) convertView
                        .findViewById(R.id.tv_message_date);
                holder.tv_message = (TextView) convertView
                        .findViewById(R.id.tv_message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Example: with 10 total and 3 wrong, str is "总共 10 题 做错 3 题". lastIndexOf(" 3 ")
            // finds the wrong count, fend is fstart+3, and that span turns green. Searching from
            // the end means that when both counts are equal (5 and 5), the wrong count is still
            // the one colored.
            Practice info = mclist.get(position);
            String str = "总共 "+String.valueOf(info.getCounts())+" 题 做错 "+String.valueOf(info.getErrCounts())+" 题";
            int fstart=str.lastIndexOf(" "+String.valueOf(info.getErrCounts())+" ");
            int fend=fstart+(" "+String.valueOf(info.getErrCounts())+" ").length();
            SpannableStringBuilder style=new SpannableStringBuilder(str);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#19a97b")),
                fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_message_title.setText(style);

            // The stored creation date is shown as a relative time.
            holder.tv_message_date.setText(RelativeDateFormat.format(info
                    .getCrDate()));

            holder.tv_message.setText("[" + info.getNode() + "]"
                    + info.getChapter());
            return convertView;
        }
    }

    /**
     * Does no background work. It exists only so that onPostExecute ends the pull-to-refresh
     * animation on the main thread.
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
     * Builds one plain TextView tab for each sGrade label. Each tab's click listener runs the
     * filtered query directly.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            if (convertView == null) {
                label = new TextView(mContext);
                // The size is fixed at 85x40 pixels, not scaled to the screen.
                label.setLayoutParams(new AbsListView.LayoutParams(85, 40));
                label.setPadding(8, 2, 8, 2);
            } else {
                label = (TextView) convertView;
            }
            label.setClickable(true);
            label.setText(sGrade[position]);
            label.setTextColor(Color.parseColor("#818181"));
            // The first tab starts green to match last_type's initial choice of the first built
            // label.
            if (position == 0)
                label.setTextColor(Color.parseColor("#19a97b"));
            label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mclist != null) {
                        mclist.clear();
                    }

                    TextView temp = (TextView) v;

                    try {
                        // This repeats initData's query, but with the clicked label instead of
                        // last_type, which is only updated after the query succeeds.
                        if(temp.getText().toString().equals("全部"))
                        {
                            mclist = db.findAll(Selector.from(Practice.class)
                                    .orderBy("id",true));
                        }
                        else
                        {
                            mclist = db.findAll(Selector.from(Practice.class).where(WhereBuilder.b("subjectname", "like", "%" + temp.getText().toString()))
                                    .orderBy("id",true));
                        }

                        listAdapter.notifyDataSetChanged();
                        new FinishRefresh().execute();

                        // The new tab turns green and the previous one turns grey. If the query
                        // throws, this is skipped, so the highlight and last_type stay unchanged
                        // even though mclist was cleared.
                        temp.setTextColor(Color.parseColor("#19a97b"));
                        last_type.setTextColor(Color.parseColor("#818181"));
                        last_type=temp;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Only the first label built gets this, so by the time any tab can be clicked,
            // last_type is no longer null.
            if(last_type==null)
            {
                last_type=label;
            }
            return label;
        }
    }
}
