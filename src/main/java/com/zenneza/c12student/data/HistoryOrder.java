/*
 * Decodes one past coin order from JSON and adds a formatted time and a content label.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrder {
    public int id;
    public String orderId;
    public float fee;
    public int state; // 0为未支付，1为已支付，2为已完成,3已取消
    public long time;//订阅时间时间戳以毫秒为单位

    public String addTime; // 格式化后的时间
    public String content; // 订单内容

    /**
     * States 2, 3 and 5 count as finished; 0, 1 and any other value do not.
     */
    public boolean isOrderFinished() {
        if (state == 2 || state == 3 || state == 5) // 订单结束
            return true;

        return false;
    }

    public static HistoryOrder decodeWithJSON(JSONObject json) throws JSONException {
        HistoryOrder info = new HistoryOrder();
        info.id = json.getInt("id");
        info.orderId = Common.decodeJSONString(json, "ddh");
        info.fee = Common.decodeJSONFloat(json, "fee");
        info.state = Common.decodeJSONInt(json, "state");

        // When times is 0 or less, addTime stays null.
        info.time = (long)(Common.decodeJSONDouble(json, "times") * 1000);
        if (info.time > 0) {
            info.addTime = Common.converNewsDayTime(info.time);
        }

        // The fee is cut down to an int for the label, so a fee of 99.9 becomes "99驾币".
        info.content = ((int)info.fee) + "驾币";

        return info;
    }
}
