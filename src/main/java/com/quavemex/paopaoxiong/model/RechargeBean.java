/*
 * Serializable, so a chosen product with its num can be stored in an Intent extra or Bundle.
 */
package com.quavemex.paopaoxiong.model;

import java.io.Serializable;

/**
 * 充值商品
 */
public class RechargeBean implements Serializable {
    public String pro_id;
    public String pro_name;
    public String pro_img;
    public double price;
    /**
     * 选择的数量
     */
    public int num;
}
