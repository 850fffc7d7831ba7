/*
 * Crosswalk resource callbacks for HGameXWalkWebView. A failed load is retried once by reloading
 * the failing URL, and page-load progress percentages are passed on to the delegate.
 */
package com.zenvivel.hgame.sdk.browser.xwalk;

import android.text.TextUtils;

import com.zenvivel.hgame.sdk.browser.base.HGameWebViewDelegate;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class HGameXWalkResourceClient extends XWalkResourceClient {
	
	private HGameWebViewDelegate mWebViewDelegate;
	
	/** 已自动重新加载过一次的地址 */
	private String mRetriedUrl;
	
	public HGameXWalkResourceClient(XWalkView view, HGameWebViewDelegate delegate) {
		super(view);
		mWebViewDelegate = delegate;
	}
	
	@Override
	public void onReceivedLoadError(XWalkView view, int errorCode,
			String description, String failingUrl) {
		// 同一地址只自动重新加载一次，再失败交给默认处理，不无限重试
		if (!TextUtils.equals(failingUrl, mRetriedUrl)) {
			// Only the last retried URL is remembered. If URLs A and B fail in turn, each failure
			// is retried, and A gets another retry after B has failed.
			mRetriedUrl = failingUrl;
			view.load(failingUrl, null);
		} else {
			super.onReceivedLoadError(view, errorCode, description, failingUrl);
		}
	}
	
	@Override
	public void onProgressChanged(XWalkView view, int progressInPercent) {
		super.onProgressChanged(view, progressInPercent);
		mWebViewDelegate.onProgressChanged(progressInPercent);
	}
}
