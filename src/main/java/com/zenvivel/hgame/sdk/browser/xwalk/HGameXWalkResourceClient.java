package com.zenvivel.hgame.sdk.browser.xwalk;

import com.zenvivel.hgame.sdk.browser.base.HGameWebViewDelegate;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class HGameXWalkResourceClient extends XWalkResourceClient {
	
	private HGameWebViewDelegate mWebViewDelegate;
	
	public HGameXWalkResourceClient(XWalkView view, HGameWebViewDelegate delegate) {
		super(view);
		mWebViewDelegate = delegate;
	}
	
	@Override
	public void onReceivedLoadError(XWalkView view, int errorCode,
			String description, String failingUrl) {
		view.load(failingUrl, null);
	}
	
	@Override
	public void onProgressChanged(XWalkView view, int progressInPercent) {
		super.onProgressChanged(view, progressInPercent);
		mWebViewDelegate.onProgressChanged(progressInPercent);
	}
}
