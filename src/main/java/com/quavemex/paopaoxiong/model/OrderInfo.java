/*
 * Mutable holder with no logic of its own: the shop, buyer, total, payment type, remark and the
 * OrderItem lines in orderArr.
 */
package com.quavemex.paopaoxiong.model;

import java.util.List;

/**
 * 确认订单页收集的订单信息
 */
public class OrderInfo {
    public String shop_id;
    public String shop_name;
    public String real_name;
    public String phone;
    public double total;
    public String pay_type;
    public String remark;
    public List<OrderItem> orderArr;
}
