/*
 * Runs the launch screen. It stores the screen size and app version name in Constants for later
 * screens, then decides where the user goes. A first start, read from the "first" preferences,
 * goes straight to the intro screen. Otherwise a 3-second delayed task sets up storage
 * directories, then opens the login screen when no token is saved or the main screen when one is.
 * onClick and onDestroy both cancel that pending task through the same handler.
 */
package com.evlevan.shoutibao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.ServUtils;

/**
 * 
 * @Description:欢迎活动
 */
public class WelcomActivity extends Activity implements View.OnClickListener {

    /**
     * This screen only reads this preference. The firststart flag defaults to true, so every
     * launch counts as a first start until something stores false.
     */
    private SharedPreferences preferences;

    private String tag = "WelcomActivity";

    /** 延时3秒 **/
    private final int SPLASH_DISPLAY_LENGHT = 3000; 
    protected WindowManager vm;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the stored token before anything else; on the delayed path an empty token leads to
		// the login screen.
		LogUtils.v("User Token", ServUtils.getToken(this));
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 取得屏幕分辨率
		vm = this.getWindowManager();
		// Other screens scale their layouts from these values, so they must be set before those
		// screens open.
		Constants.displayWidth = vm.getDefaultDisplay().getWidth();
		Constants.displayHeight = vm.getDefaultDisplay().getHeight();
		
		Constants.SystemConfig.APP_VERNAME = getVerName();
		
		// Content is set only after requestWindowFeature, as the platform requires.
		super.setContentView(R.layout.welcomactivity);

		preferences = getSharedPreferences("first", MODE_PRIVATE);
		if (preferences.getBoolean("firststart", true)) {
		    //程序第一次启动进入介绍界面
		    Intent it = new Intent(getBaseContext(), EnterHelpActivity.class);
		    startActivity(it);
		    finish();
		} else {
		    // The skip in onClick and onDestroy remove the delayed runnable. Otherwise it runs
		    // after 3000 ms and starts the next screen.
		    handler.postDelayed(new Runnable()
		    {
		        @Override
		        public void run() {
		            Intent mainIntent = null;
		            // Directories are set up before either next screen starts, and only on this
		            // delayed path.
		            initRoots();
		            
                    // 判断用户是否已经登录
		            if (TextUtils.isEmpty(ServUtils.getToken(getBaseContext()))) {
                        // 进入登录界面
		        	    mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                        WelcomActivity.this.startActivity(mainIntent);
		            } else {
		                // 进入主界面
			            mainIntent = new Intent(getBaseContext(), MainActivity.class);
			            WelcomActivity.this.startActivity(mainIntent);
		            }

		            WelcomActivity.this.finish();
		        }
		    }, SPLASH_DISPLAY_LENGHT);
		}
	}

	/**
	 * 
	 * @Description:初始化各级目录
	 * @return:void
	 * 
	 */
    private void initRoots() {
        FileUtils.setRoot();

        // 设置BitmapUtils的存储路径
        FileUtils.setBitmapUtils(getBaseContext(), "/StudyVendor/QuestionScan/");
    }

    /**
     * 
     * @Description:获取版本号
     * @return:
     * 
     */
    public int getVerCode() {
        int verCode = 0;
        try {
            // A failed lookup only logs the stack trace, so the caller gets 0.
            verCode = getPackageManager().getPackageInfo(
                    "com.evlevan.shoutibao",
                0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 
     * @Description:获取版本名
     * @return:
     * 
     */
    public String getVerName() {
        String verName = "";
        try {
            // On a failed lookup the stack trace is logged and the initial empty name is returned.
            verName = getPackageManager().getPackageInfo(
                    "com.evlevan.shoutibao",
                0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
	
	@Override
	protected void onDestroy() {
		// Back during the splash leaves the app: the delayed start must not run after it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//跳过介绍直接进入
		case R.id.tb_main:
			// Cancels the delayed start first, so the main screen is not opened a second time when
			// the timer fires.
			handler.removeCallbacksAndMessages(null);
			Intent it = new Intent(getBaseContext(), MainActivity.class);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}

	}


	//启动页面出现异常
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			// Code 200 is ignored and 501 shows the text in obj as a long toast; other codes do
			// nothing.
			switch (msg.what) {
			case 200:
				break;
			case 501:
				String txt = (String) msg.obj;

				Toast toast = Toast.makeText(getBaseContext(), txt,
                        Toast.LENGTH_LONG);
                toast.show();
				
			}
		}
	};
}
