/*
 * Shows a pull-to-refresh list of questions fetched from the server, one row per question with its
 * image, grade and subject, asker, reply count and coin reward. onCreateView sets up helpers and
 * calls initData, which builds a JSON query on a background thread, sends it with
 * ServUtils.askList and posts either the raw response or an error text to the handler. The handler
 * parses the response into the shared answerresp field, then builds a new myListAdapter that reads
 * answerresp whenever a row is bound. Tapping a row opens Answer03Activity for that question;
 * tapping its image opens PictureBigActivity.
 */
package com.evlevan.shoutibao.fragment;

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

public class Answer extends BaseFragmet {

    /**
     * getView picks one of these three prompts for each row through title_index - 1, so the array
     * must keep at least three entries.
     */
    private String sTitle[] = new String[]{"求学霸帮忙解答下，希望有过程哦。谢了！",
            "各位达人拜托了，这题的解题过程怎么写呢？谢谢",
            "小伙伴们，帮忙解答下这道题，我保证认真学习，帮帮忙哦~！"};// 提示语句

    /**
     * Created in onCreateView with the cache root from FileUtils.getRoot(1); loads both the
     * question images and the avatars.
     */
    private BitmapUtils bitmapUtils;

    protected Gson gson = null;
    protected boolean islogin = false;// 默认未登录状态
    private DbUtils db = null;
    /**
     * Passed to initData when the view is created; 1 makes the query ask for type 0.
     */
    private final int current = 1;

    private AnswerResp answerresp = null;
    private List<Message> mclist = null;// 问答列表

    /**
     * Message codes shared by initData and handler; the no-network case uses the literal 20 on
     * both sides.
     */
    final int List_Success = 1;// 列表信息
    final int List_Failed = 2;// 列表信息
    private String err_server = "服务器繁忙，提交失败";
    /**
     * Caches one inflated row view per list position for the type-1 adapter. Entries are only
     * added, never removed, so a position keeps its first view across refreshes and every bind
     * rewrites all of that view's contents.
     */
    private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mPullRefreshListView;
    private myListAdapter listAdapter;

    private GradeParam gp;

    /**
     * Injection must run before anything touches mPullRefreshListView, because the handler later
     * sets its adapter and listener. islogin becomes true only when ServUtils returns a non-empty
     * token.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer10, container, false);
        ViewUtils.inject(this, view);
        gson = new Gson();
        MyApplication.getInstance().addFragment(this);// 加入集合
        gp = new GradeParam();
        db = DBUtils.CreateDB(getActivity());
        bitmapUtils = new BitmapUtils(getActivity(), FileUtils.getRoot(1));
        if (!TextUtils.isEmpty(ServUtils.getToken(getActivity()))) {// 已登陆状态
            islogin = true;
        }
        initData(current);
        return view;
    }

    // 加载网络数据
    private void initData(final int index) {
        // Shows the loading dialog first; every outcome (success, server failure, JSON error, no
        // network) posts a message whose handler case closes it again.
        loadingDialog.show();
        if (NetUtils.checkNet(getActivity())) {// 判断是否联网
            // The request runs off the UI thread; results come back only through handler messages,
            // never by touching views here.
            ThreadUtils.exec(new Runnable() {// 联网了

                @Override
                public void run() {
                    // 本次查询所需参数设置
                    int gradeid = 0;// 年级
                    int subjectid = 0;// 科目
                    int number = 100;
                    int page = 1;
                    int questiontype = 0;

                    try {
                        android.os.Message msg = android.os.Message.obtain();// 消息载体
                        ServResp servresp = new ServResp();

                        JSONObject paperjson = new JSONObject("{}");// 向服务器请求查询条件

                        paperjson.accumulate("gradeId", gradeid);
                        paperjson.accumulate("subjectId", subjectid);
                        paperjson.accumulate("limit", number);
                        paperjson.accumulate("page", page);

                        // index 1 sends type 0 and index 2 sends type 1, e.g. initData(1) yields
                        // {"gradeId":0,"subjectId":0,"limit":100,"page":1,"type":0}; any other
                        // index leaves type out of the query.
                        switch (index) {
                            case 1:
                                questiontype = 0;// 待回答
                                paperjson.accumulate("type", questiontype);// 提问类型
                                break;
                            case 2:
                                questiontype = 1;// 已回答
                                paperjson.accumulate("type", questiontype);// 提问类型
                                break;
                            default:
                                break;
                        }
                        String paperparam = paperjson.toString();
                        LogUtils.v("Answer10", paperparam);

                        // The body is parsed once here only to check its codes; the handler parses
                        // it again with Gson to fill the list.
                        servresp = ServUtils.askList(getActivity(), paperparam);// 向服务器发送请求
                        AnswerResp ar = AnswerResp.parseAnswerResp(servresp.data);

                        // Success needs both the HTTP-level and the body-level code to be 200 and
                        // a dataString other than that one fixed server message; anything else is
                        // reported as err_server.
                        if (servresp.code == 200 && ar.code == 200 && !ar.dataString.equals("不存在该用户")) {// 成功获得数据
                            // The raw JSON string is passed on so that the list model is built on
                            // the handler's thread, not on the worker.
                            msg.obj = servresp.data;
                            msg.what = List_Success;// 成功获得数据
                            handler.sendMessage(msg);// 数据加载成功
                            LogUtils.v("Answer10", servresp.data);

                        } else {
                            msg.what = List_Failed;
                            msg.obj = err_server;// 服务器繁忙
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        android.os.Message msg = android.os.Message.obtain();
                        LogUtils.e("Answer10", e.getMessage());
                        msg.obj = err_server;// 服务器繁忙
                        msg.what = List_Failed;
                        handler.sendMessage(msg);
                    }
                }
            });
        } else {// 没联网
            // Sent directly from the calling thread; the handler's case 20 shows the notnet string
            // resource itself, so msg.obj is not read there.
            android.os.Message msg = android.os.Message.obtain();// 消息载体
            msg.obj = getResources().getString(R.string.notnet);
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }

    // 消息集合
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this fragment,
        // so these cases run there and may touch views and the dialog.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case List_Success:// 成功
                    closeLoadingDialog();
                    // Replaces answerresp, which both adapter branches read at bind time and on
                    // row clicks.
                    answerresp = gson.fromJson((String) msg.obj, AnswerResp.class);
                    // A new type-1 adapter and refresh listener are installed on every successful
                    // load, so the list always shows the latest answerresp.
                    listAdapter = new myListAdapter(getActivity(), 1);
                    // 设置下拉刷新
                    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            // initData is asynchronous, so notifyDataSetChanged below still sees
                            // the old data; the fresh list arrives later through another
                            // List_Success, which installs a new adapter.
                            initData(1);
                            listAdapter.notifyDataSetChanged();
                            // Ends the pull-to-refresh indicator once the posted empty task
                            // completes, independently of whether the reload has finished.
                            new FinishRefresh().execute();

                        }
                    });
                    mPullRefreshListView.setAdapter(listAdapter);

                    break;

                case List_Failed:
                    closeLoadingDialog();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG)
                            .show();
                    break;
                case 20:// 没有网络
                    closeLoadingDialog();
                    Toast.makeText(getActivity(), R.string.notnet,
                            Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    // 待回答/已回答列表对象
    public class myListAdapter extends BaseAdapter {
        /**
         * typeid selects the binding branch in getCount and getView: 1 caches views per position,
         * 2 recycles convertView.
         */
        private Context mContext;
        private int typeid = 1;

        public myListAdapter(Context context, int type) {
            mContext = context;
            typeid = type;
        }

        @Override
        public int getCount() {
            // Both known types count the items in answerresp and report 0 before any data has
            // loaded; an unknown type also gives 0.
            switch (typeid) {
                case 1:
                    if (answerresp == null) {
                        return 0;
                    }
                    return answerresp.data.size();
                case 2:// 已回答
                    if (answerresp == null) {
                        return 0;
                    }
                    return answerresp.data.size();
                default:
                    break;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read answerresp directly, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // title_index must fall between 1 and 3 for sTitle[title_index - 1], e.g. 3 selects
            // the third prompt; it is drawn anew on every bind, so a rebound row may change its
            // prompt.
            int title_index = Common.getRandom(3, 1);
            switch (typeid) {
                case 1:// 待回答
                    if (answerresp == null) {
                        return null;
                    }

                    // Type 1 ignores convertView and looks up this position in hashMap, inflating
                    // and caching a row only the first time a position is shown.
                    if (hashMap.get(position) == null) {
                        convertView = View.inflate(getActivity(),
                                R.layout.item_list_noanswer, null);
                        holder = new ViewHolder();
                        holder.ll_item_style1 = (LinearLayout) convertView
                                .findViewById(R.id.ll_item_style1);
                        holder.tv_style1_name = (TextView) convertView
                                .findViewById(R.id.tv_style1_name);
                        holder.tv_style1_time = (TextView) convertView
                                .findViewById(R.id.tv_style1_time);
                        holder.tv_style1_tip = (TextView) convertView
                                .findViewById(R.id.tv_style1_tip);
                        holder.iv_style1 = (ImageView) convertView
                                .findViewById(R.id.iv_style1);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo
                                .getLayoutParams();
                        // Scales the avatar size by the screen dimensions and rounds to the
                        // nearest pixel: a product of 74.6 becomes 75.1 after adding 0.5 and
                        // truncates to 75.
                        lp.height = (int) (Constants.displayHeight
                                * Common.getHeight(50) + 0.5f);
                        lp.width = (int) (Constants.displayWidth
                                * Common.getWidth(50) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);
                        holder.tv_style1_username = (TextView) convertView
                                .findViewById(R.id.tv_style1_username);
                        holder.tv_style1_reply_count = (TextView) convertView
                                .findViewById(R.id.tv_style1_reply_count);
                        holder.tv_style1_answer = (TextView) convertView
                                .findViewById(R.id.tv_style1_answer);
                        holder.tv_style1_yuanbao = (TextView) convertView
                                .findViewById(R.id.tv_style1_yuanbao);
                        holder.iv_style1_yuanbao = (ImageView) convertView
                                .findViewById(R.id.iv_style1_yuanbao);
                        // The holder is stored as the view's tag so the cached view can be reused
                        // and so click handlers can read the row position.
                        hashMap.put(position, convertView);
                        convertView.setTag(holder);
                    } else {
                        convertView = hashMap.get(position);
                        holder = (ViewHolder) convertView.getTag();
                    }


                    AnswerItem info = answerresp.data.get(position);


                    // Stored so the row click handler can read the position from the clicked
                    // view's tag instead of a captured variable.
                    holder.postion = position;
                    holder.tv_style1_name.setText(Common.getGradeName(info.grade_id) + Common.getSubjectName(info.subject_id));
                    holder.tv_style1_time.setText(info.add_time);
                    holder.tv_style1_tip.setText(sTitle[title_index - 1]);
                    BitmapDisplayConfig cfg = new BitmapDisplayConfig();
                    cfg.setShowOriginal(true);
                    bitmapUtils.display(holder.iv_style1, info.content, cfg);
                    // The listener is replaced on every bind, and it reads the image path from
                    // answerresp at click time for the captured position.
                    holder.iv_style1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PictureBigActivity.class);
                            intent.putExtra("path", answerresp.data.get(position).content);
                            startActivity(intent);
                        }
                    });
                    // An empty avatar clears the image a cached row may still hold.
                    if (!TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo, info.avatar, false);// 加载图片
                    } else {
                        holder.iv_style1_photo.setImageDrawable(null);
                    }

                    holder.tv_style1_username.setText(info.username);
                    holder.tv_style1_reply_count.setText(String.valueOf(info.reply_count) + "回答");
                    holder.tv_style1_yuanbao.setText(String.valueOf(info.ask_coin));
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                    // reward is set.
                    if (info.ask_coin > 0) {
                        holder.tv_style1_yuanbao.setVisibility(View.VISIBLE);
                        holder.iv_style1_yuanbao.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_style1_yuanbao.setVisibility(View.INVISIBLE);
                        holder.iv_style1_yuanbao.setVisibility(View.INVISIBLE);
                    }

                    // Request code 34 tags the Answer03Activity result; the question id and image
                    // URL come from the item at the holder's position.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();

                            AnswerItem info = answerresp.data.get(holder.postion);
                            Intent intent = new Intent(getActivity(), Answer03Activity.class);
                            intent.putExtra("img_url", info.content);
                            intent.putExtra("ask_id", info.id);
                            startActivityForResult(intent, 34);
                        }
                    });
                    break;

                case 2:// 已回答
                    if (answerresp == null) {
                        return null;
                    }

                    // Type 2 uses standard convertView recycling, so one row view is rebound for
                    // different positions and every field below must be rewritten on each bind.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(),
                                R.layout.item_list_noanswer, null);

                        holder = new ViewHolder();
                        holder.ll_item_style1 = (LinearLayout) convertView
                                .findViewById(R.id.ll_item_style1);
                        holder.tv_style1_name = (TextView) convertView
                                .findViewById(R.id.tv_style1_name);
                        holder.tv_style1_time = (TextView) convertView
                                .findViewById(R.id.tv_style1_time);
                        holder.tv_style1_tip = (TextView) convertView
                                .findViewById(R.id.tv_style1_tip);
                        holder.iv_style1 = (ImageView) convertView
                                .findViewById(R.id.iv_style1);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        holder.tv_style1_username = (TextView) convertView
                                .findViewById(R.id.tv_style1_username);
                        holder.tv_style1_reply_count = (TextView) convertView
                                .findViewById(R.id.tv_style1_reply_count);
                        holder.tv_style1_answer = (TextView) convertView
                                .findViewById(R.id.tv_style1_answer);

                        ViewGroup.LayoutParams lp = holder.iv_style1_photo
                                .getLayoutParams();
                        lp.height = (int) (Constants.displayHeight
                                * Common.getHeight(50) + 0.5f);
                        lp.width = (int) (Constants.displayWidth
                                * Common.getWidth(50) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);

                        holder.tv_style1_yuanbao = (TextView) convertView
                                .findViewById(R.id.tv_style1_yuanbao);
                        // Both reward views are made visible once at creation; this branch does
                        // not change their visibility when binding.
                        holder.tv_style1_yuanbao.setVisibility(View.VISIBLE);
                        holder.iv_style1_yuanbao = (ImageView) convertView
                                .findViewById(R.id.iv_style1_yuanbao);
                        holder.iv_style1_yuanbao.setVisibility(View.VISIBLE);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // Bound from the same answerresp list as type 1; the branch depends only on
                    // how the adapter was constructed.
                    AnswerItem iteminfo = answerresp.data.get(position);


                    holder.postion = position;
                    holder.tv_style1_name.setText(Common.getGradeName(iteminfo.grade_id) + Common.getSubjectName(iteminfo.subject_id));
                    holder.tv_style1_time.setText(iteminfo.add_time);
                    holder.tv_style1_tip.setText(sTitle[title_index - 1]);
                    BitmapDisplayConfig cfg1 = new BitmapDisplayConfig();
                    cfg1.setShowOriginal(true);
                    bitmapUtils.display(holder.iv_style1, iteminfo.content, cfg1);
                    bitmapUtils.display(holder.iv_style1_photo, iteminfo.avatar,
                            false);// 加载图片

                    holder.tv_style1_username.setText(iteminfo.username);
                    holder.tv_style1_reply_count.setText(String
                            .valueOf(iteminfo.reply_count) + "回答");
                    holder.tv_style1_yuanbao.setText(String
                            .valueOf(iteminfo.ask_coin));

                    // Same behaviour as the type-1 row click: opens Answer03Activity with request
                    // code 34 for the item at the holder's position.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            AnswerItem info = answerresp.data.get(holder.postion);
                            Intent intent = new Intent(getActivity(), Answer03Activity.class);
                            intent.putExtra("img_url", info.content);
                            intent.putExtra("ask_id", info.id);
                            startActivityForResult(intent, 34);

                        }
                    });
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    // ListView中ViewHolder内容
    private class ViewHolder {
        /**
         * One instance per inflated row, attached as the view's tag and looked up again on reuse
         * and on click.
         */
        LinearLayout ll_item_style1;
        TextView tv_style1_name;// 题目所在年级、科目
        TextView tv_style1_time;
        TextView tv_style1_tip;
        ImageView iv_style1;
        ImageView iv_style1_yuanbao;// 观察问题是否设置悬赏
        CircleImageView iv_style1_photo;
        TextView tv_style1_username;
        TextView tv_style1_reply_count;
        TextView tv_style1_yuanbao;// 设置悬赏
        TextView tv_style1_answer;
        int postion = 0;// 该问题在列表中的位置
    }

    // 完成下拉刷新的异步
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        /**
         * doInBackground does no work; the task only delays onRefreshComplete until onPostExecute
         * runs back on the UI thread, after the onRefresh callback has returned.
         */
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
