/*
 * Base for multipart POST operations that send form fields and optional files and then parse a
 * JSON reply. doRequestInBackground posts through a shared OkHttpClient. A 200 reply goes through
 * parseRespResult; any other status, or an I/O failure recorded as -1, goes through httpError. On
 * success parseRespResult asks the subclass's parseRespData for the payload and copies mHasMore,
 * mTotalPage and mTotalRow onto the result. The final result reaches every listener through
 * notifyOperationResult.
 */
package com.zenneza.c12student.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.tools.YLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpFileOperation extends BaseHttpOperation {


    protected static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpg");
    protected static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/amr");
    protected static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/mp4");

    private String mUrl = null;


    private List<INameValuePair> mParams = null;

    private List<FileInfo> mFileInfos;

    /**
     * Paging values that subclasses may fill while parsing; they are copied onto each successful
     * result.
     */
    protected boolean mHasMore;
    protected int mTotalPage,mTotalRow;

    protected HttpFileOperation(String url,List<INameValuePair> params,List<FileInfo> fileInfos) {
        // Every file operation starts as OPERATION_TYPE_TIENAL; setOperationType can change it
        // later.
        super(OPERATION_TYPE_TIENAL);

        mUrl = url;

        // A null parameter list is replaced by an empty one; the file list is kept as given and
        // may be null.
        if(params==null){
            mParams = new ArrayList<>();
        }else{
            mParams = params;
        }

        mFileInfos = fileInfos;
    }

    private void requestFinished(OperationResult operationResult) {
        notifyOperationResult(operationResult);
    }

    /**
     * Receives the whole top-level reply object, not only its result field, and is called only
     * after the code check succeeds.
     */
    protected abstract Object parseRespData(JSONObject jsonObject) throws JSONException;

    protected OperationResult parseCommResp(JSONObject jsonObject){
        OperationResult operationResult = null;
        try {
            if (jsonObject != null) {

                operationResult = new OperationResult();

                String codeStr = Common.decodeJSONString(jsonObject,"code");

                // Success needs "code" to equal HttpUnit.CODE_OK; any other code yields a failed
                // result whose ErrorMsg carries that code and the "error_des" text.
                if(HttpUnit.CODE_OK.equals(codeStr)){
                    operationResult.succ = true;

                }else{
                    ErrorMsg errorMsg = new ErrorMsg();
                    errorMsg.code = codeStr;
                    errorMsg.msg = Common.decodeJSONString(jsonObject, "error_des");


                    OperationResult errorOperationResult = new OperationResult();
                    errorOperationResult.error = errorMsg;
                    operationResult = errorOperationResult;
                }
            }else{
                // A null object maps to DATA_NULL_ERROR, and a JSON parse failure maps to
                // JSON_ERROR.
                operationResult = OperationResult.errorResult(OperationResult.DATA_NULL_ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            operationResult = OperationResult.errorResult(OperationResult.JSON_ERROR);
        }

        return operationResult;
    }

    protected OperationResult parseRespResult(HttpResp httpResp){
        OperationResult operationResult = null;

        // With a null response string the method returns null.
        if(httpResp.response!=null) {
            try {

                JSONObject jsonObject = new JSONObject(httpResp.response);



                operationResult = parseCommResp(jsonObject);

                if (operationResult.succ) {

                    // parseRespData runs only when "result" is present; without it the result
                    // stays successful with null data. A null return becomes DATA_NULL_ERROR, and
                    // the paging fields are still copied onto that result.
                    if(Common.isJSONAvailable(jsonObject,HttpUnit.RESULT_INFO)) {
                        operationResult.data = parseRespData(jsonObject);
                        if (operationResult.data == null) {
                            operationResult = OperationResult.errorResult(OperationResult.DATA_NULL_ERROR);
                        }
                    }

                    operationResult.totalPage = mTotalPage;
                    operationResult.totalRow = mTotalRow;
                    operationResult.hasMore = mHasMore;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                operationResult = OperationResult.errorResult(OperationResult.JSON_ERROR);
            }
        }

        return operationResult;
    }

    protected OperationResult httpError(HttpResp httpResp){
        OperationResult operationResult = new OperationResult();
        ErrorMsg errorMsg = new ErrorMsg();
        // The status goes into httpCode, and the response text, or a fixed message if it is null,
        // becomes the message; code keeps its empty default.
        errorMsg.httpCode = httpResp.code;
        if(httpResp.response == null){
            errorMsg.msg = "请求错误，原因未知";
        }else{
            errorMsg.msg = httpResp.response;
        }

        operationResult.error = errorMsg;
        return operationResult;
    }

    /**
     * Runs on the HttpTask worker thread, or on the caller's thread via startSync; the network
     * call blocks until the reply arrives.
     */
    @Override
    public OperationResult doRequestInBackground() {
        OperationResult operationResult = null;
        HttpResp httpResp = null;

        httpResp = httpPostByOkHttp(mUrl, mParams);

        YLog.d(null, "httpPostByOkHttp:code:" + httpResp.code + " response:" + httpResp.response);

        if(httpResp.code == 200){

            operationResult = parseRespResult(httpResp);

        }else{
            operationResult = httpError(httpResp);
        }
        return operationResult;
    }

    @Override
    public void doRequestInBackgroundCancelled() {
    }

    @Override
    public void doRequestInBackgroundFinished(OperationResult operationResult) {
        // When started through start(), this runs on the main thread, so listeners there may
        // update views.
        requestFinished(operationResult);
    }

    private HttpResp httpPostByOkHttp(String url, List<INameValuePair> params) {
        HttpResp httpResp = new HttpResp();
        try {

            OkHttpClient okHttpClient = OkHttpFactory.getOkHttpClient();

            MultipartBuilder multipartBuilder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);

            // Null values are sent as empty strings, so every parameter name still appears in the
            // form.
            if(params!=null &&  params.size() > 0){
                for (INameValuePair nameValuePair : params) {
                    multipartBuilder.addFormDataPart(nameValuePair.getName(), nameValuePair.getValue()==null?"":nameValuePair.getValue());
                }
            }

            if(mFileInfos!=null) {

                // Each file gets its own part named "upfile", with FileInfo.fileName as its
                // filename and a FileRequestBody that streams the file and reports progress.
                for (FileInfo fileInfo : mFileInfos) {
                    multipartBuilder.addFormDataPart("upfile", fileInfo.fileName,
                            new FileRequestBody(fileInfo));

                }
            }

            RequestBody formBody = multipartBuilder.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = okHttpClient.newCall(request)
                    .execute();

            httpResp.code = response.code();
            // The body is read only on 200; for other codes it is closed unread and replaced by
            // fixed text.
            if(httpResp.code == 200) {
                httpResp.response = response.body().string();

            }else{
                httpResp.response = "网络错误";
            }
            response.body().close();

        } catch (IOException e) {
            // Any I/O failure, such as a timeout, is recorded as code -1, which
            // doRequestInBackground then passes to httpError.
            e.printStackTrace();
            httpResp.code = -1;
            httpResp.response = "网络错误";
        }

        return httpResp;

    }



    /**
     * Does the same as BaseHttpOperation.cancelIfRunning for this type: nothing on null, and a
     * cancel only while the task is running.
     */
    public static void cancelIfRunning(HttpFileOperation baseHttpOpt) {
        if (baseHttpOpt == null) {
            return;
        }

        if (baseHttpOpt.isRunning()) {

            baseHttpOpt.cancel();
        }

    }
}
