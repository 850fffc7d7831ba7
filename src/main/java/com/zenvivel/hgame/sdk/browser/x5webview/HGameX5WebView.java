/*
 * Wraps a Tencent X5 WebView inside the base HGameWebView and forwards the base class's calls to
 * it. The constructor creates the X5 view and adds it to the main content view. Navigation,
 * history and lifecycle methods run the base class logic first, then forward to the X5 view,
 * mostly after checking isWebViewInitComplete. Clearing wipes the X5 cache, cookies, form data and
 * database files. It can then reload the page and can send "close_app" to the activity interface.
 */
package com.zenvivel.hgame.sdk.browser.x5webview;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsResult;

import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewDatabase;

import java.io.File;
import java.util.Map;

public class HGameX5WebView extends HGameWebView {
	
	public static final String TAG = "HGameX5WebView";
	

	private static final String APP_CACHE_DIRNAME = "/webcache";
	
	/**
	 * Set only at the end of initWebView. Together with a non-null mX5WebView it makes
	 * isWebViewInitComplete return true.
	 */
	private boolean isInitialized = false;
	
	private WebView mX5WebView;
	
	public HGameX5WebView(Activity context, boolean shouldShowTitle) {
		super(context, shouldShowTitle);
		// initWebView uses mContext and mMainContentView, so it must run after the base
		// constructor.
		initWebView();
	}
	
	@Override
	public void initWebView() {
		mX5WebView = new WebView(mContext);
		mX5WebView.setLayoutParams(COVER_SCREEN_PARAMS);
		mMainContentView.addView(mX5WebView);
		isInitialized = true;
	}
	
	@Override
	public void onHandleClearCache(boolean reload, boolean closeApp) {
		// Any exception in the four clearing steps is printed and swallowed, so reload and close
		// still happen. A throw in one step skips the steps after it.
		try {
			clearCache();
			clearCookie();
			clearFormData();
			clearDatabaseFile();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (reload && isWebViewInitComplete())
			mX5WebView.reload();
		if (closeApp)
			mActivityInterface.onMessage("close_app", null);
	}
	
	@Override
	public void exposeJsInterface() {
		// Exposes HGameExposedJsApi to page JavaScript under the name "AppExt". It does nothing if
		// the view was never created.
		if (mX5WebView != null)
			mX5WebView.addJavascriptInterface(new HGameExposedJsApi(mBridge), "AppExt");
	}

	@Override
	public void loadUrl(String url, Map<String, String> map) {
		super.loadUrl(url, map);
	}

	@Override
	public void loadUrl(String url) {
		// A null or empty URL is ignored completely, so the base class never records it.
		if (!TextUtils.isEmpty(url)) {
			super.loadUrl(url);
			if (mX5WebView != null)
				mX5WebView.loadUrl(url);
		}
	}

	@Override
	public boolean isWebViewInitComplete() {
		return isInitialized && mX5WebView != null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// Always returns true, so the URL is loaded in this same view. An empty URL is reported as
		// handled without loading anything.
		if (!TextUtils.isEmpty(url))
			mX5WebView.loadUrl(url);
		return true;
	}

	@Override
	public boolean onJsConfirm(String url, String message, String defaultValue,
			JsResult result) {
		// Returns false, reporting the confirm dialog as not handled here.
		return false;
	}

	@Override
	public boolean canGoBack() {
		return isWebViewInitComplete() && mX5WebView.canGoBack();
	}

	@Override
	public boolean canGoForward() {
		return isWebViewInitComplete() && mX5WebView.canGoForward();
	}

	@Override
	public void goBack() {
		super.goBack();
		if (isWebViewInitComplete())
			mX5WebView.goBack();
	}

	@Override
	public void goForward() {
		super.goForward();
		if (isWebViewInitComplete())
			mX5WebView.goForward();
	}

	@Override
	protected void syncCurrentState() {
		super.syncCurrentState();
		if (isWebViewInitComplete()) {
			mCurrentState.mUrl = mX5WebView.getUrl();
			// A null URL becomes "", so mUrl is never null after a sync. The original URL, title
			// and favicon are copied as they are and may be null.
			if (mCurrentState.mUrl == null)
				mCurrentState.mUrl = "";
			mCurrentState.mOriginalUrl = mX5WebView.getOriginalUrl();
			mCurrentState.mTitle = mX5WebView.getTitle();
			mCurrentState.mFavicon = mX5WebView.getFavicon();
		}
	}

	@Override
	public void resume() {
		super.resume();
		// onResume and onPause are forwarded only on API levels above Honeycomb.
		if (isWebViewInitComplete() && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			mX5WebView.onResume();
	}

	@Override
	public void pause() {
		super.pause();
		if (isWebViewInitComplete() && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			mX5WebView.onPause();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (isWebViewInitComplete()) {
			mX5WebView.destroy();
		}
	}

	@Override
	public void onReload() {
		super.onReload();
		if (mX5WebView != null)
			mX5WebView.reload();
	}

	@Override
	public void onStopLoading() {
		super.onStopLoading();
		mX5WebView.stopLoading();
	}

	public WebView getWebView() {
		return mX5WebView;
	}


	private void clearCache() {
		if (mX5WebView != null)
			mX5WebView.clearCache(true);
	}

	// 清除Cookie信息
	private void clearCookie() {
		// createInstance must run before CookieSyncManager.getInstance. The sync at the end
		// flushes the cookie removal.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	// 清除所有表单数据
	private void clearFormData() {
		WebViewDatabase dbhelper = WebViewDatabase
				.getInstance(mContext);
		dbhelper.clearFormData(); // 删除“网页输入框自动填充”的所有数据
		mX5WebView.clearFormData();
	}

	private void clearDatabaseFile() {
		// Deletes both named databases from the app's private storage. The directory fallback
		// below runs only if one of these calls throws.
		try {
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
		} catch (Exception ex) {
			// The fallback deletes cacheDir/webviewCache and filesDir plus APP_CACHE_DIRNAME, each
			// only if it exists.
			File file = new File(mContext.getCacheDir()
					.getAbsolutePath()
					+ "/webviewCache");
			if (file.exists())
				deleteFile(file);

			file = new File(mContext.getFilesDir()
					.getAbsolutePath()
					+ APP_CACHE_DIRNAME);
			if (file.exists())
				deleteFile(file);
		}
	}
	
	/**
	 * Deletes recursively, removing a directory's children before the directory itself. For a
	 * plain file, the delete at the end runs a second time on a path that is already gone.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
}
