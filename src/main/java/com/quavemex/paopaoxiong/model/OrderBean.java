/*
 * Holds the header of an order being submitted; all fields are public and are set by either
 * constructor.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 提交订单时的订单头（cart 中的 order）
 */
public class OrderBean {
    public String shop_id;
    public double total;
    public String real_name;
    public String phone;
    public String pay_type;
    public String shop_name;
    public String remark;

    public OrderBean(String shop_id, double total, String real_name, String phone, String pay_type,
                     String shop_name, String remark) {
        this.shop_id = shop_id;
        this.total = total;
        this.real_name = real_name;
        this.phone = phone;
        this.pay_type = pay_type;
        this.shop_name = shop_name;
        this.remark = remark;
    }

    /**
     * Takes the same values with total and shop_id swapped in the parameter list and only forwards
     * them to the first constructor, so both build identical objects.
     */
    public OrderBean(double total, String shop_id, String real_name, String phone, String pay_type,
                     String shop_name, String remark) {
        this(shop_id, total, real_name, phone, pay_type, shop_name, remark);
    }
}
