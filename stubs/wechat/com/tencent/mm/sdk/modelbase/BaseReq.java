/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package names): no registry serves it.
 * Written from this app's calls only; see WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
