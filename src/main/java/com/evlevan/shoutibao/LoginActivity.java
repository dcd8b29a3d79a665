/*
 * Runs the login screen: it scales its widgets to the display, checks the two input fields, and
 * sends a JSON login request on a worker thread. The worker reports back by filling the shared msg
 * field and sending it to handler. There, what 200 opens MainActivity, and every other code shows
 * an error toast. The login button's listener is removed while a request is in flight, and handler
 * puts it back on every outcome. The WeChat icon instead sends an OAuth request through the WeChat
 * API and closes this screen.
 */
package com.evlevan.shoutibao;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.MySharedPreferences;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to LogUtils for this screen's request and error logging.
     */
    private final String tag = "LoginActivity";

    @ViewInject(R.id.iv_top_ad)
    private ImageView iv_top_ad;

    @ViewInject(R.id.ll_login_mid1)
    private LinearLayout ll_login_mid1;
    @ViewInject(R.id.ll_login_mid2)
    private LinearLayout ll_login_mid2;

    @ViewInject(R.id.iv_user)
    private ImageView iv_user;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;

    @ViewInject(R.id.iv_password)
    private ImageView iv_password;
    @ViewInject(R.id.et_verifycode)
    private EditText et_verifycode;

    @ViewInject(R.id.bt_login)
    private TextView bt_login;
    @ViewInject(R.id.bt_reg)
    private TextView bt_reg;
    @ViewInject(R.id.tv_f_password)
    private TextView tv_f_password;

    @ViewInject(R.id.iv_qq)
    private ImageView iv_qq;
    @ViewInject(R.id.iv_weibo)
    private ImageView iv_weibo;
    @ViewInject(R.id.iv_weixin)
    private ImageView iv_weixin;

    private int action = 0;
    /**
     * Holds the Message for the current login attempt. doLogin obtains a fresh one each time, and
     * the path that runs sets what and obj and sends it to handler. There, what 200 means success,
     * 20 means no network, and anything else means failure.
     */
    private Message msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initCtrl and the listener setup, since it fills every @ViewInject field
        // that those steps dereference.
        ViewUtils.inject(this);
        initCtrl();

        // regToWeiXin uses api, so it has to exist before the WeChat icon can be tapped. The same
        // APP_ID is later passed to registerApp.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        findViewById(R.id.login_back).setOnClickListener(this);
        bt_login.setOnClickListener(this);
        bt_reg.setOnClickListener(this);
        tv_f_password.setOnClickListener(this);
        iv_weixin.setClickable(true);
        iv_weixin.setOnClickListener(this);
    }

    /**
     * 设置各个空间的大小缩放效果
     */
    private void initCtrl() {
        ViewGroup.LayoutParams lp;

        lp = iv_top_ad.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(720) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(370) + 0.5f);
        iv_top_ad.setLayoutParams(lp);

        lp = ll_login_mid1.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(688) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(108) + 0.5f);
        ll_login_mid1.setLayoutParams(lp);
        // Both rows get the very same LayoutParams instance, so they stay equal in size. A later
        // edit through one row's params also changes the other.
        ll_login_mid2.setLayoutParams(lp);

        lp = iv_user.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(64) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(64) + 0.5f);
        iv_user.setLayoutParams(lp);
        // As with the two rows, both icons share one params object.
        iv_password.setLayoutParams(lp);

        lp = bt_login.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(720) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(112) + 0.5f);
        bt_login.setLayoutParams(lp);

        lp = bt_reg.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(160) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(84) + 0.5f);
        bt_reg.setLayoutParams(lp);

        lp = iv_weixin.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(106) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(106) + 0.5f);
        iv_weixin.setLayoutParams(lp);
        // The weibo and QQ icons reuse the WeChat icon's params, so all three share one size.
        iv_weibo.setLayoutParams(lp);
        iv_qq.setLayoutParams(lp);

    }//end of initCtrl

    /**
     * 登录请求
     */
    private void doLogin() {
        // Mobile is checked before password. If either is empty, a toast appears and the method
        // returns before the dialog, the Message or any request exists.
        if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            Toast.makeText(this.getBaseContext(), "请输入您的手机号", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(et_verifycode.getText().toString())) {
            Toast.makeText(this.getBaseContext(), "请输入您的密码", Toast.LENGTH_LONG).show();
            return;
        }
        // Shown before the network check, so every later path must reach handler, whose two
        // branches both close it.
        loadingDialog.show();
        msg = Message.obtain();
        if (NetUtils.checkNet(this.getBaseContext())) {
            // Cleared so repeated taps can't start a second request while one is running. Both
            // handler branches restore it.
            bt_login.setOnClickListener(null);
            try {
                final JSONObject jsonObject = new JSONObject("{}");
                // On a key not yet present, accumulate stores a plain value like put. Each key
                // here is added once, so none becomes an array.
                jsonObject.accumulate("username", et_mobile.getText().toString());
                jsonObject.accumulate("password",
                        et_verifycode.getText().toString());
                jsonObject.accumulate("device", Build.MODEL);
                jsonObject.accumulate("system", "Android "
                        + Build.VERSION.RELEASE);
                jsonObject.accumulate("version",
                        Constants.SystemConfig.APP_VERNAME);
                jsonObject.accumulate("useragent", "Android");
                jsonObject.accumulate("appname", "shoutibao");
                // Formatted as height*width, so a display 1280 high and 720 wide gives "1280*720".
                jsonObject.accumulate("resolution", String.format("%s*%s",
                        String.valueOf(Constants.displayHeight),
                        String.valueOf(Constants.displayWidth)));

                String message = jsonObject.toString();
                // 日志中不输出密码
                JSONObject logObject = new JSONObject(message);
                logObject.remove("password");
                LogUtils.v(tag, logObject.toString());
                // The network call runs off the UI thread. Its outcome reaches the UI only through
                // handler.
                ThreadUtils.exec(new Runnable() {
                    @Override
                    public void run() {
                        ServResp servresp = new ServResp();
                        try {
                            servresp = ServUtils.webLogin(getApplication(),
                                    jsonObject.toString());
                            // The reply has two levels. An outer code of 200 means its data is
                            // itself a ServResp JSON, which Gson parses. Only when that inner code
                            // is also 200 is login treated as successful, and inner.data is stored
                            // as the token.
                            if (servresp.code == 200) {
                                Gson gson = new Gson();
                                ServResp inner = gson.fromJson(servresp.data,
                                        ServResp.class);
                                if (inner.code == 200) {
                                    // Writes isfirst = false into the "system" preferences before
                                    // the token is saved.
                                    MySharedPreferences.putBoolean("isfirst", false, getBaseContext(), "system");
                                    ServUtils.saveToken(getApplication(), inner.data);
                                    msg.obj = "登录成功";
                                    msg.what = 200;
                                    handler.sendMessage(msg);
                                } else {
                                    msg.obj = "登录失败";
                                    msg.what = 500;
                                    handler.sendMessage(msg);
                                }

                            } else {
                                msg.obj = "登录失败";
                                msg.what = 500;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Any exception in the call or the parsing lands here. Since what is
                            // 500, handler's default branch shows its own fixed text, and this
                            // exception string isn't displayed.
                            msg.obj = "登录失败:" + e.toString();
                            msg.what = 500;
                            handler.sendMessage(msg);
                        }
                    }
                });
            } catch (JSONException e) {
                // A failure to build the request still sends a message, so handler closes the
                // dialog and restores the button.
                LogUtils.e(tag, "login::JSONException" + e.toString());
                msg.obj = "登录失败";
                msg.what = 500;
                handler.sendMessage(msg);
            }
        } else {
            msg.obj = getResources().getString(R.string.notnet);
            // Code 20 falls into the handler's default branch like every non-200 code. That branch
            // shows msg.obj for 20 and its own fixed text for the rest.
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }//end of dologin

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 200:
                    closeLoadingDialog();
                    // Put back here because doLogin cleared the listener before the request.
                    bt_login.setOnClickListener(LoginActivity.this);

                    Toast.makeText(LoginActivity.this.getBaseContext(),
                            (String) msg.obj, Toast.LENGTH_LONG).show();
                    Intent it_main = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(it_main);
                    // Closing the login screen keeps it from showing again when the user goes back
                    // from MainActivity.
                    finish();
                    break;
                default: // 提示
                    closeLoadingDialog();
                    bt_login.setOnClickListener(LoginActivity.this);
                    Toast.makeText(LoginActivity.this.getBaseContext(),
                            msg.what == 20 ? (String) msg.obj : "账户或密码错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Results from Reg1Activity (request 8) and ForgetPasswordActivity (request 12) are ignored,
     * so returning from either leaves this screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. login_back is wired through findViewById in onCreate, and the
        // other ids come from injected fields.
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.bt_reg:
                Intent it_reg = new Intent(getBaseContext(), Reg1Activity.class);
                startActivityForResult(it_reg, 8);
                break;
            case R.id.tv_f_password:
                Intent it_forget = new Intent(getBaseContext(),
                        ForgetPasswordActivity.class);
                startActivityForResult(it_forget, 12);
                break;
            case R.id.bt_login:
                doLogin();
                break;
            case R.id.iv_weixin:
                regToWeiXin();
                break;
            default:
                break;
        }
    }

    /**
     * 微信第三方登录接口
     *
     */
    private IWXAPI api;

    /**
     * Must match the value given to createWXAPI, since registerApp is called with it again before
     * the auth request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private void regToWeiXin() {
        // Stops with a toast when the WeChat client isn't installed, so no registration or request
        // happens.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getBaseContext(), "尚未安装微信客户端", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // 将该app注册到微信
        api.registerApp(APP_ID);

        // Asks for the snsapi_userinfo scope with a fixed state string. This activity then
        // finishes right away, so nothing here waits for the auth reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
        finish();
    }

}
