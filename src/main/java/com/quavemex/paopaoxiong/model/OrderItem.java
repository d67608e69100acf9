/*
 * Plain holder; nothing here derives subtotal from num and price, so each field is set on its own.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 订单明细（cart 中的 details）
 */
public class OrderItem {
    public String pro_barcode;
    public int is_spe;
    public String pro_name;
    public int num;
    public double price;
    public double subtotal;
}
