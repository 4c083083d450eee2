/*
 * Requests the details of one course by id and builds a single Course from up to three entries of
 * the reply's "result" array, read by position. The first entry is the course itself, the second
 * its field name and GPS coordinates, and the third a comment. Missing later entries leave those
 * parts as decoded, and an empty array yields null.
 */
package com.zenneza.c12student.http.operation.course;

import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情查询http请求
 *
 */
public class CourseDetailOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static CourseDetailOperation create(int courseId) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        List<INameValuePair> params = createParamList(
                "20",
                courseId + "");
        return new CourseDetailOperation(urlString, params);
    }

    protected CourseDetailOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        Course course = null;
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null && list.length() > 0) {
            JSONObject obj = list.getJSONObject(0);
            course = Course.decodeWithJSON(obj, true);

            // The second element's field name and coordinates are copied onto the course decoded
            // from the first. With a one-element array these fields keep whatever the decoder set.
            if (list.length() > 1) {
                JSONObject obj1 = list.getJSONObject(1);
                course.fieldname = Common.decodeJSONString(obj1, "fieldname");
                course.gps_x = Common.decodeJSONString(obj1, "gps_x");
                course.gps_y = Common.decodeJSONString(obj1, "gps_y");
            }
            // The third element, if present, becomes the attached Comment. These entries are read
            // by index, not by key, so their order in the reply matters.
            if (list.length() > 2) {
                JSONObject obj2 = list.getJSONObject(2);
                course.comment = Comment.decodeWithJSON(obj2);
            }
        }
        // Null when the array is empty, so callers must check before use.
        return course;
    }
}
