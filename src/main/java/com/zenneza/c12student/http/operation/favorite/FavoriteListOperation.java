/*
 * Requests the current user's favourite teachers, sending only the user id as the parameter. Each
 * element of the reply's "result" array is decoded into a Teacher, in reply order. There is no
 * page index, and parseRespData does not set mHasMore.
 */
package com.zenneza.c12student.http.operation.favorite;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏列表查询http请求
 *
 */
public class FavoriteListOperation extends HttpOperation {

    /**
     * 创建http请求对象
     */
    public static FavoriteListOperation create() {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";

        List<INameValuePair> params = createParamList(
                "12",
                DriveApplication.getApplication().getUserId() + "");
        return new FavoriteListOperation(urlString, params);
    }

    protected FavoriteListOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        ArrayList<Teacher> resultList = new ArrayList<Teacher>();
        // getJSONArray throws JSONException if "result" is absent or not an array, so a missing
        // list fails the parse. An empty array gives an empty list.
        JSONArray list = jsonObj.getJSONArray("result");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                resultList.add(Teacher.decodeWithJSON(obj));
            }
        }

        return resultList;
    }
}
