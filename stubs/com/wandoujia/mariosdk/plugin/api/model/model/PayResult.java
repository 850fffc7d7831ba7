/*
 * Stand-in for the Wandoujia game SDK's pay result (not served by any package registry).
 */
package com.wandoujia.mariosdk.plugin.api.model.model;

public class PayResult {

	private final boolean mSuccess;

	private final String mStatus;

	private final String mData;

	public PayResult(boolean success, String status, String data) {
		mSuccess = success;
		mStatus = status;
		mData = data;
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getData() {
		return mData;
	}
}
