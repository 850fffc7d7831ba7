/*
 * Opens the game activity through HGameSDKAndroid.openGameView for each core type and checks the
 * engine view it builds, with no server or sign-in involved. Core 1 gives a crosswalk XWalkView,
 * and cores 0 and 2 give the X5 WebView. Each test drives the engine through its Robolectric
 * shadow and reads the HGameWebView wrapper of the activity that AppHost recorded.
 */
package com.zenvivel.hgame.wdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

/** The game activity that openGameView opens, with its X5 (cores 0, 2) and crosswalk (core 1) views: jobs 9, 10. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	private static final String URL = "http://127.0.0.1:8765/index.html";

	@Rule
	public AppHost host = new AppHost();

	/**
	 * A bare Activity acts as the caller. step() turns the started intent into a set-up
	 * HGameActivity stored in host.game, so each call replaces host.game and a loop checks one
	 * activity per core.
	 */
	private ShadowWebView open(int coreType) {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		HGameSDKAndroid.openGameView(launcher, URL, coreType, false);
		host.step();
		return shadowOf(host.gameEngine());
	}

	@Test
	public void eachCoreOpensItsViewWithTheUrl() throws Exception {
		for (int core = 0; core <= 2; core++) {
			ShadowWebView engine = open(core);
			assertEquals(core == 1, host.gameEngine() instanceof XWalkView);
			assertTrue(host.gameEngine() instanceof com.tencent.smtt.sdk.WebView == (core != 1));
			assertEquals(URL, engine.getLastLoadedUrl());
			assertEquals(URL, host.gameView().getCurrentState().mUrl);
			// Only the crosswalk core appends " HGame" to the user agent.
			assertEquals(core == 1, host.gameEngine().getSettings().getUserAgentString().endsWith(" HGame"));
		}
	}

	@Test
	public void backGoesBackInThePageThenCloses() throws Exception {
		for (int core : new int[] { 2, 1 }) {
			ShadowWebView engine = open(core);
			// Two history entries: the first back press has a page to return to, and the second
			// has none and finishes the activity.
			engine.pushEntryToHistory(URL);
			engine.pushEntryToHistory(URL + "#level2");
			host.game.get().onBackPressed();
			assertEquals(URL, host.gameEngine().getUrl());
			assertFalse(host.game.get().isFinishing());
			assertTrue(host.gameView().canGoForward());
			host.gameView().goForward();
			assertEquals(URL + "#level2", host.gameEngine().getUrl());
			host.gameView().goBack();

			host.game.get().onBackPressed();
			assertTrue(host.game.get().isFinishing());
		}
	}

	@Test
	public void linksLoadInTheViewAndProgressReachesTheProgressBar() throws Exception {
		for (int core : new int[] { 2, 1 }) {
			ShadowWebView engine = open(core);
			WebView view = host.gameEngine();
			// The client claims the link by returning true and loads it in the same view itself.
			assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, URL + "?next"));
			assertEquals(URL + "?next", engine.getLastLoadedUrl());

			// The progress bar is the first child of the engine's parent; it shows below 100 and
			// hides at 100.
			ProgressBar bar = (ProgressBar) ((ViewGroup) view.getParent()).getChildAt(0);
			engine.getWebChromeClient().onProgressChanged(view, 40);
			assertEquals(40, bar.getProgress());
			assertEquals(View.VISIBLE, bar.getVisibility());
			engine.getWebChromeClient().onProgressChanged(view, 100);
			assertEquals(View.GONE, bar.getVisibility());
		}
	}

	@Test
	public void crosswalkLoadErrorLoadsTheFailingUrlAgainOnce() throws Exception {
		ShadowWebView engine = open(1);
		// The first error for ?retry loads that URL again. After a new load of URL, a second error
		// for the same ?retry is not retried, so URL stays the last one loaded.
		engine.getWebViewClient().onReceivedError(host.gameEngine(), -2, "net::ERR_NAME_NOT_RESOLVED", URL + "?retry");
		assertEquals(URL + "?retry", engine.getLastLoadedUrl());

		host.gameView().loadUrl(URL);
		engine.getWebViewClient().onReceivedError(host.gameEngine(), -2, "net::ERR_NAME_NOT_RESOLVED", URL + "?retry");
		assertEquals(URL, engine.getLastLoadedUrl());
	}

	@Test
	public void clearCacheReloadsOrClosesTheGame() throws Exception {
		for (int core : new int[] { 2, 1 }) {
			ShadowWebView engine = open(core);
			// The arguments true, false clear the cache and reload once; false, true finish the
			// activity.
			host.gameView().onHandleClearCache(true, false);
			assertTrue(engine.wasClearCacheCalled());
			assertEquals(1, engine.getReloadInvocations());
			assertFalse(host.game.get().isFinishing());

			host.gameView().onHandleClearCache(false, true);
			assertTrue(host.game.get().isFinishing());
		}
	}

	@Test
	public void viewFollowsTheGameActivity() throws Exception {
		ShadowWebView engine = open(2);
		host.game.pause();
		assertTrue(engine.wasOnPauseCalled());
		host.game.resume();
		assertTrue(engine.wasOnResumeCalled());
		// Kept from before destroy so its main content view can be checked empty afterwards.
		HGameWebView view = host.gameView();
		host.game.pause().stop().destroy();
		assertTrue(engine.wasDestroyCalled());
		assertEquals(0, view.getMainContentView().getChildCount());
	}
}
