/*
 * Loads one page of the current user's withdrawal records. create sends userId||pageIndex with
 * code "43". parseRespData decodes every element of "result" with TakeRecord.decodeWithJSON into a
 * list and sets mHasMore.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.TakeRecord;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 43	提现查询
 */
public class TakeListOperation extends HttpOperation
{
    public static TakeListOperation create(int pageIndex)
    {
        StringBuilder builder = new StringBuilder();
        DriveApplication application = DriveApplication.getApplication();
        // User 1001 on page 1 gives "1001||1".
        builder.append(application.getUserId()).append("||").append(pageIndex);

        TakeListOperation operation = new TakeListOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("43", builder.toString()));

        return operation;
    }

    protected TakeListOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        ArrayList<TakeRecord> recordlist = new ArrayList<TakeRecord>();

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null)
		{
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				TakeRecord record = TakeRecord.decodeWithJSON(jsonObject);
	            recordlist.add(record);
			}
			// Set after the loop, including on an empty array, where it becomes false. A page of
			// at least ConstValue.PAGE_SIZE records marks more as available.
			this.mHasMore = jsonArray.length() >= ConstValue.PAGE_SIZE;
		}

        return recordlist;
    }
}
