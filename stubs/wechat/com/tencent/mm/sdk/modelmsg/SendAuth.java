/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package names): no registry serves it.
 * Written from this app's calls only; see WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public static final int TYPE = 1;

        public String code;
        public String state;

        public Resp() {
            super(TYPE);
        }
    }
}
