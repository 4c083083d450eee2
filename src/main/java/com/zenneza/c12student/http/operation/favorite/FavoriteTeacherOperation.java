/*
 * Adds a teacher to, or removes one from, the current user's favourites, sending user id, teacher
 * id and a 1/0 flag joined by "||". The reply content is not used, and parseRespData returns an
 * empty string.
 */
package com.zenneza.c12student.http.operation.favorite;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏教练http请求
 *
 */
public class FavoriteTeacherOperation extends HttpOperation {
    /**
     * 创建http请求对象
     */
    public static FavoriteTeacherOperation create(int teacherId, boolean favorite) {
        String urlString = "http://api.coach-service.example/Interface/InterFace/MainInterFace.php";
        String param = DriveApplication.getApplication().getUserId() + "||";
        param += teacherId + "||";
        // true becomes 1 and false becomes 0, so user 7 favouriting teacher 12 sends "7||12||1".
        param += (favorite ? "1" : "0");
        List<INameValuePair> params = createParamList(
                "11",
                param);
        return new FavoriteTeacherOperation(urlString, params);
    }

    protected FavoriteTeacherOperation(String url, List<INameValuePair> params) {
        super(url, params);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException {
        return "";
    }
}
