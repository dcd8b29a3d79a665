/*
 * Runs the app's main screen: a bottom tab bar of five fragments, built from three parallel arrays
 * indexed by tab position. Each tab's indicator view is stored in tabs in creation order, so
 * TabHostListener can recolor titles by position. Position 3 opens WebViewActivity instead and
 * switches back to the last tab. onCreate also starts feedback and push services, binding the
 * stored user token as a push alias on a background thread, and requests runtime permissions. A
 * double back press within two seconds kills the process.
 */
package com.evlevan.shoutibao;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.fragment.AnswerFragment;
import com.evlevan.shoutibao.fragment.IndexFragment;
import com.evlevan.shoutibao.fragment.Main;
import com.evlevan.shoutibao.fragment.Practice;
import com.evlevan.shoutibao.fragment.UC;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.util.Log;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 软件主界面
 *
 */
@ContentView(R.layout.main)
@SuppressLint("ResourceAsColor")
public class MainActivity extends MyPermissionsActivity {
    private String tag = "MainActivity";

    /**
     * 使用权限
     */
    private static final String[] PERMISSION_LIST = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
    };

    /**
     * Filled by ViewUtils.inject in onCreate. setupTabView depends on it, so injection must come
     * first.
     */
    @ViewInject(R.id.tabhost)
    private FragmentTabHost mTabHost;

    private Resources resource;
    /**
     * cs0 is the highlight color given to the title of the tab being entered, and cs1 is the
     * default color given to the tab being left.
     */
    private ColorStateList cs0;

    private ColorStateList cs1;

    /**
     * Time of the last back press that showed the exit toast. At 0, the first press always counts
     * as a first press.
     */
    private long exitTime = 0;

    /**
     * iconArray, titleArray and fragmentArray are parallel, indexed by tab position. The build
     * loop runs to fragmentArray.length, so the other two must be at least as long.
     */
    private int[] iconArray = {R.drawable.wenda, R.drawable.lianxi,
            R.drawable.paiti, R.drawable.kecheng, R.drawable.more,};
    private String[] titleArray = {"回答", "练习", "拍题", "课程", "更多"};
    private Class[] fragmentArray = {AnswerFragment.class,
            Practice.class, Main.class,
            IndexFragment.class, UC.class};
    /**
     * Indicator views in the order getTabItemView built them, which equals tab position because
     * setupTabView builds tabs 0 to 4 in order.
     */
    private List<View> tabs = new ArrayList<View>();
    private View last_view;

    /**
     * Index of the tab shown before the current change. TabHostListener uses it to reset that
     * title's color and to return from tab 3.
     */
    private int last_position = 0;

    /**
     * Stays null until setUpUmengFeedback runs, which is why onDestroy checks for null.
     */
    PushAgent mPushAgent = null;

    FeedbackAgent fb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with the application's activity list.
        MyApplication.getInstance().addActivity(this);
        LogUtils.customTagPrefix = "xUtilsSample";
        // Configures xUtils logging: sets a custom tag prefix and turns off info-level output.
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        resource = getBaseContext().getResources();

        cs0 = resource.getColorStateList(R.color.main);
        cs1 = resource.getColorStateList(R.color.tab_text_def);
        // The listener is attached after setupTabView, so adding tabs and setCurrentTab(0) don't
        // run its tab-3 redirect or recoloring.
        setupTabView();
        mTabHost.setOnTabChangedListener(new TabHostListener());
        initData();

        Log.LOG = true;

        setUpUmengFeedback();

        // Requests every permission in PERMISSION_LIST under request code 153. The outcome returns
        // through the MyPermissionsActivity callbacks.
        requestPermission(PERMISSION_LIST, 153);
    }

    /**
     * 配置umeng的消息推送和意见反馈
     */
    private void setUpUmengFeedback() {
        // Creates the feedback agent, syncs it and turns on its audio and push options, then
        // enables push and reports app start.
        fb = new FeedbackAgent(this);

        fb.sync();
        // 开启意见反馈语音模式
        fb.openAudioFeedback();
        // 开启意见反馈推送
        fb.openFeedbackPush();
        PushAgent.getInstance(this).enable();
        mPushAgent = PushAgent.getInstance(this);
        PushAgent.getInstance(this).onAppStart();
        mPushAgent.enable();

        // The feedback user-info update and the push alias calls run on a separate thread, off the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //更新服务中保持的用户信息
                fb.updateUserInfo();
                //获取集成推送信息
                Constants.DEVICE_TOKEN = mPushAgent.getRegistrationId();

                String token = ServUtils.getToken(getBaseContext());
                try {
                    // Removes, then re-adds, the token as an alias of type "WEIXIN", so the alias
                    // is bound afresh. Each call has its own try, so a failed removal doesn't skip
                    // the add.
                    mPushAgent.removeAlias(token, "WEIXIN");
                } catch (k.e e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mPushAgent.addAlias(token, "WEIXIN");
                } catch (k.e e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void initData() {
        // Logs only whether a token exists, never its value.
        com.evlevan.shoutibao.utils.LogUtils.v(tag + "::User Token",
                ServUtils.getToken(this) != null ? "present" : "absent");
        UserUtils.getUserinfo(this);
    }

    @SuppressWarnings("null")
    private void setupTabView() {
        // Must be set up with the fragment manager and container before any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        ViewGroup.LayoutParams lp = mTabHost.getLayoutParams();
        // Same display-scaling and round-to-nearest rule as in getTabItemView.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(100) + 0.5f);
        mTabHost.setLayoutParams(lp);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {

            TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(titleArray[i])
                    .setIndicator(getTabItemView(i));
            this.mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.getTabWidget().getChildAt(i);
        }
        // last_view and last_position both start at tab 0, since no listener call has updated them
        // yet.
        mTabHost.setCurrentTab(0);
        last_view = mTabHost.getCurrentTabView();
    }

    /**
     * Inflates tab index's indicator: index 0, 1 and 2 each use their own layout, and 3 and 4
     * share the default one. Only index 0 gets cs0 at creation, so it starts highlighted. The
     * center tab, index 2, gets a 100-by-100 icon instead of 50-by-50. Each call also appends the
     * view to tabs, so it must run once per tab, in order.
     */
    private View getTabItemView(int index) {
        View view = null;
        LinearLayout ll_icon = null;
        ImageView iv_icon = null;
        TextView tv_icon = null;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ViewGroup.LayoutParams lp;
        switch (index) {
            case 0:
                view = layoutInflater.inflate(R.layout.tab_bottom_nav_0, null);
                ll_icon = (LinearLayout) view.findViewById(R.id.ll_icon);

                lp = ll_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(100) + 0.5f);
                ll_icon.setLayoutParams(lp);

                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                iv_icon.setImageResource(iconArray[index]);

                lp = iv_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(50) + 0.5f);
                lp.width = (int) (Constants.displayWidth * Common.getWidth(50) + 0.5f);
                iv_icon.setLayoutParams(lp);

                tv_icon = (TextView) view.findViewById(R.id.tv_icon);
                // 在此处选中和未选中的颜色样式
                tv_icon.setTextColor(cs0);
                tv_icon.setText(titleArray[index]);
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.tab_bottom_nav_mid_new,
                        null);
                ll_icon = (LinearLayout) view.findViewById(R.id.ll_icon);

                lp = ll_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(100) + 0.5f);
                ll_icon.setLayoutParams(lp);

                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                iv_icon.setImageResource(iconArray[index]);

                lp = iv_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(50) + 0.5f);
                lp.width = (int) (Constants.displayWidth * Common.getWidth(50) + 0.5f);
                iv_icon.setLayoutParams(lp);

                tv_icon = (TextView) view.findViewById(R.id.tv_icon);
                tv_icon.setText(titleArray[index]);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.tab_bottom_nav_mid, null);
                ll_icon = (LinearLayout) view.findViewById(R.id.ll_icon);

                lp = ll_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(100) + 0.5f);
                ll_icon.setLayoutParams(lp);

                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                iv_icon.setImageResource(iconArray[index]);

                lp = iv_icon.getLayoutParams();
                // The center tab's icon fills the full bar height instead of half of it.
                lp.height = (int) (Constants.displayHeight * Common.getHeight(100) + 0.5f);
                lp.width = (int) (Constants.displayWidth * Common.getWidth(100) + 0.5f);
                iv_icon.setLayoutParams(lp);

                tv_icon = (TextView) view.findViewById(R.id.tv_icon);
                tv_icon.setText(titleArray[index]);
                break;
            default:
                view = layoutInflater.inflate(R.layout.tab_bottom_nav, null);
                ll_icon = (LinearLayout) view.findViewById(R.id.ll_icon);

                lp = ll_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(100) + 0.5f);
                ll_icon.setLayoutParams(lp);

                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                iv_icon.setImageResource(iconArray[index]);

                lp = iv_icon.getLayoutParams();
                lp.height = (int) (Constants.displayHeight * Common.getHeight(50) + 0.5f);
                lp.width = (int) (Constants.displayWidth * Common.getWidth(50) + 0.5f);
                iv_icon.setLayoutParams(lp);

                tv_icon = (TextView) view.findViewById(R.id.tv_icon);
                tv_icon.setText(titleArray[index]);
                break;
        }
        // This append is what lines up tabs.get(position) with the tab at that position.
        tabs.add(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back presses, so the default back handling never runs for this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Pressing at time t shows the toast and records t. A second press at t+1500 fails the
            // over-2000 test and exits, while one at t+2500 just shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "双击退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Ends the whole process rather than just finishing this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Push is turned off only if the agent was created and is currently enabled.
        if (mPushAgent != null && mPushAgent.isEnabled()) {
            mPushAgent.disable();
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        // Only defers to the base class; granting permissions adds no screen-specific step.
        super.permissionSuccess(requestCode);

    }

    /**
     * Highlights the newly selected tab's title and resets the previous one, except for tab 3,
     * which only opens a web page.
     */
    private class TabHostListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            View v = tabs.get(position);
            TextView tv_temp = (TextView) v.findViewById(R.id.tv_icon);
            // 课程页打开网页，并回到上一个标签
            if (position == 3) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class));
                }
                mTabHost.setCurrentTab(last_position);
                return;
            }

            // Highlights the title of the tab just entered.
            if (cs0 != null) {
                tv_temp.setTextColor(cs0);
            }
            tv_temp = (TextView) tabs.get(last_position).findViewById(
                    R.id.tv_icon);
            // Skipped when the position didn't change, as in the switch back from tab 3. Without
            // this check, the title just highlighted would be reset straight away.
            if (cs1 != null && position != last_position) {
                tv_temp.setTextColor(cs1);
            }
            last_view = v;
            last_position = position;
        }

    }

}
