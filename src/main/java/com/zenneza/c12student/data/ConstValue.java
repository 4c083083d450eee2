/*
 * Collects shared numeric constants for paging, timing, booking results, payment types, lesson
 * states, search modes and cancel sources, plus one lookup that turns a booking result code into a
 * message for the user.
 */
package com.zenneza.c12student.data;

public class ConstValue {

    public static final int PAGE_INDEX_FIRST = 1; // 页面从哪页开始
    public static final int PAGE_SIZE = 20;

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, and Course.isCanOrder opens booking only for lessons that
     * start more than this far ahead.
     */
    public static final long ORDER_TIME_INTERVAL = 2 * 60* 60* 1000; //时间间隔（两小时）

    public static final int FRAGMENT_ANIM_TIME = 400; // 页面切换动画时间

    public static final int RIPPLE_BUTTON_CLICK_DELAY = 1000; // 水波纹效果按钮点击响应时长
    public static final int RIPPLE_ITEM_CLICK_DELAY = 1000; // 水波纹item 点击相应末长

    public static final int ORDER_COIN_NOT_ENOUGH = 2; // 预约课程失败，驾币不足
    public static final int ORDER_COURSE_OK = 1; // 预约课程成功
    public static final int ORDER_COURSE_NO_INFO = 100; // 无资料预约失败

    /**
     * Code 1 means success, and 2, -2, -3, 3, 4 and 100 each name a specific failure. Any other
     * code, 0 included, gives the generic failure text.
     */
    public static String getOrderCourseErrorMsg(int code) {
        switch (code) {
            case ORDER_COURSE_OK: return "预约成功";
            case -2: return "预约失败，课程已被预约";
            case -3: return "预约失败，课时券不足";
            case ORDER_COURSE_NO_INFO: return "预约失败，资料上报车管所中！详情请联系所在驾校。";
            case ORDER_COIN_NOT_ENOUGH: return "预约失败，您的驾币余额不足";
            case 3: return "预约失败，未认证会员";
            case 4: return "预约失败，课程不在赠送范围，请选择报名驾校下的老师";
            default: // 其它错误
                return "预约失败";
        }
    }

    public static final int PAY_TYPE_COIN = 0; // 飞驾币支付
    public static final int PAY_TYPE_ZHIFUBAO = 1; // 支付宝支付
    public static final int PAY_TYPE_WEIXIN = 2; // 微信支付
    public static final int PAY_TYPE_CARD = 1; // 银行卡支付

    public static final int COURSE_STATE_AVAILABLE = 0; // 可用
    public static final int COURSE_STATE_MARKED = 1; // 被预定
    public static final int COURSE_STATE_CANCEL = 2; // 取消预约
    public static final int COURSE_STATE_FINISHED = 3; // 课完成
    public static final int COURSE_STATE_EXP = 4; // 过期
    /**
     * Course.getStateName names states 0 to 4 only, so this state falls to its unknown-state text.
     */
    public static final int COURSE_STATE_DELETE = 5; // 已删除（该时段课程不可用）


    // 用户注册 / 忘记密码
    public static final int SMS_CODE_FIND_PWD = 1;
    public static final int SMS_CODE_REGISTER = 0;

    // 科目
    public static final int LEARN_TYPE_2 = 0;
    /**
     * LEARN_TYPE_2 and this value match getCourseTypeName in Course and CancelCourse, where 0 is
     * subject two and 1 is subject three.
     */
    public static final int LEARN_TYPE_3 = 1;

    public static final int LEARN_PAY_TYPE_APP = 0;
    public static final int LEARN_PAY_TYPE_SCHOOL = 1; // 我的订单支付方式

    /**
     * CancelCourse compares its JSON types field with CANCEL_BY_STUDENT to decide whether the
     * student or the coach is shown as the one who cancelled.
     */
    public static final int CANCEL_BY_STUDENT = 1;
    public static final int CANCEL_BY_TEACHER = 2;

    public static final int TYPE_ANDROID = 1;
    public static final int TYPE_IOS = 2;


    public static final int SEARCH_TYPE_PAY = 0;
    public static final int SEARCH_TYPE_TEACHER = 1;
    public static final int SEARCH_TYPE_TIME = 2;

    public static final int TEACHER_SEARCH_BY_PHONE = 1;
    public static final int TEACHER_SEARCH_BY_NAME = 0;

    public static final int TEACHER_SEARCH_TYPE_ALL = 0;
    public static final int TEACHER_SEARCH_TYPE_STAR = 1;
    public static final int TEACHER_SEARCH_TYPE_FAVORITE = 2;
    public static final int TEACHER_SEARCH_TYPE_GPS = 3;

    public static final int TEACHER_SEARCH_TYPE_KEY = 100;


}
