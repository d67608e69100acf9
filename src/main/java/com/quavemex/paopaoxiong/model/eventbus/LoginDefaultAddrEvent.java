package com.quavemex.paopaoxiong.model.eventbus;

/**
 * 通知重新获取默认地址
 */
public class LoginDefaultAddrEvent {
}
