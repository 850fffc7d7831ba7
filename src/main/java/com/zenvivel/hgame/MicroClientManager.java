/*
 * Runs a micro client's launch flow as a chain of Task objects, each fed back into startTask,
 * which branches on the task action. The chain loads the config and share SDKs, checks for a
 * client update and, depending on config, checks the x5 core or a crosswalk download. It then
 * requests a login and opens the game view, finishing the activity. Most steps call
 * changeCurrentState so a listener can follow progress. mCurrentOpenGameType is set when a login
 * task starts and read by the login callbacks. Crosswalk request time, local file path and
 * paused-download JSON persist in SharedPreferences between launches.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.download.DownloadUtils;
import com.zenvivel.hgame.login.WandoujiaLoginHandler;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.model.VersionCheck;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.util.Const;
import com.zenvivel.hgame.utils.ApiRequest;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MicroClientManager implements WandoujiaLoginHandler.SSOLoginCallback
{
	/**
	 * ready = 0
	 */
	public static final int MICRO_CLIENT_STATE_IDLE = 0;

	/**
	 * init = 1
	 */
	public static final int MICRO_CLIENT_STATE_INIT = 1;

	/**
	 * request client update = 2
	 */
	public static final int MICRO_CLIENT_STATE_REQUEST_UPDATE = 2;

	/**
	 * client update download = 3
	 */
	public static final int MICRO_CLIENT_STATE_UPDATE_DOWNLOAD = 3;

	/**
	 * client install = 4
	 */
	public static final int MICRO_CLIENT_STATE_INSTALL = 4;

	/**
	 * open game = 5
	 */
	public static final int MICRO_CLIENT_STATE_OPEN_GAME = 5;

	/**
	 * check local environment = 6
	 */
	public static final int MICRO_CLIENT_STATE_CHECK_LOCAL = 6;

	/**
	 * request for crosswalk download address = 7
	 */
	public static final int MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD = 7;

	/**
	 * crosswalk download = 8
	 */
	public static final int MICRO_CLIENT_STATE_XWALK_DOWNLOAD = 8;

	/**
	 * open game after wandoujia login = 9
	 */
	public static final int MICRO_CLIENT_STATE_START_GAME_WITH_LOGIN = 9;

	/**
	 * Set by both onSSOLoginFail and onSSOLoginCancel just before login is requested again.
	 */
	public static final int MICRO_CLIENT_STATE_LOGIN_CANCEL_OR_ERROR = 16;

	/**
	 * task = init client
	 */
	public static final int MICRO_CLIENT_TASK_INIT = 0;

	/**
	 * task = request for user's client version
	 */
	public static final int MICRO_CLIENT_TASK_REQUEST_USER_VERSION = 1;

	/**
	 * task = check x5 environment and start game
	 */
	public static final int MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START = 7;

	/**
	 * task = verify last request for local file or last crosswalk download
	 */
	public static final int MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST = 2;

	/**
	 * task = start client update download
	 */
	public static final int MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD = 3;

	/**
	 * task = start crosswalk download
	 */
	public static final int MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD = 4;

	/**
	 * task = start client install
	 */
	public static final int MICRO_CLIENT_TASK_START_INSTALL = 5;

	/**
	 * task = start game normally
	 */
	public static final int MICRO_CLIENT_TASK_START_GAME_NORMAL = 6;

	/**
	 * task = request for crosswalk download address
	 */
	public static final int MICRO_CLIENT_TASK_REQUEST_XWALK = 9;

	/**
	 * task = pause crosswalk download
	 */
	public static final int MICRO_CLIENT_TASK_PAUSE_DOWNLOAD = 16;

	/**
	 * task = download crosswalk in background
	 */
	public static final int MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND = 17;

	/**
	 * task = resume crosswalk download
	 */
	public static final int MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD = 18;

	/**
	 * task = start game with selected crosswalk
	 */
	public static final int MICRO_CLIENT_TASK_START_GAME_XWALK = 19;

	/**
	 * task = request wandoujia login, then start game
	 */
	public static final int MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN = 20;

	/**
	 * task = start game with x5
	 */
	public static final int MICRO_CLIENT_TASK_START_GAME_X5 = 8;

	/**
	 * use normal game way
	 */
	public static final int MICRO_CLIENT_TYPE_USE_NORMAL = 1;

	/**
	 * use x5 way
	 */
	public static final int MICRO_CLIENT_TYPE_USE_X5 = 2;

	/**
	 * use crosswalk way
	 */
	public static final int MICRO_CLIENT_TYPE_USE_XWALK = 3;

	/**
	 * interval between two different crosswalk requests
	 */
	public static final long XWALK_VERSION_LAST_REQUEST_INTERVAL = 10L * 24L * 60L * 60L * 1000L;

	/**
	 * The OPEN_GAME_TYPE_* values travel as Task data and in mCurrentOpenGameType. The
	 * MICRO_CLIENT_TYPE_* values with the same numbers are what startGameImmediately and
	 * startGameImmediatelyWithUrl take.
	 */
	public static final int OPEN_GAME_TYPE_NORMAL = 1;

	public static final int OPEN_GAME_TYPE_X5 = 2;

	public static final int OPEN_GAME_TYPE_XWALK = 3;

	/**
	 * Used as the Context for services, preferences and resources, and finished once a game view
	 * is opened.
	 */
	private Activity mContext;

	/**
	 * taskAction picks the startTask branch. taskData holds a URL String, an Integer open-game
	 * type or a PauseDownloadInfo, depending on the action. taskStrData is read only by the
	 * crosswalk download branch, for its timestamp.
	 */
	public static class Task
	{
		private int taskAction;

		/**
		 * Cast by startTask to the type its branch expects, so the data must match the action it
		 * is paired with.
		 */
		private Object taskData;

		private String taskStrData;

		public Task(int action)
		{
			this(action, null);
		}

		public Task(int action, Object data)
		{
			this(action, data, null);
		}

		public Task(int action, Object data, String strData)
		{
			taskAction = action;
			taskData = data;
			taskStrData = strData;
		}

		public int getTaskAction()
		{
			return taskAction;
		}

		public void setTaskAction(int taskAction)
		{
			this.taskAction = taskAction;
		}

		public Object getTaskData()
		{
			return taskData;
		}

		public void setTaskData(Object taskData)
		{
			this.taskData = taskData;
		}

		public String getTaskStrData()
		{
			return taskStrData;
		}

		public void setTaskStrData(String taskStrData)
		{
			this.taskStrData = taskStrData;
		}
	}

	/**
	 * Called synchronously from changeCurrentState, on whatever thread that call runs on.
	 */
	public interface MicroClientStatusChangeListener
	{
		public void onMicroClientStatusChange(int state);
	}

	private MicroClientStatusChangeListener mMicroClientStatusChangeListener;

	/**
	 * Holds the last value passed to changeCurrentState.
	 */
	private int mCurrentState = MICRO_CLIENT_STATE_IDLE;

	/**
	 * 微客户端启动入口
	 */
	public MicroClientManager(Activity context)
	{
		super();
		mContext = context;
	}

	public void setMicroClientStatusChangeListener(
	        MicroClientStatusChangeListener listener)
	{
		mMicroClientStatusChangeListener = listener;
	}

	/**
	 * Entry point: an INIT task starts the whole chain.
	 */
	public void startMicroClient()
	{
		Task task = new Task(MICRO_CLIENT_TASK_INIT);
		startTask(task);
	}

	/**
	 * Every branch either performs a final action or computes the next Task and calls startTask
	 * again, so the flow is a series of recursive calls rather than a loop.
	 */
	public void startTask(Task task)
	{
		if (task.getTaskAction() == MICRO_CLIENT_TASK_INIT)
		{
			// initMCConfig does its parsing and SDK setup eagerly, on the calling thread, before
			// this chain is even subscribed. The map step then creates the login handler, so later
			// login requests have a handler to use.
			initMCConfig().map(new Func1<MCConfig, Integer>()
			{
				@Override
				public Integer call(MCConfig config)
				{
					onInitWandoujia();
					return getOpenGameTypeFromConfig(config);
				}
			}).doOnNext(new Action1<Integer>()
			{
				@Override
				public void call(Integer useMicroClientType)
				{
					changeCurrentState(MICRO_CLIENT_STATE_INIT);
				}
			}).observeOn(Schedulers.io()).subscribe(new Action1<Integer>()
			{
				@Override
				public void call(Integer useMicroClientType)
				{
					// Because of observeOn(io), this runs on an IO thread, and the next startTask
					// call notifies the listener from there. Example: openGameType "x5" maps to 2,
					// so the flow requests the user version.
					if (useMicroClientType == OPEN_GAME_TYPE_NORMAL || useMicroClientType == OPEN_GAME_TYPE_X5)
					{
						startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
					}
					else
					{
						// Reached for any open-game type other than webview or x5. Only a core
						// type of "xwalk" goes to the version check; any other core type first
						// checks the saved crosswalk request.
						if (MCConfig.getInstance()
						        .getMcCoreType()
						        .equals("xwalk"))
						{
							// 使用crosswalk方式
							startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
						}
						else
						{
							startTask(new Task(MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST));
						}
					}
				}
			});

		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_USER_VERSION)
		{
			changeCurrentState(MICRO_CLIENT_STATE_REQUEST_UPDATE);
			// The network call runs on IO and the result is handled on the main thread.
			// requestVersionCheck itself runs Integer.parseInt when called, so a non-numeric id
			// throws here rather than through the error handler below.
			requestVersionCheck().subscribeOn(Schedulers.io())
			        .observeOn(AndroidSchedulers.mainThread())
			        .flatMap(new Func1<VersionCheck, Observable<Task>>()
			        {
				        @Override
				        public Observable<Task> call(VersionCheck versionCheck)
				        {
					        return handleVersionCheckResult(versionCheck);
				        }
			        }).onErrorResumeNext(new Func1<Throwable, Observable<Task>>()
			        {
				        @Override
				        public Observable<Task> call(Throwable throwable)
				        {
					        // 请求失败或服务器出错时当作没有新版本，照常打开游戏
					        VersionCheck noUpdate = new VersionCheck();
					        // An empty data object is supplied because handleVersionCheckResult
					        // reads resultData.data without a null check.
					        noUpdate.data = new VersionCheck.VersionCheckData();
					        return handleVersionCheckResult(noUpdate);
				        }
			        }).subscribe(new Action1<Task>()
			        {
				        @Override
				        public void call(Task task)
				        {
					        // Runs on the main thread, so the next task starts there.
					        startTask(task);
				        }
			        });
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD)
		{
			changeCurrentState(MICRO_CLIENT_STATE_UPDATE_DOWNLOAD);
			// The URL comes from handleVersionCheckResult, which only builds this task for a
			// non-empty update URL.
			String url = (String) task.getTaskData();
			startUpdateDownload(url);
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_NORMAL)
		{
			changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
			// Empty data means no login URL, so the configured index URL is opened instead.
			if (TextUtils.isEmpty((String) task.getTaskData()))
			{
				startGameImmediately(MICRO_CLIENT_TYPE_USE_NORMAL);
			}
			else
			{
				startGameImmediatelyWithUrl(MICRO_CLIENT_TYPE_USE_NORMAL, (String) task.getTaskData());
			}
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START)
		{
			// The answer arrives only after the roughly four-second sampling window of
			// isX5EnvironmentReady.
			isX5EnvironmentReady().flatMap(new Func1<Boolean, Observable<Task>>()
			{
				@Override
				public Observable<Task> call(Boolean ready)
				{
					return handleX5EnvironmentResult(ready);
				}
			}).subscribeOn(Schedulers.newThread())
			        .observeOn(AndroidSchedulers.mainThread())
			        .subscribe(new Action1<Task>()
			        {
				        @Override
				        public void call(Task task)
				        {
					        // The state is reported before the login task it leads to.
					        changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
					        startTask(task);
				        }
			        });
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_X5)
		{
			changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
			if (TextUtils.isEmpty((String) task.getTaskData()))
			{
				startGameImmediately(MICRO_CLIENT_TYPE_USE_X5);
			}
			else
			{
				startGameImmediatelyWithUrl(MICRO_CLIENT_TYPE_USE_X5, (String) task.getTaskData());
			}
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST)
		{
			// No scheduler is set, so this whole check runs synchronously on the caller's thread,
			// which is the IO thread when it is reached from INIT.
			checkLastRequest().flatMap(new Func1<Boolean, Observable<Task>>()
			{
				@Override
				public Observable<Task> call(Boolean result)
				{
					return handleLastRequest(result);
				}
			}).doOnNext(new Action1<Task>()
			{
				@Override
				public void call(Task task)
				{
					changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
				}
			}).subscribe(new Action1<Task>()
			{
				@Override
				public void call(Task task)
				{
					startTask(task);
				}
			});
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_XWALK)
		{
			// Sends the same request as the version check; only the crosswalk URL field of the
			// reply is used here.
			requestXwalkDownload().subscribeOn(Schedulers.io())
			        .observeOn(AndroidSchedulers.mainThread())
			        .flatMap(new Func1<VersionCheck, Observable<Task>>()
			        {
				        @Override
				        public Observable<Task> call(VersionCheck versionCheck)
				        {
					        return handleXwalkDownloadResult(versionCheck);
				        }
			        }).onErrorResumeNext(new Func1<Throwable, Observable<Task>>()
			        {
				        @Override
				        public Observable<Task> call(Throwable throwable)
				        {
					        // 请求失败或服务器出错时当作没有下载地址，用系统内核打开游戏
					        VersionCheck noDownload = new VersionCheck();
					        noDownload.data = new VersionCheck.VersionCheckData();
					        return handleXwalkDownloadResult(noDownload);
				        }
			        }).subscribe(new Action1<Task>()
			        {
				        @Override
				        public void call(Task task)
				        {
					        // Reported first, then startTask moves on to the download state or the
					        // login state.
					        changeCurrentState(MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD);
					        startTask(task);
				        }
			        });
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_INSTALL)
		{
			// If the path is missing or does not name an existing .apk file, startInstallApk
			// returns without starting anything.
			changeCurrentState(MICRO_CLIENT_STATE_INSTALL);
			startInstallApk((String) task.getTaskData());
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD)
		{
			changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
			// The string data is the request time saved by saveLastRequestInfo. It becomes part of
			// the file name, which checkLastRequestLocalFile later matches against.
			startXwalkDownload((String) task.getTaskData(),
			        task.getTaskStrData());
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_PAUSE_DOWNLOAD)
		{
			stopDownloadXWalk();
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND)
		{
			downloadXwalkBackground();
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD)
		{
			changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
			resumeLastPausedDownload((PauseDownloadInfo) task.getTaskData());
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_XWALK)
		{
			changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
			if (TextUtils.isEmpty((String) task.getTaskData()))
			{
				startGameImmediately(MICRO_CLIENT_TYPE_USE_XWALK);
			}
			else
			{
				startGameImmediatelyWithUrl(MICRO_CLIENT_TYPE_USE_XWALK, (String) task.getTaskData());
			}
		}
		else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN)
		{
			// The data must be an Integer here. It is kept so the login callbacks know which game
			// task to start.
			mCurrentOpenGameType = (Integer) task.getTaskData();
			changeCurrentState(MICRO_CLIENT_STATE_START_GAME_WITH_LOGIN);
			requestWandoujiaLogin();
		}
	}

	private int mCurrentOpenGameType = OPEN_GAME_TYPE_NORMAL;

	private WandoujiaLoginHandler mWandoujiaLoginHandler;

	/**
	 * Called only from the INIT chain, so before that the handler is null and the login and
	 * lifecycle calls below do nothing.
	 */
	private void onInitWandoujia()
	{
		mWandoujiaLoginHandler = new WandoujiaLoginHandler(mContext, this);
		mWandoujiaLoginHandler.init();
	}

	private void requestWandoujiaLogin()
	{
		// A login requested before INIT is silently dropped, and the flow stops at that state.
		if (mWandoujiaLoginHandler != null)
		{
			mWandoujiaLoginHandler.login();
		}
	}

	public void onPause()
	{
		if (mWandoujiaLoginHandler != null)
		{
			mWandoujiaLoginHandler.onPause();
		}
	}

	public void onResume()
	{
		if (mWandoujiaLoginHandler != null)
		{
			mWandoujiaLoginHandler.onResume();
		}
	}

	public void onDestroy()
	{
	}

	/**
	 * Stores the state, then notifies the listener if one is set, on the calling thread.
	 */
	public void changeCurrentState(int state)
	{
		mCurrentState = state;
		if (mMicroClientStatusChangeListener != null)
		{
			mMicroClientStatusChangeListener.onMicroClientStatusChange(state);
		}
	}

	/* ======================================== Application Init ======================================== */

	public Observable<MCConfig> initMCConfig()
	{
		// Parsing fills the MCConfig singleton that every other method reads from, so it must
		// happen before any of them.
		MCConfigXmlParser parser = new MCConfigXmlParser();
		parser.parse(mContext);

		MCConfig mcConfig = MCConfig.getInstance();

		// Each share SDK is initialised only if the config has an item for it; a missing item just
		// skips that SDK.
		MCConfig.MCShareItem wx_item = MCConfig.getInstance()
		        .getShareItem("wx");
		if (wx_item != null)
		{
			HGameSDKAndroid.initWX(wx_item.getId(), wx_item.getKey());
		}

		MCConfig.MCShareItem wb_item = MCConfig.getInstance()
		        .getShareItem("weibo");
		if (wb_item != null)
		{
			HGameSDKAndroid.initWeibo(wb_item.getId(), wb_item.getCallback(),
			        wb_item.getScope());
		}

		MCConfig.MCShareItem qq_item = MCConfig.getInstance()
		        .getShareItem("qq");
		if (qq_item != null)
		{
			HGameSDKAndroid.initQQ(qq_item.getId(), qq_item.getScope());
		}
		HGameSDKAndroid.setMicroClientInfo(MCConfig.getInstance().getMcName(),
		        MCConfig.getInstance().getMcAppVersion(),
		        MCConfig.getInstance().getMcGameId(), MCConfig.getInstance().getMcAppId(), MCConfig.getInstance().getMcCoreType(),MCConfig.getInstance().getMcOpenGameType());

		// The icon resource is looked up by the name plus its suffix, under the configured type.
		// Android's getIdentifier returns 0 when no such resource exists.
		HGameSDKAndroid.setIcon(mContext.getResources()
		        .getIdentifier(MCConfig.getInstance().getIconName()
		                               + MCConfig.getInstance().getIconSuffix(),
		                MCConfig.getInstance().getIconType(),
		                mContext.getPackageName()));

		// The work is already done, so subscribers only receive the finished singleton.
		return Observable.just(mcConfig);
	}

	public Integer getOpenGameTypeFromConfig(MCConfig config)
	{
		// A null config or empty value gives NORMAL. "webview" gives 1, "x5" gives 2, and any
		// other text, such as "xwalk", gives 3.
		if (config != null && !TextUtils.isEmpty(config.getMcOpenGameType()))
		{
			if (config.getMcOpenGameType().equals("webview"))
			{
				return OPEN_GAME_TYPE_NORMAL;
			}
			else if (config.getMcOpenGameType().equals("x5"))
			{
				return OPEN_GAME_TYPE_X5;
			}
			else
			{
				return OPEN_GAME_TYPE_XWALK;
			}
		}
		return OPEN_GAME_TYPE_NORMAL;
	}

	/* ======================================== App Update ======================================== */

	/**
	 * 请求客户端最新版本
	 */
	public Observable<VersionCheck> requestVersionCheck()
	{
		ApiRequest<VersionCheck> request = new ApiRequest<VersionCheck>(mContext);
		VersionCheck.Input input = new VersionCheck.Input();
		// The app id and game id in the config must be numeric strings.
		input.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
		input.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
		input.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
		input.setType(MCConfig.getInstance().getMcCoreType());
		return request.callApiWithRx(MCConfig.getInstance().getString("apkUpdateUrl", null), input, VersionCheck.class);
	}

	public Observable<Task> handleVersionCheckResult(VersionCheck resultData)
	{
		VersionCheck.VersionCheckData data = resultData.data;
		// A new version only leads to a download when the update URL is non-empty; otherwise the
		// flow goes on to open the game.
		if (data.getIsNew() == 1)
		{
			String downloadUrl = data.getUpdateurl();
			if (!TextUtils.isEmpty(downloadUrl))
			{
				Task task = new Task(MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD, downloadUrl);
				return Observable.just(task);
			}
		}
		// Unlike getOpenGameTypeFromConfig, an open-game type other than these three falls back to
		// NORMAL here.
		if (MCConfig.getInstance().getMcOpenGameType().equals("x5"))
		{
			Task task = new Task(MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START);
			return Observable.just(task);
		}
		else if (MCConfig.getInstance().getMcOpenGameType().equals("webview"))
		{
			Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, OPEN_GAME_TYPE_NORMAL);
			return Observable.just(task);
		}
		else if (MCConfig.getInstance().getMcOpenGameType().equals("xwalk"))
		{
			Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, OPEN_GAME_TYPE_XWALK);
			return Observable.just(task);
		}
		Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, OPEN_GAME_TYPE_NORMAL);
		return Observable.just(task);
	}

	public void startUpdateDownload(String downloadUrl)
	{
		Intent intent = new Intent(mContext, DownloadService.class);
		// Type 1 is the value every download start here uses; the pause and background requests
		// send 2 and 3.
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_url", downloadUrl);
		intent.putExtra("intent_path",
		        DownloadUtils.getLocalPathRoot(mContext));
		// The current time in the name keeps each update file distinct, e.g. time 123456 gives
		// "mc_update_123456.apk".
		intent.putExtra("intent_name", "mc_update_"
		        + System.currentTimeMillis() + ".apk");
		mContext.startService(intent);
	}

	/* ======================================== Game Start ======================================== */

	public void startGameImmediately(int useType)
	{
		if (useType == MICRO_CLIENT_TYPE_USE_NORMAL)
		{
			// The third argument is 1 when the core type equals Const.MC_CORE_TYPE_XWALK and 0
			// otherwise. The activity is finished right after the game view is opened.
			HGameSDKAndroid.openGameView(mContext,
			        MCConfig.getInstance().getMcIndexUrl(), MCConfig
			                .getInstance().getMcCoreType()
			                .equals(Const.MC_CORE_TYPE_XWALK) ? 1 : 0, false);
			mContext.finish();
		}
		else if (useType == MICRO_CLIENT_TYPE_USE_X5)
		{
			HGameSDKAndroid.openGameView(mContext,
			        MCConfig.getInstance().getMcIndexUrl(), MCConfig
			                .getInstance().getMcCoreType()
			                .equals(Const.MC_CORE_TYPE_XWALK) ? 1 : 2, false);
			mContext.finish();
		}
		else if (useType == MICRO_CLIENT_TYPE_USE_XWALK)
		{
			HGameSDKAndroid.openGameView(mContext,
			        MCConfig.getInstance().getMcIndexUrl(), MCConfig
			                .getInstance().getMcCoreType()
			                .equals(Const.MC_CORE_TYPE_XWALK) ? 1 : 0, false);
			mContext.finish();
		}
	}

	public void startGameImmediatelyWithUrl(int useType, String openUrl)
	{
		if (useType == MICRO_CLIENT_TYPE_USE_NORMAL)
		{
			// Falls back to the index URL for an empty openUrl, so direct callers may pass an
			// empty string. Example: X5 use with a non-xwalk core passes 2 as the third argument.
			HGameSDKAndroid.openGameView(mContext, TextUtils.isEmpty(openUrl) ? MCConfig
			        .getInstance().getMcIndexUrl() : openUrl, MCConfig
			        .getInstance().getMcCoreType()
			        .equals(Const.MC_CORE_TYPE_XWALK) ? 1 : 0, false);
			mContext.finish();
		}
		else if (useType == MICRO_CLIENT_TYPE_USE_X5)
		{
			HGameSDKAndroid.openGameView(mContext, TextUtils.isEmpty(openUrl) ? MCConfig
			        .getInstance().getMcIndexUrl() : openUrl, MCConfig
			        .getInstance().getMcCoreType()
			        .equals(Const.MC_CORE_TYPE_XWALK) ? 1 : 2, false);
			mContext.finish();
		}
		else if (useType == MICRO_CLIENT_TYPE_USE_XWALK)
		{
			HGameSDKAndroid.openGameView(mContext, TextUtils.isEmpty(openUrl) ? MCConfig
			        .getInstance().getMcIndexUrl() : openUrl, MCConfig
			        .getInstance().getMcCoreType()
			        .equals(Const.MC_CORE_TYPE_XWALK) ? 1 : 0, false);
			mContext.finish();
		}
	}

	/* ======================================== x5 Check ======================================== */

	private volatile boolean isX5Ready = false;

	public Observable<Boolean> isX5EnvironmentReady()
	{
		// Called eagerly, before the timer is subscribed. It sets isX5Ready at once if the core is
		// already initialised, or later from the SDK callback; isX5Ready is volatile because that
		// callback and the timer thread both touch it.
		initX5();

		// Samples the flag at 0, 1, 2, 3 and 4 seconds and emits only the fifth sample. Example:
		// if the core finishes at 2.5 s, the samples are false, false, false, true, true, and true
		// is emitted. If it finishes at 4.5 s, the result is false.
		return Observable.timer(0, 1000, TimeUnit.MILLISECONDS)
		        .map(new Func1<Long, Boolean>()
		        {

			        @Override
			        public Boolean call(Long aLong)
			        {
				        Log.e("TEST", "time " + aLong + ":" + System.currentTimeMillis());
				        return isX5Ready;
			        }
		        })
		                                                                        .take(5)
		                                                                        .last();
	}

	private Observable<Boolean> initX5()
	{
		// If the core is not yet initialised, preInit starts it, and only onCoreInitFinished sets
		// the flag.
		if (!QbSdk.isTbsCoreInited())
		{
			QbSdk.preInit(mContext, new QbSdk.PreInitCallback()
			{
				@Override
				public void onCoreInitFinished()
				{
					// 内核初始化完成
					isX5Ready = true;
					int version = QbSdk.getTbsVersion(mContext);
					Log.e("TBS", "tbs version onCoreInitFinished" + version);
				}

				@Override
				public void onViewInitFinished()
				{
					// x5內核初始化完成的回调
					int version = QbSdk.getTbsVersion(mContext);
					Log.e("TBS", "tbs version onViewInitFinished" + version);
				}
			});
			return Observable.just(false);
		}
		
		// An already initialised core counts as ready without waiting for any callback.
		isX5Ready = true;
		return Observable.just(true);
	}

	public Observable<Task> handleX5EnvironmentResult(Boolean ready)
	{
		// When x5 is not ready, the game is opened the normal way instead, still after login.
		if (ready)
		{
			Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, OPEN_GAME_TYPE_X5);
			return Observable.just(task);
		}
		else
		{
			Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, OPEN_GAME_TYPE_NORMAL);
			return Observable.just(task);
		}
	}

	/* ======================================== xwalk Version ======================================== */

	/**
	 * 请求crosswalk状态
	 */
	public Observable<Boolean> checkLastRequest()
	{
		SharedPreferences preferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
		long lastRequestTime = preferences.getLong("last_request_time", 0L);
		// The interval is 864,000,000 ms, or ten days. Example: a request saved three days ago
		// differs by 259,200,000 ms, which is within it, so the result is true. A stored time of 0
		// means no request was ever saved.
		if (lastRequestTime != 0
		        && (System.currentTimeMillis() - lastRequestTime) < XWALK_VERSION_LAST_REQUEST_INTERVAL)
		{
			return Observable.just(true);
		}
		return Observable.just(false);
	}

	public Observable<Task> handleLastRequest(boolean requested)
	{
		if (requested)
		{
			// A recent request means a file or paused download may already exist, so local state
			// is checked before asking the server again.
			return checkLastRequestLocalFile();
		}
		else
		{
			Task task = new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
			return Observable.just(task);
		}
	}

	public Observable<Task> checkLastRequestLocalFile()
	{
		SharedPreferences preferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
		long lastRequestTime = preferences.getLong("last_request_time", 0L);
		String lastRequestLocalFile = preferences.getString("last_request_local",
		        "");
		String lastDownloadInfo = preferences.getString("last_download_info", "");

		// The saved path is trusted only if it contains the current request time. For example,
		// time 123456 matches ".../mc_xwalk_123456.apk", while a file from an older request does
		// not match.
		if (!TextUtils.isEmpty(lastRequestLocalFile)
		        && lastRequestLocalFile.contains(String.valueOf(lastRequestTime)))
		{
			Task task = new Task(MICRO_CLIENT_TASK_START_INSTALL,
			        lastRequestLocalFile);
			return Observable.just(task);
		}
		else
		{
			Task task;
			// With no usable file and no paused download recorded, a fresh download address is
			// requested.
			if (TextUtils.isEmpty(lastDownloadInfo))
			{
				// 无上次的记录信息
				task = new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
			}
			else
			{
				task = verifyLastDownloadInfo(lastDownloadInfo);
			}
			return Observable.just(task);
		}
	}

	/**
	 * 验证是否有上次的下载记录
	 */
	public Task verifyLastDownloadInfo(String lastDownloadInfo)
	{
		// The stored JSON is turned back into a PauseDownloadInfo.
		Gson gson = new Gson();
		PauseDownloadInfo downloadInfo = gson.fromJson(lastDownloadInfo,
		        PauseDownloadInfo.class);
		// When parsing gives null, the flow falls back to requesting a fresh address.
		if (downloadInfo != null)
		{
			return new Task(MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD,
			        downloadInfo);
		}
		return new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
	}

	public void resumeLastPausedDownload(PauseDownloadInfo downloadInfo)
	{
		Intent intent = new Intent(mContext, DownloadService.class);
		// Sends the same start type as a new download, plus the saved ETag and byte counts, with
		// the original URL, path and name.
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_url", downloadInfo.baseUrl);
		intent.putExtra("intent_path",
		        downloadInfo.baseFilePath);
		intent.putExtra("intent_name",
		        downloadInfo.baseFileName);
		intent.putExtra("intent_etag", downloadInfo.headerETag);
		intent.putExtra("intent_current",
		        downloadInfo.currentBytes);
		intent.putExtra("intent_total", downloadInfo.totalBytes);
		mContext.startService(intent);
	}

	/**
	 * 请求crosswalk下载地址
	 */
	public Observable<VersionCheck> requestXwalkDownload()
	{
		ApiRequest<VersionCheck> request = new ApiRequest<VersionCheck>(mContext);
		VersionCheck.Input input = new VersionCheck.Input();
		// Same endpoint and input as requestVersionCheck.
		input.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
		input.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
		input.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
		input.setType(MCConfig.getInstance().getMcCoreType());
		return request.callApiWithRx(MCConfig.getInstance().getString("apkUpdateUrl", null), input, VersionCheck.class);
	}

	public Observable<Task> handleXwalkDownloadResult(VersionCheck resultData)
	{
		VersionCheck.VersionCheckData data = resultData.data;
		String downloadUrl = data.getXwalk_url();
		// With no crosswalk URL, the game opens the normal way after login.
		if (!TextUtils.isEmpty(downloadUrl))
		{
			// The time is saved before the download starts, so a later launch within ten days
			// takes the local-file path.
			long requestTime = saveLastRequestInfo(data);
			Task task = new Task(MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD,
			        downloadUrl, String.valueOf(requestTime));
			return Observable.just(task);
		}
		{
			Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, OPEN_GAME_TYPE_NORMAL);
			return Observable.just(task);
		}
	}

	public long saveLastRequestInfo(VersionCheck.VersionCheckData data)
	{
		SharedPreferences preferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
		long requestTime = System.currentTimeMillis();
		// Two separate commits; the time is written first, then the URL from the reply's
		// update_url field.
		preferences.edit().putLong("last_request_time", requestTime).commit();
		String requestUrl = data.update_url;
		preferences.edit().putString("last_request_url", requestUrl).commit();
		return requestTime;
	}

	public void saveXwalkDownloadInfo(String filePath)
	{
		SharedPreferences preferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
		// Writes the key that checkLastRequestLocalFile reads; the path must contain the request
		// time for that check to accept it.
		preferences.edit().putString("last_request_local", filePath).commit();
	}

	/**
	 * 开始下载crosswalk
	 * 
	 * @param downloadUrl
	 */
	public void startXwalkDownload(String downloadUrl, String timeStamp)
	{
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_url", downloadUrl);
		intent.putExtra("intent_path",
		        DownloadUtils.getLocalPathRoot(mContext));
		// Example: timestamp "123456" gives "mc_xwalk_123456.apk", the form
		// checkLastRequestLocalFile expects.
		intent.putExtra("intent_name", "mc_xwalk_"
		        + timeStamp + ".apk");
		mContext.startService(intent);
	}

	/**
	 * 安装客户端或crosswalk
	 * 
	 * @param filePath
	 */
	public void startInstallApk(String filePath)
	{
		File file = new File(filePath);
		// Returns silently for a missing file or a path without the .apk suffix.
		if ((file == null) || (!file.exists())
		        || (!filePath.endsWith(".apk")))
		{
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type sends the file to the system installer, and NEW_TASK
		// starts it as its own task.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 暂停下载
	 */
	public void stopDownloadXWalk()
	{
		Intent intent = new Intent(mContext, DownloadService.class);
		// Type 2 is what the pause task sends.
		intent.putExtra("intent_type", 2);
		mContext.startService(intent);
	}

	/**
	 * 后台下载crosswalk
	 */
	public void downloadXwalkBackground()
	{
		Intent intent = new Intent(mContext, DownloadService.class);
		// Type 3 is what the background task sends.
		intent.putExtra("intent_type",
		        3);
		mContext.startService(intent);
	}

	/* ======================================== Login Callback of Wandoujia ======================================== */

	@Override
	public void onSSOLoginSuccess(String memberId, String token)
	{
		// Example: token "t" and member "7" give the index URL followed by "?token=t&uid=7".
		String url = MCConfig.getInstance().getMcIndexUrl() + "?token=" + token
		        + "&uid=" + memberId;

		Task task = null;
		// The open-game type saved by the last login task decides which game task runs with this
		// URL.
		if (mCurrentOpenGameType == OPEN_GAME_TYPE_NORMAL)
		{
			task = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL, url);
		}
		else if (mCurrentOpenGameType == OPEN_GAME_TYPE_X5)
		{
			task = new Task(MICRO_CLIENT_TASK_START_GAME_X5, url);
		}else if (mCurrentOpenGameType == OPEN_GAME_TYPE_XWALK)
		{
			task = new Task(MICRO_CLIENT_TASK_START_GAME_XWALK, url);
		}
		startTask(task);
	}

	@Override
	public void onSSOLoginFail(String errorMessage)
	{
		// Both failure and cancel request login again with the same type, so the game does not
		// open until a login succeeds.
		changeCurrentState(MICRO_CLIENT_STATE_LOGIN_CANCEL_OR_ERROR);
		Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, mCurrentOpenGameType);
		startTask(task);
	}

	@Override
	public void onSSOLoginCancel(String cancelMessage)
	{
		changeCurrentState(MICRO_CLIENT_STATE_LOGIN_CANCEL_OR_ERROR);
		Task task = new Task(MICRO_CLIENT_TASK_START_GAME_WITH_LOGIN, mCurrentOpenGameType);
		startTask(task);
	}

}
