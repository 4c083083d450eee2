/*
 * Callback that reports a progress value for one file being uploaded.
 */
package com.zenneza.c12student.http;

public interface UploadProgressListener {
	
	public void onUploadProgress(FileInfo file, int progress);
}
