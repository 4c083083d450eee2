/*
 * Loads one page of the current user's history orders. create reads the user id from
 * DriveApplication and sends userId||pageIndex with code "4". parseRespData decodes each element
 * of "result" with HistoryOrder.decodeWithJSON into a list.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.HistoryOrder;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderListOperation extends HttpOperation
{
    public static HistoryOrderListOperation create(int pageIndex)
    {
        DriveApplication application = DriveApplication.getApplication();
        HistoryOrderListOperation operation = new HistoryOrderListOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                    createParamList("4", application.getUserId() + "||" + pageIndex));

        return operation;
    }

    protected HistoryOrderListOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        ArrayList<HistoryOrder> ordersList = new ArrayList<HistoryOrder>();

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        // An empty array returns an empty list and leaves mHasMore unchanged, because it is
        // assigned only inside this block.
        if (jsonArray != null && jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                final HistoryOrder orderMessage = HistoryOrder.decodeWithJSON(jsonObject);

                ordersList.add(orderMessage);
            }

            // Assigned after decoding; a page of at least ConstValue.PAGE_SIZE orders marks more
            // as available.
            this.mHasMore = jsonArray.length() >= ConstValue.PAGE_SIZE;
        }

        return ordersList;
    }
}
