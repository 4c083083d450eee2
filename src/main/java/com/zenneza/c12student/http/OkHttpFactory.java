/*
 * Lazily creates one shared OkHttp client with a 10-second connect timeout and 30-second read and
 * write timeouts; both methods synchronize on the class.
 */
package com.zenneza.c12student.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpFactory {
	private static OkHttpClient okHttpClient = null;
	
	public synchronized static OkHttpClient getOkHttpClient() {
		if(okHttpClient == null) {
			okHttpClient = new OkHttpClient();
			okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
			okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
			okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		}
		return okHttpClient;
	}
	
	/**
	 * Expects getOkHttpClient to have run first, since it copies the shared instance.
	 */
	public synchronized static OkHttpClient cloneOkHttpClient() {
		return okHttpClient.clone();
	}
}
