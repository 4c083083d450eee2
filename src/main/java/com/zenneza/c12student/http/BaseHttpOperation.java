/*
 * Base for a single HTTP request that runs either on a background AsyncTask or on the calling
 * thread. start() creates a new HttpTask and hands it to TaskExecutor. The task runs
 * doRequestInBackground off the main thread, then stores the result and calls
 * doRequestInBackgroundFinished, where subclasses pass it to the registered listeners via
 * notifyOperationResult. A cancelled task calls doRequestInBackgroundCancelled instead, so
 * listeners get no result.
 */
package com.zenneza.c12student.http;

import android.os.AsyncTask;

import com.zenneza.c12student.tools.TaskExecutor;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseHttpOperation {

    /**
     * tienal请求
     */
    public final static int OPERATION_TYPE_TIENAL = 0;


    /**
     * CMM 请求
     */
    public final static int OPERATION_TYPE_CMM = 1;

    /**
     * T 请求
     */
    public final static int OPERATION_TYPE_T = 2;

    /**
     * u请求
     */
    public final static int OPERATION_TYPE_U = 3;

    private HttpTask mHttpTask = null;

    /**
     * The constructor always overwrites this default.
     */
    private int mOperationType = OPERATION_TYPE_TIENAL;

    private Object mObject = null;
    private Object mObject2 = null;

    /**
     * Extra caller-owned values, -1 until set; the class itself never reads them.
     */
    private int mArg1 = -1;
    private int mArg2 = -1;

    /**
     * Set only by HttpTask.onPostExecute, so it stays null after startSync or after a cancel.
     */
    private OperationResult mOperationResult = null;

    public static class HttpTask extends AsyncTask<Void,Void,OperationResult> {

        private BaseHttpOperation httpOperation = null;
        public HttpTask(BaseHttpOperation baseHttpOpt) {
            httpOperation = baseHttpOpt;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            if(httpOperation!=null){
                return httpOperation.doRequestInBackground();
            }
            return null;
        }

        /**
         * When the task was cancelled, AsyncTask calls this on the main thread in place of
         * onPostExecute.
         */
        @Override
        protected void onCancelled(OperationResult operationResult) {
            if (httpOperation != null) {
                httpOperation.doRequestInBackgroundCancelled();
            }
        }


        @Override
        protected void onPostExecute(OperationResult operationResult) {
            if(httpOperation!=null){
                httpOperation.mOperationResult = operationResult;
                httpOperation.doRequestInBackgroundFinished(operationResult);
            }
        }
    }

    protected Set<OnHttpOperationListener> mOperationListeners = null;

    public BaseHttpOperation(int operationType) {

        mOperationListeners = new HashSet<>();

        mOperationType = operationType;

    }

    public void setOperationType(int operationType) {
        mOperationType = operationType;
    }

    public int getOperationType() {
        return mOperationType;
    }

    /**
     * Does nothing while the previous task is unfinished; after that a new HttpTask is created
     * each time, because an AsyncTask can be executed only once.
     */
    public void start(){
        if(!isRunning()) {
            mHttpTask = new HttpTask(this);
            TaskExecutor.executeAsyncTask(mHttpTask);
        }
    }

    /**
     * Runs the request and the finish callback on the calling thread, so listeners are notified
     * there as well; it does not touch mHttpTask or mOperationResult.
     */
    public OperationResult startSync(){
        OperationResult result = doRequestInBackground();
        doRequestInBackgroundFinished(result);
        return result;
    }

    public void cancel(){
        if(isRunning()){
            mHttpTask.cancel(true);
        }
    }

    /**
     * True from start() until AsyncTask marks the task FINISHED, after onPostExecute or
     * onCancelled; false if start() was never called.
     */
    public boolean isRunning(){
        if(mHttpTask!=null && mHttpTask.getStatus()!= AsyncTask.Status.FINISHED){
            return true;
        }
        return false;
    }

    public abstract OperationResult doRequestInBackground();
    public abstract void doRequestInBackgroundFinished(OperationResult operationResult);
    public void doRequestInBackgroundCancelled(){}

    public OperationResult getOperationResult() {
        return mOperationResult;
    }

    public static void cancelIfRunning(BaseHttpOperation baseHttpOpt) {
        if(baseHttpOpt == null){
            return;
        }

        if(baseHttpOpt.isRunning()){

            baseHttpOpt.cancel();
        }

    }

    public void addOperationListener(OnHttpOperationListener operationListener){
        mOperationListeners.add(operationListener);
    }

    public void removeOperationListener(OnHttpOperationListener operationListener){
        mOperationListeners.remove(operationListener);
    }

    /**
     * Listeners live in a HashSet, so one added twice is notified once, and the order of calls is
     * undefined.
     */
    protected void notifyOperationResult(OperationResult operationResult){
        if(mOperationListeners!=null){
            for (OnHttpOperationListener operationListener : mOperationListeners) {
                operationListener.onHttpOperationFinished(this,operationResult);
            }
        }
    }


    public Object getObject() {
        return mObject;
    }

    public Object getObject2() {
        return mObject2;
    }

    public void setObject(Object mObject) {
        this.mObject = mObject;
    }

    public void setObject2(Object mObject2) {
        this.mObject2 = mObject2;
    }

    public int getArg1() {
        return mArg1;
    }

    public void setArg1(int mArg1) {
        this.mArg1 = mArg1;
    }

    public int getArg2() {
        return mArg2;
    }

    public void setArg2(int mArg2) {
        this.mArg2 = mArg2;
    }
}
