/*
 * Value object that bundles an order id, a total price and a wallet name, set once through the
 * constructor.
 */
package com.quavemex.paopaoxiong.pay.param;

public class XvPayParams {
    public String order_id;
    public float total_price;
    public String wallet;

    public XvPayParams(String order_id, float total_price, String wallet) {
        this.order_id = order_id;
        this.total_price = total_price;
        this.wallet = wallet;
    }
}
