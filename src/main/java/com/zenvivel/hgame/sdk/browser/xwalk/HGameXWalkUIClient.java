/*
 * Crosswalk UI client that forwards link interception and JavaScript confirm dialogs to an
 * HGameWebViewDelegate, keeping XWalkUIClient's behavior for everything else.
 */
package com.zenvivel.hgame.sdk.browser.xwalk;

import android.webkit.JsResult;

import com.zenvivel.hgame.sdk.browser.base.HGameWebViewDelegate;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class HGameXWalkUIClient extends XWalkUIClient {

	private HGameWebViewDelegate mWebViewDelegate;

	public HGameXWalkUIClient(XWalkView view, HGameWebViewDelegate delegate) {
		super(view);
		mWebViewDelegate = delegate;
	}

	@Override
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return mWebViewDelegate.shouldOverrideUrlLoading(url);
	}

	@Override
	public boolean onJsConfirm(XWalkView view, String url, String message, JsResult result) {
		// XWalkUIClient's confirm has no default value, so an empty one is passed to fit the
		// delegate signature.
		return mWebViewDelegate.onJsConfirm(url, message, "", result);
	}
}
