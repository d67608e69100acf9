/*
 * Shows a page in a WebView with a title taken from the launching Intent. A non-empty "mark" extra
 * selects an HTML string from "content"; otherwise the "webview_url" extra is loaded. onCreate
 * reads the extras and then calls initView, which sets up the WebView and starts the load.
 * ProgressBarWebChromeClient drives the horizontal progress bar, and the Back key moves back
 * through web history before leaving the screen.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;

/**
 * 公共的H5 WebView Activity
 */
public class WebViewActivity extends BaseFragmentActivity {

    // 标题
    private TextView tv_title_name;
    private String mWebviewTitle;
    // 访问URL
    private String mWebviewUrl;
    private WebView webview_body;
    private ProgressBar progressBar_webview_horizontal;
    /**
     * HTML source, used only when mark is non-empty.
     */
    private String mContent;
    /**
     * Only checked for emptiness; it decides between loading content and loading the URL.
     */
    private String mark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        // With no Intent, initView is not called, so the title is not set and nothing is loaded.
        if (intent != null) {
            mark = intent.getStringExtra("mark");
            if (!TextUtils.isEmpty(mark)) {
                mWebviewTitle = intent.getStringExtra("webview_title");
                mContent = intent.getStringExtra("content");
            } else {
                mWebviewTitle = intent.getStringExtra("webview_title");
                mWebviewUrl = intent.getStringExtra("webview_url");
            }
            initView();
        }
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(mWebviewTitle);
        progressBar_webview_horizontal = (ProgressBar) findViewById(R.id.progressBar_webview_horizontal);
        webview_body = (WebView) findViewById(R.id.webview_body);

        // 设置背景颜色 透明
        webview_body.setBackgroundColor(0);
        // Takes focus even in touch mode, so the page can receive input without a first tap.
        webview_body.requestFocusFromTouch();
        WebSettings webSettings = webview_body.getSettings();
        webSettings.setDefaultFontSize(18);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webview_body.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of passing it
                // to another app.
                return false;
            }
        });
        webview_body.setWebChromeClient(new ProgressBarWebChromeClient());
        if (TextUtils.isEmpty(mark)) {
            webview_body.loadUrl(mWebviewUrl);
        } else {
            // The base URL is used to resolve relative links and images inside content.
            webview_body.loadDataWithBaseURL("http://www.shop.example", mContent, "text/html", "utf-8",
                    null);
        }
    }

    // onKeyDown方法监听手机按键操作，比如点击手机Back键进行WebView的后退操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_body.canGoBack()) {
            webview_body.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 扩展浏览器的WebChromeClient，处理进度条。
    private class ProgressBarWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles are not shown; the title bar keeps the text from the Intent.
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar_webview_horizontal.setProgress(newProgress);
            // The bar is hidden once loading reports 100 and shown again for the next page.
            if (newProgress == 100) {
                progressBar_webview_horizontal.setVisibility(View.GONE);
            } else {
                progressBar_webview_horizontal.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }
}
