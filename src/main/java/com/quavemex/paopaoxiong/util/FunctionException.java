/*
 * Checked exception that carries only a message describing the failure.
 */
package com.quavemex.paopaoxiong.util;

/**
 * @Title: FunctionException
 * @Description: 功能异常类，用于处理功能内容的错误返回
 */
public class FunctionException extends Exception {
    public FunctionException(String describe) {
        super(describe);
    }
}
