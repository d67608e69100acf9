/*
 * Plain data holder; money and balance are doubles, type and create_time strings.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 账单：一次支付或充值
 */
public class BillBean {
    public String type;
    public double money;
    public double balance;
    public String create_time;
}
