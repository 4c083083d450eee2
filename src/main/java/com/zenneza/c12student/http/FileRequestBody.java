/*
 * OkHttp request body that streams a file from disk. It takes its media type from FileInfo and its
 * length from the file size, and it reports percent progress to the FileInfo listener while
 * writing.
 */
package com.zenneza.c12student.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.zenneza.c12student.tools.YLog;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody extends RequestBody {

    private FileInfo mFileInfo = null;
    private File mFile = null;

    public FileRequestBody(FileInfo fileInfo){
        mFileInfo = fileInfo;

        mFile = new File(fileInfo.filePath);
    }


    @Override
    public MediaType contentType() {
        return mFileInfo.mediaType;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink outSink) throws IOException {
        int bufferSize = 2048;
        Source fileSource = null;
        try {
            fileSource = Okio.source(mFile);

            Buffer buffer = new Buffer();
            long read;
            long sendLength=0;
            Long length = contentLength();
            // Reads up to 2048 bytes per pass and writes exactly what was read; progress is sent
            // bytes times 100 over the total, so 4096 of 10000 bytes gives 40.
            while ((read = fileSource.read(buffer, bufferSize)) != -1) {

                outSink.write(buffer,read);
                sendLength+=read;
                if(mFileInfo.listener!=null) {
                    long p = sendLength*100/length;
                    mFileInfo.listener.onUploadProgress(mFileInfo,(int)p);
                    YLog.d(null, "source size: " + contentLength() + " sendLength bytes: " + sendLength+" progress:"+p+"%");
                }


            }

        }catch (Exception ex){
            // The error is logged and rethrown so the call fails, and the finally block still
            // closes the file.
            ex.printStackTrace();
            throw ex;
        }
        finally {
            if (fileSource != null) {
                try {
                    fileSource.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
