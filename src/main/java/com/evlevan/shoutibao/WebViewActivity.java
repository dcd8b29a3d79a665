/*
 * Hosts an H5 page in a WebView, loading the intent's url extra or else a default home page. The
 * WebViewClient drives a slow progress bar, and when a page finishes it records the URL and hands
 * payment-app links to external apps. The WebChromeClient swaps the page for a full-screen
 * landscape video layer and back again. The back key walks the page history until one of the home
 * URLs is reached.
 */
package com.evlevan.shoutibao;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 打开H5页面
 */
public class WebViewActivity extends BaseActivity {

    /**
     * This page loads when no url extra is given. It and the root address below both count as
     * home, where back closes the screen instead of going back.
     */
    private final String baseUrl = "https://wx.learning-portal.example/#/index";
    private final String matchUrl = "https://wx.learning-portal.example/";

    private WebView webView;
    private SlowlyProgressBar slowlyProgressBar;
    private FrameLayout mLayout;
    /**
     * Non-null exactly while a full-screen video view is shown; onShowCustomView and
     * onHideCustomView use it so that two videos are never shown at once.
     */
    private View mCustomView = null;
    /**
     * URL of the last page that finished loading. It stays null until the first page finishes, so
     * a back press before that only checks whether there is history.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_webview);

        initView();
        initWebView();
    }

    private void initView() {
        slowlyProgressBar = new SlowlyProgressBar((ProgressBar) findViewById(R.id.myProgressBar));
        webView = (WebView) findViewById(R.id.webView_paper);
        mLayout = (FrameLayout) findViewById(R.id.fl_video);
    }

    private void checkUrl(final String url) {
        // Links with the payment app's own scheme are handed to the system. If no app can take
        // them, startActivity throws and a dialog offers a download page instead.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                    }
                }).setNegativeButton("取消", null).show();
            }
        } else if (url.contains("wxpay.wxutil") || url.contains("wxpay")) {
            // The other payment app is matched by a substring anywhere in the URL; a failed launch
            // shows only a retry notice with a cancel button.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("微信支付未成功，请重试").setNegativeButton("取消", null).show();
            }
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {

        //可支持localStorage功能
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // Skips the cache so that every load fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        //启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //网页上JS文件
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //支持各种分辨率	
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        //可实现媒体自动播放功能
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //设置混合内容，需要，http/https
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21, hence the version check; compatibility
            // mode lets an https page load some http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start restarts the progress bar; onProgressChanged then feeds it the
                // load percentage.
                slowlyProgressBar.onProgressStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;
                // Runs for every finished page; checkUrl ignores URLs that match neither payment
                // pattern.
                checkUrl(url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            private CustomViewCallback customViewCallback;

            /**
             * 在屏幕中添加视频层
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second video arriving while one is showing is refused at once by reporting it
                // hidden, which leaves the current one in place.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // Hides the page, puts the video in the full-size layer brought to the front, then
                // forces landscape and full screen; onHideCustomView undoes each of these steps.
                webView.setVisibility(View.GONE);
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                customViewCallback = callback;
                mLayout.addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mLayout.setVisibility(View.VISIBLE);

                mLayout.bringToFront();
                //设置横屏
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                //设置全屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                super.onShowCustomView(view, callback);
            }

            /**
             * 隐藏视频层，移除视频层
             */
            @Override
            public void onHideCustomView() {
                if (mCustomView == null) {
                    return;
                }
                try {
                    // Errors from the page's callback are ignored so that the cleanup below still
                    // restores the screen.
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                mCustomView.setVisibility(View.GONE);
                mLayout.removeView(mCustomView);
                mCustomView = null;
                mLayout.setVisibility(View.GONE);
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears only the full-screen bit and keeps the window's other flags.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                webView.setVisibility(View.VISIBLE);
                super.onHideCustomView();
            }

            /**
             * 实现进度条
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                slowlyProgressBar.onProgressChange(newProgress);
            }

            /* js alert */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirms at once so the page's script carries on; no dialog is shown and the
                // message is dropped.
                result.confirm();
                return true;
            }
        });

        webView.loadUrl(getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : baseUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        if (slowlyProgressBar != null) {
            slowlyProgressBar.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Goes back in page history only when there is history and the last finished page is
            // not a home URL; otherwise back closes the screen. Returning true stops the default
            // back handling in either case.
            if (webView.canGoBack() && !baseUrl.equals(currentUrl) &&
                    !matchUrl.equals(currentUrl)) {
                // 把Web页面后退
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
