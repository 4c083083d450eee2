/*
 * Forwards each Handler message to a holder kept through a weak reference, so queued messages
 * don't keep that holder from being garbage collected.
 */
package com.zenneza.c12student.tools;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    WeakReference<WeakHandlerHolder> mHolderRef;

    public WeakHandler(WeakHandlerHolder handlerHolder) {
        mHolderRef = new WeakReference<>(handlerHolder);
    }

    @Override
    public void handleMessage(Message msg) {
        WeakHandlerHolder holder = mHolderRef.get();
        // Once the holder has been collected, messages are silently dropped.
        if (holder != null) {
            holder.handleMessage(msg);
        }
    }

    public interface WeakHandlerHolder {
        void handleMessage(Message message);
    }
}
