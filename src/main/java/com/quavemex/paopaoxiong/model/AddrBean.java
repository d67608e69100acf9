/*
 * Serializable, so a whole address can be put in an Intent extra or Bundle; every field,
 * is_default included, is a String.
 */
package com.quavemex.paopaoxiong.model;

import java.io.Serializable;

/**
 * 收货地址：提货人和自提店
 */
public class AddrBean implements Serializable {
    public String id;
    public String name;
    public String phone;
    public String shop_id;
    public String shop_name;
    public String shop_addr;
    public String shop_phone;
    /**
     * "1" 默认地址，"0" 否
     */
    public String is_default;
}
