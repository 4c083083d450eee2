/*
 * Asks whether the current user has a given teacher in favourites, sending user id and teacher id
 * joined by "||". The reply is turned into a Boolean.
 */
package com.zenneza.c12student.http.operation.favorite;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否收藏此教练接口http请求
 *
 */
public class QueryFavoriteOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static QueryFavoriteOperation create(int teacherId) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = DriveApplication.getApplication().getUserId() + "||";
        param += teacherId;
        List<INameValuePair> params = createParamList(
                "21",
                param);
        return new QueryFavoriteOperation(urlString, params);
    }

    protected QueryFavoriteOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        // Unlike the other operations, "result" is read as an integer straight from the top-level
        // object. Any value above 0 counts as favourited, and 0 or a negative value gives false.
        return (Common.decodeJSONInt(jsonObj, "result") > 0);
    }
}
