/*
 * Runs one HTTP download on a worker thread, and lets later start commands pause it or move it
 * into a foreground notification. onStartCommand copies the intent extras into a PauseDownloadInfo
 * and hands it to download. download may resume from a byte offset with a Range request, streams
 * the body to a file, and reports each whole-percent change through a package-local broadcast. The
 * volatile flags are shared between the main thread handling commands and the download thread. On
 * pause the info is saved as JSON under LAST_DOWNLOAD_INFO, and on completion that entry is
 * removed.
 */
package com.zenvivel.hgame.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;
import com.zenvivel.hgame.wdj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：intent_type 1 下载（带 intent_etag/intent_current/intent_total 时断点续传），
 * 2 暂停并记录到 last_download_info，3 转到后台（通知栏显示进度）。
 * 进度与完成以广播通知启动界面。
 */
public class DownloadService extends Service
{
	private static final String TAG = "DownloadService";

	public static final String ACTION_DOWNLOAD_PROGRESS = "com.zenvivel.hgame.download.PROGRESS";

	public static final String ACTION_DOWNLOAD_COMPLETE = "com.zenvivel.hgame.download.COMPLETE";

	public static final String EXTRA_PERCENT = "percent";

	public static final String EXTRA_PATH = "path";

	private static final int TYPE_DOWNLOAD = 1;

	private static final int TYPE_PAUSE = 2;

	private static final int TYPE_BACKGROUND = 3;

	private static final String LAST_DOWNLOAD_INFO = "last_download_info";

	private static final int NOTIFICATION_ID = 1;

	private static final int TIMEOUT = 15000;

	/**
	 * Set by a TYPE_PAUSE command and tested before each read, so a pause takes effect after at
	 * most one more buffer.
	 */
	private volatile boolean mPaused = false;

	/**
	 * Once true, each progress change also updates the notification that TYPE_BACKGROUND started.
	 * It stays true for the life of this service instance.
	 */
	private volatile boolean mInBackground = false;

	/**
	 * Last percent broadcast. It is used to drop repeated values and as the starting progress of
	 * the background notification.
	 */
	private volatile int mPercent = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// An unknown or missing type matches no branch, and the method only returns
		// START_NOT_STICKY.
		int type = intent.getIntExtra("intent_type", 0);
		if (type == TYPE_DOWNLOAD)
		{
			final PauseDownloadInfo info = new PauseDownloadInfo();
			info.baseUrl = intent.getStringExtra("intent_url");
			info.baseFilePath = intent.getStringExtra("intent_path");
			info.baseFileName = intent.getStringExtra("intent_name");
			info.headerETag = intent.getStringExtra("intent_etag");
			info.currentBytes = intent.getLongExtra("intent_current", 0L);
			info.totalBytes = intent.getLongExtra("intent_total", 0L);
			// Cleared before starting, so an earlier pause does not stop the new download at once.
			mPaused = false;
			// Each TYPE_DOWNLOAD starts its own thread. The flags are shared by all of them, so
			// one pause command stops every running download.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					download(info);
				}
			}, TAG).start();
		}
		else if (type == TYPE_PAUSE)
		{
			mPaused = true;
		}
		else if (type == TYPE_BACKGROUND)
		{
			mInBackground = true;
			startForeground(NOTIFICATION_ID, buildNotification(mPercent));
		}
		// Not sticky: the system does not recreate the service after killing it unless new start
		// intents are pending.
		return START_NOT_STICKY;
	}

	private void download(PauseDownloadInfo info)
	{
		// The target is baseFilePath/baseFileName. It is appended to only when resuming.
		File file = new File(info.baseFilePath, info.baseFileName);
		try
		{
			HttpURLConnection connection = open(info.baseUrl, info.currentBytes);
			// A resume is kept only if the server answered 206 Partial Content with the saved
			// ETag. For example, a 200 reply or a changed ETag restarts the download from byte 0.
			if (info.currentBytes > 0
			        && (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL
			                || !TextUtils.equals(info.headerETag, connection.getHeaderField("ETag"))))
			{
				// 服务器上的文件已变化（或不支持续传），从头下载
				connection.disconnect();
				info.currentBytes = 0;
				connection = open(info.baseUrl, 0);
			}
			// Stored so a later resume can compare it. If both the saved and the returned ETag are
			// null, TextUtils.equals treats them as equal.
			info.headerETag = connection.getHeaderField("ETag");
			// On a 206 reply the Content-Length covers only the remaining bytes, so the total is
			// the offset plus the remainder. For example, 4000 bytes saved and 6000 remaining
			// gives 10000.
			info.totalBytes = info.currentBytes + connection.getContentLength();
			InputStream in = connection.getInputStream();
			// Append mode when resuming keeps the bytes already on disk. Otherwise the file is
			// truncated.
			OutputStream out = new FileOutputStream(file, info.currentBytes > 0);
			try
			{
				byte[] buffer = new byte[8192];
				int read;
				// The pause flag is tested before reading, so a paused loop exits without
				// consuming more of the stream.
				while (!mPaused && (read = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, read);
					info.currentBytes += read;
					publishProgress(info);
				}
			}
			finally
			{
				out.close();
				in.close();
				connection.disconnect();
			}
			// A pause and a normal end of stream both leave the loop, and mPaused tells them
			// apart.
			if (mPaused)
			{
				// commit writes synchronously on this worker thread. The JSON carries the current
				// offset, ETag and total needed to resume.
				getUserInfo().edit().putString(LAST_DOWNLOAD_INFO, new Gson().toJson(info)).commit();
			}
			else
			{
				getUserInfo().edit().remove(LAST_DOWNLOAD_INFO).commit();
				sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).setPackage(getPackageName())
				        .putExtra(EXTRA_PATH, file.getAbsolutePath()));
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "download " + info.baseUrl, e);
		}
		// Reached after success, a pause or an IOException. The service stops itself in all three
		// cases, and stopForeground(true) removes the notification.
		stopForeground(true);
		stopSelf();
	}

	private HttpURLConnection open(String url, long from) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (from > 0)
		{
			// An open-ended range asks for everything from the offset, e.g. bytes=4000-.
			connection.setRequestProperty("Range", "bytes=" + from + "-");
		}
		return connection;
	}

	private void publishProgress(PauseDownloadInfo info)
	{
		// Math.max avoids dividing by zero when the total is 0 or less. The multiply is done in
		// long before the cast, so large files do not overflow. For example, 2500 of 10000 bytes
		// gives 25.
		int percent = (int) (info.currentBytes * 100 / Math.max(info.totalBytes, 1));
		// Only whole-percent changes are broadcast, so a large file sends one broadcast per
		// percent rather than one per 8 KB buffer.
		if (percent == mPercent)
		{
			return;
		}
		mPercent = percent;
		// setPackage limits delivery to receivers in this app, such as MainActivity's.
		sendBroadcast(new Intent(ACTION_DOWNLOAD_PROGRESS).setPackage(getPackageName())
		        .putExtra(EXTRA_PERCENT, percent));
		if (mInBackground)
		{
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification(percent));
		}
	}

	private Notification buildNotification(int percent)
	{
		// Builds an ongoing notification with a determinate 0–100 bar, using the icon set through
		// HGameSDKAndroid.setIcon.
		return new Notification.Builder(this)
		        .setSmallIcon(HGameSDKAndroid.getIcon())
		        .setContentTitle(getString(R.string.app_name))
		        .setContentText(getString(R.string.download_progress_message, percent))
		        .setProgress(100, percent, false)
		        .setOngoing(true)
		        .build();
	}

	private SharedPreferences getUserInfo()
	{
		// Opens the preferences file named by SharedPreferencesHelper, so the pause record sits
		// with the other user info.
		return SharedPreferencesHelper.getSharedPreferences(this,
		        SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
	}
}
