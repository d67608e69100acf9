/*
 * Holder for an Alipay signature string.
 */
package com.quavemex.paopaoxiong.pay.param;

public class AliPayParams {
    public String sign;
}
