/*
 * Integer codes for the password flows, from eleven to thirteen, via getCode.
 */
package com.quavemex.paopaoxiong.model.enumdata;

public enum RESP_PWD_TYPE {
    REGISTER(11),
    FIND(12),
    MODIFY(13);

    int mCode;

    RESP_PWD_TYPE(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
