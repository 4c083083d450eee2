/*
 * Books a course for the current user and returns an integer status. It sends user id, course id,
 * payType and type joined by "||" in that fixed order. The status comes from the "result" field of
 * the first entry in the reply's "result" array.
 */
package com.zenneza.c12student.http.operation.course;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约课程http请求
 *
 */
public class OrderCourseOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static OrderCourseOperation create(int courseId, int payType, int type) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = "";
        // Fields are positional: user 7, course 3, payType 1 and type 0 give "7||3||1||0".
        param += DriveApplication.getApplication().getUserId() + "||";
        param += courseId + "||";
        param += payType + "||";
        param += type;

        List<INameValuePair> params = createParamList(
                "22",
                param);
        return new OrderCourseOperation(urlString, params);
    }

    protected OrderCourseOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        // Stays 0 when the array is empty, so an empty reply and a server result of 0 look the
        // same to callers.
        int result = 0;
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null && list.length() > 0) {
            JSONObject obj = list.getJSONObject(0);
            result = Common.decodeJSONInt(obj, "result");
        }
        return result;
    }
}
