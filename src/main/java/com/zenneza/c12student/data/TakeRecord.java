/*
 * Decodes one withdrawal record from JSON, taking the amount from ed and the account from zh,
 * along with reply, type, time and state.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeRecord implements Serializable {
    public int id;
    public int amount;//兑换金额
    public int state;//状态 0为待提现，1为银行处理中，2为处理完成，3为已过期，4为已取消
    public String types;//提现类型 ali为支付宝,un为银联
    public String addtime;//提现时间
    public String account;//提现账号
    public String rehf;//回复

    public static TakeRecord decodeWithJSON(JSONObject json) throws JSONException {
        TakeRecord info = new TakeRecord();
        // id uses getInt and throws JSONException when it is absent. The other fields go through
        // the Common helpers, and types and state are kept as received, not mapped to names.
        info.id = json.getInt("id");
        info.amount = Common.decodeJSONInt(json, "ed");
        info.state = Common.decodeJSONInt(json, "state");
        info.types = Common.decodeJSONString(json, "types");
        info.addtime = Common.decodeJSONString(json, "addtime");
        info.account = Common.decodeJSONString(json, "zh");
        info.rehf = Common.decodeJSONString(json, "rehf");

        return info;
    }
}
