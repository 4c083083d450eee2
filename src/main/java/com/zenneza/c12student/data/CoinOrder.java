/*
 * Describes a coin package that can be bought, with coin count, price in yuan and order id,
 * decoded from the jbi, fee and id keys.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

// 飞驾币价格订单
public class CoinOrder {

    public int coin; // 金币数
    public float price; // 　总价，单位元
    public String orderId; // 支付宝订单ID
    public boolean isSelect;

    /**
     * Builds a package from fixed sample values without reading JSON, and leaves isSelect false.
     */
    public static CoinOrder test() {
        CoinOrder info = new CoinOrder();
        info.coin = 1000;
        info.price = 998;
        info.orderId = "3892392jijkdjs";
        return info;
    }

    public static CoinOrder decodeWithJSON(JSONObject json) throws JSONException {
        CoinOrder info = new CoinOrder();
        info.coin = Common.decodeJSONInt(json, "jbi");
        info.price = Common.decodeJSONFloat(json, "fee");
        info.orderId = Common.decodeJSONString(json, "id");
        return info;
    }
}
