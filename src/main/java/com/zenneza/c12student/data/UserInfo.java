/*
 * Models the logged-in user and that user's student record, built from server JSON and flattened
 * back to JSON for storage. decodeWithJSON reads account fields from one object and student fields
 * from an optional second one, whereas encodeToJSON writes both groups into a single flat object
 * under the same keys. getDisplayName and getLearningState turn stored fields into text for
 * display.
 */
package com.zenneza.c12student.data;

import android.text.TextUtils;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
    public int id;
    public String loginName;
    public String name;
    public String tel;
    public String headerUrl;
    public String sfno;
    public int baseid;

    public int coin;


    // 学员信息
    public int state;
    public int kme;
    public int kmeyy;
    public int kms;
    public int kmsyy;
    public int states;
    public int bmf;
    public int xf;
    public int orgid;
    public String orgname;

    public int ke2Num;
    public int ke3Num;

    public UserInfo(){

    }

    /**
     * coin is written under the key "ye" and headerUrl under "pic", matching the keys
     * decodeWithJSON reads; ke2Num and ke3Num are not written.
     */
    public static String encodeToJSON(UserInfo userInfo) throws JSONException {
        JSONObject jInfo = new JSONObject();
        jInfo.put("id",userInfo.id);
        jInfo.put("loginname",userInfo.loginName);
        jInfo.put("tel",userInfo.tel);
        jInfo.put("name",userInfo.name);
        jInfo.put("pic",userInfo.headerUrl);
        jInfo.put("sfno",userInfo.sfno);
        jInfo.put("baseid",userInfo.baseid);
        jInfo.put("state",userInfo.state);
        jInfo.put("kme",userInfo.kme);
        jInfo.put("kmeyy",userInfo.kmeyy);
        jInfo.put("kms",userInfo.kms);
        jInfo.put("kmsyy",userInfo.kmsyy);
        jInfo.put("states",userInfo.states);
        jInfo.put("bmf",userInfo.bmf);
        jInfo.put("xf",userInfo.xf);
        jInfo.put("orgid",userInfo.orgid);
        jInfo.put("ye",userInfo.coin);
        jInfo.put("orgname",userInfo.orgname);
        return jInfo.toString();
    }

    /**
     * Falls back to the login name when name is null or empty.
     */
    public String getDisplayName(){
        return (!TextUtils.isEmpty(this.name)) ? this.name : this.loginName;
    }

    /**
     * id and state are read with getInt, so a missing or non-numeric value there throws
     * JSONException, while the other fields go through the Common helpers. With a null
     * baseJSONObject every student field keeps its default of 0 or null.
     */
    public static UserInfo decodeWithJSON(JSONObject userJSONObject,JSONObject baseJSONObject) throws JSONException {
        UserInfo userInfo = new UserInfo();
        userInfo.id = userJSONObject.getInt("id");
        userInfo.loginName = Common.decodeJSONString(userJSONObject,"loginname");
        userInfo.tel = Common.decodeJSONString(userJSONObject,"tel");
        userInfo.name = Common.decodeJSONString(userJSONObject,"name");
        userInfo.headerUrl = Common.decodeImageUrlWithJSON(userJSONObject, "pic");
        userInfo.sfno = Common.decodeJSONString(userJSONObject,"sfno");
        userInfo.baseid = Common.decodeJSONInt(userJSONObject,"baseid");
        userInfo.coin = Common.decodeJSONInt(userJSONObject,"ye");
        if(baseJSONObject!= null){
            userInfo.state = baseJSONObject.getInt("state");
            userInfo.kme = Common.decodeJSONInt(baseJSONObject,"kme");
            userInfo.kmeyy = Common.decodeJSONInt(baseJSONObject,"kmeyy");
            userInfo.kms = Common.decodeJSONInt(baseJSONObject,"kms");
            userInfo.kmsyy = Common.decodeJSONInt(baseJSONObject,"kmsyy");
            userInfo.states = Common.decodeJSONInt(baseJSONObject,"states");
            userInfo.bmf = Common.decodeJSONInt(baseJSONObject,"bmf");
            userInfo.xf = Common.decodeJSONInt(baseJSONObject,"xf");
            userInfo.orgid = Common.decodeJSONInt(baseJSONObject,"orgid");
            userInfo.orgname = Common.decodeJSONString(baseJSONObject,"orgname");
        }
        return userInfo;
    }

    /**
     * Maps the states code to a label: 1 to 7 cover enrolment and filing, 8 to 16 exam subject
     * results. Any other value, including the default 0, returns "未知".
     */
    public String getLearningState() {
        String s = "未知";
        switch (this.states){
            case 1:
                s = "录入";
                break;
            case 2:
                s = "已提交";
                break;
            case 3:
                s = "已审核";
                break;
            case 4:
                s = "申报中";
                break;
            case 5:
                s = "申报通过";
                break;
            case 6:
                s = "申报失败";
                break;
            case 7:
                s = "已退款";
                break;
            case 8:
                s = "科目一预约成功";
                break;
            case 9:
                s = "科目一通过";
                break;
            case 10:
                s = "科目一未通过";
                break;
            case 11:
                s = "科目二未通过";
                break;
            case 12:
                s = "科目二通过";
                break;
            case 13:
                s = "科目三通过";
                break;
            case 14:
                s = "科目三未通过";
                break;
            case 15:
                s = "科目四通过";
                break;
            case 16:
                s = "科目四未通过";
                break;
        }
        return s;
    }
}
