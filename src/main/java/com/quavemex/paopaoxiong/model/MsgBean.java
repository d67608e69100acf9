/*
 * Plain data holder with string id, title, content and time, plus the int read flag.
 */
package com.quavemex.paopaoxiong.model;

/**
 * 我的消息
 */
public class MsgBean {
    public String message_id;
    public String title;
    public String content;
    public String create_time;
    /**
     * 1 已读，0 未读
     */
    public int read;
}
