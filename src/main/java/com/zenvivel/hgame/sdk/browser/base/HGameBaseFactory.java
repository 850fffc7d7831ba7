/*
 * Base for factories that build an HGameWebView for a core type and share one User-Agent rule.
 */
package com.zenvivel.hgame.sdk.browser.base;

import android.text.TextUtils;

public abstract class HGameBaseFactory {

	public enum HGameCoreType {
		XWALK_WEB_VIEW
	}

	private static final String USER_AGENT_SUFFIX = " HGame";

	public abstract HGameWebView createWebView(HGameCoreType coreType, boolean shouldShowTitle);

	/**
	 * 游戏页使用的 User-Agent：给定的（为空时用系统的）加上 HGame 标识
	 */
	public String getCustomUserAgent(String userAgent) {
		// A null or empty agent falls back to the http.agent system property. For example, with a
		// null agent and no such property, only the suffix is returned.
		if (TextUtils.isEmpty(userAgent))
			userAgent = System.getProperty("http.agent", "");
		return userAgent + USER_AGENT_SUFFIX;
	}
}
