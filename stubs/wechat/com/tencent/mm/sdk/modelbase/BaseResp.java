/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package names): no registry serves it.
 * Written from this app's calls only; see WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;

    private final int mType;

    public BaseResp(int type) {
        mType = type;
    }

    /**
     * 1 = sign-in (SendAuth), 5 = pay.
     */
    public int getType() {
        return mType;
    }
}
