/*
 * Sets a new password for a login name by sending loginName||pwd with code "18"; the reply body is
 * ignored.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 18	找回密码
 */
public class SetPwdOperation extends HttpOperation
{
    public static SetPwdOperation create(String loginName, String pwd)
    {
        StringBuilder builder = new StringBuilder();
        // No user id is read from DriveApplication; only the two arguments are sent, so "a" and
        // "p" give "a||p".
        builder.append(loginName).append("||").append(pwd);

        SetPwdOperation operation = new SetPwdOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("18", builder.toString()));

        return operation;
    }

    protected SetPwdOperation(String httpUrl, List<INameValuePair> list)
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
