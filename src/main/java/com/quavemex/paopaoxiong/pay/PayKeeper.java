/*
 * Lazily created singleton that keeps payment parameters in XvSharedPref.
 */
package com.quavemex.paopaoxiong.pay;

import com.quavemex.paopaoxiong.config.XvSharedPref;

/**
 * 对支付的一些参数进行保存
 */
public class PayKeeper {
    private static PayKeeper sInstance;

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PayKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new PayKeeper();
        }
        return sInstance;
    }

    enum KEY {
        APP_ID,
    }

    public void keepAppId(String appId) {
        XvSharedPref.edit().put(KEY.APP_ID.name(), appId);
    }

    public String getAppId() {
        // Reads the value under the same key name keepAppId writes, and gives an empty string when
        // nothing has been kept.
        return XvSharedPref.edit().getString(KEY.APP_ID.name(), "");
    }
}
