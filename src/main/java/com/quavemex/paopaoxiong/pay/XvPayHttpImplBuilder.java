/*
 * Builder for payment from a wallet. It chains the order id and total price like the other
 * builders. It adds setWallet to record which wallet to use.
 */
package com.quavemex.paopaoxiong.pay;

public class XvPayHttpImplBuilder extends BasePayHttp
        implements IPayHttp<XvPayHttpImplBuilder> {
    private String mWallet;

    public XvPayHttpImplBuilder(PayResultCallback callback) {
        super(callback);
    }

    @Override
    public XvPayHttpImplBuilder setOrderId(String orderId) {
        mOrderId = orderId;
        return this;
    }

    @Override
    public XvPayHttpImplBuilder setTotalPrice(float totalPrice) {
        mTotalPrice = totalPrice;
        return this;
    }

    /**
     * Only this builder takes a wallet name, so chain it after the shared setters.
     */
    public XvPayHttpImplBuilder setWallet(String walletName) {
        mWallet = walletName;
        return this;
    }

    @Override
    public boolean build() {
        return false;
    }
}
