/*
 * Plain pair of an int class_id and a class_name string.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 商品分类
 */
public class Classis {
    public int class_id;
    public String class_name;
}
