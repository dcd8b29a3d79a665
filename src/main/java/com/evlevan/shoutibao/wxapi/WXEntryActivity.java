/*
 * Completes a WeChat OAuth login. The SDK delivers the auth result to onResp, and a successful
 * code is exchanged on a background thread for an access token and then the user's profile. That
 * profile is then registered with the app's own server. Results travel back to the main thread
 * through the handler as message codes: 201 for success, 20 for no network and 503 for any
 * failure. Each code ends by opening MainActivity or LoginActivity and finishing this screen.
 */
package com.evlevan.shoutibao.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.LoginActivity;
import com.evlevan.shoutibao.MainActivity;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.WXTokenInfo;
import com.evlevan.shoutibao.model.WXUserInfo;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.MySharedPreferences;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler  {

    /**
     * Both values go into the token-exchange URL in doInBack; the ID also identifies the app when
     * the API is created in onCreate.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    private IWXAPI api;
    private String tag = "WXEntryActivity";
    private ProgressDialog progressDialog;
    /**
     * Shared between reg and its worker Runnable: reg obtains it, and whichever path finishes
     * fills it and sends it to the handler.
     */
    private Message msg;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        // handleIntent parses the launching intent and passes any request or response it carries
        // to onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false); 
        api.handleIntent(getIntent(), this); 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);    	
    }

    /**
     * 使用微信进行登录
     * @param resp
     */
    private void loginByWX(BaseResp resp){
    	// The cast assumes the response came from an auth request; the code is the one-time value
    	// exchanged for a token in doInBack.
    	final String code=((SendAuth.Resp)resp).code;
		LogUtils.v(tag, code);
		// The two HTTP requests run on a plain thread rather than the main thread and report back
		// only through the handler.
		new Thread() {
			public void run() {
				doInBack(code);
			}
		}.start();
    }
    private void doInBack(String code){
    	// Step one of two: trade the code for an access token and openid, both of which the
    	// user-info request below needs.
    	String urlString = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
    		+ WEIXIN_APP_ID
    		+ "&secret=" + WEIXIN_APP_SECRET 
    		+ "&code=" + code
    		+ "&grant_type=" + "authorization_code";
    	String response = NetUtils.doGet(urlString);;	
    	// 不记录查询参数，其中含有密钥
    	LogUtils.v(tag, "url = "+urlString.substring(0, urlString.indexOf('?')));
    	Gson gson = new Gson();
		WXTokenInfo tokenInfo = gson.fromJson(response, WXTokenInfo.class);
		// An empty reply parses to null: the request failed, so back to the login screen.
		if (tokenInfo == null) {
			handler.sendEmptyMessage(503);
			return;
		}
		
		urlString = "https://api.weixin.qq.com/sns/userinfo?access_token="
    		+ tokenInfo.getAccess_token()
    		+ "&openid=" + tokenInfo.getOpenid();
		String sresp = NetUtils.doGet(urlString);;	
		LogUtils.v(tag, "url = "+urlString.substring(0, urlString.indexOf('?')));
		WXUserInfo userInfo = gson.fromJson(sresp, WXUserInfo.class);
		if (userInfo == null) {
			handler.sendEmptyMessage(503);
			return;
		}
    	reg(userInfo);
    }
    
    private void reg(WXUserInfo userInfo){
	    // Obtained fresh for each attempt, so the worker and the fall-through path below fill the
	    // same instance.
	    msg = Message.obtain();
		// Without a connection the request is skipped, and code 20 carries the readable no-network
		// text instead.
		if(NetUtils.checkNet(getBaseContext())){
			JSONObject jsonObject;
			try {
				//构造注册请求数据。
				jsonObject = new JSONObject("{}");
				// The WeChat openid is sent as the username, alongside the profile fields and
				// device details taken from Build.
				jsonObject.accumulate("username", userInfo.getOpenid());
				jsonObject.accumulate("nickname", userInfo.getNickname());
				jsonObject.accumulate("headimgurl", userInfo.getHeadimgurl());
				jsonObject.accumulate("sex", userInfo.getSex());
				jsonObject.accumulate("device", Build.MODEL);
				jsonObject.accumulate("system", "Android "+Build.VERSION.RELEASE);
				jsonObject.accumulate("version", Constants.SystemConfig.APP_VERNAME);
				jsonObject.accumulate("useragent", "Android");
				
				final String message = jsonObject.toString();
				LogUtils.v(tag, message);
				
				//发送注册请求。
				ThreadUtils.exec(new Runnable() {	
					@Override
					public void run() {
						ServResp resp=new ServResp(); 
						try {
							resp = ServUtils.reg2(getApplication(), jsonObject.toString());
							// The server wraps its answer twice: the outer code reports the
							// request, and data holds another JSON ServResp whose own code and
							// data carry the login result and token.
							if (resp.code == 200) {							
								Gson gson = new Gson();
								ServResp loginInfo = gson.fromJson(resp.data, ServResp.class);
								if(loginInfo.code == 200){
									// The first-run flag is cleared in the "system" preferences
									// and the token is stored before the message is sent, so both
									// are written before the handler starts MainActivity.
									MySharedPreferences.putBoolean("isfirst", false, WXEntryActivity.this.getBaseContext(), "system");
									ServUtils.saveToken(WXEntryActivity.this.getApplication(), loginInfo.data);
									msg.obj = "恭喜您，登录成功";
									msg.what = 201;
								}else {
									// Here obj holds a resource ID, not text; the handler ignores
									// obj for failure codes and shows the failure string itself.
									msg.obj = R.string.weixin_faild;
									msg.what = 503;
								}
							} else {
								msg.obj = R.string.weixin_faild;
								msg.what = 503;
							}
						} catch (Exception e) {
							msg.obj = getString(R.string.weixin_faild) + e.toString();
							msg.what = 503;
						}
						handler.sendMessage(msg);
					}
				});				
				// Returning keeps this thread from also sending msg; the worker sends it once it
				// has a result.
				return;
			} catch (JSONException e) {
				LogUtils.e(tag, "login::JSONException" + e.toString());
				msg.obj = R.string.weixin_faild;
				msg.what = 503;
			}			
		}else{
			msg.obj = this.getResources().getString(R.string.notnet);
			msg.what = 20;
		} 
		// Reached only when there is no network or building the JSON failed.
		handler.sendMessage(msg);
    }
    
    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled here; the screen just logs the type and closes.
        LogUtils.v("onReq(BaseReq req)", String.valueOf( req.getType()));
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
    	// Built for every case but used only by the non-OK branches, which send the user back to
    	// the login screen.
    	Intent it= new Intent(this.getBaseContext(), LoginActivity.class);
		switch (resp.errCode) {
        // Only success continues the flow; the activity stays open until the handler finishes it.
        case BaseResp.ErrCode.ERR_OK:
        	loginByWX(resp);
        	break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	Toast.makeText(this, "取消微信登录!", Toast.LENGTH_LONG).show();
        	startActivity(it);
			finish();
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	Toast.makeText(this, "授权失败!", Toast.LENGTH_LONG).show();
        	startActivity(it);
			finish();
            break;
        default:
        	Toast.makeText(this, "授权失败!", Toast.LENGTH_LONG).show();
        	startActivity(it);
			finish();
            break;
        }
		
    }  
    /**
     * Created as the activity is constructed on the main thread, so its messages are handled there
     * and may show toasts and start activities.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
				case 201:
					// For code 201, obj is always the success text set in reg, so the String cast
					// holds.
					Toast.makeText(WXEntryActivity.this.getBaseContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
					Intent it = new Intent(WXEntryActivity.this.getBaseContext(), MainActivity.class);
					startActivity(it);
					finish();
					break;
				default:
					// 20 carries the no-network text; every other code is a failed login.
					Toast.makeText(WXEntryActivity.this.getBaseContext(), msg.what == 20 ? (String) msg.obj : getString(R.string.weixin_faild), Toast.LENGTH_LONG).show();
					Intent it2 = new Intent(WXEntryActivity.this.getBaseContext(), LoginActivity.class);
					startActivity(it2);
					finish();
					break;
				}
		}		
	};

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // setIntent keeps getIntent current; the new result is dispatched, and the activity then
        // finishes at once.
        setIntent(intent);
        api.handleIntent(intent, this);  
        finish();
    }

}
