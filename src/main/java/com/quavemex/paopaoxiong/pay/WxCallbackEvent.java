/*
 * Event that carries whether a WeChat payment succeeded.
 */
package com.quavemex.paopaoxiong.pay;

/**
 * 微信支付的onResp()里面判断结果是成功还是失败，有相应的回调
 */
public class WxCallbackEvent {
    public boolean mIsPaySuccess;

    public WxCallbackEvent(boolean isPaySuccess) {
        mIsPaySuccess = isPaySuccess;
    }
}
