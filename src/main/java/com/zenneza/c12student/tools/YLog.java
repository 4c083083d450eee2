/*
 * Static helpers that send messages to Android logcat at error, debug, info and warning level,
 * using the default tag when none is given, and pass each message on to the private log method.
 * Nothing is emitted while logEnable is false.
 */
package com.zenneza.c12student.tools;

import android.util.Log;

import java.io.File;

public class YLog {
    public static final boolean logEnable = true;
    public static final String TAG = "Drive";

    public static void e(String TAG, String str){
        // A null tag is replaced by the class default, so callers may pass null.
        if(TAG == null){
            TAG = YLog.TAG;
        }
        if(logEnable){
            Log.e(TAG, str);
            log(TAG, str);
        }
    }

    public static void d(String TAG, String str){
        if(TAG == null){
            TAG = YLog.TAG;
        }

        if(logEnable){
            Log.d(TAG, str);
            log(TAG, str);
        }
    }

    public static void i(String TAG, String str){
        if(TAG == null){
            TAG = YLog.TAG;
        }
        if(logEnable){
            Log.i(TAG, str);
            log(TAG, str);
        }
    }

    public static void i_w(String TAG, String str, boolean writeFile){
        if(TAG == null){
            TAG = YLog.TAG;
        }
        if(logEnable){
            Log.i(TAG, str);

            // Unlike the other helpers, only the writeFile flag decides whether the message also
            // reaches log.
            if(writeFile){
                log(TAG, str);
            }
        }
    }

    public static void w(String TAG, String str){
        if(TAG == null){
            TAG = YLog.TAG;
        }
        if(logEnable){
            Log.w(TAG, str);

            log(TAG, str);
        }

    }

    private static void writeLog(File file, String TAG, String str){
    }

    private static void log(String TAG, String str){
    }

}
