/*
 * Shared shell for game page views. The constructor builds the vertical layout with a horizontal
 * progress bar on top, plus an HGamePluginBridge bound to this view. Subclasses add the core's own
 * view and override the navigation and lifecycle hooks, which do nothing here. As an
 * HGameWebViewDelegate it receives progress from the core and drives the bar, and getCurrentState
 * refreshes mCurrentState through syncCurrentState before returning it.
 */
package com.zenvivel.hgame.sdk.browser.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginBridge;

import java.util.Map;

/**
 * 游戏页视图的基类：mMainContentView 是竖直的 LinearLayout，上面是进度条，下面是子类加入的内核视图
 */
public abstract class HGameWebView implements HGameWebViewDelegate {

	/** 游戏界面收到的消息，如 "close_app" */
	public interface ActivityInterface {
		void onMessage(String id, Object data);
	}

	/** 页面当前状态，由 syncCurrentState 填写 */
	public static class CurrentState {
		public String mUrl;
		public String mOriginalUrl;
		public String mTitle;
		public Bitmap mFavicon;
	}

	/**
	 * Full-size params for subclasses to use when adding the core view below the progress bar.
	 */
	protected final LinearLayout.LayoutParams COVER_SCREEN_PARAMS = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	protected Activity mContext;

	protected LinearLayout mMainContentView;

	protected ProgressBar mProgressBar;

	protected HGamePluginBridge mBridge;

	protected CurrentState mCurrentState = new CurrentState();

	protected ActivityInterface mActivityInterface;

	public HGameWebView(Activity context, boolean shouldShowTitle) {
		mContext = context;
		mMainContentView = new LinearLayout(context);
		mMainContentView.setOrientation(LinearLayout.VERTICAL);
		// The horizontal style makes setProgress show a determinate 0–100 bar.
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mMainContentView.addView(mProgressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Created in the constructor, so every subclass has a bridge before exposeJsInterface
		// runs.
		mBridge = new HGamePluginBridge(context, this);
	}

	public abstract void initWebView();

	public abstract void onHandleClearCache(boolean reload, boolean closeApp);

	public abstract void exposeJsInterface();

	public abstract boolean isWebViewInitComplete();

	public abstract boolean canGoBack();

	public abstract boolean canGoForward();

	/**
	 * Extra headers are dropped here; a subclass has to override this to send them.
	 */
	public void loadUrl(String url, Map<String, String> map) {
		loadUrl(url);
	}

	public void loadUrl(String url) {
	}

	public void goBack() {
	}

	public void goForward() {
	}

	public void resume() {
	}

	public void pause() {
	}

	/** 先把内核视图从界面移除，子类再销毁内核 */
	public void destroy() {
		mMainContentView.removeAllViews();
	}

	public void onReload() {
	}

	/** 停止加载后不再显示进度条 */
	public void onStopLoading() {
		mProgressBar.setVisibility(View.GONE);
	}

	protected void syncCurrentState() {
	}

	/**
	 * Returns the same shared object each time, so callers see later updates unless they copy its
	 * fields.
	 */
	public CurrentState getCurrentState() {
		syncCurrentState();
		return mCurrentState;
	}

	@Override
	public void onProgressChanged(int progress) {
		mProgressBar.setProgress(progress);
		// At 100 or more the bar is hidden; e.g. 40 shows it at 40%.
		mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}

	public LinearLayout getMainContentView() {
		return mMainContentView;
	}

	public void setActivityInterface(ActivityInterface activityInterface) {
		mActivityInterface = activityInterface;
	}
}
