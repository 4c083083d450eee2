package com.zenneza.c12student.listener;

import java.util.ArrayList;

/**
 * Keeps observers of one kind of data and tells each of them of a change, on the caller's thread.
 */
public class DataChangeObservable<T> {

    public static final int ACTION_ADDED = 0;
    public static final int ACTION_EDITED = 1;
    public static final int ACTION_DELETED = 2;

    private final ArrayList<DataChangeObserver<T>> mObservers = new ArrayList<>();

    public void registerObserver(DataChangeObserver<T> observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(DataChangeObserver<T> observer) {
        mObservers.remove(observer);
    }

    public void notifyEdited(T data) {
        notifyChanged(ACTION_EDITED, data);
    }

    /**
     * Walks a copy, since an observer may unregister itself, or others, from its callback.
     */
    public void notifyChanged(int action, T data) {
        for (DataChangeObserver<T> observer : new ArrayList<>(mObservers)) {
            observer.onDataChanged(action, data);
        }
    }
}
