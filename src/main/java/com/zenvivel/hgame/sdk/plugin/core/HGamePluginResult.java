/*
 * Immutable result whose four private fields Gson serializes for the page; it has no getters.
 */
package com.zenvivel.hgame.sdk.plugin.core;

/**
 * 交给页面的调用结果
 */
public class HGamePluginResult {

    public enum Status {
        /**
         * Gson writes these by name, e.g. "SUCCESS".
         */
        SUCCESS, ERROR, CANCEL
    }

    private final Status status;
    private final String result;
    private final String message;
    private final String data;

    public HGamePluginResult(Status status, String result, String message, String data) {
        this.status = status;
        this.result = result;
        this.message = message;
        this.data = data;
    }
}
