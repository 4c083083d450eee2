/*
 * Fetches one page of the current user's cancelled courses, sending user id and page index joined
 * by "||". It returns a flat list that mixes date strings with CancelCourse objects. Each date
 * string works as a header placed before the first entry of a run with that date, so the list
 * reads grouped by day. mHasMore records whether the page was full.
 */
package com.zenneza.c12student.http.operation.course;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.CancelCourse;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消课程列表查询http请求
 *
 */
public class CancelCourseListOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static CancelCourseListOperation create(int index) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = "";
        param += DriveApplication.getApplication().getUserId() + "||";
        param += index;
        List<INameValuePair> params = createParamList(
                "40",
                param);
        return new CancelCourseListOperation(urlString, params);
    }

    protected CancelCourseListOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        ArrayList<Object> resultList = new ArrayList<Object>();
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null) {
            // Set before the loop from the raw element count, so the date headers added below do
            // not inflate it.
            mHasMore = (list.length() >= ConstValue.PAGE_SIZE);
            String tempDate = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                CancelCourse k = CancelCourse.decodeWithJSON(obj);

                // A header is added only when the date changes from the last header: dates A, A, B
                // give [A, a1, a2, B, b1]. Entries with a null date get no header and leave
                // tempDate unchanged. A date that reappears after a different one gets a second
                // header, so grouping depends on the order of the reply.
                if (k.date != null && !k.date.equals(tempDate)) {
                    tempDate = k.date;
                    resultList.add(tempDate);
                }
                resultList.add(k);
            }
        }

        return resultList;
    }
}
