/*
 * Stand-in for the Tencent X5 web view database (com.tencent.smtt.sdk): hands on to
 * android.webkit.WebViewDatabase.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebViewDatabase {

	private final android.webkit.WebViewDatabase mDatabase;

	private WebViewDatabase(android.webkit.WebViewDatabase database) {
		mDatabase = database;
	}

	public static WebViewDatabase getInstance(Context context) {
		return new WebViewDatabase(android.webkit.WebViewDatabase.getInstance(context));
	}

	public void clearFormData() {
		mDatabase.clearFormData();
	}
}
