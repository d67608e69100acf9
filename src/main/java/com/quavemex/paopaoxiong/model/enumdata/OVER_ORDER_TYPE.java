/*
 * Maps four positions to the codes zero through three via getCode.
 */
package com.quavemex.paopaoxiong.model.enumdata;

public enum OVER_ORDER_TYPE {
    TOP(0),
    BOTTOM(1),
    CELL(2),
    LINE(3);

    int mCode;

    OVER_ORDER_TYPE(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
