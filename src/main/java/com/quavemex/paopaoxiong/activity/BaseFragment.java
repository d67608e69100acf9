package com.quavemex.paopaoxiong.activity;

import android.support.v4.app.Fragment;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.util.ToastUtil;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.task.Queue;

/**
 * Base of the app's fragments: a request queue that lives as long as the fragment, and toasts.
 */
public class BaseFragment extends Fragment {
    private Queue mQueue;

    /**
     * The fragment's own request queue (on its activity), made on first use and destroyed with the
     * fragment.
     */
    public Queue queue() {
        if (mQueue == null) {
            mQueue = Slark.with(getActivity());
        }
        return mQueue;
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            mQueue.destroy();
            mQueue = null;
        }
        super.onDestroy();
    }

    public void toast(String msg) {
        ToastUtil.showToast(GlobalApp.Ct(), msg);
    }

    public void toast(int resId) {
        toast(GlobalApp.Ct().getString(resId));
    }

    /**
     * 请求失败：提示网络异常，不显示异常原文
     */
    public void toast(Throwable throwable) {
        XvLog.d(getClass().getSimpleName(), String.valueOf(throwable));
        toast(R.string.network_exception);
    }
}
