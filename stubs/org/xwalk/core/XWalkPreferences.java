/*
 * Stand-in for Crosswalk's preferences (org.xwalk.core). Remote debugging hands on to
 * android.webkit; the system engine has no Crosswalk extensions to turn off.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {

	public static final String REMOTE_DEBUGGING = "remote-debugging";

	public static final String ENABLE_EXTENSIONS = "enable-extensions";

	public static void setValue(String key, boolean enabled) {
		if (REMOTE_DEBUGGING.equals(key))
			WebView.setWebContentsDebuggingEnabled(enabled);
	}
}
