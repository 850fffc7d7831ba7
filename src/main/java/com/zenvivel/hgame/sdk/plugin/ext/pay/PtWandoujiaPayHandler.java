/*
 * Parses a JSON order string with Gson into PtWandoujiaPayData and passes subject, amount as a
 * long and order number to WandouGamesApi.pay. The payment listener turns the outcome into one
 * HGamePluginResult with SUCCESS, CANCEL or ERROR status and sends it through the callback context
 * given to the constructor. The API instance is fetched once in the constructor. If it is null,
 * pay sends nothing and the callback never hears back.
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;

public class PtWandoujiaPayHandler {

    public static final String TAG = "pay_wandoujia_sdk";
    private Activity mContext;
    /** 回调管道 */
    private HGamePluginCallbackContext mCallbackContext;
    private WandouGamesApi mWandoujiaGameApi = null;

    public PtWandoujiaPayHandler(Activity context, HGamePluginCallbackContext callbackContext) {
        mContext = context;
        mCallbackContext = callbackContext;
        // Read only here, so a null at construction time means every later pay call is silently
        // skipped.
        mWandoujiaGameApi = HGameSDKAndroid.gethGameWandoujiaGameApi();
    }

    /**
     * 发送订单支付失败回调
     */
    private void sendWandoujiaPayFailResult(String payResultData) {

        if (mCallbackContext != null) {
            // Both callers pass empty data, so the message sent is just "fail:".
            HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.ERROR, "fail:" + payResultData, "支付失败", "");
            mCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * 发送订单支付取消回调
     */
    private void sendWandoujiaPayCancelResult(String payResultData) {

        if (mCallbackContext != null) {
            HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel:" + payResultData, "支付取消", "");
            mCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * 发送订单支付成功回调
     */
    private void sendWandoujiaPaySuccessResult(String payResultData) {

        if (mCallbackContext != null) {
            HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success:" + payResultData, "支付成功", "");
            mCallbackContext.sendPluginResult(result);
        }
    }


    /**@brief 支付订单相关处理
     * 解析订单信息后发送给豌豆荚，并在豌豆荚的回调中发送支付结果
     * */
    public void pay(String orderInfo) {
        Gson gson = new Gson();
        PtWandoujiaPayData payData = gson.fromJson(orderInfo, PtWandoujiaPayData.class);
        // amount must be a decimal integer string; for example "600" becomes 600L, while "6.00" or
        // a missing amount throws NumberFormatException. A null or empty orderInfo makes Gson
        // return null, so payData is null and this line throws NullPointerException.
        sendPayRequestToWandoujia(payData.subject, Long.parseLong(payData.amount), payData.order_no);
    }

    /**@brief 发送购买订单给豌豆荚
     * */
    private void sendPayRequestToWandoujia(String subject, long amount, String order_no) {

        if(mWandoujiaGameApi != null) {
            mWandoujiaGameApi.pay(mContext, subject, amount, order_no, new OnPayFinishedListener() {
                @Override
                public void onPaySuccess(PayResult payResult) {
                    // A success callback whose result is null or not flagged successful sends
                    // nothing to the callback context.
                    if (payResult != null && payResult.getSuccess()) {
                        sendWandoujiaPaySuccessResult(payResult.getData());
                    }
                }

                @Override
                public void onPayFail(PayResult payResult) {
                    // Only the exact status string "CANCEL" counts as a cancel. Any other status,
                    // or a null result, is reported as a failure.
                    if (payResult != null && payResult.getStatus().equals("CANCEL")) {  // 取消支付
                        sendWandoujiaPayCancelResult("");
                    } else { // 其他失败
                        sendWandoujiaPayFailResult("");
                    }
                }
             });
        }
    }
}
