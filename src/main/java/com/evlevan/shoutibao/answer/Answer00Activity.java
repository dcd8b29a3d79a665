/*
 * Shows the captured question image, uploads it to the server in the background, and then switches
 * the screen to a "no answer found" state that offers a way to ask for help. onCreate reads the
 * image path from the launching intent, sizes several views relative to the screen, shows a
 * loading dialog and starts ThreadShow. ThreadShow waits one second and calls doPost. The upload
 * callbacks and ThreadShow's catch block post codes to handler, which updates the views on the
 * main thread and closes the dialog. img_url starts as the local file path and is replaced by the
 * server's response data after a successful upload.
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
import com.evlevan.shoutibao.view.CustomDialog;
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

/**
 * 扫描页
 */

@ContentView(R.layout.answer00)
public class Answer00Activity extends BaseActivity implements
        android.view.View.OnClickListener {

    @ViewInject(R.id.ll_top_mid)
    private LinearLayout ll_top_mid;
    //top
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.iv_top_mid)
    private ImageView iv_top_mid;

    @ViewInject(R.id.iv_searching)
    private ImageView iv_searching;
    @ViewInject(R.id.iv_question)
    private ImageView iv_question;
    @ViewInject(R.id.iv_noanswer)
    private ImageView iv_noanswer;
    @ViewInject(R.id.ll_qiuzhu)
    private LinearLayout ll_qiuzhu;
    @ViewInject(R.id.ll_pai)
    private LinearLayout ll_pai;
    @ViewInject(R.id.ll_xueba)
    private LinearLayout ll_xueba;
    @ViewInject(R.id.tv_searching)
    private TextView tv_searching;
    /**
     * Message codes for handler: ANSWER_00 follows a successful upload, and ANSWER_01 follows an
     * HTTP failure or an exception thrown in ThreadShow.
     */
    final int ANSWER_00 = 0;
    final int ANSWER_01 = 1;

    private BitmapUtils bitmapUtils;
    /**
     * Answer01Activity receives whatever value this holds when ll_xueba is tapped: the local path
     * before the upload finishes, or the server's data string after it.
     */
    private String img_url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        bitmapUtils = new BitmapUtils(this);

        Intent intent = getIntent();
        img_url = intent.getStringExtra("img_url");
        iv_question.setImageBitmap(FileUtils.getLoacalBitmap(this.img_url));


        //修改ll_top_mid高度
        ViewGroup.LayoutParams lp = ll_top_mid.getLayoutParams();
        // The pixel size is the screen height times the ratio from Common.getHeight; adding 0.5f
        // before the int cast rounds to nearest, so 95.6 becomes 96 instead of being truncated to
        // 95.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        ll_top_mid.setLayoutParams(lp);

        lp = iv_searching.getLayoutParams();
        lp.width = (int) (Constants.displayWidth * Common.getWidth(128) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(128) + 0.5f);
        iv_searching.setLayoutParams(lp);

        lp = ll_qiuzhu.getLayoutParams();
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        ll_qiuzhu.setLayoutParams(lp);


        tv_top_title.setText("搜索结果");
        iv_top_mid.setVisibility(View.INVISIBLE);

        //点击事件
        iv_last.setOnClickListener(this);
        ll_pai.setOnClickListener(this);
        ll_xueba.setOnClickListener(this);

        //加载对话框
        loadingDialog = CustomDialog.LineDialog(this, "题目搜索中...");
        loadingDialog.show();


        // Views may only be changed on the main thread, so this worker reports back solely through
        // handler messages.
        Thread thread = new Thread(new ThreadShow());
        thread.start();
    }

    class ThreadShow implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                doPost(img_url);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = ANSWER_01;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it. This field is
     * initialised while the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANSWER_00:
                    // Hides the searching image and shows the no-answer image and the help bar, so
                    // the user can retry or ask for help.
                    iv_searching.setVisibility(View.GONE);
                    iv_noanswer.setVisibility(View.VISIBLE);
                    ll_qiuzhu.setVisibility(View.VISIBLE);
                    tv_searching.setText("找不到啊，小宝已经很努力了，求助学霸吧！");
                    closeLoadingDialog();
                    break;
                case ANSWER_01:
                    iv_searching.setVisibility(View.GONE);
                    iv_noanswer.setVisibility(View.VISIBLE);
                    ll_qiuzhu.setVisibility(View.VISIBLE);
                    closeLoadingDialog();
                    // Unlike ANSWER_00, this leaves tv_searching's text unchanged and reports the
                    // failure with a toast instead.
                    Toast.makeText(getBaseContext(), "上传拍照失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last:
                finish();
                break;
            // The retake option simply closes this screen, the same as the back arrow.
            case R.id.ll_pai:
                finish();
                break;
            case R.id.ll_xueba:
                // This assigns a field that is not declared in this class; the intent variable in
                // onCreate was local to that method.
                intent = new Intent(this, Answer01Activity.class);
                intent.putExtra("img_url", img_url);
                startActivityForResult(intent, 32);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the image as a multipart POST to the media endpoint. The name sent is the MD5 of the
     * file's contents, so the same picture always produces the same filename.
     */
    private void doPost(String filePath) {

        // 获取文件的MD5值
        String filename = FileUtils.md5sum(filePath);

        RequestParams params = new RequestParams(); // 默认编码UTF-8

        // The token travels in the query string, while the name, extension and file go in the
        // body; adding a File part makes the body multipart.
        params.addQueryStringParameter("token", ServUtils.getToken(this));
        params.addBodyParameter("filename", filename);
        params.addBodyParameter("filenameex", FileUtils.getExtName(filePath));
        params.addBodyParameter("file", new File(filePath));

        HttpUtils http = new HttpUtils();
        // Cookies are kept in SharedPreferences, so a session cookie set by earlier requests in
        // the app can be sent with this upload.
        PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(
                this);
        // 设置是否保存Cookie
        http.configCookieStore(preferencesCookieStore);
        final String uri = Constants.BasePOSTUri + "media";
        final HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

        http.send(method, uri, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The JSON reply is parsed into ServResp, and only its data field is kept.
                ServResp servresp = gson.fromJson(responseInfo.result,
                        ServResp.class);
                LogUtils.v("", responseInfo.result);
                img_url = servresp.data;
                // The dialog stays up until the delayed ANSWER_00 message closes it.
                loadingDialog.show();
                Message msg = new Message();
                // Every successful upload ends in the no-answer state two seconds later, the dialog
                // showing meanwhile. The response is logged and stored but never shown as a result.
                msg.what = ANSWER_00;
                handler.sendMessageDelayed(msg, 2000);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The library's error text is shown first, then handler adds its own upload-failed
                // toast and switches the views.
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(ANSWER_01);
            }
        });
    }
}
