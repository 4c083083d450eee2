/*
 * Requests action code "33" with no further argument and decodes every entry of the payload array
 * into a list of CoinOrder objects.
 */
package com.zenneza.c12student.http.operation;

import com.zenneza.c12student.data.CoinOrder;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinOrderListOperation extends HttpOperation {
	
	public static CoinOrderListOperation create() {
		return new CoinOrderListOperation(HOST, createParamList("33"));
	}

	protected CoinOrderListOperation(String url, List<INameValuePair> params) {
		super(url, params);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException {
		// An empty array yields an empty, non-null list, so the base class still reports success.
		List<CoinOrder> orders = new ArrayList<CoinOrder>();
		// getJSONArray throws JSONException when the result key does not hold an array, and
		// parseRespResult turns that into JSON_ERROR.
		JSONArray array = jsonObj.getJSONArray(HttpUnit.RESULT_INFO);
		if(array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				orders.add(CoinOrder.decodeWithJSON(array.getJSONObject(i)));
			}
		}
		return orders;
	}
}
