/*
 * Stand-in for the Wandoujia game SDK's sign-in callback (not served by any package registry).
 */
package com.wandoujia.mariosdk.plugin.api.model.callback;

public interface OnLoginFinishedListener {
	void onLoginSuccess(String memberId, String token);

	void onLoginFail(String message);

	void onLoginCancel(String message);
}
