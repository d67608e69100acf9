/*
 * Pairs each order kind, purchase or recharge, with its integer code.
 */
package com.quavemex.paopaoxiong.model.enumdata;

public enum ORDER_TYPE {
    BUY(101),
    RECHARGE(102);

    int mCode;

    ORDER_TYPE(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
