/*
 * Hosts the game page in an HGameWebView chosen by the intent extras that
 * HGameSDKAndroid.openGameView sets. onCreate builds the view, registers this Activity for its
 * messages, exposes the JavaScript interface, and only then loads the URL. The lifecycle methods
 * forward resume, pause and destroy to the view, and back presses navigate the page history before
 * leaving.
 */
package com.zenvivel.hgame.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory.HGameCoreType;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.browser.x5webview.HGameX5WebView;
import com.zenvivel.hgame.sdk.browser.xwalk.HGameXWalkWebViewFactory;

/**
 * 游戏界面：core 1 用 crosswalk，0 和 2 用 X5（未初始化 X5 内核时即系统内核）
 */
public class HGameActivity extends Activity implements HGameWebView.ActivityInterface {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CORE_TYPE = "core_type";
    public static final String EXTRA_SHOW_TITLE = "show_title";

    private HGameWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, false);
        // Only core type 1 uses the crosswalk factory. Every other value, including a missing
        // extra (read as 0), takes the X5 path.
        if (getIntent().getIntExtra(EXTRA_CORE_TYPE, 0) == 1) {
            mWebView = new HGameXWalkWebViewFactory(this).createWebView(HGameCoreType.XWALK_WEB_VIEW, showTitle);
        } else {
            HGameX5WebView x5WebView = new HGameX5WebView(this, showTitle);
            routeX5Callbacks(x5WebView);
            mWebView = x5WebView;
        }
        mWebView.setActivityInterface(this);
        // Exposed before loadUrl so the page can reach the interface from its first script.
        mWebView.exposeJsInterface();
        setContentView(mWebView.getMainContentView());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** X5 内核的链接跳转、进度和确认框交给 HGameX5WebView */
    private void routeX5Callbacks(final HGameX5WebView delegate) {
        delegate.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The delegate's return value decides whether the WebView is stopped from loading
                // the link itself.
                return delegate.shouldOverrideUrlLoading(url);
            }
        });
        delegate.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                delegate.onProgressChanged(newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // WebChromeClient's confirm has no default-value argument, so an empty one is
                // passed, as the crosswalk client does.
                return delegate.onJsConfirm(url, message, "", result);
            }
        });
    }

    @Override
    public void onMessage(String id, Object data) {
        // Only "close_app" is handled; other message ids are ignored.
        if ("close_app".equals(id)) {
            finish();
        }
    }

    /** 返回键：页面能后退则后退，否则关闭 */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.resume();
    }

    @Override
    protected void onPause() {
        // The view is paused before super.onPause and destroyed before super.onDestroy, while
        // onResume forwards after super.onResume.
        mWebView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
