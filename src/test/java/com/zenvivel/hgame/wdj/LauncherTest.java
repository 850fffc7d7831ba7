package com.zenvivel.hgame.wdj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.QbSdk;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.zenvivel.hgame.model.VersionCheck;
import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;
import com.zenvivel.hgame.sdk.util.Const;
import com.zenvivel.hgame.utils.ApiRequest;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xwalk.core.XWalkView;

/** The launcher's start, sign-in and the page's AppExt calls: jobs 1, 2, 3, 7, 8, 9, 11, 12. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	static final String INDEX_URL = "http://127.0.0.1:8765/index.html";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public AppHost host = new AppHost();

	/**
	 * Builds the one-release list that the server's versions.json is written from; xwalk may be
	 * null when no runtime is served. Both ids are 1, and the micro client info reports them back.
	 */
	static List<Map<String, Object>> release(String type, String version, String client, String xwalk) {
		Map<String, Object> release = new HashMap<String, Object>();
		release.put("appid", 1);
		release.put("gameid", 1);
		release.put("type", type);
		release.put("version", version);
		release.put("client", client);
		release.put("xwalk", xwalk);
		return Collections.singletonList(release);
	}

	/** Starts the launcher against an up-to-date server and signs in: the game opens. */
	private MainActivity openGame(String type) throws Exception {
		host.startServer(folder.getRoot(), release(type, "1.0", "mc_client.apk", null));
		MainActivity launcher = host.launch();
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		AppHost.wandoujia().signIn("10001", "tok");
		host.runUntil(() -> host.game != null, 10000);
		return launcher;
	}

	/**
	 * The core type carried by the game intent, or -1 if it carries none.
	 */
	private int openedCore() {
		return host.game.getIntent().getIntExtra(HGameActivity.EXTRA_CORE_TYPE, -1);
	}

	@Test
	public void upToDateClientSignsInAndOpensTheGame() throws Exception {
		MainActivity launcher = openGame("webview");

		assertEquals(Arrays.asList(1, 2, 9, 5), host.states());
		assertTrue(launcher.isFinishing());
		assertEquals(0, openedCore());
		WebView engine = host.gameEngine();
		assertTrue(engine instanceof com.tencent.smtt.sdk.WebView);
		// Sign-in appends the token and member id to the page URL as query parameters.
		assertEquals(INDEX_URL + "?token=tok&uid=10001", shadowOf(engine).getLastLoadedUrl());
		// settings handed to the SDK
		assertEquals(R.drawable.ic_launcher, HGameSDKAndroid.getIcon());
		// The info is compared as a string, so the key order of the produced JSON matters too.
		assertEquals("{\"name\":\"HGame\",\"appVersion\":\"1.0\",\"gameId\":\"1\",\"appId\":\"1\","
				+ "\"coreType\":\"webview\",\"openGameType\":\"webview\"}", HGameSDKAndroid.getMicroClientInfo());
	}

	@Test
	public void newerVersionDownloadsAndInstallsTheUpdate() throws Exception {
		// A 300,000-byte seeded APK offered as 1.1, newer than the client's 1.0, so the launcher
		// downloads and installs it instead of going to sign-in.
		byte[] apk = new byte[300000];
		new java.util.Random(1).nextBytes(apk);
		Files.write(new File(folder.getRoot(), "mc_client.apk").toPath(), apk);
		host.startServer(folder.getRoot(), release("webview", "1.1", "mc_client.apk", null));
		host.launch();
		host.runUntil(() -> !host.installs.isEmpty(), 10000);

		assertEquals(Arrays.asList(1, 2, 3, 4), host.states());
		Intent install = host.installs.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertTrue(file.getName().matches("mc_update_\\d+\\.apk"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cancelledOrFailedSignInReportsStateAndAsksAgain() throws Exception {
		host.startServer(folder.getRoot(), release("webview", "1.0", "mc_client.apk", null));
		host.launch();
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		// Each cancel or failure logs a state and opens sign-in again, which gives the repeated
		// 16, 9 pair in the expected list.
		AppHost.wandoujia().cancelSignIn("cancelled");
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		AppHost.wandoujia().failSignIn("failed");
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		AppHost.wandoujia().signIn("7", "t7");
		host.runUntil(() -> host.game != null, 10000);

		assertEquals(Arrays.asList(1, 2, 9, 16, 9, 16, 9, 5), host.states());
		assertEquals(INDEX_URL + "?token=t7&uid=7", shadowOf(host.gameEngine()).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "mcc903")
	public void crosswalkCoreOpensTheGameInTheCrosswalkView() throws Exception {
		openGame("xwalk");

		assertEquals(Arrays.asList(1, 2, 9, 5), host.states());
		assertEquals(1, openedCore());
		assertTrue(host.gameEngine() instanceof XWalkView);
		assertEquals(INDEX_URL + "?token=tok&uid=10001", shadowOf(host.gameEngine()).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "mcc901")
	public void x5CheckOpensTheGameWithX5WhenTheCoreIsReady() throws Exception {
		QbSdk.holdCoreBack(false);
		openGame("webview");

		assertEquals(Arrays.asList(1, 2, 6, 9, 5), host.states());
		assertEquals(2, openedCore());
	}

	@Test
	@Config(qualifiers = "mcc901")
	public void x5CheckOpensTheGameNormallyWhenTheCoreDoesNotComeUp() throws Exception {
		// While held back, the X5 core never reports ready and the game opens with core 0. The
		// finally block clears the static hold even when openGame throws.
		QbSdk.holdCoreBack(true);
		try {
			openGame("webview");
		} finally {
			QbSdk.holdCoreBack(false);
		}
		assertEquals(Arrays.asList(1, 2, 6, 9, 5), host.states());
		assertEquals(0, openedCore());
	}

	/**
	 * Takes the JSON argument out of the last javascript: URL. "javascript:" is 11 characters and
	 * "(" makes 12, so for javascript:onInfo({...}) the object starts at 6 + 12 = 18, and the
	 * closing parenthesis is cut off.
	 */
	private JsonObject pageResult(String callback) {
		String script = shadowOf(host.gameEngine()).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:" + callback + "("));
		return JsonParser.parseString(script.substring(callback.length() + 12, script.length() - 1)).getAsJsonObject();
	}

	@Test
	public void pageReadsTheMicroClientInfo() throws Exception {
		openGame("webview");
		HGameExposedJsApi appExt = (HGameExposedJsApi) shadowOf(host.gameEngine()).getJavascriptInterface("AppExt");
		appExt.exec(Const.GET_MICRO_CLIENT_INFO, "", "onInfo");
		host.step();

		// The result field is itself a JSON string, so it is parsed a second time.
		JsonObject info = JsonParser.parseString(pageResult("onInfo").get("result").getAsString()).getAsJsonObject();
		assertEquals("HGame", info.get("name").getAsString());
		assertEquals("1.0", info.get("appVersion").getAsString());
		assertEquals("webview", info.get("openGameType").getAsString());
	}

	@Test
	public void pagePaysThroughWandoujia() throws Exception {
		openGame("webview");
		HGameExposedJsApi appExt = (HGameExposedJsApi) shadowOf(host.gameEngine()).getJavascriptInterface("AppExt");
		String order = "{\"order_no\":\"A-17\",\"amount\":\"600\",\"subject\":\"Gems\"}";
		appExt.exec(Const.PAY_WANDOUJIA_SDK, order, "onPay");
		host.step();
		assertEquals("Gems", AppHost.wandoujia().getLastPaySubject());
		assertEquals(600L, AppHost.wandoujia().getLastPayAmount());
		assertEquals("A-17", AppHost.wandoujia().getLastPayOrderNo());
		// Before any answerNextPay, the page gets "fail:" with status ERROR. Success appends the
		// order number, and cancel leaves nothing after the colon.
		assertEquals("fail:", pageResult("onPay").get("result").getAsString());
		assertEquals("ERROR", pageResult("onPay").get("status").getAsString());

		AppHost.wandoujia().answerNextPay(WandouGamesApi.PAY_SUCCESS);
		appExt.exec(Const.PAY_WANDOUJIA_SDK, order, "onPay");
		host.step();
		assertEquals("success:A-17", pageResult("onPay").get("result").getAsString());

		AppHost.wandoujia().answerNextPay(WandouGamesApi.PAY_CANCEL);
		appExt.exec(Const.PAY_WANDOUJIA_SDK, order, "onPay");
		host.step();
		assertEquals("cancel:", pageResult("onPay").get("result").getAsString());
	}

	@Test
	public void failedVersionCheckStillOpensTheGame() throws Exception {
		// No server is running at launch, so the version check fails, yet sign-in still opens.
		host.launch();
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		assertEquals(Arrays.asList(1, 2, 9), host.states());

		VersionCheck.Input input = new VersionCheck.Input();
		ApiRequest<VersionCheck> request = new ApiRequest<VersionCheck>(RuntimeEnvironment.getApplication());
		host.startServer(folder.getRoot(), release("webview", "1.0", "mc_client.apk", null));
		// An unknown path on the running server. materialize turns the error into a notification
		// that toBlocking().first() waits for, so the failure comes back as a value instead of
		// being thrown.
		Throwable notFound = request.callApiWithRx("http://127.0.0.1:8765/api/none", input, VersionCheck.class)
				.materialize().toBlocking().first().getThrowable();
		assertTrue(String.valueOf(notFound), notFound instanceof IOException);
	}
}
