/*
 * Asks the server for an order's status after payment and returns it as an int. The order id is
 * sent unchanged as the whole parameter string, with code "34".
 */
package com.zenneza.c12student.http.operation.pay;

import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 34	支付回调通知，返回订单状态
 */
public class PayCallBackOperation extends HttpOperation
{
    public static PayCallBackOperation create(String orderId)
    {
        PayCallBackOperation operation = new PayCallBackOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                createParamList("34", orderId));

        return operation;
    }

    protected PayCallBackOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        // -255 is what the caller receives when the "result" array is empty.
        int results = -255;
        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            // Reads the int "results" field of the first element; getInt throws JSONException if
            // that key is missing or not numeric.
            results = jsonArray.getJSONObject(0).getInt("results");
        }

        return results;
    }
}
