/*
 * Stand-in for the Tencent X5 web view (com.tencent.smtt.sdk), which is not served by any
 * package registry: the system android.webkit.WebView under the X5 name.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}
}
