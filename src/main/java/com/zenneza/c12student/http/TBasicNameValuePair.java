/*
 * An immutable request field: name and value are kept exactly as passed, null included, and handed
 * back unchanged by the two getters.
 */
package com.zenneza.c12student.http;

/**
 * One form field of a request.
 */
public class TBasicNameValuePair implements INameValuePair {

	private final String mName;
	private final String mValue;

	public TBasicNameValuePair(String name, String value) {
		mName = name;
		mValue = value;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getValue() {
		return mValue;
	}
}
