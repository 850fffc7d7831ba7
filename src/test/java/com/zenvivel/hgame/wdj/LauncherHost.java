package com.zenvivel.hgame.wdj;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;

import com.zenvivel.hgame.sdk.HGameActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README start: runs the launcher under Robolectric against the game server stand-in and
 * plays the user at the Wandoujia sign-in stand-in. Not one of the tests (surefire runs it only
 * when named with -Dtest=LauncherHost).
 *
 * -Dmember=ID -Dtoken=TOKEN   who signs in (default 10001 / token)
 * -Dsettings=x5|xwalk-runtime|xwalk-core   the test settings variant instead of res/xml/config.xml
 * -DpauseAt=PERCENT           in the first start, press "pause and close" once the crosswalk download reaches it
 * -Dstarts=N                  start the launcher N times (the app's data is kept between starts)
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

	@Rule
	public AppHost host = new AppHost();

	private int mPrinted = 0;

	@Test
	public void start() throws Exception {
		String settings = System.getProperty("settings", "");
		if (!settings.isEmpty())
			RuntimeEnvironment.setQualifiers(settings.equals("x5") ? "mcc901" : settings.equals("xwalk-runtime") ? "mcc902" : "mcc903");
		final String member = System.getProperty("member", "10001");
		final String token = System.getProperty("token", "token");
		for (int start = 1; start <= Integer.getInteger("starts", 1); start++) {
			System.out.println("== start " + start);
			final int installs = host.installs.size();
			final MainActivity launcher = host.launch();
			final ProgressBar progress = launcher.findViewById(R.id.info_text_progress_bar);
			final View pause = launcher.findViewById(R.id.back_button);
			final int pauseAt = start == 1 ? Integer.getInteger("pauseAt", 101) : 101;
			host.runUntil(() -> {
				printStates();
				if (AppHost.wandoujia() != null && AppHost.wandoujia().isSignInOpen()) {
					System.out.println("sign-in: member " + member + ", token " + token);
					AppHost.wandoujia().signIn(member, token);
				}
				if (pause.getVisibility() == View.VISIBLE && progress.getProgress() >= pauseAt && !launcher.isFinishing()) {
					System.out.println("user pauses the download at " + progress.getProgress() + "%");
					pause.performClick();
				}
				return (launcher.isFinishing() && (host.service == null || shadowOf(host.service.get()).isStoppedBySelf()))
						|| host.installs.size() > installs;
			}, 120000);
			host.step();
			printStates();
			if (host.installs.size() > installs)
				System.out.println("asks Android to install " + host.installs.get(installs).getData().getPath());
			else if (host.game != null && !host.game.get().isFinishing())
				System.out.println("game view (core " + host.game.getIntent().getIntExtra(HGameActivity.EXTRA_CORE_TYPE, -1)
						+ ") loaded " + shadowOf(host.gameEngine()).getLastLoadedUrl());
			else
				System.out.println("launcher closed");
		}
	}

	private void printStates() {
		List<Integer> states = host.states();
		for (; mPrinted < states.size(); mPrinted++)
			System.out.println("state " + states.get(mPrinted));
	}
}
