/*
 * Callback that receives the finished operation together with its OperationResult.
 */
package com.zenneza.c12student.http;

public interface OnHttpOperationListener {
	
	/**
	 * 请求返回
	 */
	public void onHttpOperationFinished(BaseHttpOperation op, OperationResult result);
	
}
