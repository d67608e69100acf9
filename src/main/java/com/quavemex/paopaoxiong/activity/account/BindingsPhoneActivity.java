/*
 * Screen that binds a phone number to the account. Requesting a code validates the number, swaps
 * the obtain link for a 60-second countdown driven by the base-class timer, and sends a GET with
 * the number; submitting validates both fields, ends the countdown and POSTs the code. Success
 * posts MainLeftUpdateEvent and finishes the activity; failures toast the cause and re-enable the
 * controls. Remaining seconds live in the tag of tv_checkcode_timer.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.controls.ResizeRelativeLayout;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.eventbus.MainLeftUpdateEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.RegexUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import me.zenvibex.slark.request.Request;

public class BindingsPhoneActivity extends BaseCheckActivity {
	private TextView tv_title_name;
	private EditText et_phone_num;
	private LinearLayout ll_checkcode_timer;
	private TextView tv_checkcode_timer;
	private TextView tv_obtain_checkcode;
	private EditText et_checkcode;
	private Button btn_com_submit;
	private CircularProgressView circular_progress_view ;
	private ResizeRelativeLayout resize_rl_wrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindings_phone);
		
		initView();
		initEvent();
	}

	private void initEvent() {
		tv_obtain_checkcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode() ;
			}
		});

		btn_com_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
	}

	/**
	 * Checks run in order (empty number, empty code, number format, code length not 4), and the
	 * first failure shows its toast and sends nothing; e.g. a valid number with code "123" gives
	 * length 3 and the four-digit toast.
	 */
	private void bindPhone() {
		String phoneNum = et_phone_num.getText().toString();
		String checkcode = et_checkcode.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showResizeToast(BindingsPhoneActivity.this, "手机号不可以为空", resize_rl_wrapper.mResize);
		} else if (TextUtils.isEmpty(checkcode)) {
			ToastUtil.showResizeToast(BindingsPhoneActivity.this, "验证码不可以为空", resize_rl_wrapper.mResize);
		} else if (!RegexUtil.isPhoneNumber(phoneNum)) {
			ToastUtil.showResizeToast(BindingsPhoneActivity.this, "请输入正确格式的手机号码", resize_rl_wrapper.mResize);
		} else if(RegexUtil.getStringLength(checkcode) != 4){
			ToastUtil.showResizeToast(BindingsPhoneActivity.this, "验证码应为4位数字", resize_rl_wrapper.mResize);
		} else {
			// The countdown ends and the obtain link returns before the request, so a new code can
			// be asked for at once if binding fails.
			stopTimer();
			tv_obtain_checkcode.setVisibility(View.VISIBLE);
			ll_checkcode_timer.setVisibility(View.GONE);
			bindPhoneRequest(phoneNum, checkcode);
		}
	}

	/**
	 * While the POST is pending the button is unclickable, drawn disabled and the spinner shows,
	 * so a second tap cannot resend it; every failure path undoes all three.
	 */
	private void bindPhoneRequest(String phoneNum, String checkcode) {
		if (AppUtil.isConnectInternet()) {
			circular_progress_view.setVisibility(View.VISIBLE);
			btn_com_submit.setClickable(false);
			btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));
			
			NetSimpleImpl bind = new NetSimpleImpl(queue());
			Map<String, String> param = new HashMap<String, String>();
			param.put("code", checkcode);
			// Only the code goes into the POST parameters.
			bind.Post(Api.BIND_PHONE, param, new JsonResponse() {
				
				@Override
				public void onRequestSuccess(Request request, Record response) {
					// A code of 1 means success; that path leaves the button disabled because the
					// activity finishes.
					if (response.getInt("code") == 1) {
						ToastUtil.showResizeToast(GlobalApp.Ct(), "绑定成功", resize_rl_wrapper.mResize);
						EventBus.getDefault().post(new MainLeftUpdateEvent()) ;
						BindingsPhoneActivity.this.finish() ;
					} else {
						toast(response.getString("msg"), resize_rl_wrapper.mResize);
						btn_com_submit.setClickable(true);
						btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
						circular_progress_view.setVisibility(View.GONE);
					}

				}
				@Override
				public void onRequestFailure(Request request, Throwable tr) {
					toast(tr, resize_rl_wrapper.mResize);
					btn_com_submit.setClickable(true);
					btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
					circular_progress_view.setVisibility(View.GONE);
				}
			});
		} else {
			// Offline, nothing changes except the network toast.
			ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.network_exception, resize_rl_wrapper.mResize);
		}
	}

	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		btn_com_submit = (Button) findViewById(R.id.btn_com_submit);
		circular_progress_view = (CircularProgressView)findViewById(R.id.circular_progress_view) ;
		tv_obtain_checkcode = (TextView) findViewById(R.id.tv_obtain_checkcode);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		resize_rl_wrapper = (ResizeRelativeLayout) findViewById(R.id.resize_rl_wrapper);
		ll_checkcode_timer = (LinearLayout) findViewById(R.id.ll_checkcode_timer);
		tv_checkcode_timer = (TextView) findViewById(R.id.tv_checkcode_timer);
		
		tv_title_name.setText("绑定手机");
		
		// Created here on the UI thread, so the callback may touch views. Each tick reads the tag,
		// stores one less and shows it; from tag 60 the first tick shows "59s后", and the tick that
		// reads 1 shows "0s后", stops the timer and brings the obtain link back, about 60 seconds
		// in all.
		mHandler = new CustomHandler<BindingsPhoneActivity>(this, new HandlerCallback<BindingsPhoneActivity>() {
			@Override
			public void dealCountDown(WeakReference<BindingsPhoneActivity> activity) {
				XvLog.d("lzx_timer", "timer");
				int timeNum = (Integer)activity.get().tv_checkcode_timer.getTag() ;
				activity.get().tv_checkcode_timer.setTag(timeNum - 1) ;
				activity.get().tv_checkcode_timer.setText(timeNum - 1 + "s后") ;
				if ((timeNum - 1) == 0) {
					activity.get().stopTimer() ;
					activity.get().tv_obtain_checkcode.setVisibility(View.VISIBLE);
					activity.get().ll_checkcode_timer.setVisibility(View.GONE) ;
				}
			}
		}) ;
	}

	/**
	 * Connectivity is checked before the number, so offline the number is not validated.
	 */
	private void getCode() {
		if (AppUtil.isConnectInternet()) {
			String mobileNum = et_phone_num.getText().toString() ;
			if (TextUtils.isEmpty(mobileNum)) {
				ToastUtil.showResizeToast(this, "手机号不可以为空", resize_rl_wrapper.mResize) ;
			} else if (!RegexUtil.isPhoneNumber(mobileNum)) {
				ToastUtil.showResizeToast(this, "请输入正确格式的手机号码", resize_rl_wrapper.mResize) ;
 			} else {
 				tv_obtain_checkcode.setVisibility(View.GONE);
 				ll_checkcode_timer.setVisibility(View.VISIBLE) ;
 				// Set before startTimer so the first tick reads COUNTDOWN_TIME.
 				tv_checkcode_timer.setTag(COUNTDOWN_TIME) ;
 				startTimer(INTERVAL);
 				// The countdown is already showing while this request runs; its callbacks end it
 				// early if the server refuses or the request fails.
 				getCodeReuqest(mobileNum) ;
 			}
		} else {
			ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.network_exception, resize_rl_wrapper.mResize);
		}

	}

	private void getCodeReuqest(String mobileNum) {
		NetSimpleImpl code = new NetSimpleImpl(queue());
		// The number is appended to the query string exactly as typed, after passing the format
		// check in getCode.
		code.Get(Api.GET_CODE + "?mobile=" + mobileNum, new JsonResponse() {

			@Override
			public void onRequestSuccess(Request request, Record response) {
				if (response.getInt("code") == 1) {
					// 正确返回则设置验证码框为焦点，弹出键盘
					et_checkcode.setFocusable(true) ;
					et_checkcode.setFocusableInTouchMode(true) ;
					et_checkcode.requestFocus() ;
					// After a code has been sent, any edit to the number cancels the countdown and
					// restores the obtain link, so a changed number needs a new code.
					et_phone_num.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							stopTimer();
							tv_obtain_checkcode.setVisibility(View.VISIBLE);
							ll_checkcode_timer.setVisibility(View.GONE);
						}
					});

					ToastUtil.showToast(BindingsPhoneActivity.this, "短信验证吗已发送，请及时查收") ;
				} else {
					// A refused request stops the countdown so the user can retry at once instead
					// of waiting out the 60 seconds.
					toast(response.getString("msg"), resize_rl_wrapper.mResize);
					stopTimer();
					tv_obtain_checkcode.setVisibility(View.VISIBLE);
					ll_checkcode_timer.setVisibility(View.GONE);
				}

			}
			@Override
			public void onRequestFailure(Request request, Throwable tr) {
				toast(tr, resize_rl_wrapper.mResize);
				stopTimer();
				tv_obtain_checkcode.setVisibility(View.VISIBLE);
				ll_checkcode_timer.setVisibility(View.GONE);
			}
		});
	}
}
