/*
 * Callbacks a rendering core forwards to the game view, so X5 and crosswalk clients share one
 * handler.
 */
package com.zenvivel.hgame.sdk.browser.base;

import android.webkit.JsResult;

/**
 * 内核回调：创建内核视图的一方把内核的回调转到这里
 */
public interface HGameWebViewDelegate {

	void onProgressChanged(int progress);

	boolean shouldOverrideUrlLoading(String url);

	boolean onJsConfirm(String url, String message, String defaultValue, JsResult result);
}
