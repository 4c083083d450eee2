/*
 * Requests action code "37" and decodes the first payload entry into a VersionInfo.
 */
package com.zenneza.c12student.http.operation;

import com.zenneza.c12student.data.VersionInfo;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionOperation extends HttpOperation {
	
	public static VersionOperation create() {
		return new VersionOperation(HOST, createParamList("37"));
	}

	protected VersionOperation(String url, List<INameValuePair> params) {
		super(url, params);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException {
		JSONArray array = jsonObj.getJSONArray(HttpUnit.RESULT_INFO);
		// Stays null when the array is empty, and parseRespResult then reports DATA_NULL_ERROR
		// instead of success.
		VersionInfo vInfo = null;
		if(array != null && array.length() > 0) {
			vInfo = VersionInfo.decodeWithJSON(array.getJSONObject(0));
		}
		return vInfo;
	}
}
