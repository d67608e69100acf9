package com.quavemex.paopaoxiong.model;

import java.io.Serializable;

/**
 * 商品。列表数据来自服务器（pros），购物车以 JSON 形式保存在本地。
 * The *_2 fields are only filled on the home page, where two products share one row.
 */
public class MyProduct implements Serializable {
    public String pro_barcode;
    public String pro_name;
    public String pro_img;
    public String pro_standard;
    public String pro_desc;
    public Double pro_price;
    public Double original_price;
    /**
     * 1 特价商品
     */
    public int is_spe;
    public int max_num;
    /**
     * 1 商品，其他为广告
     */
    public int show_type;
    /**
     * 购物车中的数量
     */
    public int num;

    public String pro_barcode_2;
    public String pro_name_2;
    public String pro_img_2;
    public String pro_desc_2;
    public Double pro_price_2;
    public Double original_price_2;
    public int num_2;
}
