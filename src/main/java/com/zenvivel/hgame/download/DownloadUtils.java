/*
 * Returns the app-specific external Downloads directory, creating it when needed, as the place for
 * downloaded files.
 */
package com.zenvivel.hgame.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadUtils
{
	/**
	 * 下载文件的存放目录（外部存储，安装程序可读）
	 */
	public static String getLocalPathRoot(Context context)
	{
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
