/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package names): no registry serves it.
 * Written from this app's calls only; see WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
