/*
 * Fetches the current user's wallet balance as an integer. The user id alone is sent with code
 * "36". parseRespData reads the "ye" field of the first "result" element through
 * Common.decodeJSONInt.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 36	获取用户的账务信息，目前只有钱包
 */
public class UserCoinOperation extends HttpOperation
{
    public static UserCoinOperation create()
    {
        DriveApplication application = DriveApplication.getApplication();

        // Concatenating with "" turns the user id into the parameter string, so user 1001 sends
        // "1001".
        UserCoinOperation operation = new UserCoinOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("36", application.getUserId() + ""));

        return operation;
    }

    protected UserCoinOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        // 0 is returned when "result" is empty, so an empty reply reads the same as a zero
        // balance.
        Integer userCoin = 0;

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            userCoin = Common.decodeJSONInt(jsonArray.getJSONObject(0), "ye");
        }

        return userCoin;
    }
}
