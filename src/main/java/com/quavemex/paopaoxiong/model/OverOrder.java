/*
 * Flat row model for an order list: each row tags its order with position and a type, and only the
 * fields for its kind of row are filled. The two-argument constructor sets just position and type;
 * the other three call it and then fill the TOP, CELL or BOTTOM group. Fields of the other groups
 * keep Java defaults: null, 0 or false.
 */
package com.quavemex.paopaoxiong.model;

import com.quavemex.paopaoxiong.model.enumdata.OVER_ORDER_TYPE;

/**
 * 订单列表的一行：订单头、商品、订单尾或分隔线。position 为订单的序号。
 */
public class OverOrder {
    public int position;
    public OVER_ORDER_TYPE type;

    // TOP
    public String pay_time;
    public boolean isOpen;

    // CELL
    public int itemPosition;
    public int itemCount;
    public String img_small;
    public String pro_name;
    public int num;
    public double price;
    public double subTotalPrice;

    // BOTTOM
    public String shop_name;
    public String order_state;
    public String shop_phone;
    public double totalPrice;

    /**
     * A bare row: every field other than position and type keeps its default.
     */
    public OverOrder(int position, OVER_ORDER_TYPE type) {
        this.position = position;
        this.type = type;
    }

    /**
     * TOP row: pay_time and isOpen are filled.
     */
    public OverOrder(int position, OVER_ORDER_TYPE type, String pay_time, boolean isOpen) {
        this(position, type);
        this.pay_time = pay_time;
        this.isOpen = isOpen;
    }

    /**
     * CELL row: itemPosition and itemCount come before type in this parameter list, unlike the
     * other constructors.
     */
    public OverOrder(int position, int itemPosition, int itemCount, OVER_ORDER_TYPE type, String img_small,
                     String pro_name, int num, double price, double subTotalPrice) {
        this(position, type);
        this.itemPosition = itemPosition;
        this.itemCount = itemCount;
        this.img_small = img_small;
        this.pro_name = pro_name;
        this.num = num;
        this.price = price;
        this.subTotalPrice = subTotalPrice;
    }

    /**
     * BOTTOM row: shop_name, order_state, shop_phone and totalPrice are filled.
     */
    public OverOrder(int position, OVER_ORDER_TYPE type, String shop_name, String order_state, String shop_phone,
                     double totalPrice) {
        this(position, type);
        this.shop_name = shop_name;
        this.order_state = order_state;
        this.shop_phone = shop_phone;
        this.totalPrice = totalPrice;
    }
}
