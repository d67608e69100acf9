/*
 * Plain holder for one recharge line: id, name, a double price and a count.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 充值订单明细
 */
public class RecItem {
    public String id;
    public String name;
    public double price;
    public int num;
}
