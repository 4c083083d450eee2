package com.zenneza.c12student.tools;

import android.os.AsyncTask;

/**
 * Runs tasks side by side on the thread pool, so a long download does not hold back other requests.
 */
public class TaskExecutor {

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
