/*
 * Pairs an int index with the area text directAddr; both are given to the constructor and stay
 * public.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 自提店所在的区域（街道、镇）
 */
public class Direct {
    public int index;
    public String directAddr;

    public Direct(int index, String directAddr) {
        this.index = index;
        this.directAddr = directAddr;
    }
}
