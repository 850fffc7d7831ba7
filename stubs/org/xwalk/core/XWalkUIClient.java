/*
 * Stand-in for Crosswalk's UI client (org.xwalk.core): XWalkView asks it about link loading and
 * JavaScript confirm dialogs; false lets the engine go on as usual.
 */
package org.xwalk.core;

import android.webkit.JsResult;

public class XWalkUIClient {

	public XWalkUIClient(XWalkView view) {
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

	public boolean onJsConfirm(XWalkView view, String url, String message, JsResult result) {
		return false;
	}
}
