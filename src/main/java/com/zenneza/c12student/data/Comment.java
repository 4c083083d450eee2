/*
 * Decodes one lesson review from JSON and derives a name to display. decodeWithJSON sets the raw
 * fields first and calls createDisplayName last, because the masked name needs both userName and
 * loginName already set.
 */
package com.zenneza.c12student.data;

import android.text.TextUtils;

import com.zenneza.c12student.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 课程评论
 */
public class Comment {
    public int userId; // 评论人的用户id
    public int jlid;
    public int star; // 评星
    public String userName; // 姓名 (若不存在取loginname)
    public String displayName; // 显示的名字（根据是否有userName，经过格式化后的）
    public String loginName; // 飞驾账户
    public String userHeaderUrl; //头像地址
    public String content; // 评价内容
    public String time;

    public static Comment decodeWithJSON(JSONObject json) throws JSONException {
        Comment info = new Comment();
        info.userId = Common.decodeJSONInt(json, "userid");
        info.jlid = Common.decodeJSONInt(json, "jlid");
        info.star = Common.decodeJSONInt(json, "star");
        info.userName = Common.decodeJSONString(json, "name");
        info.content = Common.decodeJSONString(json, "content");

        // times holds seconds, and multiplying by 1000 gives milliseconds for converNewsDayTime.
        // When the result is 0 or less, the raw addtime string is used instead.
        long time = (long) (Common.decodeJSONDouble(json, "times") * 1000);
        if (time > 0) {
            info.time = Common.converNewsDayTime(time);
        } else {
            info.time = Common.decodeJSONString(json, "addtime");
        }

        info.loginName = Common.decodeJSONString(json, "loginname");
        info.userHeaderUrl = Common.decodeImageUrlWithJSON(json, "pic");
        info.createDisplayName();
        return info;
    }

    public void createDisplayName() {
        // With no userName but a loginName, the first half is kept and the rest masked: an
        // 11-character login keeps 5 characters and adds 6 asterisks. Otherwise userName is shown
        // as is, even when both names are empty.
        if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(loginName)) {
            // 只显示登录名的前一半，其余以*代替
            int half = loginName.length() / 2;
            displayName = loginName.substring(0, half);
            for (int i = half; i < loginName.length(); i++) {
                displayName += "*";
            }
        } else {
            displayName = userName;
        }
    }
}
