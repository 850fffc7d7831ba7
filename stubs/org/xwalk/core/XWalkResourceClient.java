/*
 * Stand-in for Crosswalk's resource client (org.xwalk.core): XWalkView calls it with the
 * android.webkit engine's load errors and progress. Only the members that the project calls.
 */
package org.xwalk.core;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}
}
