/*
 * Shows a confirmation screen for a recharge order, then submits it and hands the server's reply
 * to WeChat or Alipay for payment. onCreate reads the total price, order type and item list from
 * the launching Intent into mTotalPrice, mOrderType and mDonationList. initEvent and initData both
 * use views that initView looks up, so initView has to run first. The check icons on the payment
 * rows act as a radio group: whichever icon is visible decides the pay type that submitRec sends.
 * The server's returned pay_type then chooses aliPay or weChatPay. Alipay results come back
 * through mHandler, and WeChat results arrive as a WxCallbackEvent on the EventBus.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.OrderBean;
import com.quavemex.paopaoxiong.model.RecItem;
import com.quavemex.paopaoxiong.model.RechargeBean;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.UpdateMainFragmentEvent;
import com.quavemex.paopaoxiong.pay.WxCallbackEvent;
import com.quavemex.paopaoxiong.pay.myPay.PayResult;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ArithUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zenvibex.slark.request.Request;

import org.nutz.json.Json;

public class PostRechargeOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout rl_pay_xiaov;
	private RelativeLayout rl_pay_weixin;
	private RelativeLayout rl_pay_alipay;

	private ImageView iv_pay_xiaov;
	private ImageView iv_pay_weixin;
	private ImageView iv_pay_alipay;

	private ListView lv_order_pro_detail;

	private Button btn_buy;

	private TextView tv_total_price;

	private LinearLayout ll_shop_car;


	private Intent mIntent;

	/**
	 * Read from the total_price extra, with 0.0 when it is absent; a zero total makes the buy
	 * button show a toast instead of submitting.
	 */
	private double mTotalPrice;
	/**
	 * After a successful WeChat payment this is compared with ORDER_TYPE.BUY.name() to decide
	 * whether the shop car is cleared and the main screen notified.
	 */
	private String mOrderType;

	private CircularProgressView circular_progress_view;

	private RecAdapter recAdapter;

	/**
	 * Shared by reference with recAdapter, so the items added in onCreate are the ones the rows
	 * render.
	 */
	private List<RechargeBean> mDonationList = new ArrayList<>();

	private TextView tv_title_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_recharge_order);
		// Registered here and unregistered in onDestroy; the EventBus matches the two
		// onEventMainThread methods by their parameter types and calls them on the main thread.
		EventBus.getDefault().register(this);
		mIntent = getIntent();
		if (mIntent != null) {
			mTotalPrice = mIntent.getDoubleExtra("total_price", 0.0);
			mOrderType = mIntent.getStringExtra("order_type");
			List<RechargeBean> donationList = (List<RechargeBean>) mIntent.getSerializableExtra("recharge_donation_list");
			// Items are copied into the existing list rather than replacing the field, so the
			// adapter built later and the submit loop both see the same object.
			mDonationList.addAll(donationList);
		}
		initView();
		initEvent();
		initData();
	}



	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		ll_shop_car = (LinearLayout) findViewById(R.id.ll_shop_car);
		lv_order_pro_detail = (ListView) findViewById(R.id.lv_order_pro_detail);
		// Header and footer are added here, before initData calls setAdapter, because older
		// Android versions reject addHeaderView once an adapter is set.
		lv_order_pro_detail.addHeaderView((LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_listview_confirm_order, null));
		lv_order_pro_detail.addFooterView((LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_listview_empty, null));

		circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);

		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		btn_buy = (Button) findViewById(R.id.btn_buy);

		iv_pay_xiaov = (ImageView) findViewById(R.id.iv_pay_xiaov);
		iv_pay_weixin = (ImageView) findViewById(R.id.iv_pay_weixin);
		iv_pay_alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
		rl_pay_xiaov = (RelativeLayout) findViewById(R.id.rl_pay_xiaov);
		rl_pay_weixin = (RelativeLayout) findViewById(R.id.rl_pay_weixin);
		rl_pay_alipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);

		recAdapter = new RecAdapter(this, mDonationList);

		// The in-app payment row is hidden, so only WeChat and Alipay can be picked on screen.
		rl_pay_xiaov.setVisibility(View.GONE);
	}

	private void initEvent() {
		rl_pay_xiaov.setOnClickListener(this);
		rl_pay_weixin.setOnClickListener(this);
		rl_pay_alipay.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
	}

	/**
	 * An UpdateMainFragmentEvent with id -2 closes this screen; any other id is ignored here.
	 */
	public void onEventMainThread(UpdateMainFragmentEvent event) {
		if (event.mFragmentId == -2) {
			finish();
		}
	}

	private void initData() {
		ll_shop_car.setVisibility(View.GONE);
		btn_buy.setText("ok！");
		// formatRoundMoney takes a string, so the double is concatenated into one first.
		tv_total_price.setText("" + ArithUtil.formatRoundMoney("" + mTotalPrice));
		tv_title_name.setText("确认订单");
		iv_pay_xiaov.setVisibility(View.GONE);
		// WeChat is the default choice: its check icon is the only one shown until another row is
		// clicked.
		iv_pay_weixin.setVisibility(View.VISIBLE);
		iv_pay_alipay.setVisibility(View.GONE);

		// With no items the adapter is never set, so the list and its header and footer stay
		// empty.
		if (!mDonationList.isEmpty()) {
			lv_order_pro_detail.setAdapter(recAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_buy:
				// The exact comparison with 0 catches the 0.0 default used when no total_price
				// extra was passed.
				if (mTotalPrice == 0) {
					ToastUtil.showToast(GlobalApp.Ct(), R.string.not_select_product);
					return;
				}
				// Disabled until the request settles so one tap sends one order; the success,
				// failure, server-error and offline paths re-enable it with selected_green.
				btn_buy.setClickable(false);
				btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.hint_text_color));

				// The chosen method is read back from whichever check icon is visible, and the
				// Chinese label for WeChat or Alipay is sent as the pay type.
				if (iv_pay_weixin.getVisibility() == View.VISIBLE) {
					submitRec("微信");
				} else if (iv_pay_alipay.getVisibility() == View.VISIBLE) {
					submitRec("支付宝");
				}
				break;
			case R.id.rl_pay_xiaov:
				iv_pay_xiaov.setVisibility(View.VISIBLE);
				iv_pay_weixin.setVisibility(View.GONE);
				iv_pay_alipay.setVisibility(View.GONE);
				break;
			case R.id.rl_pay_weixin:
				iv_pay_xiaov.setVisibility(View.GONE);
				iv_pay_weixin.setVisibility(View.VISIBLE);
				iv_pay_alipay.setVisibility(View.GONE);
				break;
			case R.id.rl_pay_alipay:
				iv_pay_xiaov.setVisibility(View.GONE);
				iv_pay_weixin.setVisibility(View.GONE);
				iv_pay_alipay.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	private void submitRec(final String payType) {
		if (AppUtil.isConnectInternet()) {

			// Each RechargeBean is mapped field by field: pro_id becomes id, pro_name becomes
			// name, and num and price are kept as they are.
			final List<RecItem> oderItem = new ArrayList<>();
			for(RechargeBean recharge : mDonationList){
				RecItem item = new RecItem();
				item.num = recharge.num;
				item.id = recharge.pro_id;
				item.price = recharge.price;
				item.name = recharge.pro_name;
				oderItem.add(item);
			}

			// Only the total and the chosen pay type are filled in; the other constructor
			// arguments are null or an empty string.
			OrderBean order = new OrderBean(mTotalPrice, null, null, null, payType, null, "");
			Map<String, Object> data = new HashMap<>();
			data.put("order", order);
			data.put("details", oderItem);

			NetSimpleImpl rec = new NetSimpleImpl(queue());
			Map<String, String> param = new HashMap<>();
			// The order and its details travel as one JSON string in the cart form field, shaped
			// like {"order":{...},"details":[{...},...]}.
			param.put("cart", Json.toJson(data));
			XvLog.e("order", Json.toJson(data));
			rec.Post(Api.SUBMIT_RECHARGE, param, new JsonResponse() {
				@Override
				public void onRequestSuccess(Request request, Record record) {
					XvLog.e("rec", Json.toJson(record.getMap()));
					// A code of 1 means the server accepted the order; any other code re-enables
					// the button and shows the server's msg text.
					if (record.getInt("code") == 1) {
						String payType = record.getString("pay_type");
						String payInfo = record.getString("pay_info");
						// Dispatch follows the pay_type in the server reply, and pay_info is
						// passed on unchanged to the chosen SDK.
						if (payType.equals("支付宝")) {
							aliPay(payInfo);
						} else if (payType.equals("微信")) {
							weChatPay(payInfo);
						}
					}else {
						btn_buy.setClickable(true);
						btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.selected_green));
						ToastUtil.showToast(PostRechargeOrderActivity.this, record.getString("msg"));
						circular_progress_view.setVisibility(View.GONE);
					}
				}

				@Override
				public void onRequestFailure(Request request, Throwable throwable) {
					XvLog.e("rec", throwable.toString());
					toast("网络超时，购买失败");
					circular_progress_view.setVisibility(View.GONE);
					btn_buy.setClickable(true);
					btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.selected_green));
				}
			});
		} else {
			circular_progress_view.setVisibility(View.GONE);
			btn_buy.setClickable(true);
			btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.selected_green));
			ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
		}
	}

	/**
	 * Tag for the message the Alipay thread posts to mHandler; handleMessage acts only on this
	 * value.
	 */
	private static final int SDK_PAY_FLAG = 1555;


	//用服务器返回的支付参数调起微信支付
	public void weChatPay(String orderInfo) {
		// The button is re-enabled as soon as the SDK call is handed off; the final outcome
		// arrives later as a WxCallbackEvent.
		circular_progress_view.setVisibility(View.GONE);
		btn_buy.setClickable(true);
		btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.selected_green));

		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// If the WeChat app is not installed, a toast is shown and no request is sent.
		if (api.isWXAppInstalled()) {
			api.registerApp("YOUR_WECHAT_APP_ID");

			// pay_info is itself a JSON object string; its appid, partnerid, prepayid, noncestr,
			// timestamp, package and sign keys are copied into the PayReq.
			Record json = new Record(Json.fromJsonAsMap(Object.class, orderInfo));

			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			api.sendReq(req);
		} else {
			ToastUtil.showToast(GlobalApp.Ct(), "您还没有安装微信");
		}
	}

	//在子线程中用服务器返回的订单信息调起支付宝支付，结果交给mHandler处理
	public void aliPay(final String orderInfo) {
		circular_progress_view.setVisibility(View.GONE);
		btn_buy.setClickable(true);
		btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.selected_green));
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PostRechargeOrderActivity.this);
				// payV2 blocks until the user finishes in the Alipay UI, which is why it runs on a
				// new thread rather than the main one.
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result map goes back through mHandler so that the toasts and activity calls
				// run on the main thread.
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						ToastUtil.showToast(PostRechargeOrderActivity.this, "支付成功");
						// On success this screen opens BuySuccessActivity and closes; on any other
						// status it stays open, with the button already re-enabled by aliPay.
						startActivity(BuySuccessActivity.class);
						finish();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						ToastUtil.showToast(PostRechargeOrderActivity.this, "支付失败");
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * On success, BUY orders also clear the shop car and post UpdateMainFragmentEvent(-1) before
	 * this screen closes; on failure only the buy button is re-enabled.
	 */
	public void onEventMainThread(WxCallbackEvent event) {
		if (event.mIsPaySuccess) {
			if (mOrderType.equals(ORDER_TYPE.BUY.name())) {
				MainKeeper.getInstance().clearShopCar();
				EventBus.getDefault().post(new UpdateMainFragmentEvent(-1));
			}
			finish();
		} else {
			btn_buy.setClickable(true);
			btn_buy.setBackgroundColor(ResUtil.getColorById(R.color.selected_green));
		}
	}

	/**
	 * Caches a row's subviews on its tag so that a recycled convertView skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		private TextView tv_pro_name;
		private TextView tv_sub_num;
		private TextView tv_price;
		private TextView tv_sub_cal_money;
		private ImageView iv_pro_image;
		private ImageView iv_tj_alert_img;
		private View view_divider_line;
		private TextView tv_state;
	}

	/**
	 * Reads the shared list directly, so getCount follows its current size, and null is treated as
	 * zero rows.
	 */
	private class RecAdapter extends BaseAdapter{
		private Context mContext;
		private List<RechargeBean> mList;
		/**
		 * Reassigned at the start of every getView call before any use, so it carries no state
		 * from one row to the next.
		 */
		private ViewHolder holder;
		public RecAdapter(Context context, List<RechargeBean> list){
			mContext = context;
			mList = list;
		}

		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			RechargeBean product = mList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_order_pro_detail_item, null);
				holder.iv_pro_image = (ImageView) convertView.findViewById(R.id.iv_pro_image);
				holder.iv_tj_alert_img = (ImageView) convertView.findViewById(R.id.iv_tj_alert_img);
				// The tag image and the state label in the shared row layout are hidden once, when
				// the row is first inflated.
				holder.iv_tj_alert_img.setVisibility(View.GONE);
				holder.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_state.setVisibility(View.GONE);
				holder.tv_sub_num = (TextView) convertView.findViewById(R.id.tv_sub_num);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_sub_cal_money = (TextView) convertView.findViewById(R.id.tv_sub_cal_money);
				holder.view_divider_line = convertView.findViewById(R.id.view_divider_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hides the divider on the last row only; with 3 items, for example, position 2 has no
			// line. Both branches are needed because recycled rows keep their old visibility.
			if (position == getCount() - 1) {
				holder.view_divider_line.setVisibility(View.GONE);
			} else {
				holder.view_divider_line.setVisibility(View.VISIBLE);
			}

			ImageLoaderUtil.loadImage(holder.iv_pro_image, "http://v.shop.example" + product.pro_img, R.drawable.ic_launcher);
			holder.tv_pro_name.setText(product.pro_name);
			holder.tv_price.setText(""+product.price);
			holder.tv_sub_num.setText(""+product.num);
			// The subtotal is price times num before formatting; for example, 2.5 and 3 give 7.5.
			holder.tv_sub_cal_money.setText("" + ArithUtil.formatRoundMoney(""+product.price * product.num));
			return convertView;
		}
	}
}
