package com.zenneza.c12student.listener;

/**
 * Told of a change to data of type T. The action is one of DataChangeObservable's ACTION_ codes.
 */
public interface DataChangeObserver<T> {
    void onDataChanged(int action, T data);
}
