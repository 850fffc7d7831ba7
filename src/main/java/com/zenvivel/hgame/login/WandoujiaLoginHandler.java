/*
 * Wraps the WandouGamesApi SDK for one Activity. init builds the API object from MCConfig settings
 * and publishes it through HGameSDKAndroid, then login forwards each SDK outcome to the
 * SSOLoginCallback. init has to run after MCConfigXmlParser.parse and before login, onPause or
 * onResume, because those methods use mWandouGamesApi.
 */
package com.zenvivel.hgame.login;

import android.app.Activity;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.zenvivel.hgame.MCConfig;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;

/**
 * 豌豆荚登录：init 用 config.xml 中的 wdjAppKey / wdjSecretKey 创建豌豆荚接口并交给 HGameSDKAndroid（支付时使用），
 * login 的结果在主线程回调 SSOLoginCallback
 */
public class WandoujiaLoginHandler
{
	/**
	 * Receives exactly one of the three outcomes per login, always on the main thread.
	 */
	public interface SSOLoginCallback
	{
		public void onSSOLoginSuccess(String memberId, String token);

		public void onSSOLoginFail(String errorMessage);

		public void onSSOLoginCancel(String cancelMessage);
	}

	private Activity mContext;

	private SSOLoginCallback mCallback;

	private WandouGamesApi mWandouGamesApi;

	public WandoujiaLoginHandler(Activity context, SSOLoginCallback callback)
	{
		mContext = context;
		mCallback = callback;
	}

	public void init()
	{
		// An unset wdjAppKey falls back to "0", which parses to 0L. A non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		mWandouGamesApi = new WandouGamesApi(mContext,
		        Long.parseLong(MCConfig.getInstance().getString("wdjAppKey", "0")),
		        MCConfig.getInstance().getString("wdjSecretKey", ""));
		HGameSDKAndroid.sethGameWandoujiaGameApi(mWandouGamesApi);
	}

	public void login()
	{
		mWandouGamesApi.login(new OnLoginFinishedListener()
		{
			@Override
			public void onLoginSuccess(final String memberId, final String token)
			{
				// Each result is posted with runOnUiThread, so the callback runs on the main
				// thread whatever thread the SDK uses.
				mContext.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mCallback.onSSOLoginSuccess(memberId, token);
					}
				});
			}

			@Override
			public void onLoginFail(final String message)
			{
				mContext.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mCallback.onSSOLoginFail(message);
					}
				});
			}

			@Override
			public void onLoginCancel(final String message)
			{
				mContext.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mCallback.onSSOLoginCancel(message);
					}
				});
			}
		});
	}

	/**
	 * These forward the host's lifecycle to the SDK, passing the same Activity the API was created
	 * with.
	 */
	public void onPause()
	{
		mWandouGamesApi.onPause(mContext);
	}

	public void onResume()
	{
		mWandouGamesApi.onResume(mContext);
	}
}
