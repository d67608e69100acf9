package com.quavemex.paopaoxiong.model.eventbus;

/**
 * 更新总的价格
 */
public class UpdateTotalPriceEvent {
}
