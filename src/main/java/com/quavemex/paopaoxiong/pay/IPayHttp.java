/*
 * Fluent builder contract; setters return T so calls can be chained.
 */
package com.quavemex.paopaoxiong.pay;

public interface IPayHttp<T> {
    T setOrderId(String orderId);
    T setTotalPrice(float totalPrice);
    boolean build();
}
