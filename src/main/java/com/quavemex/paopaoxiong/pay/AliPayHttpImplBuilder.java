/*
 * Alipay builder that takes the activity and a result callback, and collects an order id and total
 * price through chained setters from the IPayHttp contract. The inherited fields hold the order
 * data and the callback. A Handler created with the builder receives the raw Alipay result string
 * as message 10000. It reads the status code from that string and reports the outcome to
 * PayResultCallback. Only status "9000" counts as success; every other status is passed on as a
 * failure.
 */
package com.quavemex.paopaoxiong.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.util.ToastUtil;

public class AliPayHttpImplBuilder extends BasePayHttp
        implements IPayHttp<AliPayHttpImplBuilder> {
    private Activity mActivity;

    public AliPayHttpImplBuilder(Activity activity, PayResultCallback callback) {
        super(callback);
        mActivity = activity;
    }

    @Override
    public AliPayHttpImplBuilder setOrderId(String orderId) {
        mOrderId = orderId;
        return this;
    }

    @Override
    public AliPayHttpImplBuilder setTotalPrice(float price) {
        mTotalPrice = price;
        return this;
    }

    @Override
    public boolean build() {
        return false;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this builder, so
     * the toasts and callbacks below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: {
                    // msg.obj must be the result text as a String, otherwise the cast throws
                    // before any callback is reached.
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus(); // 同步返回状态码
                    // 判断resultStatus 为“9000”则代表支付成功，
                    if (resultStatus.equals("9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        // 支付成功
                        ToastUtil.showToast(GlobalApp.Ct(), "支付成功");
                        mCallback.callbackSuccess();
                    } else if (resultStatus.equals("8000")) {
                        // 判断resultStatus 为“8000”则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        // 支付结果确认中
                        ToastUtil.showToast(GlobalApp.Ct(), "支付结果确认中");
                        // "8000" means the result is still being confirmed, yet the callback is
                        // told it failed, the same as a real failure.
                        mCallback.callbackFail();
                    } else {
                        XvLog.d("ali_error", resultStatus);
                        // 该笔订单支付失败
                        ToastUtil.showToast(GlobalApp.Ct(), "支付失败");
                        mCallback.callbackFail();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
