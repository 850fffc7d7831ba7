/*
 * Stand-in for the Tencent X5 SDK entry (com.tencent.smtt.sdk.QbSdk): its "core" is the system
 * engine. preInit reports the core ready on the main thread and it counts as inited from then on;
 * a test's own call to holdCoreBack keeps it from coming up.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished();
	}

	private static volatile boolean sCoreInited = false;

	private static volatile boolean sCoreHeldBack = false;

	public static boolean isTbsCoreInited() {
		return sCoreInited;
	}

	public static void preInit(Context context, final PreInitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sCoreHeldBack)
					return;
				sCoreInited = true;
				callback.onCoreInitFinished();
				callback.onViewInitFinished();
			}
		});
	}

	public static int getTbsVersion(Context context) {
		return sCoreInited ? android.os.Build.VERSION.SDK_INT : 0;
	}

	/** For tests only: while held back, the core does not come up. */
	public static void holdCoreBack(boolean hold) {
		sCoreHeldBack = hold;
		if (hold)
			sCoreInited = false;
	}
}
