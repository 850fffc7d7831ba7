/*
 * Holds one order's number, amount and item name, read by Gson from JSON keys order_no, amount and
 * subject.
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

import com.google.gson.annotations.SerializedName;

public class PtWandoujiaPayData {
    @SerializedName("order_no")
    public String order_no;
    @SerializedName("amount")
    public String amount;
    @SerializedName("subject")
    public String subject;  // 计费点名称
}
