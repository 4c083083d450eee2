/*
 * Requests a new order id for a top-up of a given fee and returns that id to the caller. create
 * joins the current user id and the fee with "||" and passes the result with the code "32" to
 * createParamList. parseRespData then takes the first element of the response's "result" array.
 */
package com.zenneza.c12student.http.operation.pay;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 32	充值，返回预创建订单OrderId
 */
public class CreateOrderIdOperation extends HttpOperation
{
    public static CreateOrderIdOperation create(int fee)
    {
        StringBuilder builder = new StringBuilder();
        DriveApplication application = DriveApplication.getApplication();
        // The parameter layout is userId||fee, so user 1001 with fee 500 gives "1001||500".
        builder.append(application.getUserId()).append("||").append(fee);

        CreateOrderIdOperation operation = new CreateOrderIdOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("32", builder.toString()));

        return operation;
    }

    protected CreateOrderIdOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        Object orderId = null;

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            // get(0) returns the raw JSON value, so the id may be a String or a Number and callers
            // must accept Object; an empty array leaves null.
            orderId = jsonArray.get(0);
        }

        return orderId;
    }

}
