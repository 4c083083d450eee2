/*
 * Builds a request that posts the current user's comment and star rating for a course, joining
 * user id, course id, comment text and star value with "||" into one parameter string under the
 * code "13". The reply content is not used, and parseRespData returns an empty string.
 */
package com.zenneza.c12student.http.operation.comment;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评论http请求
 *
 */
public class SubmitCommentOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static SubmitCommentOperation create(int courseId, int star, String comment) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = DriveApplication.getApplication().getUserId() + "||";
        param += courseId + "||";
        // A null comment leaves that field empty but keeps its separators, so the star value stays
        // fourth: user 7, course 3, no comment, 5 stars gives "7||3||||5".
        if (comment != null) {
            param += comment;
        }
        param += "||" + star;

        List<INameValuePair> params = createParamList(
                "13",
                param);
        return new SubmitCommentOperation(urlString, params);
    }

    protected SubmitCommentOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        return "";
    }
}
