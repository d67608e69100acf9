/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package names): no registry serves it.
 * Written from this app's calls only; see WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
