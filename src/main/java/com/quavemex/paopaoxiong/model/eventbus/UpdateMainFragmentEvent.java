/*
 * Event carrying the id of the fragment the main screen should show.
 */
package com.quavemex.paopaoxiong.model.eventbus;

/**
 * 更新当前的Fragment
 */
public class UpdateMainFragmentEvent {
    public int mFragmentId;

    public UpdateMainFragmentEvent(int fragmentId) {
        this.mFragmentId = fragmentId;
    }
}
