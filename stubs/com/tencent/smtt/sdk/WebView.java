/*
 * Stand-in for the Tencent X5 web view (com.tencent.smtt.sdk): the system android.webkit.WebView
 * under the X5 name. Maven Central's com.tencent.tbs:tbssdk (44085 to 54002-beta) can't build the
 * launcher: its QbSdk.PreInitCallback has onViewInitFinished(boolean), not the one it overrides.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}
}
