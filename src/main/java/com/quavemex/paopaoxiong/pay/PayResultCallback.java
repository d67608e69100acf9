package com.quavemex.paopaoxiong.pay;

/**
 * 支付过程中无论如何调用这个接口
 */
public interface PayResultCallback {
    /**
     * 获得对应的app_id，商户号，etc有关数据成功
     */
    void obtainParamsSuccess();

    /**
     * 支付成功调用这个接口
     */
    void callbackSuccess();

    /**
     * 支付失败调用这个接口
     */
    void callbackFail();
}
