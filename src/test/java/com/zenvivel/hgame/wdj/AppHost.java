package com.zenvivel.hgame.wdj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

import gameserver.GameServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part under Robolectric, for the tests and the README start: runs the main looper,
 * starts the services and opens the activities that the app asks for, and records the install
 * requests; as a rule, stops the game server stand-in after each test. The user's part (sign-in,
 * buttons) is left to the caller.
 */
public class AppHost extends ExternalResource {

	public interface Condition {
		boolean met() throws Exception;
	}

	public GameServer server;

	public ServiceController<DownloadService> service;

	public ActivityController<HGameActivity> game;

	public final List<Intent> installs = new ArrayList<Intent>();

	private final List<ActivityController<?>> mActivities = new ArrayList<ActivityController<?>>();

	private int mStartId;

	public MainActivity launch() {
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		mActivities.add(launcher);
		return launcher.get();
	}

	public void runUntil(Condition condition, long timeoutMillis) throws Exception {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (!condition.met()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out; states " + states());
			step();
			Thread.sleep(5);
		}
	}

	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			if (service == null || shadowOf(service.get()).isStoppedBySelf())
				service = Robolectric.buildService(DownloadService.class, intent).create();
			service.withIntent(intent).startCommand(0, ++mStartId);
		}
		while ((intent = app.getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
				installs.add(intent);
			else if (intent.getComponent().getClassName().equals(HGameActivity.class.getName()))
				mActivities.add(game = Robolectric.buildActivity(HGameActivity.class, intent).setup());
		}
		for (ActivityController<?> activity : new ArrayList<ActivityController<?>>(mActivities)) {
			if (activity.get().isFinishing()) {
				activity.pause().stop().destroy();
				mActivities.remove(activity);
			}
		}
	}

	/** The launcher's state changes so far, in order. */
	public List<Integer> states() {
		List<Integer> states = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
			states.add(Integer.parseInt(item.msg.substring("state ".length())));
		return states;
	}

	public static WandouGamesApi wandoujia() {
		return HGameSDKAndroid.gethGameWandoujiaGameApi();
	}

	/** The game activity's HGameWebView. */
	public HGameWebView gameView() throws Exception {
		Field field = HGameActivity.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		return (HGameWebView) field.get(game.get());
	}

	/** The engine view of the game activity: below the progress bar in the main content view. */
	public WebView gameEngine() {
		ViewGroup content = game.get().findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	/** Starts the game server stand-in on the port that config.xml names, with the given releases, at 4 MB/s. */
	public void startServer(File dir, List<Map<String, Object>> releases) throws IOException {
		File data = new File(dir, "versions.json");
		Writer writer = new FileWriter(data);
		writer.write(new Gson().toJson(releases));
		writer.close();
		server = new GameServer(data, dir, 4 * 1024 * 1024);
		server.start(GameServer.DEFAULT_PORT);
	}

	public void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	@Override
	protected void after() {
		stopServer();
	}
}
