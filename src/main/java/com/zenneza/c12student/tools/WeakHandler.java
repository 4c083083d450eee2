package com.zenneza.c12student.tools;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly, so messages still queued do not keep the holder reachable after it is
 * released.
 */
public class WeakHandler extends Handler {

    WeakReference<WeakHandlerHolder> mFragmentRef;

    public WeakHandler(WeakHandlerHolder handlerHolder) {
        mFragmentRef = new WeakReference<>(handlerHolder);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the holder has already been collected, the message is dropped without error.
        WeakHandlerHolder fragment = mFragmentRef.get();
        if (fragment != null) {
            fragment.handleMessage(msg);
        }
    }

    public interface WeakHandlerHolder {
        void handleMessage(Message message);
    }
}
