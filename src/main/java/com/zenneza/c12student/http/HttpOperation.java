/*
 * Base for form-POST requests to the school API: a subclass supplies its parameters through the
 * constructor and turns the payload under the result key into a data object. doRequestInBackground
 * posts the parameters and keeps the raw reply in mHttpResp. It sends a 200 reply through
 * parseRespResult and any other status through httpError. doRequestInBackgroundFinished then hands
 * the OperationResult to the base class for notification. parseRespData may set mTotalPage,
 * mTotalRow and mHasMore, and these are copied onto the result only after it returns.
 */
package com.zenneza.c12student.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.tools.YLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpOperation extends BaseHttpOperation {
	
	public static final String HOST = "http://api.school.example/Interface/InterFace/MainInterFace.php";
	
	private String mUrl = null;
	/**
	 * Never null after construction; an empty list makes the request go out with no form body.
	 */
	private List<INameValuePair> mParams = null;
	
	/**
	 * Raw status and body of the last request, kept for subclasses to read.
	 */
	protected HttpResp mHttpResp;
	/**
	 * Paging values a subclass may set while parsing; they stay 0 or false unless it does.
	 */
	protected int mTotalPage;
	protected int mTotalRow;
	protected boolean mHasMore;

	protected HttpOperation(String url, List<INameValuePair> params) {
		super(OPERATION_TYPE_TIENAL);
		mUrl = url;
		// A null list becomes an empty one so httpPostByOkHttp can iterate it without a null
		// check.
		if(params == null) {
			mParams = new ArrayList<INameValuePair>();
		} else {
			mParams = params;
		}
	}
	
	private void requestFinished(OperationResult result) {
		// 通知回调
		notifyOperationResult(result);
	}
	
	/**
	 * Reads the common envelope: a code equal to HttpUnit.CODE_OK marks success, and any other
	 * code is copied with the error_des text into an ErrorMsg while succ stays false. A null
	 * object gives DATA_NULL_ERROR and a JSON failure gives JSON_ERROR.
	 */
	protected OperationResult parseCommResp(JSONObject jsonObj) {
		
		OperationResult result;
		try {
			if(jsonObj != null) {
				result = new OperationResult();
				String code = Common.decodeJSONString(jsonObj, "code");
				if(HttpUnit.CODE_OK.equals(code)) {
					result.succ = true;
				} else {
					ErrorMsg error = new ErrorMsg();
					error.code = code;
					error.msg = Common.decodeJSONString(jsonObj, "error_des");
					result.error = error;
				}
			} else {
				result = OperationResult.errorResult(OperationResult.DATA_NULL_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = OperationResult.errorResult(OperationResult.JSON_ERROR);
		}
		return result;
	}
	
	/**
	 * doRequestInBackground calls this only for status 200. It parses the body, checks the
	 * envelope, and only on success asks the subclass for data when Common.isJSONAvailable accepts
	 * the result key. A subclass returning null turns the whole result into DATA_NULL_ERROR, so
	 * subclasses with nothing to return must give a non-null value. A body that is not JSON gives
	 * JSON_ERROR.
	 */
	protected OperationResult parseRespResult(HttpResp resp) {
		OperationResult result = null;
		
		if(resp.response != null) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(resp.response);
				result = parseCommResp(jsonObj);
				if(result.succ) {
					if(Common.isJSONAvailable(jsonObj, HttpUnit.RESULT_INFO)) {
						result.data = parseRespData(jsonObj);
						if(result.data == null) {
							result = OperationResult.errorResult(OperationResult.DATA_NULL_ERROR);
						}
					} 
					
					// Copied after parseRespData so values it set, such as mHasMore, reach the
					// caller.
					result.totalPage = mTotalPage;
					result.totalRow = mTotalRow;
					result.hasMore = mHasMore;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = OperationResult.errorResult(OperationResult.JSON_ERROR);
			}
		}
		return result;
	}
	
	/**
	 * Classifies a non-200 reply. No body gives UNKWON_ERROR, and 500 or 404 gives SERVER_ERROR.
	 * Every other status, including the -1 set on an IOException, gives NETWORK_ERROR, which
	 * isNetWorkError detects. For example a timeout yields httpCode -1 and code "-4".
	 */
	protected OperationResult httpError(HttpResp resp) {
		OperationResult result = new OperationResult();
		ErrorMsg error = new ErrorMsg();
		error.httpCode = resp.code;
		if(resp.response == null) {
			error.msg = "请求错误，原因未知";
			error.code = String.valueOf(OperationResult.UNKWON_ERROR);
		} else if(resp.code == 500 || resp.code == 404) {
			error.msg = resp.response;
			error.code = String.valueOf(OperationResult.SERVER_ERROR);
		} else {
			error.msg = resp.response;
			error.code = String.valueOf(OperationResult.NETWORK_ERROR);
		}
		result.error = error;
		return result;
	}
	
	protected abstract Object parseRespData(JSONObject jsonObj) throws JSONException;

	@Override
	public OperationResult doRequestInBackground() {
		OperationResult result;
		// execute inside this call blocks until OkHttp returns or times out.
		mHttpResp = httpPostByOkHttp(mUrl, mParams);
		
		YLog.d(null, "mHttpResp.code:" + mHttpResp.code + " response:" + mHttpResp.response);
		if(mHttpResp.code == 200) {
			result = parseRespResult(mHttpResp);
		} else {
			result = httpError(mHttpResp);
		}
		
		return result;
	}

	@Override
	public void doRequestInBackgroundCancelled() {
		
	}

	@Override
	public void doRequestInBackgroundFinished(OperationResult result) {
		requestFinished(result);
	}
	
	/**
	 * Builds a form body from every pair, sending a null value as an empty string. With no pairs
	 * no body is attached, and OkHttp's request builder then defaults to GET. Only a 200 reply
	 * keeps its body text; 500 and other statuses get fixed messages, and an IOException sets code
	 * -1 with the network message.
	 */
	private HttpResp httpPostByOkHttp(String url, List<INameValuePair> params) {
		HttpResp resp = new HttpResp();
		try {
			OkHttpClient client = OkHttpFactory.getOkHttpClient();
			Request.Builder builder = null;
			RequestBody body = null;
			if (params != null && params.size() > 0) {
				FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
				for (INameValuePair param : params) {
					formEncodingBuilder.add(param.getName(), param.getValue() == null ? "" : param.getValue());
				}
				body = formEncodingBuilder.build();
			}
			builder = new Request.Builder().url(url);
			if (body != null)
				builder.post(body);
			Request request = builder.build();
			Response response = client.newCall(request).execute();
			resp.code = response.code();
			if (resp.code == 200)
				resp.response = response.body().string();
			else if(resp.code == 500)
				resp.response = "服务器错误";
			else
				resp.response = "网络错误";
			// Releases the response body whether or not its text was read.
			response.body().close();
		} catch (IOException e) {
			e.printStackTrace();
			resp.code = -1;
			resp.response = "网络错误";
		}
		return resp;
	}
	
	/**
	 * Cancels only an operation that is non-null and still running.
	 */
	public static void cancelIfRunning(HttpOperation op) {
		if(op != null && op.isRunning()) {
			op.cancel();
		}
	}
	
	/**
	 * ActType is always the first pair; the two-argument form appends the request argument under
	 * param.
	 */
	public static List<INameValuePair> createParamList(String actType) {
		List<INameValuePair> params = new ArrayList<INameValuePair>();
		params.add(new TBasicNameValuePair("ActType", actType));
		return params;
	}
	
	public static List<INameValuePair> createParamList(String actType, String param) {
		List<INameValuePair> params = createParamList(actType);
		params.add(new TBasicNameValuePair("param", param));
		return params;
	}
}
