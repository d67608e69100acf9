/*
 * WeChat pay builder that collects an order id and total price through chained IPayHttp setters.
 * It keeps an IWXAPI instance from WXAPIFactory, created in the constructor from the given
 * context.
 */
package com.quavemex.paopaoxiong.pay;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayHttpImplBuilder extends BasePayHttp implements IPayHttp<WxPayHttpImplBuilder> {
    private IWXAPI mWxApi;

    public WxPayHttpImplBuilder(Context context, PayResultCallback callback) {
        super(callback);
        // Passing null as the app id means no app id is bound when the API object is created.
        mWxApi = WXAPIFactory.createWXAPI(context, null);
    }

    @Override
    public WxPayHttpImplBuilder setOrderId(String orderId) {
        mOrderId = orderId;
        return this;
    }

    @Override
    public WxPayHttpImplBuilder setTotalPrice(float totalPrice) {
        mTotalPrice = totalPrice;
        return this;
    }

    @Override
    public boolean build() {
        return false;
    }
}
