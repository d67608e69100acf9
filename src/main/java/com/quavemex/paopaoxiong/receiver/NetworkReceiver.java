/*
 * Watches connectivity and Wi-Fi broadcasts and asks NetworkCallback to reopen the network and
 * resend requests when Wi-Fi becomes enabled or a mobile network is available. If the callback
 * returns false, a Timer repeats the attempt about every second. Each repeat posts a message to
 * CustomHandler, and the handler calls the callback again with the last network type seen. The
 * retries stop once the callback returns true. Call registerNetworkReceiver before any broadcasts
 * arrive, and pair it with unregisterNetworkReceiver; the mIsRegister flag makes repeated calls to
 * either one harmless.
 */
package com.quavemex.paopaoxiong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.log.XvLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理网络的广播
 */
public class NetworkReceiver extends BroadcastReceiver {
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo mNetworkInfo;
    /**
     * Used by Timer.schedule as both the first delay and the period, in milliseconds.
     */
    private static final int INTERVAL_TIME = 1000;
    private static final int HANDLER_MSG = 1001;
    // 注册广播监听网络变化
    private boolean mIsRegister = false;
    private Context mContext;
    private Timer mTimer;
    private NetworkCallback mNetworkCallback;
    private String mNetworkTypeName;
    // 弱引用持有，防止handler阻止回收
    private CustomHandler mHandler = new CustomHandler(this);

    public NetworkReceiver(Context context, NetworkCallback networkCallback) {
        this.mContext = context;
        this.mNetworkCallback = networkCallback;
    }

    public void registerNetworkReceiver() {
        // The flag is set before registering, so a second call does not register this receiver
        // twice.
        if (!mIsRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            mIsRegister = true;
            mContext.registerReceiver(this, filter);
        }
    }

    /**
     * 比如开启wifi释放广播的时候调用
     */
    public void unregisterNetworkReceiver() {
        // unregisterReceiver can throw if the receiver is not registered with the system; the
        // exception is logged and swallowed, and the flag has already been reset.
        try {
            if (mIsRegister) {
                mIsRegister = false;
                mContext.unregisterReceiver(this);
            }
        } catch (Exception e) {
            XvLog.d("receiver_exception", e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without this extra, such as connectivity changes, yield -1 and fall to the
        // default case.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        String intentAction = intent.getAction();
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                adjustNetworkOpen(NETWORK_TYPE.WIFI.name());
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            default:
                break;
        }
        if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            mConnectivityManager = (ConnectivityManager) GlobalApp.Ct().getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isAvailable()) {
                    // Only the mobile type triggers here; Wi-Fi is handled through the state extra
                    // above.
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        adjustNetworkOpen(NETWORK_TYPE.GPRS.name());
                    }
                }
            } else {
                // A null active network means there is no connection, which is only logged.
                XvLog.d("gprs_wifi", "(1)你没有流量，你打开流量有什么用啊~~"
                + "(2)...");
            }
        }
    }

    /**
     * 调整网络的开启，失败时定时重试
     */
    private void adjustNetworkOpen(String networkTypeName) {
        // The type name is stored so that timer retries pass the same name to the callback.
        mNetworkTypeName = networkTypeName;
        boolean isJudge = mNetworkCallback.openNetworkAndSendRequest(networkTypeName);
        if (!isJudge) {
            startTimer(INTERVAL_TIME);
        } else {
            stopTimer();
        }
    }

    public void startTimer(int intervalTime) {
        // While a timer is running, further failures do not start another one, so retries never
        // stack.
        if (mTimer == null) {
            mTimer = new Timer();
            // The task runs on the Timer's own thread and only posts a message, which moves the
            // actual retry onto the handler's thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HANDLER_MSG);
                    }
                }
            }, intervalTime, intervalTime);
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // startTimer builds a new one.
            mTimer = null;
        }
    }

    /**
     * 实现网络接口，关闭程序暂停开启网络并且重新发送Http请求
     */
    public interface NetworkCallback {
        boolean openNetworkAndSendRequest(String netTypeName);
    }

    public enum NETWORK_TYPE {
        WIFI,
        GPRS
    }

    // 自定义Handler
    private static class CustomHandler extends Handler {
        /**
         * The receiver is held weakly so that a pending message does not keep it from being
         * garbage collected.
         */
        private WeakReference<NetworkReceiver> networkReceiver;

        public CustomHandler(NetworkReceiver instance) {
            networkReceiver = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG:
                    // This uses the last stored type name; on false the timer keeps firing every
                    // interval until a call succeeds.
                    boolean isJudge = networkReceiver.get()
                            .mNetworkCallback
                            .openNetworkAndSendRequest(networkReceiver.get().mNetworkTypeName);
                    if (isJudge) {
                        networkReceiver.get().stopTimer();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
