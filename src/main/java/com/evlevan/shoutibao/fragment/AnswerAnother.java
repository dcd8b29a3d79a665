/*
 * Loads up to 100 questions of request type 1 from the server on a worker thread and shows them in
 * a pull-to-refresh list. Each row shows grade and subject, the question picture, the asker's
 * avatar and name, the answer count and the offered coins. The worker posts a Message to handler
 * with List_Success, List_Failed or 20. On success the handler parses the raw JSON into answerresp
 * and installs a fresh myListAdapter, which reads answerresp on every getView. answerresp is
 * shared by the handler, the adapter and the row click listeners, which open a full-size picture
 * or Answer03Activity. onCreateView must inject views and build bitmapUtils before initData runs,
 * because the success path uses mPullRefreshListView and the adapter uses bitmapUtils.
 */
package com.evlevan.shoutibao.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.MyApplication;
import com.evlevan.shoutibao.PictureBigActivity;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.answer.Answer03Activity;
import com.evlevan.shoutibao.entities.Message;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.AnswerItem;
import com.evlevan.shoutibao.model.AnswerResp;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//问答页面
public class AnswerAnother extends BaseFragmet {

    /**
     * Three prompt lines used as the tip of each row. getView picks one at random every time it
     * binds a row, so a rebound row may show a different prompt.
     */
    private String[] sTitle = { "求学霸帮忙解答下，希望有过程哦。谢了！", "各位达人拜托了，这题的解题过程怎么写呢？谢谢",
            "小伙伴们，帮忙解答下这道题，我保证认真学习，帮帮忙哦~！" };
    private final String tag = "Answer10";
    private BitmapUtils bitmapUtils;
    private myListAdapter listAdapter;
    private GradeParam gp;
    protected Gson gson = null;
    protected boolean islogin = false;
    private DbUtils db = null;
    /**
     * List mode passed both to initData and to myListAdapter. In initData, 2 maps to request type
     * 1; in the adapter, 2 selects the convertView-recycling branch of getView.
     */
    private final int current = 2;

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mPullRefreshListView;

    private AnswerResp answerresp = null;
    private List<Message> mclist = null;

    // 列表加载成功
    final int List_Success = 1;
    /**
     * These what-codes are read by handler. The no-network path uses the bare code 20 instead of a
     * named constant.
     */
    final int List_Failed = 2;
    private String err_server = "服务器繁忙，提交失败";

    /**
     * Caches one inflated row per list position for typeid 1 of the adapter. Nothing here removes
     * entries, so a position keeps the same row view across refreshes and adapter rebuilds.
     */
    private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer10, container,
                false);
        // Binds the @ViewInject fields, including mPullRefreshListView, which the handler uses
        // once data arrives.
        ViewUtils.inject(this, view);
        gson = new Gson();
        MyApplication.getInstance().addFragment(this);

        gp = new GradeParam();
        db = DBUtils.CreateDB(getActivity());
        // Image loader for question pictures and avatars; it must exist before the adapter's first
        // getView.
        bitmapUtils = new BitmapUtils(getActivity(), FileUtils.getRoot(1));

        // Login state here depends only on the stored token being non-empty.
        if (!TextUtils.isEmpty(ServUtils.getToken(getActivity()))) {
            islogin = true;
        }

        initData(current);

        return view;
    }

    /**
     * 获取数据
     */
    private void initData(final int index) {
        // loadingDialog is created in BaseFragmet.onCreate, which runs before onCreateView. Every
        // handler branch closes it again.
        loadingDialog.show();

        // Without a network no request is made, and the handler receives code 20 directly.
        if (NetUtils.checkNet(getActivity())) {
            ThreadUtils.exec(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Each outcome below fills this one Message and sends it to handler. Views
                        // are touched only there, never from this Runnable.
                        android.os.Message msg = android.os.Message.obtain();
                        ServResp servresp = new ServResp();
                        // Builds the request body; for index 2 it becomes
                        // {"gradeId":0,"subjectId":0,"limit":100,"page":1,"type":1}. accumulate on
                        // a key not yet present behaves like put.
                        JSONObject jsonObject = new JSONObject("{}");
                        jsonObject.accumulate("gradeId", 0);
                        jsonObject.accumulate("subjectId", 0);
                        jsonObject.accumulate("limit", 100);
                        jsonObject.accumulate("page", 1);

                        // Index 1 asks for type 0 and index 2 for type 1; any other index sends no
                        // type field.
                        switch (index) {
                        case 1:
                            jsonObject.accumulate("type", 0);
                            break;
                        case 2:
                            jsonObject.accumulate("type", 1);
                            break;

                        default:
                            break;
                        }

                        String paperparam = jsonObject.toString();

                        LogUtils.v(tag, paperparam);
                        servresp = ServUtils.askList(getActivity(), paperparam);
                        // Parsed before any status check, only to read the inner code and
                        // dataString. On success the handler parses servresp.data again with Gson.
                        AnswerResp ar = AnswerResp.parseAnswerResp(servresp.data);

                        // Success needs transport code 200, inner code 200, and a dataString other
                        // than the "不存在该用户" marker. Every other combination reports err_server.
                        if (servresp.code == 200) {
                            if (ar.code == 200) {
                                if (!ar.dataString.equals("不存在该用户")) {
                                    // The raw JSON string, not the parsed AnswerResp, travels in
                                    // msg.obj.
                                    msg.obj = servresp.data;
                                    msg.what = List_Success;
                                    handler.sendMessage(msg);
                                    LogUtils.v(tag, servresp.data);
                                } else {
                                    msg.what = List_Failed;
                                    msg.obj = err_server;
                                    handler.sendMessage(msg);
                                }

                            } else {
                                msg.what = List_Failed;
                                msg.obj = err_server;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg.what = List_Failed;
                            msg.obj = err_server;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A JSON error while assembling the request is reported the same way as a
                        // server failure.
                        android.os.Message msg = android.os.Message.obtain();
                        LogUtils.e(tag, e.getMessage());
                        msg.obj = err_server;
                        msg.what = List_Failed;
                        handler.sendMessage(msg);
                    }

                }
            });
        } else {
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = getResources().getString(R.string.notnet);
            // 20 is matched by the handler's no-network case, which shows R.string.notnet rather
            // than msg.obj.
            msg.what = 20;
            handler.sendMessage(msg);
        }

    }

    /**
     * Bound to the looper of the thread that constructs the fragment. handleMessage is where every
     * list view update happens.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case List_Success:
                closeLoadingDialog();
                // Replaces answerresp wholesale. Click listeners on existing rows read it at click
                // time, so they see the new data.
                answerresp = gson.fromJson((String) msg.obj, AnswerResp.class);

                // A new adapter is built on every successful load, including each pull-to-refresh.
                listAdapter = new myListAdapter(getActivity(), current);
                mPullRefreshListView
                        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                            @Override
                            public void onRefresh(
                                    PullToRefreshBase<ListView> refreshView) {
                                // Reloads the list. The data arrives later through handler, which
                                // then installs another adapter.
                                initData(current);
                                // Runs right after initData starts, before new data has arrived,
                                // so it redraws with the current answerresp.
                                listAdapter.notifyDataSetChanged();
                                // Ends the refresh indicator after an empty background pass,
                                // without waiting for the reload.
                                new FinishRefresh().execute();

                            }
                        });
                mPullRefreshListView.setAdapter(listAdapter);
                break;
            case List_Failed:
                closeLoadingDialog();
                // Shows err_server or whatever text the worker put in msg.obj.
                Toast.makeText(getActivity(), (String) msg.obj,
                        Toast.LENGTH_LONG).show();
                break;
            // 无网络
            case 20:
                closeLoadingDialog();
                Toast.makeText(getActivity(), R.string.notnet,
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
        }

    };

    // 标题 图片 或者只是文字
    // 所属标题 题目图片 题目内容 学习币（点、积分标题） 回答人数 上传时间
    private class ViewHolder {
        /**
         * Holds the views of one row and is stored as the row's tag, so each view is looked up
         * once per inflated row.
         */
        LinearLayout ll_item_style1;
        TextView tv_style1_name;// 标题
        TextView tv_style1_time; // 上传时间
        TextView tv_style1_tip;// 提示语
        ImageView iv_style1;// 图片
        CircleImageView iv_style1_photo;// 头像
        TextView tv_style1_username;// 用户名
        TextView tv_style1_reply_count;// 回复次数
        TextView tv_style1_answer;
        TextView tv_style1_yuanbao;// 学习币
        ImageView iv_style1_yuanbao;// 学习币的图片

        /**
         * Position last bound to this row. Row click listeners read it through the tag to pick the
         * item from answerresp.
         */
        int postion = 0;
    }

    /**
     * Both typeid branches draw the same row layout from answerresp.data. typeid 1 caches rows by
     * position in hashMap and toggles coin visibility per item; typeid 2 reuses convertView and
     * leaves the coin views visible.
     */
    public class myListAdapter extends BaseAdapter {
        private Context mContext;
        private int typeid = 1;

        // 定义构造器
        public myListAdapter(Context context, int _typeid) {
            this.mContext = context;
            typeid = _typeid;
        }

        // 实现BaseAdapter抽象方法
        public int getCount() {
            // Zero rows until the handler has set answerresp, then one row per entry of
            // answerresp.data. An unknown typeid also yields 0.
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

        // 实现BaseAdapter抽象方法
        public Object getItem(int position) {
            // Rows read answerresp.data directly instead of going through getItem.
            return null;
        }

        // 实现BaseAdapter抽象方法
        public long getItemId(int position) {
            return position;
        }

        // 实现BaseAdapter抽象方法
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // 随机从1到3取值 标题
            int title_index = Common.getRandom(3, 1);
            ViewHolder viewHolder = null;
            switch (typeid) {
            case 1:
                if (answerresp == null) {
                    return null;
                } else {
                    View rowView;
                    // convertView is ignored here. A row is inflated only the first time its
                    // position is seen and is fetched from hashMap afterwards.
                    if (hashMap.get(position) == null) {
                        rowView = View.inflate(getActivity(),
                                R.layout.item_list_noanswer, null);
                        viewHolder = new ViewHolder();

                        viewHolder.ll_item_style1 = (LinearLayout) rowView
                                .findViewById(R.id.ll_item_style1);
                        viewHolder.tv_style1_name = (TextView) rowView
                                .findViewById(R.id.tv_style1_name);
                        viewHolder.tv_style1_time = (TextView) rowView
                                .findViewById(R.id.tv_style1_time);
                        viewHolder.tv_style1_tip = (TextView) rowView
                                .findViewById(R.id.tv_style1_tip);
                        viewHolder.iv_style1 = (ImageView) rowView
                                .findViewById(R.id.iv_style1);
                        viewHolder.iv_style1_photo = (CircleImageView) rowView
                                .findViewById(R.id.iv_style1_photo);

                        // Sizes the avatar from the screen dimensions. Adding 0.5f before the int
                        // cast rounds to the nearest value: a product of 74.6 becomes 75.1, then
                        // 75.
                        ViewGroup.LayoutParams lp = viewHolder.iv_style1_photo
                                .getLayoutParams();
                        lp.height = (int) (Constants.displayHeight * Common
                                .getHeight(50) + 0.5f);
                        lp.width = (int) (Constants.displayWidth * Common
                                .getWidth(50) + 0.5f);
                        viewHolder.iv_style1_photo.setLayoutParams(lp);

                        viewHolder.tv_style1_username = (TextView) rowView
                                .findViewById(R.id.tv_style1_username);
                        viewHolder.tv_style1_reply_count = (TextView) rowView
                                .findViewById(R.id.tv_style1_reply_count);
                        viewHolder.tv_style1_answer = (TextView) rowView
                                .findViewById(R.id.tv_style1_answer);

                        viewHolder.tv_style1_yuanbao = (TextView) rowView
                                .findViewById(R.id.tv_style1_yuanbao);
                        viewHolder.iv_style1_yuanbao = (ImageView) rowView
                                .findViewById(R.id.iv_style1_yuanbao);
                        // Caching the row and tagging it lets later calls for this position take
                        // the else branch and read the holder from the tag.
                        hashMap.put(position, rowView);
                        rowView.setTag(viewHolder);
                    } else {
                        rowView = hashMap.get(position);
                        viewHolder = (ViewHolder) rowView.getTag();
                    }

                    final AnswerItem info = answerresp.data.get(position);

                    // Must be set on each bind, since a cached or recycled row may last have shown
                    // another position.
                    viewHolder.postion = position;
                    viewHolder.tv_style1_name.setText(Common
                            .getGradeName(info.grade_id)
                            + Common.getSubjectName(info.subject_id));
                    viewHolder.tv_style1_time.setText(info.add_time);

                    // title_index comes from Common.getRandom(3, 1). Subtracting 1 maps it onto
                    // sTitle, so a pick of 3 shows sTitle[2].
                    viewHolder.tv_style1_tip.setText(sTitle[title_index - 1]);

                    BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
                    displayConfig.setShowOriginal(true);
                    // info.content serves as the picture address here, and as "path" and "img_url"
                    // in the intents below.
                    bitmapUtils.display(viewHolder.iv_style1, info.content,
                            displayConfig);
                    // Tapping the picture opens PictureBigActivity with the question picture under
                    // "path", looked up by the captured position at tap time.
                    viewHolder.iv_style1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    PictureBigActivity.class);
                            intent.putExtra("path",
                                    answerresp.data.get(position).content);
                            startActivity(intent);

                        }
                    });

                    // An empty avatar skips the load and leaves whatever picture the view already
                    // shows.
                    if (!TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(viewHolder.iv_style1_photo,
                                info.avatar, false);
                    }
                    viewHolder.tv_style1_username.setText(info.username);
                    viewHolder.tv_style1_reply_count.setText(String
                            .valueOf(info.reply_count) + "回答");

                    viewHolder.tv_style1_yuanbao.setText(String
                            .valueOf(info.ask_coin));
                    // Coins of 0 or less hide the amount and icon with INVISIBLE, which keeps
                    // their space so the row layout does not shift.
                    if (info.ask_coin > 0) {
                        viewHolder.tv_style1_yuanbao.setVisibility(View.VISIBLE);
                        viewHolder.iv_style1_yuanbao.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_style1_yuanbao.setVisibility(View.INVISIBLE);
                        viewHolder.iv_style1_yuanbao
                                .setVisibility(View.INVISIBLE);
                    }

                    // The listener is replaced on each bind. The row itself arrives as v, so its
                    // tag gives the holder and the current position.
                    rowView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            AnswerItem info = answerresp.data
                                    .get(holder.postion);
                            Intent intent = new Intent(getActivity(),
                                    Answer03Activity.class);
                            intent.putExtra("img_url", info.content);
                            intent.putExtra("ask_id", info.id);
                            // Starts Answer03Activity for a result under request code 34, passing
                            // the question's picture and id.
                            startActivityForResult(intent, 34);
                        }
                    });

                    return rowView;
                }
            case 2:
                if (answerresp == null) {
                    return null;
                } else {
                    View rowView;

                    // Inflates only when the ListView hands over no old row; otherwise the
                    // recycled row and its holder are rebound.
                    if (convertView == null) {
                        rowView = View.inflate(getActivity(),
                                R.layout.item_list_noanswer, null);
                        viewHolder = new ViewHolder();

                        viewHolder.ll_item_style1 = (LinearLayout) rowView
                                .findViewById(R.id.ll_item_style1);
                        viewHolder.tv_style1_name = (TextView) rowView
                                .findViewById(R.id.tv_style1_name);
                        viewHolder.tv_style1_time = (TextView) rowView
                                .findViewById(R.id.tv_style1_time);
                        viewHolder.tv_style1_tip = (TextView) rowView
                                .findViewById(R.id.tv_style1_tip);
                        viewHolder.iv_style1 = (ImageView) rowView
                                .findViewById(R.id.iv_style1);
                        viewHolder.iv_style1_photo = (CircleImageView) rowView
                                .findViewById(R.id.iv_style1_photo);

                        viewHolder.tv_style1_username = (TextView) rowView
                                .findViewById(R.id.tv_style1_username);
                        viewHolder.tv_style1_reply_count = (TextView) rowView
                                .findViewById(R.id.tv_style1_reply_count);
                        viewHolder.tv_style1_answer = (TextView) rowView
                                .findViewById(R.id.tv_style1_answer);

                        ViewGroup.LayoutParams lp = viewHolder.iv_style1_photo
                                .getLayoutParams();
                        lp.height = (int) (Constants.displayHeight * Common
                                .getHeight(50) + 0.5f);
                        lp.width = (int) (Constants.displayWidth * Common
                                .getWidth(50) + 0.5f);
                        viewHolder.iv_style1_photo.setLayoutParams(lp);
                        viewHolder.tv_style1_yuanbao = (TextView) rowView
                                .findViewById(R.id.tv_style1_yuanbao);
                        // In this branch the coin views are made visible once at inflation and
                        // never hidden, even when ask_coin is 0.
                        viewHolder.tv_style1_yuanbao.setVisibility(View.VISIBLE);
                        viewHolder.iv_style1_yuanbao = (ImageView) rowView
                                .findViewById(R.id.iv_style1_yuanbao);
                        viewHolder.iv_style1_yuanbao.setVisibility(View.VISIBLE);

                        rowView.setTag(viewHolder);
                    } else {
                        rowView = convertView;
                        viewHolder = (ViewHolder) rowView.getTag();
                    }

                    final AnswerItem info = answerresp.data.get(position);

                    viewHolder.postion = position;
                    viewHolder.tv_style1_name.setText(Common
                            .getGradeName(info.grade_id)
                            + Common.getSubjectName(info.subject_id));
                    viewHolder.tv_style1_time.setText(info.add_time);

                    viewHolder.tv_style1_tip.setText(sTitle[title_index - 1]);

                    BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
                    displayConfig.setShowOriginal(true);
                    bitmapUtils.display(viewHolder.iv_style1, info.content,
                            displayConfig);

                    // Unlike typeid 1, the avatar load here is not skipped when info.avatar is
                    // empty.
                    bitmapUtils.display(viewHolder.iv_style1_photo,
                            info.avatar, false);
                    viewHolder.tv_style1_username.setText(info.username);
                    viewHolder.tv_style1_reply_count.setText(String
                            .valueOf(info.reply_count) + "回答");

                    viewHolder.tv_style1_yuanbao.setText(String
                            .valueOf(info.ask_coin));

                    rowView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            AnswerItem info = answerresp.data
                                    .get(holder.postion);

                            Intent intent = new Intent(getActivity(),
                                    Answer03Activity.class);
                            intent.putExtra("img_url", info.content);
                            intent.putExtra("ask_id", info.id);
                            startActivityForResult(intent, 34);
                        }
                    });

                    return rowView;
                }
            }

            // Reached only for a typeid other than 1 or 2.
            return null;

        }
    }

    /**
     * Exists only to end the pull-to-refresh animation from onPostExecute, which runs on the main
     * thread.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Stops the refresh header of the list.
            mPullRefreshListView.onRefreshComplete();
        }

    }
}
