package com.zenvivel.hgame.wdj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Open type xwalk with a system core: the crosswalk runtime's download, pause, resume and install (jobs 4, 5, 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc902")
public class CrosswalkDownloadTest {

	/**
	 * 2,097,152 bytes; at the 4 MB/s that AppHost gives the server this takes about half a second,
	 * long enough to press a button part-way through.
	 */
	private static final int RUNTIME_SIZE = 2 * 1024 * 1024;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public AppHost host = new AppHost();

	/**
	 * Writes size bytes from a Random seeded with seed as xwalk_runtime.apk and returns them for
	 * comparison. The server starts only on the first call, so a later call swaps the file under
	 * the same running server.
	 */
	private byte[] serveRuntime(int size, long seed) throws Exception {
		byte[] runtime = new byte[size];
		new Random(seed).nextBytes(runtime);
		Files.write(new File(folder.getRoot(), "xwalk_runtime.apk").toPath(), runtime);
		if (host.server == null)
			host.startServer(folder.getRoot(),
					LauncherTest.release("webview", "1.0", "mc_client.apk", "xwalk_runtime.apk"));
		return runtime;
	}

	private static SharedPreferences userInfo() {
		return SharedPreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication(),
				SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads back the file that the index-th recorded install intent points to.
	 */
	private byte[] installed(int index) throws Exception {
		return Files.readAllBytes(new File(host.installs.get(index).getData().getPath()).toPath());
	}

	/** Starts the launcher and lets the user press a button once the crosswalk download is under way. */
	private MainActivity pressWhileDownloading(int button) throws Exception {
		final MainActivity launcher = host.launch();
		final ProgressBar progress = launcher.findViewById(R.id.info_text_progress_bar);
		host.runUntil(() -> progress.getProgress() > 0, 10000);
		launcher.findViewById(button).performClick();
		return launcher;
	}

	@Test
	public void runtimeDownloadsIsRecordedAndInstallsAgainOnTheNextStart() throws Exception {
		byte[] runtime = serveRuntime(200000, 1);
		host.launch();
		host.runUntil(() -> host.installs.size() == 1, 10000);

		assertEquals(Arrays.asList(1, 6, 7, 8, 4), host.states());
		String path = host.installs.get(0).getData().getPath();
		assertTrue(path, new File(path).getName().matches("mc_xwalk_\\d+\\.apk"));
		assertArrayEquals(runtime, installed(0));
		assertEquals(path, userInfo().getString("last_request_local", ""));

		// With the server stopped, the second launch can only install from the recorded local
		// path, so the same path coming back shows the record was used.
		host.stopServer();
		host.launch();
		host.runUntil(() -> host.installs.size() == 2, 10000);
		assertEquals(Arrays.asList(1, 6, 7, 8, 4, 1, 6, 4), host.states());
		assertEquals(path, host.installs.get(1).getData().getPath());
	}

	@Test
	public void refusedRuntimeRequestStillOpensTheGame() throws Exception {
		// No server is started, so the runtime request gets no answer; the launcher still goes on
		// to the Wandoujia sign-in.
		host.launch();
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		assertEquals(Arrays.asList(1, 6, 7, 9), host.states());
	}

	@Test
	public void requestOlderThanTenDaysAsksTheServerAgain() throws Exception {
		serveRuntime(100000, 5);
		// 11 × 24 × 60 × 60 × 1000 = 950,400,000 ms back, past the ten days in the test name, so
		// the stored path must be ignored and a new file downloaded.
		long old = System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000;
		userInfo().edit().putLong("last_request_time", old)
				.putString("last_request_local", "/sdcard/mc_xwalk_" + old + ".apk").commit();
		host.launch();
		host.runUntil(() -> host.installs.size() == 1, 10000);

		assertEquals(Arrays.asList(1, 6, 7, 8, 4), host.states());
		assertNotEquals("/sdcard/mc_xwalk_" + old + ".apk", host.installs.get(0).getData().getPath());
	}

	/**
	 * Presses back during the download and waits for the pause record to be saved as JSON; its
	 * byte count must lie strictly between 0 and the total and equal the partial file's length.
	 */
	private PauseDownloadInfo pauseHalfWay() throws Exception {
		MainActivity launcher = pressWhileDownloading(R.id.back_button);
		host.runUntil(() -> !userInfo().getString("last_download_info", "").isEmpty(), 10000);
		assertTrue(launcher.isFinishing());
		PauseDownloadInfo info = new Gson().fromJson(userInfo().getString("last_download_info", ""), PauseDownloadInfo.class);
		assertTrue(info.currentBytes + " of " + info.totalBytes, info.currentBytes > 0 && info.currentBytes < info.totalBytes);
		assertEquals(info.currentBytes, new File(info.baseFilePath, info.baseFileName).length());
		return info;
	}

	@Test
	public void pausedDownloadResumesFromTheSavedByteOnTheNextStart() throws Exception {
		byte[] runtime = serveRuntime(RUNTIME_SIZE, 2);
		PauseDownloadInfo paused = pauseHalfWay();
		// Counts earlier broadcasts so the resumed download's first progress broadcast can be
		// picked out by index.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		host.launch();
		host.runUntil(() -> host.installs.size() == 1, 20000);

		assertEquals(Arrays.asList(1, 6, 7, 8, 1, 6, 8, 4), host.states());
		assertArrayEquals(runtime, installed(0));
		assertEquals("", userInfo().getString("last_download_info", ""));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int firstPercent = broadcasts.get(sent).getIntExtra(DownloadService.EXTRA_PERCENT, -1);
		// For example 1,048,576 of 2,097,152 bytes gives 104,857,600 / 2,097,152 = 50, so the
		// first resumed broadcast must report at least 50.
		assertTrue(firstPercent + "%", firstPercent >= paused.currentBytes * 100 / paused.totalBytes);
	}

	@Test
	public void changedFileOnTheServerStartsTheDownloadOver() throws Exception {
		serveRuntime(RUNTIME_SIZE, 3);
		pauseHalfWay();
		// Rewrites the runtime at half the size with other bytes while the server keeps running;
		// the install must hold the new bytes, not the saved part plus the rest.
		byte[] changed = serveRuntime(RUNTIME_SIZE / 2, 4);
		host.launch();
		host.runUntil(() -> host.installs.size() == 1, 20000);

		assertArrayEquals(changed, installed(0));
	}

	@Test
	public void backgroundDownloadGoesOnWithItsProgressInANotification() throws Exception {
		byte[] runtime = serveRuntime(RUNTIME_SIZE, 6);
		// The forward button leaves the download running; one more step lets the service post its
		// foreground notification, whose progress counts up to 100.
		pressWhileDownloading(R.id.forward_button);
		host.step();
		Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
		assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertTrue(notification.extras.getInt(Notification.EXTRA_PROGRESS) > 0);

		host.runUntil(() -> host.installs.size() == 1, 20000);
		assertArrayEquals(runtime, installed(0));
	}
}
