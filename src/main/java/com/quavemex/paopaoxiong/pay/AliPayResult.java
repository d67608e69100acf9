/*
 * Pulls resultStatus and result out of the raw string once, in the constructor, and serves them
 * through getters; a missing key gives null.
 */
package com.quavemex.paopaoxiong.pay;

/**
 * 支付宝旧版 pay 返回的结果字符串：resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The value of key={value}: it ends at the "}" before the next ";" separator, or at the last "}".
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after a ';', and rawResult must not be
        // null.
        int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        // Skips past the key and brace. Example: in "resultStatus={9000};memo={};result={ok}",
        // result starts after ";result={" and resultStatus starts at 14.
        start = rawResult.indexOf(prefix, start) + prefix.length();
        // For resultStatus the first "};" is at 18, giving "9000"; result has no "};" after it, so
        // its end is the last "}", giving "ok".
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf("}");
        }
        // A value with no closing brace after it gives null; "{}" gives an empty string.
        return end < start ? null : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
