/*
 * Shows an answer card for one practice paper, read from the JSON in the "Test" extra, as a grid
 * with one button per question. Tapping a button returns that question's index as "cur" in a
 * RESULT_OK result and closes the card. Submitting first checks that every question has a
 * selection. It then stamps the paper, scores it and saves it as a Practice row. Finally it opens
 * PracticeResultActivity with the same GradeParam and the updated paper JSON. With actiontype 2
 * the submit button is hidden, so the card can only jump back to a question.
 */
package com.evlevan.shoutibao.practice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.Practice;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.Test;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.DateUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;

/**
 * @title 答题卡 Activity
 *
 */
@ContentView(R.layout.practicecard)
public class PracticeCardActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = "PracticeCardActivity";

    @ViewInject(R.id.iv_last)
    private ImageView iv_last;

    @ViewInject(R.id.fl_top)
    private FrameLayout fl_top;

    @ViewInject(R.id.ll_top_title)
    private LinearLayout ll_top_title;

    @ViewInject(R.id.iv_top_mid)
    private ImageView iv_top_mid;

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.gv_card)
    private GridView gv_card;

    @ViewInject(R.id.ll_submit)
    private LinearLayout ll_submit;

    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    private MyAdapter myadapter = null;

    /**
     * Replaced in onCreate by the parsed paper. The adapter, checkComplate and saveToDB all read
     * this same object, so answers and scores stay in one place.
     */
    private TestPaper tp = new TestPaper();

    /**
     * Defaults to 1 when the extra is absent. Only the value 2 changes behaviour, by hiding the
     * submit button.
     */
    private int actiontype;

    // 数据库
    private DbUtils db = null;
    /**
     * Read from the "data" extra. It is forwarded to the result screen and supplies the type,
     * grade, subject and subtype that saveToDB stores.
     */
    private GradeParam gp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        db = DBUtils.CreateDB(this);

        gp = (GradeParam) getIntent().getSerializableExtra("data");

        String testinfo = getIntent().getStringExtra("Test");
        actiontype = getIntent().getIntExtra("actiontype", 1);
        if (actiontype == 2) {
            tv_submit.setVisibility(View.GONE);
        }
        LogUtils.v(tag, testinfo);
        // Must run before the title is set and before the adapter is built, because both read tp.
        tp = gson.fromJson(testinfo, TestPaper.class);

        // 设置菜单高度
        ViewGroup.LayoutParams lp = fl_top.getLayoutParams();
        // The screen height is scaled by Common.getHeight(96), and 0.5f is added so the int cast
        // rounds to the nearest pixel. For example, 71.6 becomes 72.1 and then 72, instead of
        // truncating to 71.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        fl_top.setLayoutParams(lp);

        lp = ll_top_title.getLayoutParams();
        lp.height = (int) (Constants.displayHeight * Common.getHeight(110) + 0.5f);
        ll_top_title.setLayoutParams(lp);

        lp = ll_submit.getLayoutParams();
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        ll_submit.setLayoutParams(lp);

        iv_top_mid.setVisibility(View.GONE);
        tv_top_title.setText("答题卡");
        tv_title.setText(tp.title);

        iv_last.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        initData();

        // Created after tp is parsed, because getCount reads tp.list directly.
        myadapter = new MyAdapter(this);
        gv_card.setVerticalSpacing(10);
        gv_card.setAdapter(myadapter);

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_last:
            finish();
            break;
        case R.id.tv_submit:
            if (checkComplate()) {
                // The time is set before saveToDB, so both the stored JSON and the JSON passed to
                // the result screen carry it.
                tp.createat = DateUtils.getNow();
                saveToDB();
                Intent it = new Intent(this, PracticeResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", gp);
                it.putExtras(bundle);
                it.putExtra("Test", gson.toJson(tp));
                startActivityForResult(it, 25);
                finish();
            } else {
                Toast.makeText(this, "做完所有试题才能提交", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /**
     * Returns false at the first question whose selecter is -1, meaning unanswered. An empty list
     * returns true.
     */
    private boolean checkComplate() {
        for (Test item : tp.list) {
            if (item.selecter == -1)
                return false;
        }
        return true;
    }

    /**
     * Counts a question as correct when the option at its selecter index has isanswer set, and
     * stores the remainder in tp.errorNum. For example, 10 questions with 7 correct gives errorNum
     * 3. This requires checkComplate to have passed, since a selecter of -1 would make items.get
     * throw.
     */
    private void saveToDB() {
        try {
            int count = 0;
            Practice practice = new Practice();
            for (Test item : tp.list) {
                if (item.items.get(item.selecter).isanswer) {
                    count++;
                }
            }
            tp.errorNum = tp.list.size() - count;

            practice.setUserName(ServUtils.getToken(this));
            practice.setTypeName(gp.PracticeType);
            practice.setSubjectName(Common.getXDName(gp.Grade) + Common.getSubjectName(gp.Subject));
            practice.setCounts(tp.list.size());
            practice.setErrCounts(tp.errorNum);
            practice.setJson(gson.toJson(tp));

            // The chapter key is the first space-separated token of the title. Rows whose chapter
            // starts with that token are counted with a LIKE prefix match. With none, the token is
            // used alone; otherwise the count is appended. For example, title "U1 Sets" with two
            // earlier matches gives "U1 2".
            long counts = this.db.count(Selector.from(Practice.class).where("chapter", "like",
                    tp.title.split(" ")[0] + "%"));
            if (counts == 0) {
                practice.setChapter(tp.title.split(" ")[0]);
            } else {
                practice.setChapter(tp.title.split(" ")[0] + " " + String.valueOf(counts));
            }
            // 设定父节点
            switch (gp.PracticeSubType) {
            case 1:
                practice.setNode("模拟考场");
                break;
            case 2:
                practice.setNode("章节练习");
                break;
            case 3:
                practice.setNode("考点练习");
                break;
            default:
                practice.setNode(tp.title);
                break;
            }
            practice.setCrDate(new Date());
            this.db.save(practice);
        } catch (DbException e) {
            // A DbException is only printed. onClick still goes on to open the result screen.
            e.printStackTrace();
        }
    }

    /**
     * Binds one button per question in tp.list. Each bind reads the current answer state, so a
     * refresh shows the latest selections.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;

        public MyAdapter(Context c) {

            mContext = c;
        }

        @Override
        public int getCount() {
            return tp.list.size();
        }

        @Override
        public Object getItem(int position) {

            return tp.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Button bt_node;
            // A recycled view is reused as a Button. Layout params, text, colours and listener are
            // all set again on every bind.
            if (convertView == null) {
                bt_node = new Button(mContext);
            } else {
                bt_node = (Button) convertView;
            }
            bt_node.setLayoutParams(new AbsListView.LayoutParams((int) (Constants.displayWidth * Common.getWidth(80) + 0.5f),
                    (int) (Constants.displayHeight * Common.getHeight(80) + 0.5f)));
            tp.list.get(position);
            // Shows "?" when useranswer is the empty string; otherwise shows the stored answer
            // text.
            bt_node.setText("".equals(tp.list.get(position).useranswer) ? "?" : tp.list.get(position).useranswer);
            bt_node.setTextSize(12);

            // Unanswered questions get green text on the i_72x72_2 background. Answered ones get
            // white text on i_72x72.
            if (tp.list.get(position).selecter == -1) {
                bt_node.setTextColor(Color.parseColor("#19a97b"));
                bt_node.setBackgroundResource(R.drawable.i_72x72_2);
            } else {
                bt_node.setTextColor(Color.parseColor("#ffffff"));
                bt_node.setBackgroundResource(R.drawable.i_72x72);
            }
            // The position is kept in the tag, and the listener reads the index back from the view
            // rather than from the captured variable.
            bt_node.setTag(position);
            bt_node.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    int index = (Integer) v.getTag();
                    intent.putExtra("cur", index);
                    // "cur" tells the caller which question index to jump to.
                    PracticeCardActivity.this.setResult(RESULT_OK, intent);
                    PracticeCardActivity.this.finish();
                }
            });

            return bt_node;
        }
    }
}
