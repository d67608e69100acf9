/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package names): no registry serves it.
 * Written from this app's calls only; see WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Behaviour of the stand-in: WeChat is never installed (isWXAppInstalled answers false),
 * sendReq sends nothing (false), registerApp answers true. handleIntent reads a reply from the
 * intent's extras, as WeChat would hand it to WXEntryActivity / WXPayEntryActivity:
 * <ul>
 * <li>{@link #EXTRA_TYPE} (int): 1 = sign-in ({@link SendAuth.Resp}), any other (5 = pay) = a
 * plain {@link BaseResp};</li>
 * <li>{@link #EXTRA_ERRCODE} (int, default {@link BaseResp.ErrCode#ERR_COMM});</li>
 * <li>{@link #EXTRA_CODE}, {@link #EXTRA_STATE} (String, sign-in only).</li>
 * </ul>
 * Without the type extra the intent is not a reply and handleIntent returns false.
 */
public class WXAPIFactory {
    public static final String EXTRA_TYPE = "_wxapi_type";
    public static final String EXTRA_ERRCODE = "_wxapi_errcode";
    public static final String EXTRA_CODE = "_wxapi_code";
    public static final String EXTRA_STATE = "_wxapi_state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    private static class StandInApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == SendAuth.Resp.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new BaseResp(type);
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
