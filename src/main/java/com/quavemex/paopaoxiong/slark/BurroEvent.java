package com.quavemex.paopaoxiong.slark;

/**
 * 服务器回复的 code, 如 401 (未登录), 经 EventBus 发出.
 */
public class BurroEvent {
    private final int mCode;

    public BurroEvent(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
