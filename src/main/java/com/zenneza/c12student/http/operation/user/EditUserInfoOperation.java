/*
 * Sends a student's edited id card and name, keyed by student id, with code "39"; the reply body
 * is not parsed.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	39 用户信息编辑
 */
public class EditUserInfoOperation extends HttpOperation  
{
	public static EditUserInfoOperation create(final int studentId, final  String studentIdcard,final String studentName)
	{
		StringBuilder paramBuilder = new StringBuilder();
		// The layout is studentId||studentIdcard||studentName. StringBuilder writes a null string
		// as "null", so both strings need values.
		paramBuilder.append(studentId).append("||")
					.append(studentIdcard).append("||")
					.append(studentName);

		EditUserInfoOperation operation = new EditUserInfoOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
										createParamList("39", paramBuilder.toString()));

		return operation;
	}

	protected EditUserInfoOperation(String httpUrl, List<INameValuePair> params)
	{
		super(httpUrl, params);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException
	{
		// Returns an empty string whatever the JSON holds.
		return "";
	}


}
