/*
 * Response wrapper that pairs a where string with XvPayParams.
 */
package com.quavemex.paopaoxiong.pay.param;

public class XvPayParamsResp {
    public String where;
    public XvPayParams val;
}
