/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. A successful auth response is routed by its
 * state string to bindWx or loginWX. Each of these posts the code to the server through
 * NetSimpleImpl and checks the record's "code" field, where 1 means success. Errors send the user
 * to LoginFirstActivity. The activity finishes right after dispatching, so the network callbacks
 * run after finish() and use it only as a Context for toasts and launches.
 */
package com.quavemex.paopaoxiong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavemex.paopaoxiong.activity.account.LoginFirstActivity;
import com.quavemex.paopaoxiong.activity.main.PaoPaoMainActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.eventbus.LoginDefaultAddrEvent;
import com.quavemex.paopaoxiong.model.eventbus.MainLeftUpdateEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.request.Request;

import org.nutz.json.Json;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI mWxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mWxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() matching the latest callback intent when this instance is
		// reused.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any error code other than ERR_OK returns the user to LoginFirstActivity.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			/*
			 * 授权登录（类型 1 为 SendAuth）
			 */
			if (resp.getType() == 1) {
				SendAuth.Resp sp = (SendAuth.Resp) resp;
				// Only the exact state "binds_" leads to binding; any other state leads to login.
				if (sp.state.equals("binds_")) {
					if (sp.errCode == BaseResp.ErrCode.ERR_OK) {
						bindWx(sp.code);
					}
				} else {
					if (sp.errCode == BaseResp.ErrCode.ERR_OK) {
						loginWX(sp.code);
					} else {
						Intent intent = new Intent(WXEntryActivity.this, LoginFirstActivity.class);
						startActivity(intent);
					}
				}
			}
			// Also reached for response types other than 1, which are otherwise ignored.
			this.finish();
		} else {
			Intent intent = new Intent(WXEntryActivity.this, LoginFirstActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * 绑定微信
	 * 
	 * @param code
	 */
	private void bindWx(String code) {
		NetSimpleImpl wx = new NetSimpleImpl(Slark.with(getApplication()));
		Map<String, String> param = new HashMap<String, String>();
		param.put("code", code);
		wx.Post(Api.BIND_WX, param, new JsonResponse() {
			@Override
			public void onRequestSuccess(Request request, Record record) {
				XvLog.d("wx", ("record:" + Json.toJson(record)));
				if (record.getInt("code") == 1) {
					ToastUtil.showToast(WXEntryActivity.this, "绑定成功");
					// Posted only on a successful bind; a failure reply shows its "msg" text and
					// posts nothing.
					EventBus.getDefault().post(new MainLeftUpdateEvent());
				} else {
					ToastUtil.showToast(WXEntryActivity.this, record.getString("msg"));
				}
			}

			@Override
			public void onRequestFailure(Request request, Throwable failureCause) {
				ToastUtil.showToast(WXEntryActivity.this, failureCause.toString());
			}
		});
	}

	/**
	 * 微信登录
	 * 
	 * @param code
	 */
	private void loginWX(String code) {
		NetSimpleImpl wx = new NetSimpleImpl(Slark.with(getApplication()));
		Map<String, String> param = new HashMap<String, String>();
		param.put("code", code);
		// Unlike binding, login also sends plat=android.
		param.put("plat", "android");
		wx.Post(Api.WX_LOGIN, param, new JsonResponse() {
			@Override
			public void onRequestSuccess(Request request, Record record) {
				XvLog.d("wx", ("record:" + Json.toJson(record)));
				// On success both events are posted before PaoPaoMainActivity starts; on a failure
				// reply the "msg" text is shown and the user goes back to LoginFirstActivity.
				if (record.getInt("code") == 1) {
					ToastUtil.showToast(WXEntryActivity.this, "登陆成功");
					EventBus.getDefault().post(new MainLeftUpdateEvent());
					EventBus.getDefault().post(new LoginDefaultAddrEvent());
					Intent intent = new Intent(WXEntryActivity.this, PaoPaoMainActivity.class);
					WXEntryActivity.this.startActivity(intent);
				} else {
					ToastUtil.showToast(WXEntryActivity.this, record.getString("msg"));
					Intent intent = new Intent(WXEntryActivity.this, LoginFirstActivity.class);
					WXEntryActivity.this.startActivity(intent);
				}
			}

			@Override
			public void onRequestFailure(Request request, Throwable failureCause) {
				// A network failure returns to LoginFirstActivity with no toast, whereas bindWx
				// shows the exception text.
				Intent intent = new Intent(WXEntryActivity.this, LoginFirstActivity.class);
				WXEntryActivity.this.startActivity(intent);
			}
		});
	}
}
