/*
 * Registration step that shows a grid of twelve grade buttons, lets the user pick one, and submits
 * the pick when the confirm button is pressed. The adapter's click listener stores the tapped
 * button in temp_bt and swaps backgrounds so only that button looks selected. onClick reads
 * temp_bt's label, converts it with Common.getGradeVal and passes the value to do_update under
 * code 4 with this class's handler and tag. The handler opens MainActivity when a message with
 * what 4 arrives and shows a failure toast for any other code.
 */
package com.evlevan.shoutibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.reg_step3)
public class Reg3Activity extends RegBaseActivity implements OnClickListener{
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.gv_reg3)
    private GridView gv_reg3;
    @ViewInject(R.id.bt_ok)
    private Button bt_ok;

    /**
     * Passed to do_update together with the handler on each submit.
     */
    private final String tag = "Reg3Activity";
    /**
     * Grid labels in display order; getCount and getItem read this array, and the picked label's
     * text is what later goes to Common.getGradeVal.
     */
    private String[] sGrade = { "一年级", "二年级", "三年级", "四年级", "五年级",
            "六年级", "初一", "初二", "初三", "高一", "高二", "高三" };
    /**
     * Last tapped grade button, or null until the first tap; the confirm button refuses to submit
     * while it is null.
     */
    private Button temp_bt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
        // Bar height scales with screen height; adding 0.5f before the int cast rounds to nearest,
        // e.g. a product of 95.6 becomes 96.1 and casts to 96 instead of 95.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        rl_top_menu.setLayoutParams(lp);

        tv_last.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
        iv_next.setVisibility(View.GONE);
        tv_title.setText("选择年级");

        iv_last.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        gv_reg3.setAdapter(new ImageAdapter(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last:
                finish();
                break;
            case R.id.bt_ok:
                // Guard: without a pick there is no label to convert, so only a prompt toast is
                // shown.
                if (temp_bt==null) {
                    Toast.makeText(Reg3Activity.this, "请先选择您所在的年级", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The grade value comes from the label on the picked button, not from its grid
                // position.
                do_update(4, String.valueOf(Common.getGradeVal(temp_bt.getText().toString())) ,handler, tag);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                break;
        }
    }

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
            Button button;
            // Size and padding are set only when a new button is created; a recycled convertView
            // already has them.
            if (convertView == null) {
                button = new Button(mContext);
                button.setLayoutParams(new GridView.LayoutParams(
                        (int) (Constants.displayWidth * Common.getWidth(142) + 0.5f),
                        (int) (Constants.displayHeight * Common.getHeight(142) + 0.5f)));
                button.setPadding(8, 8, 8, 8);
            } else {
                button = (Button) convertView;
            }

            // Background and text are set on every bind because a recycled button still carries
            // its previous label and background.
            button.setBackgroundResource(R.drawable.i_142x142_bj);
            button.setText(sGrade[position]);

            // A fresh listener is attached on every bind and replaces the one the recycled button
            // had.
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Button tapped = (Button) v;
                    tapped.setBackgroundResource(R.drawable.i_142x142_bj_clicked);
                    // The previous pick is reset only when it is a different button; tapping the
                    // same button again keeps the selected background just set.
                    if(temp_bt != null && temp_bt != tapped)
                        temp_bt.setBackgroundResource(R.drawable.i_142x142_bj);
                    temp_bt = tapped;
                    // Changes the confirm button's background once any grade has been picked.
                    bt_ok.setBackgroundResource(R.drawable.i_660x80_but_);
                }
            });

            return button;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens MainActivity and finishes this screen, so Back from MainActivity does not
                // return to the grade picker.
                case 4:
                    Intent it = new Intent(getBaseContext(), MainActivity.class);
                    Reg3Activity.this.startActivityForResult(it, 1);
                    Reg3Activity.this.finish();
                    break;

                // Every code other than 4 counts as a failed grade update.
                default:
                    Toast.makeText(getBaseContext(), "选择年级失败", Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };

}
