/*
 * Represents one time slot on a booking grid. decodeWithJSON fills id, date, times, state, ticket
 * type and whether the current user holds the slot; isAvailable and isChecked are plain flags that
 * the JSON never sets.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseTime implements Serializable {
    public int id;//时段唯一会编号
    public String date;//日期
    public String stime;//开始时间
    public String etime;//结束时间
    public int state;//状态 0为可预订 1为已预约 2为已取消
    public int type;//剩余课时券类型 0为科目二,1为科目三 默认为0
    public int flag;// 1为该时段已被当前用户预约 0为未被当前用户预约



    public CourseTime(){};

    public boolean isAvailable;
    public boolean isChecked;

    public static CourseTime decodeWithJSON(JSONObject json) throws JSONException {
        CourseTime course = new CourseTime();
        course.id = json.getInt("id");
        course.date = Common.decodeJSONString(json, "data").trim().split(" ")[0];

        // parseTime cuts "HH:MM:SS" down to "HH:MM" and leaves other shapes unchanged.
        course.stime = CourseTime.parseTime(Common.decodeJSONString(json, "stime"));
        course.etime = CourseTime.parseTime(Common.decodeJSONString(json, "etime"));

        course.state = Common.decodeJSONInt(json, "state");;
        course.type = Common.decodeJSONInt(json, "type");;
        course.flag = Common.decodeJSONInt(json, "flag");;

        return course;
    }


    public static String parseTime(String time){
        String[] etimes = time.split(":");
        if (etimes == null || etimes.length != 3)
            return time;
        return etimes[0] + ":" + etimes[1];
    }

    /**
     * Builds a sample slot at 10:00 with no date. Ids that leave remainder 3 when divided by 4 are
     * unavailable, so 3, 7 and 11 are off while 0, 1 and 2 are on.
     */
    public static CourseTime test(int id){
        CourseTime courseTime = new CourseTime();
        courseTime.id = id;
        courseTime.stime = "10:00";


        if (id % 4 == 3) {
            courseTime.isAvailable = false;
        }else{
            courseTime.isAvailable = true;
        }
        return courseTime;
    }

}
