/*
 * Static store for values the micro client hands over at start-up and for the shared
 * WandouGamesApi, plus openGameView to launch HGameActivity. All state lives in static fields for
 * the life of the process, so setters have to run before the readers that use them. setIcon has to
 * come before a download notification is built, and sethGameWandoujiaGameApi before
 * gethGameWandoujiaGameApi is read. Only the micro client info map is guarded by synchronization.
 */
package com.zenvivel.hgame.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 入口：保存微客户端启动时交来的配置，打开游戏界面
 */
public class HGameSDKAndroid {

    /**
     * Share keys set by initWX, initWeibo and initQQ. Those methods only store their arguments.
     */
    private static String sWXAppId;
    private static String sWXAppKey;
    private static String sWeiboAppKey;
    private static String sWeiboCallback;
    private static String sWeiboScope;
    private static String sQQAppId;
    private static String sQQScope;
    private static int sIcon;
    /**
     * LinkedHashMap keeps insertion order, so the JSON keys come out as name, appVersion, gameId,
     * appId, coreType, openGameType, even after repeated calls.
     */
    private static final Map<String, String> sMicroClientInfo = new LinkedHashMap<String, String>();
    private static WandouGamesApi sWandoujiaGameApi;

    public static void initWX(String appId, String appKey) {
        sWXAppId = appId;
        sWXAppKey = appKey;
    }

    public static void initWeibo(String appKey, String callback, String scope) {
        sWeiboAppKey = appKey;
        sWeiboCallback = callback;
        sWeiboScope = scope;
    }

    public static void initQQ(String appId, String scope) {
        sQQAppId = appId;
        sQQScope = scope;
    }

    /**
     * Synchronized with getMicroClientInfo, so a reader never sees some of the six values updated
     * and others not.
     */
    public static synchronized void setMicroClientInfo(String name, String appVersion, String gameId, String appId,
                                                       String coreType, String openGameType) {
        sMicroClientInfo.put("name", name);
        sMicroClientInfo.put("appVersion", appVersion);
        sMicroClientInfo.put("gameId", gameId);
        sMicroClientInfo.put("appId", appId);
        sMicroClientInfo.put("coreType", coreType);
        sMicroClientInfo.put("openGameType", openGameType);
    }

    /** 微客户端信息的 JSON，页面通过 Const.GET_MICRO_CLIENT_INFO 读取 */
    public static synchronized String getMicroClientInfo() {
        // With Gson's default settings, null map values are skipped, so an unset field is absent
        // from the JSON rather than null.
        return new Gson().toJson(sMicroClientInfo);
    }

    public static void setIcon(int icon) {
        sIcon = icon;
    }

    public static int getIcon() {
        return sIcon;
    }

    /**
     * @param coreType 0 系统 WebView，1 crosswalk，2 X5
     */
    public static void openGameView(Activity activity, String url, int coreType, boolean showTitle) {
        // HGameActivity.onCreate reads these three extras back. There, coreType 1 selects
        // crosswalk and any other value selects X5.
        Intent intent = new Intent(activity, HGameActivity.class);
        intent.putExtra(HGameActivity.EXTRA_URL, url);
        intent.putExtra(HGameActivity.EXTRA_CORE_TYPE, coreType);
        intent.putExtra(HGameActivity.EXTRA_SHOW_TITLE, showTitle);
        activity.startActivity(intent);
    }

    public static void sethGameWandoujiaGameApi(WandouGamesApi api) {
        sWandoujiaGameApi = api;
    }

    public static WandouGamesApi gethGameWandoujiaGameApi() {
        return sWandoujiaGameApi;
    }
}
