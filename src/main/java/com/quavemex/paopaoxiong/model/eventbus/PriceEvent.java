package com.quavemex.paopaoxiong.model.eventbus;

/**
 * 商品底侧总价格变换
 */
public class PriceEvent {
}
