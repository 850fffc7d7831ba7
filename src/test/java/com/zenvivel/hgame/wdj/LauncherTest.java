package com.zenvivel.hgame.wdj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start with the shipped settings (open type webview, core webview): jobs 1, 2, 3, 8, 9. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	static final String INDEX_URL = "http://127.0.0.1:8765/index.html";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost();

	private GameServer server;

	@After
	public void stopServer() {
		server.stop();
	}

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

	@Test
	public void upToDateClientSignsInAndOpensTheGame() throws Exception {
		server = AppHost.startServer(folder.getRoot(), release("webview", "1.0", "mc_client.apk", null));
		final MainActivity launcher = host.launch();
		host.runUntil(() -> AppHost.wandoujia().isSignInOpen(), 10000);
		AppHost.wandoujia().signIn("10001", "tok");
		host.runUntil(() -> host.game != null, 10000);

		assertEquals(Arrays.asList(1, 2, 9, 5), host.states());
		assertTrue(launcher.isFinishing());
		assertEquals(0, host.game.getIntent().getIntExtra(HGameActivity.EXTRA_CORE_TYPE, -1));
		WebView engine = host.gameEngine();
		assertTrue(engine instanceof com.tencent.smtt.sdk.WebView);
		assertEquals(INDEX_URL + "?token=tok&uid=10001", shadowOf(engine).getLastLoadedUrl());
		// settings handed to the SDK
		assertEquals(R.drawable.ic_launcher, HGameSDKAndroid.getIcon());
		assertEquals("{\"name\":\"HGame\",\"appVersion\":\"1.0\",\"gameId\":\"1\",\"appId\":\"1\","
				+ "\"coreType\":\"webview\",\"openGameType\":\"webview\"}", HGameSDKAndroid.getMicroClientInfo());
	}
}
