/*
 * Holds a user's lesson-hour counts, fees and booking status decoded from one JSON object, with
 * decodeWithJSON as the only way shown to fill it.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUserInfo {
    public int state;//status 正常为1
    public int  kme;//c2科目二完成课时
    public int kmeyy;//c2预约科目二课时
    public int kms;//c3科目三完成课时
    public int kmsyy;//c3预约科目三课时
    public int states;//当前可预约原因 1: 科目二不足，不可预约科目三 2: 您的余额不足，不可预约科目三 3: 当前时间段未选择老师，请选择科目三
    public int bmf;//c2报名费用 报名费减免后的科目二费用
    public int xf;//c2学费

    public static  BaseUserInfo decodeWithJSON(JSONObject json) throws JSONException {
        BaseUserInfo info = new BaseUserInfo();
        // state is read with getInt, so a missing or non-numeric state throws JSONException, while
        // every other field goes through Common.decodeJSONInt.
        info.state = json.getInt("state");

        info.kme = Common.decodeJSONInt(json, "kme");
        info.kmeyy = Common.decodeJSONInt(json, "kmeyy");
        info.kms = Common.decodeJSONInt(json, "kms");
        info.kmsyy = Common.decodeJSONInt(json, "kmsyy");
        info.states = Common.decodeJSONInt(json, "states");
        info.bmf = Common.decodeJSONInt(json,"bmf");
        info.xf = Common.decodeJSONInt(json,"xf");

        return info;
    }
}
