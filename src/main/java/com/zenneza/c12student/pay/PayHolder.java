/*
 * Runs a payment in three steps. play asks the server for an order; its reply gives the order id
 * and starts pay. pay calls the payment service on a new thread and posts the outcome back through
 * a main-looper Handler. A successful payment then starts the callback request, whose reply goes
 * to the listener. The fields hold one payment at a time, and a new call to play replaces them.
 */
package com.zenneza.c12student.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenneza.c12student.data.OrderData;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.pay.CreateOrderIdOperation;
import com.zenneza.c12student.http.operation.pay.PayCallBackOperation;

import standin.pay.PayService;

/**
 * Pays a top-up: the server creates the order, the payment service takes the money, then the
 * server is asked for the order's state. The listener hears the outcome on the main thread.
 */
public class PayHolder implements OnHttpOperationListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OrderData mOrderData = null;
    private OnPayResultListener mListener = null;
    private CreateOrderIdOperation mCreateOrderIdOperation = null;
    private PayCallBackOperation mPayCallBackOperation = null;

    public PayHolder(Activity activity) {
    }

    /**
     * False when the payment cannot start: nothing to pay, or no one to tell.
     */
    public boolean play(OrderData orderData, OnPayResultListener listener) {
        // The price is truncated to an int before both the check and the request: 0.9 becomes 0
        // and is refused, while 12.5 orders 12.
        if (orderData == null || listener == null || (int) orderData.price <= 0) {
            return false;
        }
        mOrderData = orderData;
        mListener = listener;
        mCreateOrderIdOperation = CreateOrderIdOperation.create((int) orderData.price);
        mCreateOrderIdOperation.addOperationListener(this);
        mCreateOrderIdOperation.start();
        return true;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Matched by identity, so a reply from an operation that a later play replaced matches
        // neither field and is dropped.
        if (operation == mCreateOrderIdOperation) {
            if (result.succ) {
                // The server's data, as text, becomes the order id used by both the payment and
                // the callback request.
                mOrderData.orderId = result.data.toString();
                pay();
            } else {
                // Both flags false with no data means the money was never taken.
                mListener.onPayResult(false, false, null);
            }
        } else if (operation == mPayCallBackOperation) {
            mListener.onPayResult(true, result.succ, result.data);
        }
    }

    private void pay() {
        new Thread() {
            @Override
            public void run() {
                // Called for its boolean result off the main thread; the Handler brings that
                // result back so payFinished and the next request start on the main looper.
                final boolean paid = PayService.pay(mOrderData.orderId, mOrderData.price,
                        HttpUnit.getZhiFuBaoNotifyUrl());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        payFinished(paid);
                    }
                });
            }
        }.start();
    }

    private void payFinished(boolean paid) {
        if (paid) {
            mPayCallBackOperation = PayCallBackOperation.create(mOrderData.orderId);
            mPayCallBackOperation.addOperationListener(this);
            mPayCallBackOperation.start();
        } else {
            mListener.onPayResult(false, false, null);
        }
    }

    public interface OnPayResultListener {
        void onPayResult(boolean paySucc, boolean callBackSucc, Object data);
    }
}
