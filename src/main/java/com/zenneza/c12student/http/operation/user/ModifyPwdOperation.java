/*
 * Changes the current user's password by sending userId||newPwd||oldPwd with code "6"; the reply
 * body is not parsed.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 6	修改密码
 */
public class ModifyPwdOperation extends HttpOperation
{
    public static ModifyPwdOperation create(String newPwd, String oldPwd)
    {
        StringBuilder builder = new StringBuilder();
        DriveApplication application = DriveApplication.getApplication();
        // The new password goes before the old one, in the same order as create's arguments.
        // Swapping the arguments at a call site sends them the other way round.
        builder.append(application.getUserId()).append("||").append(newPwd)
                .append("||").append(oldPwd);

        ModifyPwdOperation operation = new ModifyPwdOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("6", builder.toString()));

        return operation;
    }

    protected ModifyPwdOperation(String httpUrl, List<INameValuePair> list)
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
