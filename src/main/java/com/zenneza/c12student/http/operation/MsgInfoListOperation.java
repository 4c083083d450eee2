/*
 * Fetches one page of messages with action code "15", passing the page index as the param value,
 * and decodes the array into MsgInfo objects.
 */
package com.zenneza.c12student.http.operation;

import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.MsgInfo;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.INameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgInfoListOperation extends HttpOperation {
	
	/**
	 * pageIndex is sent as its decimal string, so 2 becomes "2".
	 */
	public static MsgInfoListOperation create(int pageIndex) {
		return new MsgInfoListOperation(HOST, createParamList("15", String.valueOf(pageIndex)));
	}

	protected MsgInfoListOperation(String url, List<INameValuePair> params) {
		super(url, params);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException {
		// An empty page yields an empty list, which still counts as success.
		List<MsgInfo> msgInfos = new ArrayList<MsgInfo>();
		JSONArray array = jsonObj.getJSONArray(HttpUnit.RESULT_INFO);
		
		if(array != null) {
			// length also sets mHasMore below. parseRespResult copies mHasMore onto the result
			// after this method returns, so the value set here is what the caller sees.
			int length = array.length();
			for (int i = 0; i < length; i++) {
				msgInfos.add(MsgInfo.decodeWithJSON(array.getJSONObject(i)));
			}
			
			// a full page of 20 items means more may follow
			mHasMore = length >= ConstValue.PAGE_SIZE;
		}
		
		return msgInfos;
	}
}
