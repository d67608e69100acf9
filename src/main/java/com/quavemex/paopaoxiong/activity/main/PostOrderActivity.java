/*
 * Confirms a shopping-cart order and pays for it: it shows the cart items, the total passed in by
 * intent, the pickup address and a server-supplied pickup time, lets the user pick one of three
 * payment options, posts the order, then hands the server's payment data to WeChat or Alipay or
 * treats the wallet option as completed at once. The chosen payment option is held only as which
 * checkmark ImageView is visible, and the selected shop id rides on the address TextView's tag;
 * onClick reads both back when building the OrderInfo. The buy button is disabled while an order
 * is in flight, and each failure path turns it back to clickable green. Payment outcomes return by
 * two routes: Alipay's blocking call runs on a worker thread and reports through mHandler, while
 * WeChat's outcome arrives as a WxCallbackEvent on EventBus, which this activity registers for in
 * onCreate and unregisters in onDestroy.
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
import com.quavemex.paopaoxiong.controls.IphoneDialog;
import com.quavemex.paopaoxiong.controls.IphoneDialogCallback;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.OrderBean;
import com.quavemex.paopaoxiong.model.OrderInfo;
import com.quavemex.paopaoxiong.model.OrderItem;
import com.quavemex.paopaoxiong.model.enumdata.ADDRESS_TYPE;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.LoginDefaultAddrEvent;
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

/**
 * The activity is the single click listener for the address row, the three payment rows and the
 * buy button; initEvent wires them all here and onClick tells them apart by view id.
 */
public class PostOrderActivity extends BaseFragmentActivity implements
        View.OnClickListener  {

    private Intent mIntent;
    private TextView tv_title_name;
    private LinearLayout ll_shop_car;
    private OrderProDetailListAdapter mOrderProDetailListAdapter;
    private ListView lv_order_pro_detail;
    private CircularProgressView circular_progress_view;

    private TextView tv_total_price;
    private Button btn_buy;
    private LinearLayout ll_modify_address;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address_info;
    private CircularProgressView cpv_get_goods_time;
    private TextView tv_get_goods_time;
    private ImageView iv_pay_xiaov;
    private ImageView iv_pay_weixin;
    private ImageView iv_pay_alipay;
    private RelativeLayout rl_pay_xiaov;
    private RelativeLayout rl_pay_weixin;
    private RelativeLayout rl_pay_alipay;

    /**
     * The what code of the Message the Alipay worker thread sends to mHandler; handleMessage only
     * reacts to this code.
     */
    private static final int SDK_PAY_FLAG = 1555;

    /**
     * Order total from the total_price extra, 0 when absent; onClick refuses to submit while it is
     * exactly 0.
     */
    private double mTotalPrice;
    /**
     * The same list instance is handed to the adapter in initView, so filling it in initData and
     * calling notifyDataSetChanged refreshes the rows without a new adapter.
     */
    private List<MyProduct> mShopCarProList = new ArrayList<MyProduct>();
    /**
     * Value of the order_type extra, compared with ORDER_TYPE.BUY.name() to decide whether the
     * cart is loaded and whether a WeChat success clears the cart.
     */
    private String mOrderType;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in aliPay; PayResult wraps it
                    // so the status string can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(PostOrderActivity.this, "支付成功");
                        // On success the cart is emptied, UpdateMainFragmentEvent(-1) is posted,
                        // and the success screen replaces this one; the wallet branch in
                        // submitOrder runs the same steps.
                        MainKeeper.getInstance().clearShopCar();
                        EventBus.getDefault().post(
                                new UpdateMainFragmentEvent(-1));
                        PostOrderActivity.this.startActivity(BuySuccessActivity.class);
                        PostOrderActivity.this.finish();
                    } else {
                        // 其他值就可以判断为支付失败
                        ToastUtil.showToast(PostOrderActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_recharge_order);
        // Registration makes the three onEventMainThread methods below receive their events on the
        // main thread.
        EventBus.getDefault().register(this);
        // Extras are read before initView and initData because initData formats mTotalPrice and
        // branches on mOrderType.
        mIntent = getIntent();
        if (mIntent != null) {
            mTotalPrice = mIntent.getDoubleExtra("total_price", 0);
            mOrderType = mIntent.getStringExtra("order_type");
        }
        // Order matters: initEvent and initData use the views and the adapter that initView looks
        // up and creates.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removes the subscription made in onCreate so the event handlers stop receiving events
        // once the activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        ll_shop_car = (LinearLayout) findViewById(R.id.ll_shop_car);
        lv_order_pro_detail = (ListView) findViewById(R.id.lv_order_pro_detail);

        // Header and footer rows are added before setAdapter is called at the end of this method,
        // since older ListView versions need headers in place before an adapter is set; they
        // scroll together with the product rows.
        lv_order_pro_detail.addHeaderView((LinearLayout) LayoutInflater
                .from(this).inflate(R.layout.header_listview_confirm_order,
                        null));
        lv_order_pro_detail.addHeaderView((LinearLayout) LayoutInflater
                .from(this).inflate(
                        R.layout.footer_listview_confirm_order, null));
        lv_order_pro_detail.addFooterView((LinearLayout) LayoutInflater.from(
                this).inflate(R.layout.footer_listview_empty, null));

        circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        btn_buy = (Button) findViewById(R.id.btn_buy);

        ll_modify_address = (LinearLayout) findViewById(R.id.ll_modify_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address_info = (TextView) findViewById(R.id.tv_address_info);

        tv_get_goods_time = (TextView) findViewById(R.id.tv_get_goods_time);
        cpv_get_goods_time = (CircularProgressView) findViewById(R.id.cpv_get_goods_time);
        iv_pay_xiaov = (ImageView) findViewById(R.id.iv_pay_xiaov);
        iv_pay_weixin = (ImageView) findViewById(R.id.iv_pay_weixin);
        iv_pay_alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
        rl_pay_xiaov = (RelativeLayout) findViewById(R.id.rl_pay_xiaov);
        rl_pay_weixin = (RelativeLayout) findViewById(R.id.rl_pay_weixin);
        rl_pay_alipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
        // The adapter reads mShopCarProList directly rather than a copy, which is what lets
        // initData fill the list later.
        mOrderProDetailListAdapter = new OrderProDetailListAdapter(this,
                mShopCarProList);
        lv_order_pro_detail.setAdapter(mOrderProDetailListAdapter);
    }

    private void initEvent() {
        ll_modify_address.setOnClickListener(this);
        rl_pay_xiaov.setOnClickListener(this);
        rl_pay_weixin.setOnClickListener(this);
        rl_pay_alipay.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    private void initAddress() {
        // Fills the address block from the cached default address; with none cached the fields
        // stay empty, which makes onClick reject the purchase and makes a later
        // LoginDefaultAddrEvent call this method again.
        AddrBean bean = MainKeeper.getInstance().getDefaultAddress();
        if (bean != null) {
            tv_name.setText(bean.name);
            tv_phone.setText(bean.phone);
            tv_address_info.setText(ComTools.getAddressInfo(bean.shop_name,
                    bean.shop_addr, bean.shop_phone));
            // shop_id is kept as the view's tag rather than shown, and is read back by onClick and
            // by the LoginDefaultAddrEvent handler.
            tv_address_info.setTag(bean.shop_id);
        }
    }

    private void initData() {
        tv_title_name.setText("确认订单");
        ll_shop_car.setVisibility(View.GONE);
        btn_buy.setText("ok！");
        // mTotalPrice is turned into a string and rounded by ArithUtil for display only; the raw
        // double is what gets submitted.
        tv_total_price.setText("" + ArithUtil.formatRoundMoney(""+mTotalPrice));
        initAddress();

        // WeChat is the default payment choice; the visible checkmark is the only record of the
        // selection, and onClick checks the icons in the order wallet, WeChat, Alipay.
        iv_pay_xiaov.setVisibility(View.GONE);
        iv_pay_weixin.setVisibility(View.VISIBLE);
        iv_pay_alipay.setVisibility(View.GONE);

        // Only a BUY order copies the cart and fetches a pickup time; for other types the list
        // stays empty, this screen never fills the pickup-time text, and onClick refuses to buy
        // while that text is empty.
        if (mOrderType.equals(ORDER_TYPE.BUY.name())) {
            List<MyProduct> tempProList = MainKeeper.getInstance()
                    .getShopCar();
            if (!tempProList.isEmpty()) {
                mShopCarProList.addAll(tempProList);
                mOrderProDetailListAdapter.notifyDataSetChanged();
            }
            getGoodsTimeRequest();
        }
    }

    /**
     * 获取提货时间
     */
    private void getGoodsTimeRequest() {
        // Offline, only a toast is shown and the pickup time stays empty, which blocks the buy
        // button's handler.
        if (AppUtil.isConnectInternet()) {
            NetSimpleImpl recTime = new NetSimpleImpl(queue());
            recTime.Get(Api.ORDER_GET_TIME,
                    new JsonResponse() {
                        @Override
                        public void onRequestSuccess(Request request,
                                                     Record data) {
                            // A code of 1 is treated as success here, as in every request this
                            // activity makes; rec_time is then shown and the small spinner beside
                            // it is hidden.
                            if (data.getInt("code") == 1) {
                                if (tv_get_goods_time != null) {
                                    tv_get_goods_time.setText(data
                                            .getString("rec_time"));
                                }
                                if (cpv_get_goods_time != null) {
                                    cpv_get_goods_time
                                            .setVisibility(View.GONE);
                                }
                            } else {
                                // Any other code shows the server's msg and leaves the spinner
                                // running and the time empty.
                                toast(data.getString("msg"));
                            }
                        }

                        @Override
                        public void onRequestFailure(Request request,
                                                     Throwable e) {
                            toast(e);
                        }
                    });
        } else {

            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code ll_modify_address uses when it starts AddressEditActivity; the
        // result is applied only when that screen returns ADDRESS_TYPE.MODIFY's code.
        if (requestCode == 200
                && resultCode == ADDRESS_TYPE.MODIFY.getCode()) {
            tv_name.setText(data.getStringExtra("name"));
            tv_phone.setText(data.getStringExtra("phone"));
            tv_address_info.setText(ComTools.getAddressInfo(
                    data.getStringExtra("shop_name"),
                    data.getStringExtra("shop_addr"),
                    data.getStringExtra("shop_phone")));
            // The returned shop_id replaces the tag, so the next submission targets the newly
            // picked shop.
            tv_address_info.setTag(data.getStringExtra("shop_id"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy: {
                // A pickup time must have been loaded by getGoodsTimeRequest before anything is
                // built.
                if (TextUtils.isEmpty(tv_get_goods_time.getText()
                        .toString())) {
                    ToastUtil.showToast(GlobalApp.Ct(), "提货时间没有获取");
                } else {
                    // Declared final because the wallet dialog's positive-button listener captures
                    // it.
                    final OrderInfo orderInfo = new OrderInfo();
                    String phone = tv_phone.getText().toString();
                    // Tag set by initAddress or onActivityResult; it is null when no address was
                    // loaded, and TextUtils.isEmpty treats null as empty, so the check below
                    // catches it.
                    String shop_id = (String) tv_address_info.getTag();
                    String shop_name = tv_address_info.getText()
                            .toString();
                    String real_name = tv_name.getText().toString();
                    if (TextUtils.isEmpty(phone)
                            || TextUtils.isEmpty(shop_id)
                            || TextUtils.isEmpty(real_name)
                            || TextUtils.isEmpty(shop_name)) {
                        ToastUtil
                                .showToast(GlobalApp.Ct(), "订单地址不能为空");
                    } else {
                        orderInfo.phone = phone;
                        orderInfo.shop_id = shop_id;
                        orderInfo.real_name = real_name;
                        // Keeps only the text before the first '>' of the displayed address,
                        // trimmed; for example "Shop A > 12 Main Rd" gives "Shop A", and text
                        // without '>' is kept whole.
                        orderInfo.shop_name = shop_name.split(">")[0].trim();

                        // Checked before the button is disabled, so returning here leaves it
                        // clickable.
                        if (mTotalPrice == 0) {
                            ToastUtil.showToast(GlobalApp.Ct(),
                                    R.string.not_select_product);
                            return;
                        }
                        orderInfo.total = mTotalPrice;
                        // Disables and greys the button to stop a second submission; every failure
                        // path below and in submitOrder restores clickable and selected_green.
                        btn_buy.setClickable(false);
                        btn_buy.setBackgroundColor(ResUtil
                                .getColorById(R.color.hint_text_color));

                        orderInfo.remark = "";
                        List<OrderItem> orderArr = new ArrayList<OrderItem>();

                        // One OrderItem per cart product; subtotal is quantity times unit price,
                        // e.g. 3 items at 2.5 give 7.5.
                        for (MyProduct mp : mShopCarProList) {
                            OrderItem oi = new OrderItem();
                            oi.pro_barcode = mp.pro_barcode;
                            oi.is_spe = mp.is_spe;
                            oi.pro_name = mp.pro_name;
                            oi.num = mp.num;
                            oi.price = mp.pro_price;
                            oi.subtotal = mp.num * mp.pro_price;
                            orderArr.add(oi);
                        }

                        orderInfo.orderArr = orderArr;

                        // The payment choice is read back from which checkmark is visible; the
                        // wallet option asks for confirmation first, while the other two submit at
                        // once.
                        if (iv_pay_xiaov.getVisibility() == View.VISIBLE) {// 小v钱包支付
                            orderInfo.pay_type = "小V钱包";
                            // The IphoneDialogCallback fills the inflated content view from the
                            // three strings passed after it, in order: a prefix, the rounded total
                            // and a suffix.
                            IphoneDialog alertDialog = new IphoneDialog(
                                    this).builder();
                            alertDialog
                                    .setTitle("提示")
                                    .setCancelable(false)
                                    .setContent(
                                            LayoutInflater
                                                    .from(this)
                                                    .inflate(
                                                            R.layout.dialog_confirm_order_part_layout,
                                                            null),
                                            new IphoneDialogCallback() {
                                                @Override
                                                public void setMsgArr(
                                                        View mView,
                                                        String... msgArr) {
                                                    ((TextView) mView
                                                            .findViewById(R.id.tv_alert_one))
                                                            .setText(msgArr[0]);
                                                    ((TextView) mView
                                                            .findViewById(R.id.tv_total_price))
                                                            .setText(msgArr[1]);
                                                    ((TextView) mView
                                                            .findViewById(R.id.tv_alert_two))
                                                            .setText(msgArr[2]);
                                                }
                                            }, "此次购买需要支付 ",
                                            ""+ ArithUtil.formatRoundMoney(orderInfo.total + ""),
                                            " 元")
                                    .setPositiveButton("确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    // Only confirming submits; cancelling merely
                                                    // re-enables the button, since it was disabled
                                                    // before the dialog opened.
                                                    submitOrder(orderInfo);
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    btn_buy.setClickable(true);
                                                    btn_buy.setBackgroundColor(ResUtil
                                                            .getColorById(R.color.selected_green));
                                                }
                                            });
                            alertDialog.show();
                        } else if (iv_pay_weixin.getVisibility() == View.VISIBLE) {// 微信支付
                            orderInfo.pay_type = "微信";
                            // submitOrder picks the payment route from the pay_type in the
                            // server's reply, not from this value.
                            submitOrder(orderInfo);
                        } else if (iv_pay_alipay.getVisibility() == View.VISIBLE) {// 支付宝支付
                            orderInfo.pay_type = "支付宝";
                            submitOrder(orderInfo);
                        }
                    }
                }
            }
            break;
            case R.id.rl_pay_xiaov: {// 小V钱包
                // Selecting a row shows only its own checkmark and hides the other two, which is
                // how the choice is stored.
                iv_pay_xiaov.setVisibility(View.VISIBLE);
                iv_pay_weixin.setVisibility(View.GONE);
                iv_pay_alipay.setVisibility(View.GONE);
            }
            break;
            case R.id.rl_pay_weixin: {// 微信
                iv_pay_xiaov.setVisibility(View.GONE);
                iv_pay_weixin.setVisibility(View.VISIBLE);
                iv_pay_alipay.setVisibility(View.GONE);
            }
            break;
            case R.id.rl_pay_alipay: {// 支付宝
                iv_pay_xiaov.setVisibility(View.GONE);
                iv_pay_weixin.setVisibility(View.GONE);
                iv_pay_alipay.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.ll_modify_address: {// 修改地址
                // Opens the address editor with the cached default address; the chosen address
                // comes back through onActivityResult under request code 200.
                Intent intent = new Intent(this,
                        AddressEditActivity.class);
                intent.putExtra("address_type", ADDRESS_TYPE.MODIFY.name());
                intent.putExtra("address", MainKeeper.getInstance()
                        .getDefaultAddress());
                startActivityForResult(intent, 200);
            }
            break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder(final OrderInfo orderInfo) {
        // Offline, the spinner is hidden and the button restored here, because onClick had already
        // disabled it.
        if (AppUtil.isConnectInternet()) {
            final OrderBean oBean = new OrderBean(orderInfo.shop_id,
                    orderInfo.total, orderInfo.real_name,
                    orderInfo.phone, orderInfo.pay_type, orderInfo.shop_name,
                    "");
            circular_progress_view.setVisibility(View.VISIBLE);

            // The request body is a single form field named cart holding JSON of an object with
            // order and details keys, serialized by Nutz Json from the OrderBean and the OrderItem
            // list.
            Map<String, String> params = new HashMap<String, String>();
            Map<String, Object> paramsTemp = new HashMap<String, Object>();
            oBean.total = orderInfo.total;
            paramsTemp.put("order", oBean);
            paramsTemp.put("details", orderInfo.orderArr);

            params.put("cart", Json.toJson(paramsTemp));
            NetSimpleImpl submit = new NetSimpleImpl(queue());
            submit.Post(Api.POST_ORDER, params,
                    new JsonResponse() {
                        @Override
                        public void onRequestSuccess(Request request,
                                                     Record data) {
                            if (data.getInt("code") == 1) {
                                // The route follows the server's pay_type: Alipay receives
                                // pay_info as an order string, WeChat as a JSON object of payment
                                // fields, and the wallet needs no further step, so it goes
                                // straight to the success screen.
                                String pay_type = data.getString("pay_type");
                                String pay_info = data.getString("pay_info");

                                if (pay_type.equals("支付宝")) {
                                    aliPay(pay_info);
                                } else if (pay_type.equals("微信")) {
                                    wxPay(pay_info);
                                } else if (pay_type.equals("小V钱包")) {
                                    ToastUtil.showToast(PostOrderActivity.this,
                                            "购买成功");
                                    MainKeeper.getInstance().clearShopCar();
                                    EventBus.getDefault().post(
                                            new UpdateMainFragmentEvent(-1));
                                    PostOrderActivity.this
                                            .startActivity(BuySuccessActivity.class);
                                    PostOrderActivity.this.finish();
                                }
                            } else {
                                // The server refused the order: restore the button, show its msg
                                // and hide the spinner.
                                btn_buy.setClickable(true);
                                btn_buy.setBackgroundColor(ResUtil
                                        .getColorById(R.color.selected_green));

                                ToastUtil.showToast(PostOrderActivity.this,
                                        data.getString("msg"));
                                circular_progress_view
                                        .setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onRequestFailure(Request request,
                                                     Throwable e) {
                            // Any request failure is reported to the user as a timeout.
                            toast("网络超时，购买失败");
                            circular_progress_view.setVisibility(View.GONE);

                            btn_buy.setClickable(true);
                            btn_buy.setBackgroundColor(ResUtil
                                    .getColorById(R.color.selected_green));
                        }
                    });
        } else {
            circular_progress_view.setVisibility(View.GONE);
            btn_buy.setClickable(true);
            btn_buy.setBackgroundColor(ResUtil
                    .getColorById(R.color.selected_green));
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
        }
    }

    /**
     * 微信支付
     *
     * @param jsonStr 订单信息
     */
    private void wxPay(final String jsonStr) {
        // The UI is reset before handing over to WeChat so the button is usable again if the user
        // backs out; the payment outcome arrives later as a WxCallbackEvent.
        circular_progress_view.setVisibility(View.GONE);
        btn_buy.setClickable(true);
        btn_buy.setBackgroundColor(ResUtil
                .getColorById(R.color.selected_green));

        // The API object is created and registered with the same app id string before sendReq is
        // called.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

        if (msgApi.isWXAppInstalled()) {
            // 将该app注册到微信
            msgApi.registerApp("YOUR_WEIXIN_APP_ID");
            // pay_info is parsed into a map, and its appid, partnerid, prepayid, noncestr,
            // timestamp and sign entries are copied into the PayReq.
            final Record data = new Record(Json.fromJsonAsMap(
                    Object.class, jsonStr));
            PayReq request = new PayReq();
            request.appId = data.getString("appid");
            XvLog.d("weixin_appId", request.appId);
            request.partnerId = data.getString("partnerid");
            request.prepayId = data.getString("prepayid");
            request.nonceStr = data.getString("noncestr");
            request.timeStamp = data.getString("timestamp");
            // packageValue is a fixed literal rather than a value taken from pay_info.
            request.packageValue = "Sign=WXPay";
            request.sign = data.getString("sign");
            msgApi.sendReq(request);
        } else {
            ToastUtil.showToast(GlobalApp.Ct(), "您还没有安装微信");
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay(final String strOrderInfo) {
        // As in wxPay, the button is re-enabled before the SDK takes over; the result is handled
        // in mHandler.
        circular_progress_view.setVisibility(View.GONE);
        btn_buy.setClickable(true);
        btn_buy.setBackgroundColor(ResUtil
                .getColorById(R.color.selected_green));

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PostOrderActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(strOrderInfo, true);
                // The result map is posted to mHandler so the UI work in handleMessage runs on the
                // main thread instead of this worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 支付调用会阻塞，放到子线程执行
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void onEventMainThread(UpdateMainFragmentEvent event) {
        // Only an event carrying -2 finishes this activity; other ids, including the -1 this
        // activity posts and also receives itself, are ignored.
        if (event.mFragmentId == -2) {
            this.finish();
        }
    }

    public void onEventMainThread(WxCallbackEvent event) {
        // A WeChat success clears the cart only for BUY orders and then just finishes, without
        // opening BuySuccessActivity as the Alipay and wallet paths do; a failure only re-enables
        // the button.
        if (event.mIsPaySuccess) {
            if (mOrderType.equals(ORDER_TYPE.BUY.name())) {
                MainKeeper.getInstance().clearShopCar();
                EventBus.getDefault().post(
                        new UpdateMainFragmentEvent(-1));
            }
            this.finish();
        } else {
            btn_buy.setClickable(true);
            btn_buy.setBackgroundColor(ResUtil
                    .getColorById(R.color.selected_green));
        }
    }

    public void onEventMainThread(LoginDefaultAddrEvent event) {
        // With no name shown yet, the default address is loaded into the fields; otherwise the
        // address currently shown is sent to the server as a new, non-default address.
        if (TextUtils.isEmpty(tv_name.getText().toString())) {
            initAddress();
        } else {
            addAddr((String) tv_address_info.getTag(), tv_name
                    .getText().toString(), tv_phone.getText()
                    .toString(), false);
        }
    }

    /**
     * Posts shop_id, name and phone with an empty remark, turning is_default into "1" or "0"; the
     * returned AddrBean is cached as the default only when is_default is true, so the call from
     * the LoginDefaultAddrEvent handler, which passes false, leaves the cache unchanged.
     */
    private void addAddr(final String shop_id, final String name, final String phone,
                         final boolean is_default) {
        if (AppUtil.isConnectInternet()) {
            circular_progress_view.setVisibility(View.VISIBLE);
            NetSimpleImpl addAddr = new NetSimpleImpl(queue());
            Map<String, String> params = new HashMap<String, String>();
            params.put("shop_id", shop_id);
            params.put("name", name);
            params.put("phone", phone);
            params.put("remark", "");
            params.put("is_default", (is_default ? 1 : 0) + "");
            addAddr.Post(Api.ADD_ADDR,
                    params, new JsonResponse() {
                        @Override
                        public void onRequestSuccess(Request request,
                                                     Record data) {
                            if (data.getInt("code") == 1) {
                                circular_progress_view
                                        .setVisibility(View.GONE);
                                toast("新地址添加成功");
                                AddrBean bean = data.getEntity("addr",
                                        AddrBean.class);
                                if (is_default) {// 如果需要设置默认
                                    MainKeeper.getInstance()
                                            .keepDefaultAddress(bean);
                                }
                            } else {
                                toast(data.getString("msg"));
                                circular_progress_view
                                        .setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onRequestFailure(Request request,
                                                     Throwable e) {
                            circular_progress_view
                                    .setVisibility(View.GONE);
                            toast(e);
                        }
                    });
        } else {
            ToastUtil.showToast(this, R.string.network_exception);
        }
    }

    /**
     * Holds a row's child views on the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView iv_pro_image;
        private ImageView iv_tj_alert_img;
        private TextView tv_pro_name;
        private TextView tv_state;// 特价标示
        private TextView tv_sub_num;
        private TextView tv_sub_cal_money;
        private View view_divider_line;
        private TextView tv_price;
    }

    /**
     * Reads the activity's mShopCarProList directly; positions here count product rows only, not
     * the ListView's header views.
     */
    private class OrderProDetailListAdapter extends BaseAdapter {
        private List<MyProduct> mList;
        private Context mContext;

        public OrderProDetailListAdapter(Context context,
                                         List<MyProduct> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return mList != null ? mList.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // The product is fetched before the recycling check because both branches bind it.
            final MyProduct myProduct = mList.get(pos);
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_order_pro_detail_item, null);
                mViewHolder.iv_pro_image = (ImageView) convertView
                        .findViewById(R.id.iv_pro_image);
                mViewHolder.iv_tj_alert_img = (ImageView) convertView
                        .findViewById(R.id.iv_tj_alert_img);
                mViewHolder.tv_pro_name = (TextView) convertView
                        .findViewById(R.id.tv_pro_name);
                mViewHolder.tv_state = (TextView) convertView
                        .findViewById(R.id.tv_state);
                mViewHolder.tv_sub_num = (TextView) convertView
                        .findViewById(R.id.tv_sub_num);
                mViewHolder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                mViewHolder.tv_sub_cal_money = (TextView) convertView
                        .findViewById(R.id.tv_sub_cal_money);
                mViewHolder.view_divider_line = convertView.findViewById(R.id.view_divider_line);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden on the last product row only; the else branch must reset it to
            // VISIBLE because a recycled row may have had it hidden.
            if (pos == getCount() - 1) {
                mViewHolder.view_divider_line.setVisibility(View.GONE);
            } else {
                mViewHolder.view_divider_line.setVisibility(View.VISIBLE);
            }
            // 数据初始化
            if (myProduct.is_spe == 1) {
                // An is_spe of 1 marks a special-price product, so the label and badge are shown;
                // both are hidden otherwise so recycled rows do not keep them.
                mViewHolder.tv_state.setVisibility(View.VISIBLE);
                mViewHolder.tv_state.setText("（特价）");
                mViewHolder.iv_tj_alert_img.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.tv_state.setVisibility(View.GONE);
                mViewHolder.iv_tj_alert_img.setVisibility(View.GONE);
            }
            // pro_img is appended to a fixed image host prefix, with the launcher icon as the
            // placeholder.
            ImageLoaderUtil.loadImage(mViewHolder.iv_pro_image,
                    "http://img.example" + myProduct.pro_img,
                    R.drawable.ic_launcher);

            mViewHolder.tv_pro_name.setText(myProduct.pro_name);
            mViewHolder.tv_price.setText("" + myProduct.pro_price);
            mViewHolder.tv_sub_num.setText("" + myProduct.num);
            // The row subtotal is unit price times quantity, rounded by ArithUtil for display;
            // e.g. price 4.2 and num 2 give 8.4 before formatting.
            mViewHolder.tv_sub_cal_money
                    .setText(""+ ArithUtil.formatRoundMoney(""+myProduct.pro_price.doubleValue() * myProduct.num));
            return convertView;
        }

    }
}
