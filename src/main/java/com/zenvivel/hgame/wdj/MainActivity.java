/*
 * Start-up screen that drives a MicroClientManager and shows its state and download progress.
 * onCreate binds the views and registers a receiver for DownloadService's progress and completion
 * broadcasts. Only then does it start the manager, whose status changes come back through
 * onMicroClientStatusChange. mState, set on the UI thread, tells the receiver whether a finished
 * download was the crosswalk package.
 */
package com.zenvivel.hgame.wdj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvivel.hgame.MicroClientManager;
import com.zenvivel.hgame.download.DownloadService;

/**
 * 微客户端启动界面：显示启动状态与下载进度，crosswalk 下载时可暂停或转到后台
 */
public class MainActivity extends Activity implements MicroClientManager.MicroClientStatusChangeListener
{
	private static final String TAG = "MainActivity";

	private MicroClientManager mMicroClientManager;

	private TextView mMessageView;

	private ProgressBar mProgressBar;

	private View mPauseButton;

	private View mBackgroundButton;

	/**
	 * Last state shown. It starts idle and is written only by showState on the UI thread.
	 */
	private int mState = MicroClientManager.MICRO_CLIENT_STATE_IDLE;

	private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any other action is treated as completion; the filter admits only the two
			// DownloadService actions.
			if (DownloadService.ACTION_DOWNLOAD_PROGRESS.equals(intent.getAction()))
			{
				int percent = intent.getIntExtra(DownloadService.EXTRA_PERCENT, 0);
				mProgressBar.setProgress(percent);
				mMessageView.setText(getString(R.string.download_progress_message, percent));
			}
			else
			{
				String path = intent.getStringExtra(DownloadService.EXTRA_PATH);
				// A crosswalk package is recorded before the install task starts, while an update
				// download goes straight to install.
				if (mState == MicroClientManager.MICRO_CLIENT_STATE_XWALK_DOWNLOAD)
				{
					mMicroClientManager.saveXwalkDownloadInfo(path);
				}
				mMicroClientManager.startTask(new MicroClientManager.Task(
				        MicroClientManager.MICRO_CLIENT_TASK_START_INSTALL, path));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mMessageView = (TextView) findViewById(R.id.info_text_message);
		mProgressBar = (ProgressBar) findViewById(R.id.info_text_progress_bar);
		// The views with ids back_button and forward_button act as the pause and background
		// buttons.
		mPauseButton = findViewById(R.id.back_button);
		mBackgroundButton = findViewById(R.id.forward_button);
		mPauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMicroClientManager.startTask(new MicroClientManager.Task(
				        MicroClientManager.MICRO_CLIENT_TASK_PAUSE_DOWNLOAD));
				finish();
			}
		});
		mBackgroundButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMicroClientManager.startTask(new MicroClientManager.Task(
				        MicroClientManager.MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND));
				// The Activity is only moved behind other apps, so its receiver stays registered
				// and keeps getting progress.
				moveTaskToBack(true);
			}
		});
		IntentFilter filter = new IntentFilter(DownloadService.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(DownloadService.ACTION_DOWNLOAD_COMPLETE);
		// Registered before the manager starts, so a broadcast sent right after start still
		// arrives. It is unregistered in onDestroy.
		registerReceiver(mDownloadReceiver, filter);

		mMicroClientManager = new MicroClientManager(this);
		mMicroClientManager.setMicroClientStatusChangeListener(this);
		mMicroClientManager.startMicroClient();
	}

	/**
	 * 状态可能在后台线程上到来，转到界面线程显示
	 */
	@Override
	public void onMicroClientStatusChange(final int state)
	{
		Log.i(TAG, "state " + state);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showState(state);
			}
		});
	}

	private void showState(int state)
	{
		mState = state;
		boolean downloading = state == MicroClientManager.MICRO_CLIENT_STATE_UPDATE_DOWNLOAD
		        || state == MicroClientManager.MICRO_CLIENT_STATE_XWALK_DOWNLOAD;
		boolean xwalkDownloading = state == MicroClientManager.MICRO_CLIENT_STATE_XWALK_DOWNLOAD;
		// The numeric state is formatted into the mini_loading string.
		mMessageView.setText(getString(R.string.mini_loading, state));
		mProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
		// Pause and background apply only to the crosswalk download. An update download shows the
		// bar without them.
		mPauseButton.setVisibility(xwalkDownloading ? View.VISIBLE : View.GONE);
		mBackgroundButton.setVisibility(xwalkDownloading ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mMicroClientManager.onResume();
	}

	@Override
	protected void onPause()
	{
		// The manager is paused before super.onPause, the reverse of onResume, which forwards
		// after super.
		mMicroClientManager.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is removed first, so no broadcast reaches the views of a destroyed
		// Activity.
		unregisterReceiver(mDownloadReceiver);
		mMicroClientManager.onDestroy();
		super.onDestroy();
	}
}
