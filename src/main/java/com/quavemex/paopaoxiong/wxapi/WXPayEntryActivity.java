/*
 * Receives WeChat's result intent and hands it to the SDK, which calls back onReq or onResp;
 * onResp reports a pay result by toast and an EventBus event, then finishes.
 */
package com.quavemex.paopaoxiong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.pay.WxCallbackEvent;
import com.quavemex.paopaoxiong.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Callback target for WeChat pay: tells the order screens (WxCallbackEvent) whether the payment
 * succeeded, then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI mWxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_weixin_result);
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// handleIntent parses the launching intent and calls this activity's onReq or onResp.
		mWxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the running activity receives a later result.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 类型 5 为微信支付
		if (resp.getType() == 5) {
			// Only ERR_OK counts as success; a cancel or any other error code is reported as
			// failure.
			boolean isPaySuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
			ToastUtil.showToast(this, isPaySuccess ? "支付成功" : "支付失败");
			// Posted on the default EventBus so any screen registered for WxCallbackEvent learns
			// the outcome.
			EventBus.getDefault().post(new WxCallbackEvent(isPaySuccess));
		}
		// Runs for every response, pay or not, so this screen always closes.
		finish();
	}
}
