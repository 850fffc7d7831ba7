/*
 * Stand-in for the Wandoujia game SDK (sign-in and billing), which is not served by any package
 * registry and is not rebuilt here. Sign-in stays open until whoever plays the user finishes it
 * with signIn, failSignIn or cancelSignIn. Pay always answers unpaid (onPayFail, status FAIL)
 * unless a test's own call to answerNextPay set another answer for the next order.
 */
package com.wandoujia.mariosdk.plugin.api.api;

import android.app.Activity;
import android.content.Context;

import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;

public class WandouGamesApi {

	public static final String PAY_SUCCESS = "SUCCESS";

	public static final String PAY_FAIL = "FAIL";

	public static final String PAY_CANCEL = "CANCEL";

	private OnLoginFinishedListener mOpenSignIn;

	private String mNextPayAnswer = PAY_FAIL;

	private String mLastPaySubject;

	private long mLastPayAmount;

	private String mLastPayOrderNo;

	/** The stand-in checks no key: it signs in whoever plays the user. */
	public WandouGamesApi(Context context, long appKey, String secretKey) {
	}

	public synchronized void login(OnLoginFinishedListener listener) {
		mOpenSignIn = listener;
	}

	/** The stand-in has no window of its own to pause or resume. */
	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void pay(Activity activity, String subject, long amount, String orderNo, OnPayFinishedListener listener) {
		String answer;
		synchronized (this) {
			mLastPaySubject = subject;
			mLastPayAmount = amount;
			mLastPayOrderNo = orderNo;
			answer = mNextPayAnswer;
			mNextPayAnswer = PAY_FAIL;
		}
		PayResult result = new PayResult(PAY_SUCCESS.equals(answer), answer, orderNo);
		if (result.getSuccess())
			listener.onPaySuccess(result);
		else
			listener.onPayFail(result);
	}

	/* ---------- the user's part ---------- */

	public synchronized boolean isSignInOpen() {
		return mOpenSignIn != null;
	}

	public void signIn(String memberId, String token) {
		OnLoginFinishedListener listener = takeOpenSignIn();
		if (listener != null)
			listener.onLoginSuccess(memberId, token);
	}

	public void failSignIn(String message) {
		OnLoginFinishedListener listener = takeOpenSignIn();
		if (listener != null)
			listener.onLoginFail(message);
	}

	public void cancelSignIn(String message) {
		OnLoginFinishedListener listener = takeOpenSignIn();
		if (listener != null)
			listener.onLoginCancel(message);
	}

	private synchronized OnLoginFinishedListener takeOpenSignIn() {
		OnLoginFinishedListener listener = mOpenSignIn;
		mOpenSignIn = null;
		return listener;
	}

	/** For tests only: how the next order is answered (PAY_SUCCESS, PAY_CANCEL or PAY_FAIL). */
	public synchronized void answerNextPay(String answer) {
		mNextPayAnswer = answer;
	}

	public synchronized String getLastPaySubject() {
		return mLastPaySubject;
	}

	public synchronized long getLastPayAmount() {
		return mLastPayAmount;
	}

	public synchronized String getLastPayOrderNo() {
		return mLastPayOrderNo;
	}
}
