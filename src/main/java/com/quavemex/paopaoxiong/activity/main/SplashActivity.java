/*
 * Shows the splash layout for two seconds while asking the server whether the session is logged
 * in. It then opens the guide on first launch, otherwise the main screen if logged in or the login
 * screen if not. isLogin starts from the stored flag and a logged-in reply sets it true, so a
 * reply arriving within the delay can change the next screen.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.os.Bundle;
import android.os.Handler;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.account.LoginFirstActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.config.GlobalKeeper;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;

import me.zenvibex.slark.request.Request;

public class SplashActivity extends BaseFragmentActivity {
    private Handler mDelayHandler = new Handler();
    /**
     * Read once when the activity is constructed; go2NextActivity routes on this field.
     */
    private boolean isLogin = GlobalKeeper.getInstance().getIsLogin();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        getUserInfo();


        // Routing waits 2000 ms whether or not getUserInfo has answered.
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                go2NextActivity();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps a destroyed splash from opening the next screen.
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }

        super.onDestroy();
    }

    private void go2NextActivity() {
        // 判断是第一启动
        if (GlobalKeeper.getInstance().getIsGuide()) {
            // The guide flag is cleared first, so the guide shows only on the first launch.
            GlobalKeeper.getInstance().keepIsGuide(false);
            startActivity(GuideViewActivity.class);
        } else {
            // 判断是否登录
            if (isLogin) {
                startActivity(PaoPaoMainActivity.class);
            } else {
                startActivity(LoginFirstActivity.class);
            }

        }

        // 退出闪屏页
        SplashActivity.this.finish();
    }

    private void getUserInfo() {
        NetSimpleImpl personal = new NetSimpleImpl(this.queue());
        personal.Get(Api.USER_INFO, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                if (record.getInt("code") == 1) {
                    if (record.getBoolean("login")) {// 已登录
                        GlobalKeeper.getInstance().keepIsLogin(true);
                        isLogin = true;
                    } else {// 未登录
                        GlobalKeeper.getInstance().keepIsLogin(false);
                    }
                } else {
                    GlobalKeeper.getInstance().keepIsLogin(false);
                }
            }

            // A failed request leaves the stored login flag as it was.
            @Override
            public void onRequestFailure(Request request, Throwable throwable) {

            }
        });
    }
}
