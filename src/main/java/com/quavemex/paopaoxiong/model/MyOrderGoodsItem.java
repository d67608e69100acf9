/*
 * Plain holder for one goods line of an order: image, name, num and price.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 我的订单中的商品
 */
public class MyOrderGoodsItem {
    public String pro_img;
    public String pro_name;
    public int num;
    public double price;
}
