package com.quavemex.paopaoxiong.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.util.ToastUtil;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.task.Queue;

/**
 * Base of the app's screens: a request queue that lives as long as the activity, starting
 * activities by class, toasts, and the title bar's back control.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private Queue mQueue;

    /**
     * The activity's request queue, made on first use and destroyed with the activity.
     */
    public Queue queue() {
        if (mQueue == null) {
            mQueue = Slark.with(this);
        }
        return mQueue;
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            mQueue.destroy();
            mQueue = null;
        }
        super.onDestroy();
    }

    /**
     * @param keyValuePairs extras as key, value, key, value ...
     */
    public void startActivity(Class<?> cls, String... keyValuePairs) {
        Intent intent = new Intent(this, cls);
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            intent.putExtra(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        startActivity(intent);
    }

    public void toast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * 请求失败：提示网络异常，不显示异常原文
     */
    public void toast(Throwable throwable) {
        XvLog.d(getClass().getSimpleName(), String.valueOf(throwable));
        toast(getString(R.string.network_exception));
    }

    /**
     * @param resize the ResizeRelativeLayout's mResize (keyboard offset)
     */
    public void toast(String msg, int resize) {
        ToastUtil.showResizeToast(this, msg, resize);
    }

    public void toast(Throwable throwable, int resize) {
        XvLog.d(getClass().getSimpleName(), String.valueOf(throwable));
        toast(getString(R.string.network_exception), resize);
    }

    /**
     * 标题栏返回键（布局中 android:onClick="onTitleBarBack"）
     */
    public void onTitleBarBack(View view) {
        finish();
    }
}
