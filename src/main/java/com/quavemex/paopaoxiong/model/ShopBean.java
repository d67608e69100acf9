/*
 * Plain holder of a shop's id, name, address and phone, all strings.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 自提店
 */
public class ShopBean {
    public String shop_id;
    public String shop_name;
    public String shop_addr;
    public String shop_phone;
}
