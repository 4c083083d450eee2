/*
 * Turns one JSON record of a cancelled lesson into a CancelCourse holding coach, slot times,
 * student fields and who cancelled it. decodeWithJSON trims the date, shortens both times through
 * parseTime, sets state to the cancelled value and turns the numeric cancel type into a name for
 * display.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelCourse implements Serializable {
    public int jlid;//教练唯一编号
    public String jlpic;//教练头像
    public String jl;//教练姓名
    public String date;//日期
    public String stime;//开始时间
    public String etime;//结束时间
    public int state;//状态 0为可预订 1为已预约 2为已取消
    public int userid;//学员id
    public int flag;//是否是预约成功 1：成功
    public String name;//学员名称 （type为3是才有）
    public String addTime;//添加时间 （type为3是才有）
    public String seasons;//场地名称(type为3是才有)
    public String cancelBy;

    public static CancelCourse decodeWithJSON(JSONObject json) throws JSONException {
        CancelCourse course = new CancelCourse();
        course.jlid = Common.decodeJSONInt(json, "jlid");

        course.jlpic = Common.decodeImageUrlWithJSON(json, "jlpic");
        course.jl = Common.decodeJSONString(json, "xm");

        // Keeps only the text before the first space, so any time of day after the date is
        // dropped.
        course.date = Common.decodeJSONString(json, "data").trim().split(" ")[0];

        course.stime = CancelCourse.parseTime(Common.decodeJSONString(json, "stime"));
        course.etime = CancelCourse.parseTime(Common.decodeJSONString(json, "etime"));

        // No state key is read; every decoded record gets COURSE_STATE_CANCEL (2).
        course.state = ConstValue.COURSE_STATE_CANCEL;
        course.userid = Common.decodeJSONInt(json, "userid");
        course.flag = Common.decodeJSONInt(json, "flag");
        course.name = Common.decodeJSONString(json, "name");
        course.addTime = Common.decodeJSONString(json, "addtimes");
        course.seasons = Common.decodeJSONString(json, "seasons");

        // A types value equal to CANCEL_BY_STUDENT (1) shows "我"; any other value, 2 included,
        // shows the coach name read from xm.
        int cancelType = Common.decodeJSONInt(json, "types");
        if (cancelType == ConstValue.CANCEL_BY_STUDENT)
            course.cancelBy = "我";
        else
            course.cancelBy = course.jl;


        return course;
    }

    public static String getCourseTypeName(int type){
        if (type == 0){
            return "科目二";
        }else if (type == 1){
            return "科目三";
        }
        return "";
    }

    /**
     * Drops seconds, so "08:30:00" becomes "08:30"; a string that does not split into exactly
     * three parts on ':', such as "08:30", comes back unchanged.
     */
    public static String parseTime(String time){
        String[] etimes = time.split(":");
        if (etimes == null || etimes.length != 3)
            return time;
        return etimes[0] + ":" + etimes[1];
    }
}
