/*
 * Reads resultStatus and result from the map once in the constructor; keys absent from the map
 * give null, and memo is not kept.
 */
package com.quavemex.paopaoxiong.pay.myPay;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果 Map：resultStatus（9000 成功）、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
