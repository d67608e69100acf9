/*
 * Empty class with no fields or methods in the payment package.
 */
package com.quavemex.paopaoxiong.pay;

public class WxPayAsyncRequest {
}
