/*
 * One order with its shop, state and total, and its goods as MyOrderGoodsItem entries in details.
 */
package com.quavemex.paopaoxiong.model;

import java.util.List;

/**
 * 我的订单
 */
public class MyOrderBean {
    public String create_time;
    public String shop_name;
    public String order_state;
    public double total;
    public List<MyOrderGoodsItem> details;
}
