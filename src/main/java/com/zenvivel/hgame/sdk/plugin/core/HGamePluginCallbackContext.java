/*
 * Holds one page callback name and delivers a result to it by loading a javascript: URL into the
 * game view.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

/**
 * 回调管道：在界面线程上以 javascript:callback(resultJson) 把结果交给页面
 */
public class HGamePluginCallbackContext {

    private final Activity mActivity;
    private final HGameWebView mWebView;
    private final String mCallback;

    public HGamePluginCallbackContext(Activity activity, HGameWebView webView, String callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    public void sendPluginResult(HGamePluginResult result) {
        // The result is embedded as a JSON object literal, e.g.
        // cb({"status":"SUCCESS","result":"…","message":"","data":""}).
        final String script = "javascript:" + mCallback + "(" + new Gson().toJson(result) + ")";
        // loadUrl is posted to the UI thread, so this method can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        });
    }
}
