/*
 * Shows the search result for one picked image. onCreate sizes the header, the searching icon and
 * the help bar from the screen size, shows the loading dialog and starts ThreadShow. ThreadShow
 * calls doPost, which sends the file as a multipart POST to the media endpoint. On success the
 * reply's data field replaces img_url, is loaded into iv_question, and an ANSWER_00 message goes
 * to handler, which switches the screen to the no-answer state. img_url is shared by the thread,
 * the HTTP callback and onClick, which passes it on to Answer01Activity.
 */
package com.evlevan.shoutibao.answer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

@ContentView(R.layout.answer00)
public class Answer066Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code that doPost's success callback sends and handler matches on; it is the only
	 * code used.
	 */
	final int ANSWER_00 = 0;
	private BitmapUtils bitmapUtils;
	/**
	 * Starts as the local file path from the intent; after a successful upload it holds the
	 * server's data string instead, and the ll_xueba click forwards whichever is current.
	 */
	private String img_url = "";

	// 控件
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;

	@ViewInject(R.id.iv_searching)
	private ImageView iv_searching;

	@ViewInject(R.id.ll_pai)
	private LinearLayout ll_pai;

	@ViewInject(R.id.ll_xueba)
	private LinearLayout ll_xueba;

	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;

	@ViewInject(R.id.tv_searching)
	private TextView tv_searching;

	@ViewInject(R.id.iv_question)
	private ImageView iv_question;

	@ViewInject(R.id.ll_qiuzhu)
	private LinearLayout ll_qiuzhu;

	@ViewInject(R.id.iv_noanswer)
	private ImageView iv_noanswer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		bitmapUtils = new BitmapUtils(this);

		// The launching screen supplies the picked file's path under the img_url extra.
		img_url = getIntent().getStringExtra("img_url");

		// 计算LayoutParams
		ViewGroup.LayoutParams lp = ll_top_mid.getLayoutParams();
		// Height is the display height scaled by Common.getHeight(96), rounded to the nearest
		// pixel by adding 0.5 before the int cast: a product of 47.6 becomes 48.1 and then 48.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_top_mid.setLayoutParams(lp);

		lp = iv_searching.getLayoutParams();
		// Width and height are scaled separately, by displayWidth and displayHeight, with the same
		// rounding, so the icon keeps its share of each screen axis.
		lp.width = (int) (Constants.displayWidth * Common.getWidth(128) + 0.5f);
		lp.height = (int) (Constants.displayHeight * Common.getHeight(128) + 0.5f);
		iv_searching.setLayoutParams(lp);

		lp = ll_qiuzhu.getLayoutParams();
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		ll_qiuzhu.setLayoutParams(lp);

		// 公用控件
		String title = "搜索结果";
		tv_top_title.setText(title);

		// INVISIBLE rather than GONE, so the top bar keeps the middle icon's space and the title
		// does not shift.
		iv_top_mid.setVisibility(View.INVISIBLE);
		iv_last.setOnClickListener(this);

		ll_pai.setOnClickListener(this);
		ll_xueba.setOnClickListener(this);

		// The dialog stays up until the handler gets ANSWER_00 after a successful upload, or until
		// a failed upload closes it.
		loadingDialog.show();
		
		// The upload runs off the UI thread. ThreadShow uploads once, a second later, unless the
		// screen is finishing by then.
		new Thread(new ThreadShow()).start();// 启动新线程
	}

	/**
	 * Created while the activity is being constructed, so the no-argument Handler binds to the
	 * main thread's looper and handleMessage may change views.
	 */
	private Handler handler = new Handler() {// 创建消息处理器对象
		@Override
		public void handleMessage(Message msg) {
			// 在这里可以进行UI操作
			if (msg.what == ANSWER_00) {
				// Reached only after a successful upload: the searching icon is removed, the
				// no-answer image and help bar appear, and then the dialog opened in onCreate is
				// closed.
				iv_searching.setVisibility(View.GONE);
				iv_noanswer.setVisibility(View.VISIBLE);
				ll_qiuzhu.setVisibility(View.VISIBLE);
				tv_searching.setText("找不到啊，小宝已经很努力了，求助学霸吧！");
				closeLoadingDialog();
			}
		}
	};

	// 定义新线程类
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);// 线程休眠1000ms
					// One upload of the picked file; onSuccess then replaces img_url with the
					// server's data. A pass that throws is tried again a second later.
					if (!isFinishing())
						doPost(img_url);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last:
			finish();
			break;

		// Both the back icon and ll_pai only close this screen.
		case R.id.ll_pai:
			finish();
			break;
			
		case R.id.ll_xueba:
			// Passes the current img_url with request code 32: the local path before the upload
			// succeeds, the server's data string after it. This screen finishes right away.
			intent = new Intent(Answer066Activity.this, Answer01Activity.class);
			intent.putExtra("img_url", img_url);
			startActivityForResult(intent, 32);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送post请求上传文件
	 * 
	 * @param filePath
	 */
	private void doPost(String filePath) {
		// The upload name is whatever FileUtils.md5sum returns for the path; the extension goes
		// separately as filenameex.
		String filename = FileUtils.md5sum(filePath);
		RequestParams params = new RequestParams();
		// The token is sent in the query string, while the name fields and the file itself go in
		// the multipart body.
		params.addQueryStringParameter("token", ServUtils.getToken(this));
		params.addBodyParameter("filename", filename);
		params.addBodyParameter("filenameex", FileUtils.getExtName(filePath));
		params.addBodyParameter("file", new File(filePath));

		HttpUtils http = new HttpUtils();
		// Cookies are kept in a PreferencesCookieStore built on this context, so cookies from
		// earlier requests are sent with this one.
		PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(
				this);
		http.configCookieStore(preferencesCookieStore);

		String uri = Constants.BasePOSTUri + "media";

		// send returns at once; the outcome reaches the callback below later.
		http.send(HttpRequest.HttpMethod.POST, uri, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Gson fills ServResp's public data field from the reply's data key;
						// fields missing from the reply keep their defaults, code 500 and data "".
						ServResp servresp = gson.fromJson(responseInfo.result, ServResp.class);
						LogUtils.v("", responseInfo.result);
						img_url = servresp.data;
						bitmapUtils.display(iv_question, img_url);
						Message msg = new Message();
						msg.what = ANSWER_00;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog closes and a toast is shown.
						closeLoadingDialog();
						Toast.makeText(getBaseContext(),
								msg, Toast.LENGTH_LONG).show();
					}

				});
	}
}
