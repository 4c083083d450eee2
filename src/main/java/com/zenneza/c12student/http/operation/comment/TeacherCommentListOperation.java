/*
 * Requests one page of comments about a teacher and turns the reply's "result" array into a list
 * of Comment objects, one per element in reply order. The parameter string is teacher id and page
 * index joined by "||", e.g. "12||2". While parsing it also sets the inherited mHasMore flag from
 * the page size.
 */
package com.zenneza.c12student.http.operation.comment;

import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练评论列表查询http请求
 *
 */
public class TeacherCommentListOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static TeacherCommentListOperation create(int teacherId, int pageIndex) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = "";
        param += teacherId + "||";
        param += pageIndex;
        List<INameValuePair> params = createParamList(
                "19",
                param);
        return new TeacherCommentListOperation(urlString, params);
    }

    protected TeacherCommentListOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        ArrayList<Comment> resultList = new ArrayList<Comment>();
        // getJSONArray throws JSONException when "result" is missing or not an array, so an absent
        // list fails the parse instead of giving an empty list.
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                resultList.add(Comment.decodeWithJSON(obj));
            }
            // A full page of at least PAGE_SIZE items counts as possibly having more, and a
            // shorter page ends paging. The flag is only touched when the array is present.
            mHasMore = (list.length() >= ConstValue.PAGE_SIZE);
        }

        return resultList;
    }
}
