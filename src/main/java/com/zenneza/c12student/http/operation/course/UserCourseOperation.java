/*
 * Fetches one page of the current user's course schedule, filtered by state. It returns a flat
 * list in which date strings are inserted as headers before each run of Course objects sharing
 * that date. mHasMore is set when the page is full, and the last parameter field is a flag derived
 * from the state.
 */
package com.zenneza.c12student.http.operation.course;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户课表查询http请求
 *
 */
public class UserCourseOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static UserCourseOperation create(int state, int pageIndex) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = "";
        param += DriveApplication.getApplication().getUserId() + "||";
        // A value of -1 for state or pageIndex leaves that field empty but keeps its "||"
        // separators, so positions stay fixed. User 7, state -1 and page 2 give "7||||2||0".
        if (state != -1) {
            param += state;
        }
        param += "||";
        if (pageIndex != -1) {
            param += pageIndex;
        }

        // The trailing flag is 1 only when state is exactly 1, and 0 for every other state
        // including -1. User 7, state 1 and page 0 give "7||1||0||1".
        if (state == 1) {
            param += "||1";
        } else {
            param += "||0";
        }

        List<INameValuePair> params = createParamList(
                "5",
                param);
        return new UserCourseOperation(urlString, params);
    }

    protected UserCourseOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        ArrayList<Object> resultList = new ArrayList<Object>();
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null) {
            // Computed from the raw entry count before any headers are added.
            mHasMore = (list.length() >= ConstValue.PAGE_SIZE);
            String tempDate = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                Course k = Course.decodeWithJSON(obj, false);

                // A header is added only when a non-null date differs from the previous header,
                // and null-dated courses fall under the previous header.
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
