/*
 * Gathers the string keys shared across the SDK: action names for pay, share, login, ticket,
 * shortcut and navigation calls, an identifier for each payment channel, keys for remembered game
 * and update state, page orientation codes, and web core type names.
 */
package com.zenvivel.hgame.sdk.util;

public class Const {

    /**
     * The action names work as lookup keys, so each value must stay unique, or two actions could
     * not be told apart.
     */
    public final static String GET_MICRO_CLIENT_INFO = "getMicroClientInfo";
    public final static String PAY_CALLBACK = "showPayView";
    public final static String SHARE_CALLBACK = "showShareView";
    public final static String TICKET_CALLBACK = "getTicket";
    public final static String LOGIN_CALLBACK = "showLoginView";
    public final static String SSO_LOGIN_CALLBACK = "showSSOLoginView";
    public final static String CREATE_SHORTCUT = "createShortCut";
    public final static String GAME_INFO = "gameInfo";
    public final static String BACK_TO_APP = "backToApp";
    public final static String GO_TO_URL = "goToUrl";
    public final static String WX_PAY_APP_ID = "wx_pay_app_id";

    public final static String PAY_APP = "pay_app";
    public final static String PAY_WANDOUJIA_SDK = "pay_wandoujiasdk";
    public final static String PAY_WEIXIN_SDK = "pay_weixin_sdk";
    public final static String PAY_WEIXIN = "pay_weixin";
    public final static String PAY_ALIPAY_SDK = "alipay_sdk";
    public final static String PAY_IPAY = "pay_ipay"; // IAPP
    public final static String PAY_YINLIAN = "pay_yinlian"; //银联

    public final static String LAST_NEW_GAME_URL = "last_new_game_url";
    public final static String LAST_NEW_GAME_ID = "last_new_game_id";
    public final static String LAST_CLICK_GAME_ID = "last_click_game_id";

    public final static String UPDATE_MC_URL = "update_mc_url";

    public final static String PAGE_CONFIG = "pageConfig";
    /**
     * The orientation codes are the strings "0", "1" and "2", so compare them with equals and do
     * not parse them as numbers.
     */
    public final static String PAGE_CONFIG_DISPLAY_PORTRAIT = "0";
    public final static String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1";
    public final static String PAGE_CONFIG_DISPLAY_BOTH = "2";

    /**
     * These two fields are not final, so any code can reassign them at runtime.
     */
    public static String MC_CORE_TYPE_XWALK = "xwalk";
    public static String MC_CORE_NORMAL = "webview";

    public final static String UPDATE_MC_DOWNLOAD_STATUS = "update_mc_download_status";  // 用来记录下载状态
    public final static String UPDATE_MC_DOWNLOAD_LOCAL_FILE = "update_mc_download_local_file";  // 记录下载的本地文件

}
