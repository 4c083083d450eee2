/*
 * Models one lesson slot with coach, field, car, times, state and order details, decoded from
 * JSON. decodeWithJSON fills it and reads either the coach rating or the lesson rating, depending
 * on isDetailFlg. isCanOrder then uses state and start time to decide whether booking is still
 * open, and equals treats lessons with the same id as the same lesson.
 */
package com.zenneza.c12student.data;

import android.text.TextUtils;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Course implements Serializable {
    public int id; // 课程唯一编号
    public int jlid; // 教练唯一编号
    public int orgid; // 驾校id
    public String jl; // 教练姓名
    public String jltel; // 电话号码
    public String jlpic; // 教练头像
    public int cancelBy; // 谁取消了预约 0为科目(未取消)，1为学员,2为教练

    public int cdid; // 场地id
    public String fieldname; // 场地名称
    public String mark; // 备注
    public String date; // 日期
    public String stime; // 开始时间
    public String etime; // 结束时间
    public long stime_long; // 课程开始时间的long数值（按timezone算）
    public long etime_long;

    public int type2;//是否是科目二 1：是
    public int type3;//是否是科目三 1：是
    public int state; // 状态 0未预约,1已预约,2已取消,3已完成,4已过期
    public int userid; // 学员id
    public int type; // 剩余课时券类型 0为科目二,1为科目三
    public int flag; // 学员是否取消 1:是
    public String carNo; // 车牌号
    public String carType;// 车型
    public int jlksNum;// 教练所带小时,也就是教练正在学习总人数
    public float jlStar; // 教练评星
    public int star; // 课程评星
    public Comment comment;
    public String address; //驾校地址
    public int orderState; // 该课程的订单状态 0.未付款 1.已支付 2.已取消
    public float fee; //费用
    public String addTime;//订单时间（当orderState不为0是才有）
    public String gps_x; // 场地经度
    public String gps_y; // 场地纬度


    /**
     * For a slot that starts 3 hours from now this returns true; for one that starts exactly 2
     * hours from now it returns false, because the comparison is strict.
     */
    public boolean isCanOrder() {
        if (state != ConstValue.COURSE_STATE_AVAILABLE) // 非可预订状态不用查看
            return false;

        long now = new Date().getTime();
        // stime_long is used when set; when it is 0, the start is rebuilt from the date and stime
        // strings through Common.getDayTimeMMS.
        long stime = stime_long == 0 ? Common.getDayTimeMMS(date, this.stime) : stime_long;
        return (stime - now) > ConstValue.ORDER_TIME_INTERVAL;
    }

    /**
     * Names states 0 to 4; any other value, COURSE_STATE_DELETE (5) included, gives "未知状态".
     */
    public String getStateName(){
         switch (state) {
             case 0:
                 return  "未预约";
             case 1:
                 return "已预约";
            case 2:
                return "已取消";
            case 3:
                return "已完成";
            case 4:
                return "已过期";
            default:
               return "未知状态";
        }
    }

    /**
     * Only the id is compared, so every other field is ignored; a null argument fails the
     * instanceof check and gives false.
     */
    @Override
    public boolean equals(Object s) {
        return s instanceof Course
                && (s == this
                || ((Course) s).id == id);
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
     * id is read with getInt, so a record without a numeric id throws JSONException; every other
     * key goes through the Common helpers.
     */
    public static Course decodeWithJSON(JSONObject json, boolean isDetailFlg) throws JSONException {
        Course course = new Course();
        course.id = json.getInt("id");
        course.jlid = Common.decodeJSONInt(json, "jlid");
        course.orgid = Common.decodeJSONInt(json, "orgid");

        course.jl = Common.decodeJSONString(json, "xm");
        course.jltel = Common.decodeJSONString(json, "lxdh");
        course.jlpic = Common.decodeImageUrlWithJSON(json, "jlpic");

        course.cdid = Common.decodeJSONInt(json, "cdid");
        course.fieldname = Common.decodeJSONString(json, "fieldname");
        course.mark = Common.decodeJSONString(json,"content");

        // Keeps only the text before the first space, which drops any time of day after the date.
        course.date = Common.decodeJSONString(json, "data").trim().split(" ")[0];

        course.stime = Course.parseTime(Common.decodeJSONString(json, "stime"));
        course.etime = Course.parseTime(Common.decodeJSONString(json, "etime"));

        course.type2 = Common.decodeJSONInt(json,"type2");
        course.type3 = Common.decodeJSONInt(json,"type3");

        course.state = Common.decodeJSONInt(json, "state");
        course.userid = Common.decodeJSONInt(json, "userid");
        course.type = Common.decodeJSONInt(json, "type");
        course.flag = Common.decodeJSONInt(json, "flag");
        course.carNo = Common.decodeJSONString(json, "carno");
        course.jlksNum = Common.decodeJSONInt(json, "wccount");

        // Detail responses carry the coach rating in jlstar, and list responses carry the lesson
        // rating in star. Only one of jlStar and star is set, and the other stays 0.
        if (isDetailFlg){
            course.jlStar = Common.decodeJSONFloat(json, "jlstar");
        }else{
            course.star = Common.decodeJSONInt(json, "star");
        }

        // Seconds are multiplied before the cast, so fractional seconds are kept: 1.9 s becomes
        // 1900 ms. A result of 0 makes isCanOrder fall back to date and stime.
        course.stime_long = (long)(Common.decodeJSONDouble(json, "stimes") * 1000);
        course.etime_long = (long)(Common.decodeJSONDouble(json, "etimes") * 1000);

        // An empty car number is shown as "无".
        if (TextUtils.isEmpty(course.carNo))
            course.carNo = "无";
        if (TextUtils.isEmpty(course.carType)) {
            course.carType = "";
        }

        return course;
    }


    /**
     * Shortens "14:00:00" to "14:00"; any string that does not split into exactly three parts on
     * ':' is returned unchanged.
     */
    public static String parseTime(String time){
        String[] etimes = time.split(":");
        if (etimes == null || etimes.length != 3)
            return time;
        return etimes[0] + ":" + etimes[1];
    }
}
