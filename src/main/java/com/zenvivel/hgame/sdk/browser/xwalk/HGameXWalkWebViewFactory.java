/*
 * Creates a Crosswalk-backed HGameWebView, but only for the XWALK_WEB_VIEW core type. The new view
 * gets all scroll bars and fading edges turned off and an inset scroll bar style. Its user agent
 * is set from getCustomUserAgent("").
 */
package com.zenvivel.hgame.sdk.browser.xwalk;

import android.app.Activity;
import android.view.View;

import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

import org.xwalk.core.XWalkView;

public class HGameXWalkWebViewFactory extends HGameBaseFactory {

	private static final String TAG = "HGameBaseFactory";

	private final Activity mContext;
	
	public HGameXWalkWebViewFactory(Activity context) {
		mContext = context;
	}

	@Override
	public HGameWebView createWebView(HGameCoreType coreType,
			boolean shouldShowTitle) {
		HGameXWalkWebView webView = null;
		// Any other core type returns null, so callers must handle a null result.
		if (coreType == HGameCoreType.XWALK_WEB_VIEW) {
			webView = new HGameXWalkWebView(mContext, shouldShowTitle);
			initWebViewSettings(webView);
		}
		return webView;
	}

	private void initWebViewSettings(HGameXWalkWebView webView) {
		XWalkView xwalkWebView = webView.getWebView();
		// The settings are applied only when the wrapper actually created its XWalkView.
		if (xwalkWebView != null) {
			xwalkWebView.setScrollbarFadingEnabled(false);
			xwalkWebView.setVerticalScrollBarEnabled(false);
			xwalkWebView.setHorizontalFadingEdgeEnabled(false);
			xwalkWebView.setVerticalFadingEdgeEnabled(false);
			xwalkWebView.setHorizontalScrollBarEnabled(false);
			xwalkWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			xwalkWebView.setUserAgentString(getCustomUserAgent(""));
		}
	}
}
