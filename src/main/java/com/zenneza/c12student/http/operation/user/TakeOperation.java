/*
 * Submits a withdrawal request for the current user by sending
 * userId||accountBank||accountName||money with code "42"; the reply body is not parsed.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 42	提现申请
 */
public class TakeOperation extends HttpOperation
{
    public static TakeOperation create(String accountBank, String accountName, int money)
    {
        StringBuilder builder = new StringBuilder();
        DriveApplication application = DriveApplication.getApplication();
        // money is an int written in decimal, so user 1001, bank "B", name "N" and 300 give
        // "1001||B||N||300".
        builder.append(application.getUserId()).append("||").append(accountBank)
        					.append("||").append(accountName)
        					.append("||").append(money);

        TakeOperation operation = new TakeOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("42", builder.toString()));

        return operation;
    }

    protected TakeOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        // Returns "" whatever the reply holds.
        return "";
    }


}
