/*
 * Name and value of one form field; HttpOperation sends a null value as an empty string.
 */
package com.zenneza.c12student.http;

public interface INameValuePair {
	
	public String getName();
	
	public String getValue();
}
