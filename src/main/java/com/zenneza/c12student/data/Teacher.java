/*
 * Describes a driving coach with ratings, prices, school, car and profile text. decodeWithJSON
 * maps short JSON keys onto these fields and derives display strings for distance, introduction
 * and good-review rate, while test builds a fixed sample coach without JSON.
 */
package com.zenneza.c12student.data;

import android.text.TextUtils;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Teacher implements Serializable {
    public int id;// 教练唯一编号

    public String date;
    public float star;
    public String name;
    public String sex;
    public String tel;
    public String jlPic;
    public int uId;// 用户id
    public boolean isFavorite;// 是否收藏

    public int course2Price;
    public int course3Price;

    public int favoriteCount;// 收藏人数
    public String address;
    public int courseCount;   // 学生数

    public int orgid; // 驾校id
    public String orgName; // 驾校名称
    public String carType;// 推车车型
    public String carNo; // 推车车牌号
    public String teacherYears; // 教练从业年限
    public String intro;// 个人简介
    public String teachType;// 教授车种类
    public String distance;// 距离
    public String goodRate;// 好评率

    /**
     * Fills fixed sample values and picks the photo URL by id modulo 3, so ids 1, 2 and 3 each get
     * a different photo. isFavorite, sex and the counts stay at their defaults.
     */
    public static Teacher test(int id){
        Teacher teacher = new Teacher();
        teacher.name = "李华";
        teacher.date = "09:20" ;
        teacher.address = "示例区示例大道1号";

        if (id % 3 == 1)
            teacher.jlPic = "http://www.qq1234.org/uploads/allimg/150709/8_150709172502_8.jpg";
        else if (id % 3 == 2)
            teacher.jlPic = "http://p1.qqyou.com/touxiang/uploadpic/2011-7/201172222431620631.jpg";
        else
            teacher.jlPic = "http://img5.duitang.com/uploads/item/201412/04/20141204084624_Q2iHk.thumb.224_0.png";

        teacher.id = id;
        teacher.carType = "新捷达";
        teacher.carNo = "川Z999学";
        teacher.star = 4;
        teacher.course2Price = 80;
        teacher.course3Price = 100;
        return teacher;
    }

    public static Teacher decodeWithJSON(JSONObject json) throws JSONException {
        Teacher info = new Teacher();
        // The coach id comes from jlid through getInt, so a missing jlid throws JSONException.
        info.id = json.getInt("jlid");
        info.star = Common.decodeJSONFloat(json, "jlstar");
        info.name = Common.decodeJSONString(json, "xm");
        info.sex = Common.decodeJSONString(json, "sex");
        info.tel = Common.decodeJSONString(json, "lxdh");
        info.jlPic = Common.decodeImageUrlWithJSON(json, "jlpic");
        info.uId = Common.decodeJSONInt(json, "uid");
        info.course2Price = Common.decodeJSONInt(json, "k2");
        info.course3Price = Common.decodeJSONInt(json, "k3");
        info.favoriteCount = Common.decodeJSONInt(json, "sccount");
        info.courseCount = Common.decodeJSONInt(json, "wccount");
        info.orgid = Common.decodeJSONInt(json, "orgid");
        info.orgName = Common.decodeJSONString(json, "orgnames");
        info.teacherYears = Common.decodeJSONString(json, "age");
        info.carNo = Common.decodeJSONString(json, "carno");
        info.carType = Common.decodeJSONString(json, "cx");
        info.intro = Common.decodeJSONString(json, "zwjs");

        float distance = Common.decodeJSONFloat(json, "dis");
        // A value of 0 or less, or exactly 9999, leaves distance null. Otherwise one decimal is
        // kept, so 3.46 becomes "3.5km", with the decimal mark of the default locale.
        if (distance > 0 && distance != 9999f)
            info.distance = String.format("%.01fkm", distance);


        // An empty introduction is shown as "无".
        if (TextUtils.isEmpty(info.intro))
            info.intro = "无";

        // hpl is multiplied by 100 and truncated, so 0.876 gives 87 and the label "87%", and a
        // rate of 0 gives "0%".
        int goodRate = (int) (Common.decodeJSONFloat(json, "hpl") * 100);

        info.goodRate = goodRate + "%";

        return info;
    }

    /**
     * True only when sex is exactly "女"; null or any other value gives false.
     */
    public boolean isWoMan(){
        return "女".equals(sex);
    }
}
