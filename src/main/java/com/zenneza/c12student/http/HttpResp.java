/*
 * Status and body text of one HTTP call; defaults are 0 and null, and -1 marks a transport
 * failure.
 */
package com.zenneza.c12student.http;

public class HttpResp {
	
	public int code;
	public String response;
	
	public HttpResp() {
		this.code = 0;
		this.response = null;
	}

	public HttpResp(int code, String response) {
		this.code = code;
		this.response = response;
	}
}
