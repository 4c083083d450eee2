/*
 * Decodes a message with id, title, content and a time given in seconds, which is kept both as
 * milliseconds and as formatted text.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgInfo implements Serializable {

    public int id;
    public String title;
    public String content;
    public long long_time;
    public String time;

    public static MsgInfo decodeWithJSON(JSONObject json) throws JSONException {
        MsgInfo info = new MsgInfo();
        info.id = json.getInt("id");
        info.title = Common.decodeJSONString(json, "title");
        info.content = Common.decodeJSONString(json, "content");
        // Multiplying before the cast keeps fractions, so 1.5 becomes 1500 ms; the formatted time
        // is built even when this is 0.
        info.long_time = (long) (Common.decodeJSONDouble(json, "atime") * 1000);

        info.time = Common.converNewsDayTime(info.long_time);

        return info;
    }
}
