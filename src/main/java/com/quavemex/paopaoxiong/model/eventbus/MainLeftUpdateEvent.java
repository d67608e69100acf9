package com.quavemex.paopaoxiong.model.eventbus;

/**
 * 主页的左侧view更新
 */
public class MainLeftUpdateEvent {
}
