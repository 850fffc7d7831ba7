/*
 * Thin access point to SharedPreferences and to the shared user-info file name, so callers such as
 * DownloadService open the same file.
 */
package com.zenvivel.hgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper
{
	private static final String USER_INFO_PRE_NAME = "mc_user_info";

	public static SharedPreferences getSharedPreferences(Context context, String name, int mode)
	{
		return context.getSharedPreferences(name, mode);
	}

	/**
	 * 用户信息（crosswalk 请求、下载记录等）所在的配置文件名
	 */
	public static String getUserInfoPreName()
	{
		return USER_INFO_PRE_NAME;
	}
}
