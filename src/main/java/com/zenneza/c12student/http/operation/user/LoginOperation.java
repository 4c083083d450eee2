/*
 * Logs a user in with a phone number and password and returns the user's data. The parameter
 * string is phoneNum||pwd with code "1". parseRespData passes the first element of "result", and
 * the second when present, to UserInfo.decodeWithJSON.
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
 * 1	用户登陆
 */
public class LoginOperation extends HttpOperation
{
    public static LoginOperation create(String phoneNum, String pwd)
    {
        LoginOperation operation = new LoginOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("1", phoneNum + "||" + pwd));

        return operation;
    }

    protected LoginOperation(String httpUrl, List<INameValuePair> list)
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
            // Only a second element is read; any elements after it are ignored, and with one
            // element null is passed.
            if(jsonArray.length() > 1)
            {
                jsonCoachObject = jsonArray.getJSONObject(1);
            }

            userInfo = UserInfo.decodeWithJSON(jsonStudentObject, jsonCoachObject);
        }

        return userInfo;
    }
}
