/*
 * Wraps a Crosswalk XWalkView inside the base HGameWebView. The constructor disables extensions,
 * enables remote debugging, and then builds the view. It attaches a UI client and a resource
 * client that report back to this object. Back and forward navigation use the view's navigation
 * history. Pause and resume stop and restart its timers. Closing the app detaches both clients and
 * clears the cache before sending "close_app".
 */
package com.zenvivel.hgame.sdk.browser.xwalk;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JsResult;

import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;

import java.util.Map;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class HGameXWalkWebView extends HGameWebView {
	
	private HGameXWalkResourceClient mResourceClient;
	
	private HGameXWalkUIClient mUiClient;
	
	private XWalkView mWebView;
	
	private boolean isInitialized = false;
	
	public HGameXWalkWebView(Activity context, boolean shouldShowTitle) {
		super(context, shouldShowTitle);
		// The preferences are set before initWebView creates the XWalkView.
		XWalkPreferences.setValue(XWalkPreferences.ENABLE_EXTENSIONS, false);
		XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
		initWebView();
	}
	
	@Override
	public void initWebView() {
		mWebView = new XWalkView(mContext);
		// The weight is written into the COVER_SCREEN_PARAMS object itself, so anything else using
		// that object also gets weight 1.
		COVER_SCREEN_PARAMS.weight = 1f;
		mWebView.setLayoutParams(COVER_SCREEN_PARAMS);
		mMainContentView.addView(mWebView);
		// Both clients get this object as their delegate, so progress reported by
		// HGameXWalkResourceClient comes back here.
		mUiClient = new HGameXWalkUIClient(mWebView, this);
		mResourceClient = new HGameXWalkResourceClient(mWebView, this);
		mWebView.setResourceClient(mResourceClient);
		mWebView.setUIClient(mUiClient);
		isInitialized = true;
	}
	
	@Override
	public void onHandleClearCache(boolean reload, boolean closeApp) {
		clearCache();
		// RELOAD_IGNORE_CACHE reloads without using the cache that was just cleared.
		if (reload && isWebViewInitComplete())
			mWebView.reload(XWalkView.RELOAD_IGNORE_CACHE);
		if (closeApp && mWebView != null) {
			// The clients are detached before the final cache clear and the close message, so no
			// more page callbacks reach this object.
			mWebView.setUIClient(null);
			mWebView.setResourceClient(null);
			mWebView.clearCache(true);
			mActivityInterface.onMessage("close_app", null);
		}
	}

	@Override
	public void exposeJsInterface() {
		if (mWebView != null)
			mWebView.addJavascriptInterface(new HGameExposedJsApi(mBridge), "AppExt");
	}

	@Override
	public void loadUrl(String url, Map<String, String> map) {
		super.loadUrl(url, map);
	}

	@Override
	public void loadUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			super.loadUrl(url);
			if (mWebView != null)
				mWebView.load(url, null);
		}
	}

	@Override
	public boolean isWebViewInitComplete() {
		return isInitialized && mWebView != null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// Always returns true. The URL is loaded only when it is non-empty and the view is ready.
		if (!TextUtils.isEmpty(url) && isWebViewInitComplete())
			mWebView.load(url, null);
		return true;
	}

	@Override
	public boolean onJsConfirm(String url, String message, String defaultValue,
			JsResult result) {
		return false;
	}

	@Override
	public boolean canGoBack() {
		return isWebViewInitComplete() && mWebView.getNavigationHistory().canGoBack();
	}

	@Override
	public boolean canGoForward() {
		return isWebViewInitComplete() && mWebView.getNavigationHistory().canGoForward();
	}

	@Override
	public void goBack() {
		super.goBack();
		// Moves one step through the view's navigation history. goForward does the same in the
		// other direction.
		if (isWebViewInitComplete() && mWebView != null)
			mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
	}

	@Override
	public void goForward() {
		super.goForward();
		if (isWebViewInitComplete() && mWebView != null)
			mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
	}

	@Override
	protected void syncCurrentState() {
		super.syncCurrentState();
		if (isWebViewInitComplete()) {
			mCurrentState.mUrl = mWebView.getUrl();
			if (mCurrentState.mUrl == null)
				mCurrentState.mUrl = "";
			mCurrentState.mOriginalUrl = mWebView.getOriginalUrl();
			mCurrentState.mTitle = mWebView.getTitle();
		}
	}

	@Override
	public void resume() {
		super.resume();
		// Resume and pause only restart or stop the view's timers, and only when the view is
		// ready.
		if (isWebViewInitComplete())
			mWebView.resumeTimers();
	}

	@Override
	public void pause() {
		super.pause();
		if (isWebViewInitComplete())
			mWebView.pauseTimers();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (isWebViewInitComplete())
			mWebView.onDestroy();
	}

	@Override
	public void onReload() {
		if (isWebViewInitComplete())
			mWebView.reload(XWalkView.RELOAD_IGNORE_CACHE);
	}

	@Override
	public void onStopLoading() {
		super.onStopLoading();
		mWebView.stopLoading();
	}

	private void clearCache() {
		if (isWebViewInitComplete())
			mWebView.clearCache(true);
	}
	
	public XWalkView getWebView() {
		return mWebView;
	}
}
