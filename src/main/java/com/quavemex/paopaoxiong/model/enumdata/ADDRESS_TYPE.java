/*
 * Fixed integer codes for the three address actions, exposed by getCode.
 */
package com.quavemex.paopaoxiong.model.enumdata;

public enum ADDRESS_TYPE {
    ADD(101),
    EDIT(102),
    MODIFY(103);

    int mCode;

    ADDRESS_TYPE(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
