/*
 * Turns clicks on registered views into calls to a single listener, and drops any click that comes
 * within one second after an accepted click on the same view. It keeps every subscription so that
 * release() can stop them all at once.
 */
package com.zenneza.c12student.rx;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Holds throttled click subscriptions for views.
 */
public class RxViewClickHolder {
    private final ArrayList<Subscription> mSubscriptionList = new ArrayList<>();

    private OnRxViewClickListener mOnRxViewClickListener = null;

    public RxViewClickHolder(OnRxViewClickListener listener) {
        mOnRxViewClickListener = listener;
    }

    public void addRxViewClick(final View view) {
        // Each view gets its own throttled stream, so a fast click on one view does not suppress a
        // click on another.
        mSubscriptionList.add(RxView.clicks(view)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The listener is checked on each click, so a null listener silently
                        // ignores clicks instead of throwing.
                        if (mOnRxViewClickListener != null) {
                            mOnRxViewClickListener.onRxViewClick(view);
                        }
                    }
                }));
    }

    public void release() {
        for (Subscription subscription : mSubscriptionList) {
            subscription.unsubscribe();
        }
        // Clearing the list after unsubscribing lets the holder register new views again after
        // release().
        mSubscriptionList.clear();
    }

    public interface OnRxViewClickListener {
        void onRxViewClick(View view);
    }
}
