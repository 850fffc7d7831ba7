/*
 * Routes calls from the page's exposed JavaScript object to native handlers by action name,
 * posting each one to the Activity's UI thread. A fresh HGamePluginCallbackContext is made for
 * each call, so every handler answers the page's own callback.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import android.app.Activity;

import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.ext.pay.PtWandoujiaPayHandler;
import com.zenvivel.hgame.sdk.util.Const;

/**
 * 按 Const 中的名字分发页面的调用（在界面线程上执行）
 */
public class HGamePluginBridge {

    private final Activity mActivity;
    private final HGameWebView mWebView;

    public HGamePluginBridge(Activity activity, HGameWebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public void exec(final String action, final String data, String callback) {
        final HGamePluginCallbackContext callbackContext = new HGamePluginCallbackContext(mActivity, mWebView, callback);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An action matching neither name does nothing, so the page's callback is never
                // invoked for it.
                if (Const.PAY_WANDOUJIA_SDK.equals(action)) {
                    new PtWandoujiaPayHandler(mActivity, callbackContext).pay(data);
                } else if (Const.GET_MICRO_CLIENT_INFO.equals(action)) {
                    // The micro client JSON goes in the result field, with empty message and data.
                    callbackContext.sendPluginResult(new HGamePluginResult(HGamePluginResult.Status.SUCCESS,
                            HGameSDKAndroid.getMicroClientInfo(), "", ""));
                }
            }
        });
    }
}
