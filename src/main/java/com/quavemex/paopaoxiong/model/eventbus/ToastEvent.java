/*
 * Event object that carries one message string for a toast.
 */
package com.quavemex.paopaoxiong.model.eventbus;

public class ToastEvent {
    public String mToastMsg;

    public ToastEvent(String toastMsg) {
        mToastMsg = toastMsg;
    }
}
