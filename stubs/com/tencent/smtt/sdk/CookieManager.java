/*
 * Stand-in for the Tencent X5 cookie manager (com.tencent.smtt.sdk): hands on to
 * android.webkit.CookieManager.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

	private static final CookieManager INSTANCE = new CookieManager();

	public static CookieManager getInstance() {
		return INSTANCE;
	}

	public void removeAllCookie() {
		android.webkit.CookieManager.getInstance().removeAllCookies(null);
	}
}
