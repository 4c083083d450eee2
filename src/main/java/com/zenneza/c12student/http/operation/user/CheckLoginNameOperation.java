/*
 * Checks whether a login name is already registered and, if so, returns that user's data. The
 * phone number is sent as the only parameter, with code "35". parseRespData builds a UserInfo from
 * the first element of "result" and from the second element when there is one.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 35	判断用户名是否被注册，如果已经存在，返回该用户的信息
 */
public class CheckLoginNameOperation extends HttpOperation
{
    public static CheckLoginNameOperation create(String phoneNum)
    {
        CheckLoginNameOperation operation = new CheckLoginNameOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("35", phoneNum));

        return operation;
    }

    protected CheckLoginNameOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        // Stays null when the "result" array is empty.
        UserInfo userInfo = null;

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            JSONObject jsonStudentObject = jsonArray.getJSONObject(0);
            JSONObject jsonCoachObject = null;
            // With a one-element array, null is passed as the second argument to
            // UserInfo.decodeWithJSON; elements after the second are ignored.
            if(jsonArray.length() > 1)
            {
                jsonCoachObject = jsonArray.getJSONObject(1);
            }

            userInfo = UserInfo.decodeWithJSON(jsonStudentObject, jsonCoachObject);
        }

        return userInfo;

    }
}
