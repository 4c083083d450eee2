/*
 * Requests a teacher's bookable course times by teacher id and groups the returned courses by date
 * into TeacherCourseTime buckets. Consecutive courses that share a date go into the same bucket. A
 * new bucket starts whenever a course's non-null date differs from the current bucket's date.
 */
package com.zenneza.c12student.http.operation.course;

import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.TeacherCourseTime;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练的可预约课程时间查询http请求
 *
 */
public class TeacherCourseTimeOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static TeacherCourseTimeOperation create(int teacherId) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";

        List<INameValuePair> params = createParamList(
                "8",
                teacherId + "");
        return new TeacherCourseTimeOperation(urlString, params);
    }

    protected TeacherCourseTimeOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        ArrayList<TeacherCourseTime> resultList = new ArrayList<TeacherCourseTime>();
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null) {
            TeacherCourseTime t = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                Course c = Course.decodeWithJSON(obj, false);

                // The first course always opens a bucket, even when its date is null. After that,
                // a course with a null date joins the current bucket. Only adjacent courses merge,
                // so dates A, A, B, A give three buckets: A, B, A.
                if (t == null || (c.date != null && !c.date.equals(t.date))) {
                    t = new TeacherCourseTime(c.date);
                    resultList.add(t);
                }
                // t cannot be null here, because the first iteration always creates it.
                t.addCourse(c);
            }
        }

        return resultList;
    }

}
