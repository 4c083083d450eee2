/*
 * Shared endpoint URLs and response-envelope constants: RESULT_INFO names the payload key, and
 * CODE_OK is compared as a string against the reply's code field.
 */
package com.zenneza.c12student.http;

public class HttpUnit {
	
	public static final String ROOT = "http://api.school.example/";
	public static final String HOST = ROOT + "Interface/InterFace/MainInterFace.php";
	public static final String IMAGE_URL = ROOT + "uploads/";
	public static final String SMS_HOST = ROOT + "Interface/InterFace/senmsg.php";
	public static final String RESULT_INFO = "result";
	public static final String EXAM_URL = "http://www.school.example/app-yuekao.html";
	public static final String CODE_OK = "1";
	
	public static String getZhiFuBaoNotifyUrl() {
		return ROOT + "Interface/InterFace/zfb.php";
	}
}
