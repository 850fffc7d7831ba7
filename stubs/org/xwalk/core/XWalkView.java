/*
 * Stand-in for the Crosswalk web engine's view (org.xwalk.core), which is not served by any
 * package registry: it hands on to android.webkit.WebView and routes that engine's callbacks to
 * the resource and UI clients. Only the members that the project calls are here.
 */
package org.xwalk.core;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

	public static final int RELOAD_IGNORE_CACHE = 1;

	private XWalkResourceClient mResourceClient;

	private XWalkUIClient mUIClient;

	private final XWalkNavigationHistory mNavigationHistory = new XWalkNavigationHistory(this);

	public XWalkView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return mUIClient != null && mUIClient.shouldOverrideUrlLoading(XWalkView.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mResourceClient != null)
					mResourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mResourceClient != null)
					mResourceClient.onProgressChanged(XWalkView.this, newProgress);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return mUIClient != null && mUIClient.onJsConfirm(XWalkView.this, url, message, result);
			}
		});
	}

	public void load(String url, String content) {
		if (content == null)
			loadUrl(url);
		else
			loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
	}

	public void reload(int mode) {
		// The no-cache mode set here stays on the view's settings for every later load in this
		// stub, whereas Crosswalk bypasses the cache only for this one reload.
		if (mode == RELOAD_IGNORE_CACHE)
			getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		reload();
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return mNavigationHistory;
	}

	public void setResourceClient(XWalkResourceClient client) {
		mResourceClient = client;
	}

	public void setUIClient(XWalkUIClient client) {
		mUIClient = client;
	}

	public void setUserAgentString(String userAgent) {
		getSettings().setUserAgentString(userAgent);
	}

	public void onDestroy() {
		destroy();
	}
}
