/*
 * Plain field holder for the WeChat payment request parameters.
 */
package com.quavemex.paopaoxiong.pay.param;

public class WxPayParams {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
