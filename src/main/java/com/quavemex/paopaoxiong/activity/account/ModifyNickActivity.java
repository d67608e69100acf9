/*
 * Lets the user change either the real name or the nickname on one screen, chosen by the "key"
 * extra read in initData. The same field decides the title, the hint and which request the submit
 * button sends. onClick validates the input, then modifyRelName or modifyNick posts one field to
 * the server. While the request runs, the button is disabled and a progress view is shown. On
 * success the activity posts a MainLeftUpdateEvent on EventBus and closes; on any failure it
 * restores the button.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.controls.FilterEmojiEditText;
import com.quavemex.paopaoxiong.controls.ResizeRelativeLayout;
import com.quavemex.paopaoxiong.model.eventbus.MainLeftUpdateEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AndroidBug5497Workaround;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.RegexUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.SysUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.zenvibex.slark.request.Request;

/**
 * 〈修改昵称 / 真实姓名〉
 */
public class ModifyNickActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_title_name;
    private CircularProgressView circular_progress_view;
    private FilterEmojiEditText et_nick;
    private Button btn_login_submit;
    private ResizeRelativeLayout resize_rl_wrapper;

    /**
     * Either "rel" or "nick", read from the intent in initData. With any other value the title and
     * hint keep their layout defaults, and a valid submit sends no request.
     */
    private String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);

        // 4.4 以上或 MIUI V6 时处理软键盘遮挡输入框
        if (SysUtil.isSDKHigh4_4() || SysUtil.isMIUIV6()) {
           // On a non-MIUI 4.4.4 device using the Google input method, the window switches to
           // adjustPan. Every other 4.4+ or MIUI V6 case uses AndroidBug5497Workaround, so only
           // one of the two keyboard adjustments is ever applied.
           if (!SysUtil.isMIUIV6() && Build.VERSION.RELEASE.equals("4.4.4")&&SysUtil.isGoogleInputMethod(this))
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            else
                AndroidBug5497Workaround.assistActivity(this);
        }

        initView();
        initEvent();
        initData();
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);
        et_nick = (FilterEmojiEditText) findViewById(R.id.et_nick);
        et_nick.addWidgetTextChangeListener();
        btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
        resize_rl_wrapper = (ResizeRelativeLayout) findViewById(R.id.resize_rl_wrapper);
    }

    private void initEvent() {
        btn_login_submit.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            key = intent.getStringExtra("key");
        }
        // Title text and hint follow the key; onClick branches on the same two values, so the
        // label the user sees matches the request sent.
        if (key.equals("rel")){
            tv_title_name.setText("修改真实姓名");
            et_nick.setHint("请输入真实姓名");
        }else if (key.equals("nick")){
            tv_title_name.setText("修改昵称");
            et_nick.setHint("请输入昵称");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_submit:
                //确认修改
                String nick = et_nick.getText().toString();
                // An empty field shows a toast and sends nothing.
                if (TextUtils.isEmpty(nick)) {
                    ToastUtil.showResizeToast(this, "输入不可以为空", resize_rl_wrapper.mResize);
                } else {
                    // Input is rejected when RegexUtil.getStringLength reports more than 20. That
                    // check runs before the key branch, so both names share the limit.
                    if (RegexUtil.getStringLength(nick) > 20) {
                        ToastUtil.showResizeToast(this, "输入长度不能超过10个汉字", resize_rl_wrapper.mResize);
                        return;
                    }

                    // Validation has passed at this point; the key picks the endpoint and the
                    // form-field name.
                    if (key.equals("rel")){
                        modifyRelName(nick);
                    }else if (key.equals("nick")){
                        modifyNick(nick);
                    }
                }
                break;
        }
    }

    /**
     * 修改真实姓名
     */
    private void modifyRelName(String realName) {
        // Without a connection only a toast appears and the button state is left unchanged. With
        // one, the button is made unclickable and shown with the disabled background until a
        // callback answers, so repeated taps cannot send duplicate posts.
        if (AppUtil.isConnectInternet()) {
            circular_progress_view.setVisibility(View.VISIBLE);
            btn_login_submit.setClickable(false);
            btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));

            // A new NetSimpleImpl is built on the activity's queue() for each submit; the form
            // holds the single field "real_name".
            NetSimpleImpl modify=new NetSimpleImpl(queue());
            Map<String,String> param=new HashMap<>();
            param.put("real_name",realName);
            modify.Post(Api.EDIT_NAME, param, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record resp) {
                    // A "code" of 1 counts as success. The toast uses the application context
                    // because finish() follows immediately. The MainLeftUpdateEvent lets
                    // subscribers elsewhere refresh the shown name.
                    if (resp.getInt("code") == 1) {
                        ToastUtil.showResizeToast(getApplicationContext(), "修改成功", resize_rl_wrapper.mResize);
                        EventBus.getDefault().post(new MainLeftUpdateEvent());
                        finish();
                    } else {
                        // For any other code the server's "msg" is shown. The button and progress
                        // view are reset so the user can edit the name and submit again.
                        toast(resp.getString("msg"), resize_rl_wrapper.mResize);
                        btn_login_submit.setClickable(true);
                        btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                        circular_progress_view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRequestFailure(Request request, Throwable t) {
                    // A network or parsing failure restores the same state as a rejected response.
                    toast(t, resize_rl_wrapper.mResize);
                    btn_login_submit.setClickable(true);
                    btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    circular_progress_view.setVisibility(View.GONE);
                }
            });
        } else {
            ToastUtil.showResizeToast(this, R.string.network_exception, resize_rl_wrapper.mResize);
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNick(String nickName) {
        // Same flow as modifyRelName, differing only in endpoint and field name. A change to one
        // callback's state handling should be made in both.
        if (AppUtil.isConnectInternet()) {
            circular_progress_view.setVisibility(View.VISIBLE);
            btn_login_submit.setClickable(false);
            btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));

            NetSimpleImpl modify=new NetSimpleImpl(queue());
            Map<String,String> param=new HashMap<>();
            // The form holds the single field "nick_name", posted to Api.EDIT_NICK.
            param.put("nick_name",nickName);
            modify.Post(Api.EDIT_NICK, param, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record resp) {
                    if (resp.getInt("code") == 1) {
                        ToastUtil.showResizeToast(getApplicationContext(), "修改成功", resize_rl_wrapper.mResize);
                        EventBus.getDefault().post(new MainLeftUpdateEvent());
                        finish();
                    } else {
                        toast(resp.getString("msg"), resize_rl_wrapper.mResize);
                        btn_login_submit.setClickable(true);
                        btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                        circular_progress_view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRequestFailure(Request request, Throwable t) {
                    toast(t, resize_rl_wrapper.mResize);
                    btn_login_submit.setClickable(true);
                    btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    circular_progress_view.setVisibility(View.GONE);
                }
            });
        } else {
            ToastUtil.showResizeToast(this, R.string.network_exception, resize_rl_wrapper.mResize);
        }
    }
}
