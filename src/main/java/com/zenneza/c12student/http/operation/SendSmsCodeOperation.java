/*
 * Posts only a param field, with no ActType, to the SMS endpoint; the reply's envelope code alone
 * decides success.
 */
package com.zenneza.c12student.http.operation;

import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.http.TBasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsCodeOperation extends HttpOperation {
	
	/**
	 * @param phone 手机号码
	 * @param code 短信内容
	 * @param type 短信类型
	 */
	public static SendSmsCodeOperation create(String phone, String code, int type) {
		// Fields are joined with "||", so phone P, content C and type 2 give "P||C||2".
		StringBuilder param = new StringBuilder();
		param.append(phone).append("||").append(code).append("||").append(type);
		List<INameValuePair> params = new ArrayList<INameValuePair>();
		params.add(new TBasicNameValuePair("param", param.toString()));
		return new SendSmsCodeOperation(HttpUnit.SMS_HOST, params);
	}
	
	protected SendSmsCodeOperation(String url, List<INameValuePair> params) {
		super(url, params);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException {
		// Returns a non-null empty string so that a successful reply carrying a result key is not
		// turned into DATA_NULL_ERROR.
		return "";
	}

}
