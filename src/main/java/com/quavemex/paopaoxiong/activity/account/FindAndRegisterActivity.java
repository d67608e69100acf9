/*
 * Runs one account screen for three flows, user registration, password recovery and password
 * change, picked by the "pager" intent extra matched against the RESP_PWD_TYPE constant names.
 * onCreate sets up keyboard handling, reads the extra, then binds views, click listeners and the
 * countdown handler in that order. Tapping the code link checks the phone number, starts a
 * countdown stored in a TextView tag and sends an SMS-code GET request. Tapping submit validates
 * all fields, stops the countdown and posts the password and code to the endpoint of the current
 * flow. While a post is pending, the submit button is disabled and a progress view is shown.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.controls.FilterEmojiEditText;
import com.quavemex.paopaoxiong.controls.ResizeRelativeLayout;
import com.quavemex.paopaoxiong.model.enumdata.RESP_PWD_TYPE;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AndroidBug5497Workaround;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.RegexUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.SysUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import me.zenvibex.slark.request.Request;

/**
 * 注册
 * 找回密码
 * 修改密码
 *
 */
public class FindAndRegisterActivity extends BaseCheckActivity implements View.OnClickListener
{
    /**
     * 控件声明
     */
    private TextView tv_title_name;
    private CircularProgressView circular_progress_view;
    private EditText et_phone_num;
    private EditText et_checkcode;
    private FilterEmojiEditText et_pwd;
    private FilterEmojiEditText et_confirm_pwd;
    private Button btn_com_submit;
    private TextView tv_obtain_checkcode;
    private LinearLayout ll_checkcode_timer;
    /**
     * Shows the remaining seconds; its tag holds the remaining count as an Integer, which onClick
     * sets and dealCountDown decrements.
     */
    private TextView tv_checkcode_timer;
    private ResizeRelativeLayout resize_rl_wrapper; //调整软键盘 ResizeRelativeLayout
    /**
     * 数据
     */
    private String mPager;


    /**
     * Order matters: the layout must be set before initView looks up views, and mPager must be
     * read before initData picks the title and mode from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_and_register);
        // Keyboard resizing is only adjusted on devices above 4.4 or on MIUI V6. Non-MIUI 4.4.4
        // devices with the Google input method use plain pan mode, and the other qualifying
        // devices get AndroidBug5497Workaround. Older non-MIUI devices keep the default.
        if (SysUtil.isSDKHigh4_4() || SysUtil.isMIUIV6()) {
            if (!SysUtil.isMIUIV6() && Build.VERSION.RELEASE.equals("4.4.4") && SysUtil.isGoogleInputMethod(this)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                AndroidBug5497Workaround.assistActivity(this);
            }
        }
        // If there is no intent or no "pager" extra, mPager stays null and initData leaves the
        // layout's default title.
        Intent intent = getIntent();
        if (intent != null) {
            mPager = intent.getStringExtra("pager");
        }
        initView();
        initEvent();
        initData();
    }


    private void initView()
    {
        tv_title_name = findViewById(R.id.tv_title_name);
        circular_progress_view = findViewById(R.id.circular_progress_view);
        et_phone_num = findViewById(R.id.et_phone_num);
        et_checkcode = findViewById(R.id.et_checkcode);
        et_pwd = findViewById(R.id.et_pwd);
        // Both password fields use the FilterEmojiEditText hook. Only the first also has
        // long-click turned off, so a long press on it starts no text-selection action.
        et_pwd.addWidgetTextChangeListener();
        et_pwd.setLongClickable(false);
        et_confirm_pwd = findViewById(R.id.et_confirm_pwd);
        et_confirm_pwd.addWidgetTextChangeListener();
        btn_com_submit = findViewById(R.id.btn_com_submit);
        tv_obtain_checkcode = findViewById(R.id.tv_obtain_checkcode);
        ll_checkcode_timer = findViewById(R.id.ll_checkcode_timer);
        tv_checkcode_timer = findViewById(R.id.tv_checkcode_timer);
        resize_rl_wrapper = findViewById(R.id.resize_rl_wrapper);
    }


    private void initEvent()
    {
        btn_com_submit.setOnClickListener(this);
        tv_obtain_checkcode.setOnClickListener(this); //获取验证码
    }


    private void initData()
    {
        // Each branch first checks that mPager is non-empty. A value matching none of the three
        // names sets no title and no mode. MODIFY also fills the phone field from the "phone"
        // extra, locks it so the code goes to the known number, and moves focus to the code field.
        if (!TextUtils.isEmpty(mPager) && mPager.equals(RESP_PWD_TYPE.REGISTER.name())) {
            tv_title_name.setText("用户注册");
        } else if (!TextUtils.isEmpty(mPager) && mPager.equals(RESP_PWD_TYPE.FIND.name()) ){
            tv_title_name.setText("找回密码");
        }else if(!TextUtils.isEmpty(mPager) && mPager.equals(RESP_PWD_TYPE.MODIFY.name())){
            tv_title_name.setText("修改密码");
            et_phone_num.setText(getIntent().getStringExtra("phone"));
            et_phone_num.setEnabled(false);
            et_checkcode.setFocusable(true);
            et_checkcode.setFocusableInTouchMode(true);
            et_checkcode.requestFocus();
        }

        /**
         * 验证码倒计时，每次减1秒，归零时恢复获取按钮
         */
        mHandler = new CustomHandler<FindAndRegisterActivity>(this, new HandlerCallback<FindAndRegisterActivity>()
        {
            // Runs on each timer tick. It reads the tag, writes back one less and shows that
            // value. Starting from 60, the first tick shows "59s后", and the sixtieth tick reaches
            // 0, stops the timer and swaps the timer row back for the obtain-code link.
            @Override
            public void dealCountDown(WeakReference<FindAndRegisterActivity> activity)
            {
                // The cast unboxes the tag as an int, so the tag must already hold a number.
                // onClick sets it before calling startTimer.
                int timeNum = (int)activity.get().tv_checkcode_timer.getTag();
                activity.get().tv_checkcode_timer.setTag(timeNum - 1);
                activity.get().tv_checkcode_timer.setText((timeNum - 1) + "s后");
                if (timeNum - 1 == 0) {
                    activity.get().stopTimer();
                    activity.get().tv_obtain_checkcode.setVisibility(View.VISIBLE);
                    activity.get().ll_checkcode_timer.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        // Handles two clickable views: the obtain-code link and the submit button.
        switch (v.getId()) {
            case R.id.tv_obtain_checkcode:
                // Connectivity is checked before the phone number, so an offline user sees only
                // the network message.
                if (AppUtil.isConnectInternet()) {
                    String mobileNum = et_phone_num.getText().toString();
                    if (TextUtils.isEmpty(mobileNum)) {
                        ToastUtil.showResizeToast(this, "手机号不可以为空", resize_rl_wrapper.mResize);
                    } else if (!RegexUtil.isPhoneNumber(mobileNum)) {
                        ToastUtil.showResizeToast(this, "请输入正确格式的手机号码", resize_rl_wrapper.mResize);
                    } else {
                        // The link is hidden and the countdown starts before the request is sent,
                        // so the link can't be tapped again while the request is pending. Each
                        // request callback that reports failure restores the link.
                        tv_obtain_checkcode.setVisibility(View.GONE);
                        ll_checkcode_timer.setVisibility(View.VISIBLE);
                        tv_checkcode_timer.setTag(COUNTDOWN_TIME); //计时器初始化为60

                        /**
                         * 1秒更新1次UI
                         */
                        super.startTimer(INTERVAL);
                        getCodeReuqest(mobileNum);
                    }
                } else {
                    ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.network_exception, resize_rl_wrapper.mResize);
                }
                break;
            case R.id.btn_com_submit:
                // Checks run in a fixed order, and the first failure shows a toast and returns, so
                // only one message appears. Emptiness of all four fields is checked before any
                // format rule. For example, a valid phone number with the code "123" passes the
                // empty checks and stops at the 4-digit rule.
                String phoneNum = et_phone_num.getText().toString();
                String checkcode = et_checkcode.getText().toString();
                String pwd = et_pwd.getText().toString();
                String confirmPwd = et_confirm_pwd.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showResizeToast(this, "手机号不可以为空", resize_rl_wrapper.mResize);
                    return;
                }
                if (TextUtils.isEmpty(checkcode)) {
                    ToastUtil.showResizeToast(this, "验证码不可以为空", resize_rl_wrapper.mResize);
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showResizeToast(this, "密码不可以为空", resize_rl_wrapper.mResize);
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showResizeToast(this, "确认密码不可以为空", resize_rl_wrapper.mResize);
                    return;
                }

                if (!RegexUtil.isPhoneNumber(phoneNum)) {
                    ToastUtil.showResizeToast(this, "请输入正确格式的手机号码", resize_rl_wrapper.mResize);
                    return;
                }
                if (RegexUtil.getStringLength(checkcode) != 4) {
                    ToastUtil.showResizeToast(this, "验证码应为4位数字", resize_rl_wrapper.mResize);
                    return;
                }
                // The bounds are inclusive. A 5-character password is rejected, while lengths 6
                // and 16 pass on to the letter-and-digit check.
                if (RegexUtil.getStringLength(pwd) < 6 || RegexUtil.getStringLength(pwd) > 16) {
                    ToastUtil.showResizeToast(this, "密码应为6~16位字符", resize_rl_wrapper.mResize);
                    return;
                }
                if (!RegexUtil.isPsd(pwd)) { //字母数字组合
                    ToastUtil.showResizeToast(this, "密码必须同时包含字母和数字", resize_rl_wrapper.mResize);
                    return;
                }
                // The match is only checked after the first password has passed the length and
                // letter-and-digit rules, so a mismatch is reported last.
                if (!pwd.equals(confirmPwd)) {
                    ToastUtil.showResizeToast(this, "两次密码输入不一致，请重新输入", resize_rl_wrapper.mResize);
                    return;
                }
                // The countdown is cleared and the obtain-code link restored before posting, so if
                // the server rejects the code, the user can request a new one at once.
                stopTimer();
                tv_obtain_checkcode.setVisibility(View.VISIBLE);
                ll_checkcode_timer.setVisibility(View.GONE);

                // Sends to exactly one endpoint based on mPager. A value matching none of the
                // three names posts nothing, and the countdown stays cleared.
                if (mPager.equals(RESP_PWD_TYPE.MODIFY.name())) { //修改密码
                    modifyPwd(pwd, checkcode);
                } else if(mPager.equals(RESP_PWD_TYPE.FIND.name())){ //找回密码
                    remPwd(pwd, checkcode);
                }else if(mPager.equals(RESP_PWD_TYPE.REGISTER.name())){ //注册
                    register(pwd, checkcode);
                }

                break;
        }
    }


    // 短信获取验证码
    private void getCodeReuqest(final String mobileNum)
    {
        // The phone number is sent as the "mobile" query parameter. In the response, a "code"
        // field equal to 1 means the SMS was sent, and any other value means it was refused.
        NetSimpleImpl code = new NetSimpleImpl(queue());
        code.Get(Api.GET_CODE + "?mobile=" + mobileNum, new JsonResponse()
        {
            @Override
            public void onRequestSuccess(Request request, Record record)
            {
                // On success, focus moves to the code field and a watcher is added to the phone
                // field. Each further successful request adds another watcher, and all of them
                // perform the same reset.
                if (record.getInt("code") == 1) {
                    et_checkcode.setFocusable(true);
                    et_checkcode.setFocusableInTouchMode(true);
                    et_checkcode.requestFocus();
                    //输入变化时 倒计时需要重置
                    et_phone_num.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {

                        }


                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {

                        }


                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            // Any edit to the phone number cancels the running countdown and
                            // brings back the obtain-code link, so the next code is requested for
                            // the edited number.
                            stopTimer();
                            tv_obtain_checkcode.setVisibility(View.VISIBLE);
                            ll_checkcode_timer.setVisibility(View.GONE);
                        }
                    });
                    ToastUtil.showToast(FindAndRegisterActivity.this, "短信验证吗已发送，请及时查收");
                } else {
                    // The server's "msg" text is shown, and the countdown UI is then reset the
                    // same way as for a network failure.
                    toast(record.getString("msg"), resize_rl_wrapper.mResize);
                    /* 当验证码获取失败时应该停止定时器 */
                    stopTimer();
                    tv_obtain_checkcode.setVisibility(View.VISIBLE);
                    ll_checkcode_timer.setVisibility(View.GONE);

                }
            }


            @Override
            public void onRequestFailure(Request request, Throwable throwable)
            {
                // For a transport error, the throwable is passed to the inherited toast helper,
                // and the countdown is reset so the user can retry.
                toast(throwable, resize_rl_wrapper.mResize);
                stopTimer();
                tv_obtain_checkcode.setVisibility(View.VISIBLE);
                ll_checkcode_timer.setVisibility(View.GONE);
            }
        });
    }


    //注册
    private void register(String pwd, String checkcode)
    {
        // Offline, only a toast is shown and nothing is sent. Online, the button is made
        // unclickable with a disabled background and the spinner is shown; only the response
        // callbacks undo this, which blocks duplicate posts.
        if (AppUtil.isConnectInternet()) {
            circular_progress_view.setVisibility(View.VISIBLE);
            btn_com_submit.setClickable(false);
            btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));

            // The registration body holds the password, the SMS code and the platform tag
            // "android".
            NetSimpleImpl reg = new NetSimpleImpl(queue());
            Map<String, String> param = new HashMap<>();
            param.put("pwd", pwd);
            param.put("code", checkcode);
            param.put("plat", "android");
            reg.Post(Api.REGISTER, param, new JsonResponse()
            {
                @Override
                public void onRequestSuccess(Request request, Record record)
                {
                    // On success the login screen is opened and this one finished, so Back does
                    // not return to the filled-in form. Any other code restores the button and
                    // hides the spinner for another attempt.
                    if (record.getInt("code") == 1) { //注册成功
                        ToastUtil.showResizeToast(GlobalApp.Ct(), "注册成功", resize_rl_wrapper.mResize);
                        startActivity(LoginActivity.class);
                        finish();
                    } else { //注册失败
                        toast(record.getString("msg"), resize_rl_wrapper.mResize);
                        btn_com_submit.setClickable(true);
                        btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                        circular_progress_view.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onRequestFailure(Request request, Throwable throwable)
                {
                    // A failed request restores the same state as a rejected response: clickable
                    // button, normal background and hidden spinner.
                    toast(throwable, resize_rl_wrapper.mResize);
                    btn_com_submit.setClickable(true);
                    btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    circular_progress_view.setVisibility(View.GONE);

                }
            });
        } else {
            ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.network_exception, resize_rl_wrapper.mResize);
        }

    }


    // 修改密码
    private void modifyPwd(String pwd, String checkcode)
    {
        // Follows the same disable-post-restore pattern as register, but the body holds only the
        // password and code, without the platform tag.
        if (AppUtil.isConnectInternet()) {
            circular_progress_view.setVisibility(View.VISIBLE);
            btn_com_submit.setClickable(false);
            btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));

            NetSimpleImpl modify = new NetSimpleImpl(queue());
            Map<String, String> param = new HashMap<>();
            param.put("pwd", pwd);
            param.put("code", checkcode);
            modify.Post(Api.MODIFU_PWD, param, new JsonResponse()
            {
                @Override
                public void onRequestSuccess(Request request, Record record)
                {
                    // A successful change just finishes this screen and returns to the one that
                    // opened it.
                    if (record.getInt("code") == 1) { //修改成功
                        ToastUtil.showResizeToast(GlobalApp.Ct(), "修改密码成功", resize_rl_wrapper.mResize);
                        finish();
                    } else { //修改失败
                        toast(record.getString("msg"), resize_rl_wrapper.mResize);
                        btn_com_submit.setClickable(true);
                        btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                        circular_progress_view.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onRequestFailure(Request request, Throwable throwable)
                {
                    // After a transport failure the button is usable again, so the same input can
                    // be resubmitted without retyping.
                    toast(throwable, resize_rl_wrapper.mResize);
                    btn_com_submit.setClickable(true);
                    btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    circular_progress_view.setVisibility(View.GONE);

                }
            });
        } else {
            ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.network_exception, resize_rl_wrapper.mResize);
        }

    }


    // 重置密码
    private void remPwd(String pwd, String checkcode)
    {
        // Same pattern as modifyPwd, posting the password and code to the recovery endpoint.
        if (AppUtil.isConnectInternet()) {
            circular_progress_view.setVisibility(View.VISIBLE);
            btn_com_submit.setClickable(false);
            btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));

            NetSimpleImpl modify = new NetSimpleImpl(queue());
            Map<String, String> param = new HashMap<>();
            param.put("pwd", pwd);
            param.put("code", checkcode);
            modify.Post(Api.REM_PWD, param, new JsonResponse()
            {
                @Override
                public void onRequestSuccess(Request request, Record record)
                {
                    // On success, a toast confirms the recovery and the screen closes. Any other
                    // code shows the server message and re-enables submit.
                    if (record.getInt("code") == 1) { //找回成功
                        ToastUtil.showResizeToast(GlobalApp.Ct(), "找回密码成功", resize_rl_wrapper.mResize);
                        finish();
                    } else { //找回失败
                        toast(record.getString("msg"), resize_rl_wrapper.mResize);
                        btn_com_submit.setClickable(true);
                        btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                        circular_progress_view.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onRequestFailure(Request request, Throwable throwable)
                {
                    // Restores the submit button and hides the spinner after a network or parsing
                    // failure reported by the request layer.
                    toast(throwable, resize_rl_wrapper.mResize);
                    btn_com_submit.setClickable(true);
                    btn_com_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    circular_progress_view.setVisibility(View.GONE);
                }
            });
        } else {
            ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.network_exception, resize_rl_wrapper.mResize);
        }

    }

}
