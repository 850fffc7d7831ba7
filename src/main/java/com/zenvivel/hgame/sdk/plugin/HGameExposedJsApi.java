package com.zenvivel.hgame.sdk.plugin;

import android.webkit.JavascriptInterface;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginBridge;

/**
 * 以 "AppExt" 暴露给游戏页的对象：AppExt.exec(action, data, callback)，
 * action 为 Const 中的名字，结果以 callback(result) 回到页面
 */
public class HGameExposedJsApi {

    private final HGamePluginBridge mBridge;

    public HGameExposedJsApi(HGamePluginBridge bridge) {
        mBridge = bridge;
    }

    @JavascriptInterface
    public void exec(String action, String data, String callback) {
        mBridge.exec(action, data, callback);
    }
}
