/*
 * Shows one answer to a question as a chat thread and lets the current user act on it by following
 * up, adopting, thanking or inviting an adopt or a thank. Every server call runs on a worker
 * thread through ThreadUtils.exec and reports back by posting a Message code to handler, which
 * runs on the UI thread, closes the loading dialog and either redraws, reloads or shows a toast.
 * Loading follows a fixed order: onCreate, then initctrl reads the ids and user, initctrl1
 * fetches, handler stores askResp on ASK_00, and initctrl2 sets the title-bar action, builds a
 * fresh ImageAdapter over askResp.data.chatlist and schedules the timed refresh. askResp, user and
 * the is_* flags are shared by initctrl2, onClick and the adapter, and are only read or written on
 * the UI thread, apart from the request bodies built on the worker threads.
 */
package com.evlevan.shoutibao.answer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.Chat;
import com.evlevan.shoutibao.model.ReplyItem;
import com.evlevan.shoutibao.model.ReplyResp;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CircleImageView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own header and footer refresh listener; initctrl2
 * later swaps the header listener for an anonymous one that also notifies the adapter and stamps
 * the completion time.
 */
public class Answer06Activity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Log tag shared by every LogUtils call here, including those inside ImageAdapter.
     */
    private final String tag = "Answer06Activity";
    /**
     * Message codes passed from the worker runnables to handler. ASK_01, ASK_04 and the no-network
     * code 20 have no case of their own and reach handler's default branch.
     */
    final int ASK_00 = 0;
    final int ASK_01 = 1;
    final int ASK_02 = 2;// 邀请采纳成功
    final int ASK_07 = 7;// 邀请采纳失败
    /**
     * ASK_03 is the shared success code of do_adopt and do_thank; its handler case reloads the
     * detail through initctrl1.
     */
    final int ASK_03 = 3;
    final int ASK_04 = 4;// 采纳/感谢失败
    final int ASK_06 = 6;// 追问失败
    /**
     * ASK_08 and ASK_09 are the success and failure codes of do_inviteThank, and ASK_10 is the
     * success code of do_chatadd.
     */
    final int ASK_08 = 8;
    final int ASK_09 = 9;
    final int ASK_10 = 10;

    /**
     * These views are null until ViewUtils.inject runs in onCreate, so nothing may touch them
     * before that call.
     */
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_question)
    private EditText et_question;
    @ViewInject(R.id.ll_submit)
    private LinearLayout ll_submit;

    /**
     * handler calls onHeaderRefreshComplete on this view for every message, so any reply, success
     * or failure, ends a pull in progress.
     */
    private PullToRefreshView mPullRefreshListView;
    private ImageAdapter listAdapter;
    /**
     * Read once in onCreate and sent as msg.obj by the action methods when either response code is
     * not 200.
     */
    private String err_server;
    /**
     * initctrl indexes this array with Common.getRandom(3, 1) minus 1, so a result of 1 picks the
     * first prompt and 3 the last; a result outside 1..3 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] sTitle = {
            "求学霸帮忙解答下，希望有过程哦。谢了！",
            "各位达人拜托了，这题的解题过程怎么写呢？谢谢",
            "小伙伴们，帮忙解答下这道题，我保证认真学习，帮帮忙哦~！"
    };
    private ListView mListView;
    /* 接口参数 */
    private int QuestID = 0;
    /**
     * Both ids come from the launching intent in initctrl and default to 0 when an extra is
     * absent; the answer id is read under the key "anwser_id" exactly as spelled.
     */
    private int AnswerID = 0;

    /**
     * Parsed from the stored user info in initctrl and left null when that string is empty;
     * initctrl2, do_chatadd and getView all read user.uid and so need a stored user.
     */
    private User user = null;
    /**
     * Replaced only in handler's ASK_00 case, so it always holds the last successful reply;
     * ImageAdapter treats null as an empty thread.
     */
    private ReplyResp askResp = null;
    private TextView tv_answer_title;
    /**
     * initctrl2 resets tv_next to cs1 on every redraw and switches it to cs3 only for the labels
     * that can still be acted on.
     */
    private ColorStateList cs1;
    private ColorStateList cs2;
    private ColorStateList cs3;
    private ImageView iv_question;
    private String img_url = "";
    /**
     * Created anew in initctrl with the cache root from FileUtils.getRoot(1); it loads the
     * question picture and the avatars in the rows.
     */
    private BitmapUtils bitmapUtils;

    /**
     * Inflates the list header that holds the prompt text and the question picture and keeps
     * references to both, which initctrl and initctrl2 fill in; it is inflated with no parent, so
     * its root layout params come from the ListView.
     */
    private View addHeadView() {
        View view = this.getLayoutInflater().inflate(
                R.layout.head_view_06_activity, null);
        tv_answer_title = (TextView) view.findViewById(R.id.tv_answer_title);
        iv_question = (ImageView) view.findViewById(R.id.iv_question);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The content view must be set before the findViewById calls below and before
        // ViewUtils.inject, or they find nothing.
        this.setContentView(R.layout.answer06);

        Resources resource = getBaseContext().getResources();

        cs1 = resource.getColorStateList(R.color.gery_font);
        cs2 = resource.getColorStateList(R.color.main);
        cs3 = resource.getColorStateList(R.color.gold_font);

        mPullRefreshListView = (PullToRefreshView) this
                .findViewById(R.id.ans_06_pull_refresh_view);
        mListView = (ListView) this.findViewById(R.id.pull_refresh_list);
        // The header is added before any adapter is set; initctrl2 sets the adapter only after the
        // first successful load.
        mListView.addHeaderView(this.addHeadView());

        mPullRefreshListView.setOnHeaderRefreshListener(this);
        mPullRefreshListView.setOnFooterRefreshListener(this);
        // 服务器方面错误信息
        err_server = this.getResources().getString(R.string.netbusy);
        try {
            // An IllegalArgumentException from the injector is swallowed, so a failed injection
            // shows up later as a null view rather than here.
            ViewUtils.inject(this);
        } catch (IllegalArgumentException e) {
        }
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        // Height is the screen height times the factor from Common.getHeight(96), plus 0.5 before
        // truncation so positive values round to nearest; a display height of 1280 and a factor of
        // 0.075 give 96.5, stored as 96.
        lp.height = (int) ((Constants.displayHeight * Common.getHeight(96)) + 0.5f);
        tv_title.setLayoutParams(lp);
        String title = "问答详情";
        tv_title.setText(title);

        tv_next.setVisibility(View.VISIBLE);
        tv_next.setTextSize(18);
        // INVISIBLE rather than GONE, so the hidden view still takes its space in the title bar.
        tv_last.setVisibility(View.INVISIBLE);

        iv_last.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Starts the first load; every later reload goes through initctrl1 or the timed runnable.
        this.initctrl();
    }

    /**
     * Removing the pending runnable stops the timed refresh from firing into a finished activity.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Runs on create and on every header pull, so each pull picks a new random prompt, builds a
     * new BitmapUtils and re-reads the ids and user before fetching.
     */
    private void initctrl() {
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();

        int title_index = Common.getRandom(3, 1);
        tv_answer_title.setText(sTitle[title_index - 1]);

        bitmapUtils = new BitmapUtils(this,
                FileUtils.getRoot(1));
        String userinfo = UserUtils.getUserInfo(this);
        QuestID = this.getIntent().getIntExtra("quest_id", 0);
        AnswerID = this.getIntent().getIntExtra("anwser_id", 0);

        if (!TextUtils.isEmpty(userinfo)) {
            user = new Gson().fromJson(userinfo, User.class);
        }
        this.initctrl1();
    }

    /**
     * Shows the loading dialog and fetches the question detail on a worker thread. The handler
     * receives ASK_00 on success, ASK_01 on a server or parse failure, and 20 when the device is
     * offline.
     */
    private void initctrl1() {

        // The dialog is closed by closeLoadingDialog at the top of handleMessage, so every branch
        // below must post exactly one message or the dialog stays up.
        loadingDialog.show();

        if (NetUtils.checkNet(this.getBaseContext())) {
            ThreadUtils.exec(new Runnable() {

                public void run() {
                    try {
                        Message msg = Message.obtain();
                        ServResp sr_ask = new ServResp();
                        // Builds a body of the form {"quesId":..,"answerId":..,"limit":200};
                        // accumulate on a key not yet present stores the value like put.
                        JSONObject jsonObject = new JSONObject("{}");
                        jsonObject.accumulate("quesId", QuestID);
                        jsonObject.accumulate("answerId", AnswerID);
                        jsonObject.accumulate("limit", 200);
                        String paperparam = jsonObject.toString();
                        LogUtils.v(tag, paperparam);

                        // The parsed reply goes to the handler, which replaces askResp on the UI
                        // thread. If the request fails, the list keeps the last reply.
                        sr_ask = ServUtils.askChat(getApplication(),paperparam);
                        // Only a transport code of 200 leads to parsing; a body that Gson cannot
                        // read throws JsonSyntaxException and takes the catch below.
                        if (sr_ask.code == 200) {
                            LogUtils.v(tag, sr_ask.data);
                            msg.obj = gson.fromJson(sr_ask.data, ReplyResp.class);
                            LogUtils.v(tag, sr_ask.data);
                            msg.what = ASK_00;
                            handler.sendMessage(msg);
                        } else {
                            // 请求失败，关闭定时更新
                            handler.removeCallbacks(runnable);
                            msg.what = ASK_01;
                            msg.obj = Answer06Activity.this.getResources()
                                    .getString(R.string.netbusy);
                            handler.sendMessage(msg);
                        }
                    } catch (JsonSyntaxException e) {
                        // 请求失败，关闭定时更新
                        handler.removeCallbacks(runnable);
                        Message msg = Message.obtain();
                        msg.what = ASK_01;
                        msg.obj = Answer06Activity.this.getResources()
                                .getString(R.string.netbusy);
                        LogUtils.e(tag, e.getMessage());
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        // 请求失败，关闭定时更新
                        handler.removeCallbacks(runnable);
                        Message msg = Message.obtain();
                        msg.what = ASK_01;
                        msg.obj = Answer06Activity.this.getResources()
                                .getString(R.string.netbusy);
                        LogUtils.e(tag, e.getMessage());
                        handler.sendMessage(msg);
                    }
                }
            });
        } else {
            // Offline path: posts code 20, which has no case and so toasts msg.obj, here the
            // no-network string.
            handler.removeCallbacks(runnable);
            Message msg = Message.obtain();
            msg.obj = Answer06Activity.this.getResources().getString(
                    R.string.notnet);
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same request and same messages as initctrl1 but without showing the loading dialog, so the
     * timed refresh updates the thread silently; handler still calls closeLoadingDialog on its
     * reply.
     */
    private void initctrlRunnable() {

        // 问答详情
        if (NetUtils.checkNet(this.getBaseContext())) {
            ThreadUtils.exec(new Runnable() {

                public void run() {
                    try {
                        Message msg = Message.obtain();
                        ServResp sr_ask = new ServResp();
                        JSONObject jsonObject = new JSONObject("{}");
                        jsonObject.accumulate("quesId", QuestID);
                        jsonObject.accumulate("answerId", AnswerID);
                        jsonObject.accumulate("limit", 200);
                        String paperparam = jsonObject.toString();
                        LogUtils.v(tag, paperparam);

                        // As in initctrl1, the handler replaces askResp; on failure the list keeps
                        // the last reply.
                        sr_ask = ServUtils.askChat(getApplication(),paperparam);
                        if (sr_ask.code == 200) {
                            LogUtils.v(tag, sr_ask.data);
                            msg.obj = gson.fromJson(sr_ask.data, ReplyResp.class);
                            LogUtils.v(tag, sr_ask.data);
                            msg.what = ASK_00;
                            handler.sendMessage(msg);
                        } else {
                            // 请求失败，关闭定时更新
                            handler.removeCallbacks(runnable);
                            msg.what = ASK_01;
                            msg.obj = Answer06Activity.this.getResources()
                                    .getString(R.string.netbusy);
                            handler.sendMessage(msg);
                        }
                    } catch (JsonSyntaxException e) {
                        // 请求失败，关闭定时更新
                        handler.removeCallbacks(runnable);
                        Message msg = Message.obtain();
                        msg.what = ASK_01;
                        msg.obj = Answer06Activity.this.getResources()
                                .getString(R.string.netbusy);
                        LogUtils.e(tag, e.getMessage());
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        // 请求失败，关闭定时更新
                        handler.removeCallbacks(runnable);
                        Message msg = Message.obtain();
                        msg.what = ASK_01;
                        msg.obj = Answer06Activity.this.getResources()
                                .getString(R.string.netbusy);
                        LogUtils.e(tag, e.getMessage());
                        handler.sendMessage(msg);
                    }
                }
            });
        } else {
            handler.removeCallbacks(runnable);
            Message msg = Message.obtain();
            msg.obj = Answer06Activity.this.getResources().getString(
                    R.string.notnet);
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }

    /**
     * Redraws from askResp: decides whether the current user owns the question, picks the
     * title-bar action, loads the question picture, builds a fresh adapter and schedules the timed
     * refresh. The is_* flags other than is_do_anwser are only ever set to true here, so once one
     * reply shows an adopt, thank or invite the flag stays true for the life of the activity.
     */
    private void initctrl2() {
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        if (askResp != null) {
            // Ownership compares the question's uid, turned into a String, with user.uid; a uid of
            // 42 matches only the string "42".
            is_master = String.valueOf(askResp.data.uid).equals(user.uid);

            // Grey is the default so the done-state labels such as 已采纳 stay grey; only the
            // actionable branches below switch to cs3.
            tv_next.setTextColor(cs1);
            ll_submit.setVisibility(View.VISIBLE);

            // Owner view. Status 3 offers adopting. At status 4, the label shows 已采纳 only if the
            // adopted answer is AnswerID itself, and 已感谢 only if AnswerID itself was thanked.
            if (is_master) {
                tv_next.setVisibility(View.VISIBLE);
                btn_submit.setText("追问");
                switch (askResp.data.status) {
                    case 3:
                        // top_right_action records which of the eight labels was chosen (1 to 8);
                        // onClick dispatches on the label text itself, not on this number.
                        top_right_action = 2;
                        tv_next.setText("采纳");
                        tv_next.setTextColor(cs3);
                        break;
                    case 4:
                        for (ReplyItem item : askResp.data.answer) {
                            if (item.is_adopt == 1 && item.id == AnswerID) {
                                is_adopt_my = true;
                                break;
                            }
                        }
                        if (is_adopt_my) {
                            top_right_action = 6;
                            tv_next.setText("已采纳");
                        } else {
                            for (ReplyItem item : askResp.data.answer) {
                                if (item.is_thank == 1 && item.id == AnswerID) {
                                    is_thanked = true;
                                    break;
                                }
                            }
                            if (is_thanked) {
                                top_right_action = 8;
                                tv_next.setText("已感谢");
                            } else {
                                top_right_action = 4;
                                tv_next.setTextColor(cs3);
                                tv_next.setText("感谢");
                            }
                        }
                        break;

                    // Any status other than 3 or 4 leaves tv_next with whatever text it already
                    // held.
                    default:
                        break;
                }
            } else {
                // Non-owner view: btn_submit sends an answerer follow-up, and the label is matched
                // against the current user's own answers by uid rather than by AnswerID.
                is_do_anwser = false;
                btn_submit.setText("追答");
                switch (askResp.data.status) {
                    case 3:

                        // Takes the first answer by the current user that has is_invite_adopt set
                        // to 1; one match is enough to show 已邀请采纳.
                        for (ReplyItem item : askResp.data.answer) {
                            if (item.is_invite_adopt == 1
                                    && String.valueOf(item.uid).equals(user.uid)) {
                                is_invite = true;
                                break;
                            }
                        }
                        if (is_invite) {
                            top_right_action = 5;
                            tv_next.setText("已邀请采纳");
                        } else {
                            top_right_action = 1;
                            tv_next.setTextColor(cs3);
                            tv_next.setText("邀请采纳");
                        }
                        break;
                    case 4:
                        // Priority at status 4 is adopted, then thanked, then invited to thank,
                        // then the offer to invite a thank; each later scan runs only when the
                        // earlier one found nothing.
                        for (ReplyItem item : askResp.data.answer) {
                            if (item.is_adopt == 1
                                    && String.valueOf(item.uid).equals(user.uid)) {
                                is_adopt_my = true;
                                break;
                            }
                        }
                        if (is_adopt_my) {
                            top_right_action = 6;
                            tv_next.setText("已采纳");
                        } else {
                            for (ReplyItem item : askResp.data.answer) {
                                if (item.is_thank == 1
                                        && String.valueOf(item.uid).equals(user.uid)) {
                                    is_thanked = true;
                                    break;
                                }
                            }
                            if (is_thanked) {
                                top_right_action = 8;
                                tv_next.setText("已感谢");
                            } else {
                                for (ReplyItem item : askResp.data.answer) {
                                    if (item.is_invite_thank == 1 && String.valueOf(item.uid).equals(user.uid)) {
                                        is_invite_thank = true;
                                        break;
                                    }
                                }
                                if (is_invite_thank) {
                                    top_right_action = 7;
                                    tv_next.setText("已邀请感谢");
                                } else {
                                    top_right_action = 3;
                                    tv_next.setTextColor(cs3);
                                    tv_next.setText("邀请感谢");
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }

                // Records whether the current user has answered and the id of the first such
                // answer; the null and size checks keep the loop off a missing list.
                if (null != askResp.data.answer
                        && askResp.data.answer.size() > 0) {
                    for (ReplyItem item : askResp.data.answer) {
                        if (item.uid.equals(user.uid)) {
                            is_do_anwser = true;
                            my_answer_id = item.id;
                            break;
                        }
                    }
                }
            }

            // askResp.data.content is passed to BitmapUtils as the image source for the header
            // picture.
            bitmapUtils.display(iv_question, askResp.data.content, true);
            // A new adapter is built on every successful load, so the list always reads the
            // askResp just stored.
            listAdapter = new ImageAdapter(this.getBaseContext(), 3);
            // From the first successful load on, a header pull reruns initctrl, tells the current
            // adapter its data changed and runs FinishRefresh to stamp the completion time.
            mPullRefreshListView
                    .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                        @Override
                        public void onHeaderRefresh(PullToRefreshView view) {
                            initctrl();
                            listAdapter.notifyDataSetChanged();
                            new FinishRefresh().execute();
                        }
                    });
            mListView.setAdapter(listAdapter);
            // ALWAYS_SCROLL keeps the list pinned to its last row whenever the data changes, so
            // the newest message stays in view.
            mListView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // The timed refresh starts only after a successful load, and not once the screen is
            // destroyed. Every failure path removes the callback, so a failed request stops the
            // timed refresh until the next success.
            if (!isDestroyed())
                handler.postDelayed(runnable, 10000);
        }
    }

    /**
     * Sizes a ListView to show every row at once: each row is built through getView, measured with
     * a 0 spec (unspecified), and the heights are summed plus one divider between each pair. Three
     * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the height is left as it is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Sends the text in et_question as a follow-up: flag 1 for the question owner and flag 2 for
     * an answerer, as chosen in onClick from is_master. Empty or blank text and an offline device
     * end with a toast before any request is made.
     */
    private void do_chatadd(final int flag) {
        // Trimming first means input made only of spaces counts as empty and gets the prompt
        // matching the flag.
        if (TextUtils.isEmpty(et_question.getText().toString().trim())) {
            if (flag == 1) {
                Toast.makeText(getBaseContext(), "请输入您的追问内容",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), "请输入回答内容",
                        Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (!NetUtils.checkNet(this.getBaseContext())) {
            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.notnet),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is closed by handler when ASK_10 or ASK_06 arrives.
        loadingDialog.show();

        ThreadUtils.exec(new Runnable() {

            public void run() {
                int addUid;
                if (flag == 1) {
                    // Flag 1 is the question owner's follow-up, sent with the question owner's
                    // uid.
                    addUid = askResp.data.uid;
                } else {
                    // Flag 2 is the answerer's follow-up, sent with the answerer's own uid, that
                    // is the current user's.
                    addUid = Integer.parseInt(user.uid);
                }
                try {
                    Message msg = Message.obtain();
                    ServResp sr_interface = new ServResp();
                    JSONObject jsonObject = new JSONObject("{}");

                    jsonObject.accumulate("quesId", QuestID);
                    jsonObject.accumulate("answerId", AnswerID);
                    // replyType 0 is the type ImageAdapter draws as a plain text bubble showing
                    // info.content.
                    jsonObject.accumulate("replyType", 0);
                    jsonObject.accumulate("picUrl", "");
                    jsonObject.accumulate("addUid", addUid);
                    jsonObject.accumulate("content", et_question.getText());

                    String paperparam = jsonObject.toString();
                    LogUtils.v(tag, paperparam);

                    sr_interface = ServUtils.askChatAdd(getApplication(),
                            paperparam);
                    LogUtils.v((tag + "-->>>>>>>>>>>"), sr_interface.data);
                    ServResp sr = ServResp.parseServResp(sr_interface.data);

                    // Success needs two checks to pass: the transport code must be 200, and the
                    // body's own code, parsed from data, must be 200. Any other pair counts as
                    // failure and posts ASK_06, including 200 with a different body code.
                    if ((sr_interface.code == 200) && (sr.code == 200)) {
                        // ASK_10 reloads the thread and then clears the input box.
                        msg.what = ASK_10;
                        handler.sendMessage(msg);
                        LogUtils.v(tag, sr_interface.data);
                    } else {
                        /* 服务器方面错误信息 */
                        msg.obj = err_server;
                        msg.what = ASK_06;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // msg.obj is left unset here, which ASK_06 allows because its case shows a
                    // fixed toast and never reads obj.
                    Message msg = Message.obtain();
                    LogUtils.e(tag, e.getMessage());
                    msg.what = ASK_06;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param id
     *            采纳答案ID
     */
    private void do_adopt(Integer id) {
        // Adopts the answer with chat id 0; onClick calls this with AnswerID when the label reads
        // 采纳.
        do_adopt(id, 0);
    }

    /**
     * @param id
     *            采纳答案ID
     * @param chat_id
     *            采纳聊天ID
     */
    private void do_adopt(final Integer id, final Integer chat_id) {
        // Offline: toast only, no dialog and no message, so the title-bar label is unchanged.
        if (!NetUtils.checkNet(this.getBaseContext())) {
            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.notnet),
                    Toast.LENGTH_LONG).show();
            return;

        }
        loadingDialog.show();

        ThreadUtils.exec(new Runnable() {

            public void run() {
                try {
                    Message msg = Message.obtain();
                    ServResp sr_interface = new ServResp();
                    JSONObject jsonObject = new JSONObject("{}");
                    jsonObject.accumulate("quesId", QuestID);
                    // addCoin is the question's ask_coin, the same amount the owner sees as "+N"
                    // on a reply_type 2 row.
                    jsonObject.accumulate("addCoin", askResp.data.ask_coin);
                    jsonObject.accumulate("answerId", id);
                    jsonObject.accumulate("chatId", chat_id);

                    String paperparam = jsonObject.toString();
                    LogUtils.v(tag, paperparam);

                    sr_interface = ServUtils.askAdopt(getApplication(), paperparam);
                    LogUtils.v(tag, sr_interface.data);
                    ServResp sr = ServResp.parseServResp(sr_interface.data);

                    // Adopt and thank share ASK_03 and ASK_04. Either success reloads the detail,
                    // and either failure toasts err_server through default.
                    if ((sr_interface.code == 200) && (sr.code == 200)) {
                        msg.what = ASK_03;
                        handler.sendMessage(msg);
                        LogUtils.v(tag, sr_interface.data);
                    } else {
                        /* 服务器方面错误信息 */
                        msg.obj = err_server;
                        msg.what = ASK_04;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = Message.obtain();
                    LogUtils.e(tag, e.getMessage());
                    msg.obj = err_server;
                    msg.what = ASK_04;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * @param id
     *            感谢答案ID
     * @param chat_id
     *            感谢聊天ID
     */
    private void do_thank(final Integer id, final Integer chat_id) {
        if (!NetUtils.checkNet(this.getBaseContext())) {
            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.notnet),
                    Toast.LENGTH_LONG).show();
            return;

        }
        loadingDialog.show();

        ThreadUtils.exec(new Runnable() {

            public void run() {
                try {
                    Message msg = Message.obtain();
                    ServResp sr_interface = new ServResp();
                    JSONObject jsonObject = new JSONObject("{}");
                    // The body holds only the question, answer and chat ids; unlike do_adopt it
                    // carries no coin amount.
                    jsonObject.accumulate("quesId", QuestID);
                    jsonObject.accumulate("answerId", id);
                    jsonObject.accumulate("chatId", chat_id);

                    String paperparam = jsonObject.toString();
                    LogUtils.v(tag, paperparam);
                    sr_interface = ServUtils.askThank(getApplication(),
                            paperparam);
                    LogUtils.v(tag, sr_interface.data);
                    ServResp sr = ServResp.parseServResp(sr_interface.data);
                    // Same codes as do_adopt: ASK_03 reloads, ASK_04 toasts err_server.
                    if ((sr_interface.code == 200) && (sr.code == 200)) {
                        msg.what = ASK_03;
                        handler.sendMessage(msg);
                        LogUtils.v(tag, sr_interface.data);
                    } else {
                        /* 服务器方面错误信息 */
                        msg.obj = err_server;
                        msg.what = ASK_04;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = Message.obtain();
                    LogUtils.e(tag, e.getMessage());
                    msg.obj = err_server;
                    msg.what = ASK_04;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * @param id
     *            邀请采纳答案ID
     */
    private void do_inviteadopt(final Integer id) {
        if (!NetUtils.checkNet(this.getBaseContext())) {
            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.notnet),
                    Toast.LENGTH_LONG).show();
            return;

        }
        loadingDialog.show();
        ThreadUtils.exec(new Runnable() {

            public void run() {
                try {
                    Message msg = Message.obtain();
                    ServResp sr_interface = new ServResp();
                    JSONObject jsonObject = new JSONObject("{}");
                    jsonObject.accumulate("quesId", QuestID);
                    jsonObject.accumulate("answerId", id);

                    String paperparam = jsonObject.toString();
                    LogUtils.v(tag, paperparam);
                    sr_interface = ServUtils.askInviteAdopt(getApplication(),
                            paperparam);
                    LogUtils.v(tag, sr_interface.data);
                    ServResp sr = ServResp.parseServResp(sr_interface.data);
                    // Success posts ASK_02, which reloads. Failure posts ASK_07, which shows a
                    // fixed toast.
                    if ((sr_interface.code == 200) && (sr.code == 200)) {
                        msg.what = ASK_02;
                        handler.sendMessage(msg);
                        LogUtils.v(tag, sr_interface.data);
                    } else {
                        /* 服务器方面错误信息 */
                        msg.obj = err_server;
                        msg.what = ASK_07;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = Message.obtain();
                    LogUtils.e(tag, e.getMessage());
                    msg.obj = err_server;
                    msg.what = ASK_07;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * @param id
     *            邀请感谢答案ID
     */
    private void do_inviteThank(final Integer id) {
        if (!NetUtils.checkNet(this.getBaseContext())) {
            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.notnet),
                    Toast.LENGTH_LONG).show();
            return;

        }
        loadingDialog.show();

        ThreadUtils.exec(new Runnable() {

            public void run() {
                try {
                    Message msg = Message.obtain();
                    ServResp sr_interface = new ServResp();
                    JSONObject jsonObject = new JSONObject("{}");
                    jsonObject.accumulate("quesId", QuestID);
                    jsonObject.accumulate("answerId", id);

                    String paperparam = jsonObject.toString();
                    LogUtils.v(tag, paperparam);
                    sr_interface = ServUtils.askInviteThank(getApplication(),
                            paperparam);
                    LogUtils.v(tag, sr_interface.data);
                    ServResp sr = ServResp.parseServResp(sr_interface.data);
                    // Success posts ASK_08, which reloads. Failure posts ASK_09, which shows a
                    // fixed toast.
                    if ((sr_interface.code == 200) && (sr.code == 200)) {
                        msg.what = ASK_08;
                        handler.sendMessage(msg);
                        LogUtils.v(tag, sr_interface.data);
                    } else {
                        /* 服务器方面错误信息 */
                        msg.obj = err_server;
                        msg.what = ASK_09;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = Message.obtain();
                    LogUtils.e(tag, e.getMessage());
                    msg.obj = err_server;
                    msg.what = ASK_09;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Stays 0 until initctrl2 chooses a label from the first reply.
     */
    private int top_right_action = 0;

    /**
     * Built on the main thread along with the activity, so handleMessage runs on the UI thread and
     * may touch views and askResp.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closing the dialog and ending a header refresh come first so every outcome,
            // including a toast, leaves the screen idle.
            closeLoadingDialog();
            mPullRefreshListView.onHeaderRefreshComplete();
            // ASK_00, ASK_02, ASK_03, ASK_08 and ASK_10 mean success: ASK_00 redraws from askResp
            // and the others reload. ASK_06, ASK_07 and ASK_09 show a fixed toast. ASK_01, ASK_04,
            // 20 or any other value falls to default, which toasts msg.obj, so whoever sends those
            // codes must set obj to a String.
            switch (msg.what) {
                case ASK_00:
                    // msg.obj is the ReplyResp that Gson parsed on the worker thread; storing it
                    // before initctrl2 is what lets the redraw and the new adapter see it.
                    askResp = (ReplyResp) msg.obj;
                    initctrl2();
                    break;
                case ASK_02:
                    // A successful invite to adopt reloads the detail so initctrl2 can switch the
                    // label to 已邀请采纳.
                    initctrl1();
                    break;
                case ASK_07:
                    Toast.makeText(getBaseContext(), "服务器繁忙追答失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case ASK_03:
                    initctrl1();
                    break;
                case ASK_06:
                    Toast.makeText(getBaseContext(), "服务器繁忙追答失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case ASK_08:
                    initctrl1();
                    break;
                case ASK_09:
                    Toast.makeText(getBaseContext(), "服务器繁忙追答失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case ASK_10:
                    initctrl1();
                    // The box is cleared only after success, so text that failed to send stays in
                    // place for another try.
                    et_question.setText("");
                    break;
                default:
                    // The cast requires a String in msg.obj; every sender of ASK_01, ASK_04 and
                    // code 20 shown here sets one.
                    Toast.makeText(getBaseContext(), (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * True until initctrl2 computes it from the first reply; onClick reads it to choose flag 1 or
     * 2 for do_chatadd.
     */
    private boolean is_master = true;
    private boolean is_do_anwser = false;
    private boolean is_thanked = false;
    private boolean is_invite = false;
    private boolean is_adopt_my = false;
    private boolean is_invite_thank = false;

    private boolean invite_status = false;
    private int my_answer_id = 0;

    /**
     * btn_submit sends a follow-up whose flag depends on ownership; tv_next dispatches by its
     * visible label, and the done-state labels such as 已采纳 match none of the four checks, so
     * tapping them does nothing; iv_last closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (is_master) {
                    do_chatadd(1);
                } else {
                    do_chatadd(2);
                }
                break;
            case R.id.tv_next:
                // The four labels are distinct, so at most one of these checks matches; each acts
                // on AnswerID.
                if (tv_next.getText().toString().equals("采纳")) {
                    do_adopt(AnswerID);
                }
                if (tv_next.getText().toString().equals("邀请采纳")) {
                    do_inviteadopt(AnswerID);
                }
                if (tv_next.getText().toString().equals("感谢")) {
                    do_thank(AnswerID, 0);
                }
                if (tv_next.getText().toString().equals("邀请感谢")) {
                    do_inviteThank(AnswerID);
                }
                break;
            case R.id.iv_last:
                finish();
                break;

        }

    }

    /**
     * Draws askResp.data.chatlist as chat rows. getView ignores the recycled view and inflates a
     * fresh layout for every call, choosing it by reply_type and by whether the sender, or for
     * some types the question owner, is the current user. A first switch inflates and wires the
     * views, and a second switch fills them.
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * typeid is stored from the constructor; initctrl2 passes 3.
         */
        public ImageAdapter(Context c, int _typeid) {
            mContext = c;

            typeid = _typeid;

        }

        public int typeid = 0;

        /**
         * A new holder is made for each row and set as the row's tag; its fields are only those
         * the row's layout needs.
         */
        private class ViewHolder {

            TextView tv_action_position;

            CircleImageView iv_style1_photo;
            TextView tv_answer_time;

            TextView tv_yuanbao_count;

            Button btn_invite;

            int postion = 0;

            int status = 0;
        }

        /**
         * An empty list before the first successful load, so the ListView shows only the header.
         */
        public int getCount() {
            if (askResp == null) {
                return 0;
            } else {
                return askResp.data.chatlist.size();
            }
        }

        public Object getItem(int position) {
            if (askResp == null) {
                return null;
            } else {
                return askResp.data.chatlist.get(position);
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * position excludes the list header, since ListView wraps this adapter and offsets for the
         * header, so it indexes chatlist directly.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (askResp == null) {
                return null;
            }

            Chat info = askResp.data.chatlist.get(position);

            // Every case below assigns convertView, so the recycled view passed in is never
            // reused.
            holder = new ViewHolder();

            LogUtils.e(tag, ("-->>>>>>>>>>" + String.valueOf(info.reply_type)));
            switch (info.reply_type) {
                case 0:
                    // Type 0: the current user's own messages use the item_9_right_1 layout
                    // without an avatar; anyone else's use item_9_left_1 with an avatar sized like
                    // the title bar.
                    if (String.valueOf(info.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_1,
                                null);

                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_1,
                                null);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo.getLayoutParams();
                        // Same rounding as the title bar: screen size times the factor from
                        // Common.getHeight or Common.getWidth, plus 0.5, then truncated.
                        lp.height = (int) ((Constants.displayHeight * Common
                                .getHeight(96)) + 0.5f);
                        lp.width = (int) ((Constants.displayWidth * Common
                                .getWidth(96)) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);
                    }
                    holder.tv_answer_time = (TextView) convertView
                            .findViewById(R.id.tv_9_item);

                    break;
                case 1:
                    // No layout shows type 1, so its row is left empty.
                    convertView = new View(mContext);
                    break;
                case 2:
                    // Type 2 picks its layout by whether the current user owns the question, not
                    // by who sent the row.
                    if (String.valueOf(askResp.data.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_adopt,
                                null);
                        holder.tv_yuanbao_count = (TextView) convertView
                                .findViewById(R.id.tv_yuanbao_count);

                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_adopt,
                                null);
                        holder.tv_yuanbao_count = (TextView) convertView
                                .findViewById(R.id.tv_yuanbao_count);

                    }

                    break;
                case 3:
                    // Type 3: only rows from someone else get a button. At status 4 it reads 已采纳
                    // with no listener if is_adopt_my is set, otherwise 感谢Ta, which thanks; at any
                    // other status it adopts. Both use this row's chat id.
                    if (String.valueOf(info.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_yaoqing,
                                null);

                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_yaoqing,
                                null);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo.getLayoutParams();
                        lp.height = (int) ((Constants.displayHeight * Common
                                .getHeight(96)) + 0.5f);
                        lp.width = (int) ((Constants.displayWidth * Common
                                .getWidth(96)) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);

                        holder.btn_invite = (Button) convertView
                                .findViewById(R.id.btn_9_item);
                        if (askResp.data.status == 4) {
                            if (is_adopt_my) {
                                holder.btn_invite.setText("已采纳");
                            } else {
                                holder.btn_invite.setText("感谢Ta");
                                // The chat id is stored in the button's tag as a String and parsed
                                // back in the click, so each listener acts on the row it was built
                                // for.
                                holder.btn_invite.setTag(String.valueOf(info.id));
                                holder.btn_invite
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                do_thank(
                                                        AnswerID,
                                                        Integer.parseInt((String) v
                                                                .getTag()));
                                            }
                                        });
                            }
                        } else {
                            holder.btn_invite.setTag(String.valueOf(info.id));
                            holder.btn_invite
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            do_adopt(AnswerID, Integer.parseInt((String) v
                                                            .getTag()));
                                        }
                                    });
                        }

                    }
                    break;
                case 4:
                    // Type 4 picks its layout by question ownership; the owner gets the layout
                    // with an avatar and the button hidden, everyone else the plain layout.
                    if (String.valueOf(askResp.data.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_yaoqing,
                                null);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo.getLayoutParams();
                        lp.height = (int) ((Constants.displayHeight * Common
                                .getHeight(96)) + 0.5f);
                        lp.width = (int) ((Constants.displayWidth * Common
                                .getWidth(96)) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);

                        holder.btn_invite = (Button) convertView
                                .findViewById(R.id.btn_9_item);
                        holder.btn_invite.setVisibility(View.GONE);
                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_yaoqing,
                                null);
                    }
                    break;
                case 5:
                    // Type 5 is laid out like type 3 but the button is always hidden, so these
                    // rows carry no action.
                    if (String.valueOf(info.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_yaoqing,
                                null);

                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_yaoqing,
                                null);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo.getLayoutParams();
                        lp.height = (int) ((Constants.displayHeight * Common
                                .getHeight(96)) + 0.5f);
                        lp.width = (int) ((Constants.displayWidth * Common
                                .getWidth(96)) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);

                        holder.btn_invite = (Button) convertView
                                .findViewById(R.id.btn_9_item);
                        holder.btn_invite.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    // Type 6: rows from someone else get a button that thanks with this row's chat
                    // id; the current user's own rows have no button.
                    if (String.valueOf(info.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_yaoqing_thank,
                                null);

                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_yaoqing_thank,
                                null);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo.getLayoutParams();
                        lp.height = (int) ((Constants.displayHeight * Common
                                .getHeight(96)) + 0.5f);
                        lp.width = (int) ((Constants.displayWidth * Common
                                .getWidth(96)) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);

                        holder.btn_invite = (Button) convertView
                                .findViewById(R.id.btn_9_item);
                        holder.btn_invite.setTag(String.valueOf(info.id));
                        holder.btn_invite
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        do_thank(AnswerID, Integer.parseInt((String) v
                                                        .getTag()));
                                    }
                                });
                    }
                    break;

                case 7:
                    // Type 7 mirrors type 4 using the thank layouts: the owner sees an avatar and
                    // no button.
                    if (String.valueOf(askResp.data.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_yaoqing_thank,
                                null);
                        holder.iv_style1_photo = (CircleImageView) convertView
                                .findViewById(R.id.iv_style1_photo);
                        ViewGroup.LayoutParams lp = holder.iv_style1_photo.getLayoutParams();
                        lp.height = (int) ((Constants.displayHeight * Common
                                .getHeight(96)) + 0.5f);
                        lp.width = (int) ((Constants.displayWidth * Common
                                .getWidth(96)) + 0.5f);
                        holder.iv_style1_photo.setLayoutParams(lp);

                        holder.btn_invite = (Button) convertView
                                .findViewById(R.id.btn_9_item);
                        holder.btn_invite.setVisibility(View.GONE);
                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_yaoqing_thank,
                                null);
                    }
                    break;
                case 8:
                    // Type 8 picks its layout by question ownership; both sides show the coin text
                    // filled in below.
                    if (String.valueOf(askResp.data.uid).equals(user.uid)) {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_right_thank,
                                null);
                        holder.tv_yuanbao_count = (TextView) convertView
                                .findViewById(R.id.tv_yuanbao_count);

                    } else {
                        convertView = View.inflate(getBaseContext(),
                                R.layout.item_9_left_thank,
                                null);
                        holder.tv_yuanbao_count = (TextView) convertView
                                .findViewById(R.id.tv_yuanbao_count);

                    }

                    break;
            }

            holder.tv_action_position = new TextView(mContext);

            // The holder is stored on the row so its views stay reachable from the row itself.
            convertView.setTag(holder);

            holder.postion = position;

            // Each avatar load runs under the same condition that looked up iv_style1_photo in the
            // first switch; if the two conditions ever differ, display would be given a null view.
            switch (info.reply_type) {
                case 0:
                    if (!String.valueOf(info.uid).equals(user.uid) && !TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo,info.avatar,false);
                    }
                    holder.tv_answer_time.setText(info.content);
                    break;
                case 1:
                    break;
                case 2:
                    // Only the question owner sees the "+ask_coin" amount, for example "+5" when
                    // ask_coin is 5; other users keep the layout's own text.
                    if (String.valueOf(askResp.data.uid).equals(user.uid)) {
                        holder.tv_yuanbao_count.setText("+"
                                + String.valueOf(askResp.data.ask_coin));
                    }
                    break;
                case 3:
                    if (!String.valueOf(info.uid).equals(user.uid) && !TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo,info.avatar,false);
                    }
                    break;
                case 4:
                    if (String.valueOf(askResp.data.uid).equals(user.uid) && !TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo,info.avatar,false);
                    }

                    break;
                case 5:
                    if (!String.valueOf(info.uid).equals(user.uid) && !TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo,info.avatar,false);
                    }
                    break;
                case 6:
                    if (!String.valueOf(info.uid).equals(user.uid) && !TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo,info.avatar,false);
                    }
                    break;
                case 7:
                    if (String.valueOf(askResp.data.uid).equals(user.uid) && !TextUtils.isEmpty(info.avatar)) {
                        bitmapUtils.display(holder.iv_style1_photo,info.avatar,false);
                    }

                    break;
                case 8:
                    // Every reply_type 8 row shows a fixed "+1" whichever layout was chosen.
                    holder.tv_yuanbao_count.setText("+1");
                    break;
            }

            holder.tv_action_position.setText(String.valueOf(position));

            return convertView;
        }

        private Context mContext;
    }

    /**
     * Timed refresh, posted 10 seconds after each successful load by initctrl2 and removed in
     * onDestroy and on every failed fetch.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            update();
            handler.postDelayed(this, 6 * 1000);
            handler.removeCallbacks(runnable);
        }

        void update() {
            // Runs without the loading dialog. A successful result arrives as ASK_00 and redraws
            // through initctrl2.
            initctrlRunnable();
        }
    };

    /**
     * No paging: a footer pull is ended at once without loading anything.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullRefreshListView.onFooterRefreshComplete();
    }

    /**
     * The background step does nothing, so this only brings the end of a header pull back to the
     * UI thread and labels it with the current local time.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mPullRefreshListView.onHeaderRefreshComplete("更新于:"
                    + new Date().toLocaleString());
        }
    }

    /**
     * Handles header pulls only until initctrl2 installs its own listener after the first
     * successful load; handler ends the pull when the reply arrives.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        initctrl();
    }

}
