/*
 * Outcome of one operation: succ with a data object, or an ErrorMsg whose code holds either the
 * server's own code or one of the negative local codes below, as a string.
 */
package com.zenneza.c12student.http;

public class OperationResult {
	
	public static final int JSON_ERROR = -1;
	public static final int DATA_NULL_ERROR = -2;
	public static final int UNKWON_ERROR = -3;
	public static final int NETWORK_ERROR = -4;
	public static final int SERVER_ERROR = -5;
		
	public boolean succ;
	public Object data = null;	
	public int totalPage;
	public int totalRow;
	public int pageSize;
	public int pageNumber;
	public ErrorMsg error = null;
	public boolean hasMore;

	/**
	 * Compares against the string form of NETWORK_ERROR, because error codes are stored as
	 * strings.
	 */
	public boolean isNetWorkError() {
		if(error != null && String.valueOf(NETWORK_ERROR).equals(error.code)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets both httpCode and code from the given value, so errorResult(-2) gives code "-2". Only
	 * JSON_ERROR and DATA_NULL_ERROR have their own message; every other code gets the generic
	 * one.
	 */
	public static OperationResult errorResult(int code) {
		OperationResult result = new OperationResult();
		ErrorMsg error = new ErrorMsg();
		error.httpCode = code;
		error.code = String.valueOf(code);
		
		switch (code) {
		case JSON_ERROR:
			error.msg = "数据解析错误";
			break;
		case DATA_NULL_ERROR:
			error.msg = "未查询到相关信息";
			break;
		default:
			error.msg = "未知错误";
			break;
		}
		
		result.error = error;
		result.succ = false;
		
		return result;
	}

}
