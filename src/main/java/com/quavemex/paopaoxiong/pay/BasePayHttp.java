/*
 * Base class for the pay builders that holds the order id, the total price and the callback the
 * subclasses report to.
 */
package com.quavemex.paopaoxiong.pay;

public abstract class BasePayHttp {
    protected String mOrderId;
    protected float mTotalPrice;
    protected PayResultCallback mCallback;

    public BasePayHttp(PayResultCallback callback) {
        mCallback = callback;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public float getTotalPrice() {
        return mTotalPrice;
    }
}
