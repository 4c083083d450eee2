/*
 * Describes one file to upload: its path, part filename, media type and an optional progress
 * listener.
 */
package com.zenneza.c12student.http;

import com.squareup.okhttp.MediaType;

public class FileInfo {

    public String filePath = null;
    public String fileName = null;
    public MediaType mediaType = null;
    public UploadProgressListener listener = null;
}
