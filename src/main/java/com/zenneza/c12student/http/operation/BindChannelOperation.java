/*
 * Sends action code "38" with the user id and channel id, and returns the integer result field of
 * the first payload entry.
 */
package com.zenneza.c12student.http.operation;

import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindChannelOperation extends HttpOperation {
	
	/**
	 * Joins the values with "||" and a trailing 1, so uid 7 and channel "abc" give "7||abc||1".
	 */
	public static BindChannelOperation create(int uid, String channelId) {
		StringBuilder param = new StringBuilder();
		param.append(uid).append("||").append(channelId).append("||").append(1);
		return new BindChannelOperation(HOST, createParamList("38", param.toString()));
	}

	protected BindChannelOperation(String url, List<INameValuePair> params) {
		super(url, params);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException {
		JSONArray array = jsonObj.getJSONArray(HttpUnit.RESULT_INFO);
		// Stays 0 when the array is empty. The boxed Integer is never null, so the base class
		// never reports DATA_NULL_ERROR here.
		int result = 0;
		if(array != null && array.length() > 0) {
			JSONObject obj = array.getJSONObject(0);
			result = Common.decodeJSONInt(obj, "result");
		} 
		return result;
	}
}
