/*
 * Signs a user in with a phone number and password, or hands off to WeChat authorization, on a
 * screen that also links to registration and password recovery. onCreate picks a soft-keyboard
 * strategy and registers the WeChat API, then calls initView, initEvent and initData in that
 * order, since the last two use the views that initView looks up. Submitting checks both fields
 * locally before login posts them to Api.LOGIN. While the request is pending, the submit button is
 * disabled and a progress spinner is shown; any failure restores both. A response code of 1 posts
 * two EventBus events, opens the main screen and closes this one.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.main.PaoPaoMainActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.controls.FilterEmojiEditText;
import com.quavemex.paopaoxiong.model.enumdata.RESP_PWD_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.LoginDefaultAddrEvent;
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
 * Serves as the click listener for the submit button only; the other clickable views get anonymous
 * listeners in initEvent.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private TextView tv_title_name;
    private CircularProgressView circular_progress_view;
    private Button btn_convert_register;
    private Button btn_convert_find;
    private EditText et_phone_num;
    private FilterEmojiEditText et_pwd;
    private Button btn_login_submit;

    /**
     * Public, and passed as the state of every WeChat auth request sent from this screen.
     */
    public static final String WX_STATE = "wechat_xv_zoom";
    /**
     * Created and registered in onCreate; the WeChat click handler builds its own local instance
     * rather than reading this field.
     */
    private IWXAPI api;
    private ImageView ivWxLogin;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The keyboard handling applies only on KitKat and above, or on MIUI V6. Within that set,
        // adjustPan is chosen only for a device that is not MIUI V6, runs release 4.4.4 and uses
        // the Google input method; any other combination installs AndroidBug5497Workaround
        // instead.
        if (SysUtil.isSDKHigh4_4() || SysUtil.isMIUIV6())
        {
            if (SysUtil.isMIUIV6() || !Build.VERSION.RELEASE.equals("4.4.4") || !SysUtil.isGoogleInputMethod(LoginActivity.this))
            {
                AndroidBug5497Workaround.assistActivity(this);
            }
            else
            {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }


        // Done before initEvent, so the app id is registered before any view can trigger an auth
        // request.
        api= WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        initView();
        initEvent();
        initData();
    }

    /**
     * Must run before initEvent and initData, which dereference these fields. Disabling long-click
     * on the password field stops the long-press selection and paste menu from opening there.
     */
    private void initView()
    {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);
        btn_convert_register = (Button) findViewById(R.id.btn_convert_register);
        btn_convert_find = (Button) findViewById(R.id.btn_convert_find);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_pwd = (FilterEmojiEditText) findViewById(R.id.et_pwd);
        et_pwd.setLongClickable(false);
        et_pwd.addWidgetTextChangeListener();
        btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
        ivWxLogin =(ImageView)findViewById(R.id.iv_wx_login);
    }

    private void initEvent()
    {
        // Register and find-password both open FindAndRegisterActivity with request code 200. They
        // differ only in the "pager" extra, which carries the RESP_PWD_TYPE constant's name.
        btn_convert_register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), FindAndRegisterActivity.class);
                intent.putExtra("pager", RESP_PWD_TYPE.REGISTER.name());
                startActivityForResult(intent, 200);
            }
        });

        btn_convert_find.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), FindAndRegisterActivity.class);
                intent.putExtra("pager", RESP_PWD_TYPE.FIND.name());
                startActivityForResult(intent, 200);
            }
        });

        btn_login_submit.setOnClickListener(this);

        ivWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If WeChat is installed, it sends a SendAuth request with the userinfo scope and
                // WX_STATE, then finishes this activity at once without waiting for a reply.
                // Otherwise it only shows a toast.
                IWXAPI api= WXAPIFactory.createWXAPI(LoginActivity.this,"YOUR_WX_APP_ID");
                if(api.isWXAppInstalled()){
                    SendAuth.Req req=new SendAuth.Req();
                    req.scope="snsapi_userinfo";
                    req.state=WX_STATE;
                    api.sendReq(req);
                    finish();
                }else{
                    ToastUtil.showToast(GlobalApp.Ct(),"您还没有安装微信");
                }
            }
        });
    }

    private void initData()
    {
        tv_title_name.setText("用户登录");
    }

    /**
     * Checks run in a fixed order: empty phone, then empty password, then phone format. The first
     * check that fails shows its toast and stops, so an empty phone with an empty password reports
     * only the phone.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_login_submit:
                String phoneNum = et_phone_num.getText().toString();
                String pwd = et_pwd.getText().toString();
                if (TextUtils.isEmpty(phoneNum))
                {
                    ToastUtil.showToast(this, "手机号不可以为空");
                }
                else if (TextUtils.isEmpty(pwd))
                {
                    ToastUtil.showToast(this, "密码不可以为空");
                }
                else if (!RegexUtil.isPhoneNumber(phoneNum))
                {
                    ToastUtil.showToast(this,"请输入正确格式的手机号码");
                }
                else
                {
                    login(phoneNum, pwd);
                }
                break;
        }
    }

    /**
     * With no connection, it only shows a network-error toast and leaves the UI unchanged.
     * Otherwise it disables the button and shows the spinner before posting, so another tap cannot
     * send a second request while the first is pending.
     */
    private void login(final String phone,final String pwd)
    {
        if (AppUtil.isConnectInternet())
        {
            circular_progress_view.setVisibility(View.VISIBLE);
            btn_login_submit.setClickable(false);
            btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg_disable));
            NetSimpleImpl login = new NetSimpleImpl(queue());
            Map<String,String> param = new HashMap<>();
            param.put("phone",phone);
            param.put("password",pwd);
            login.Post(Api.LOGIN,param, new JsonResponse()
            {
                @Override
                public void onRequestSuccess(Request request, Record jsonEntities)
                {
                    // Only a code of 1 counts as success. Any other code shows the response's msg
                    // field and puts the button and spinner back to their idle state.
                    if(jsonEntities.getInt("code")==1)
                    {
                        ToastUtil.showToast(LoginActivity.this,"登陆成功");
                        // These events reach EventBus subscribers before navigation starts.
                        EventBus.getDefault().post(new MainLeftUpdateEvent());
                        EventBus.getDefault().post(new LoginDefaultAddrEvent());


                        // Finishing after the main activity starts takes the login screen off the
                        // back stack.
                        startActivity(PaoPaoMainActivity.class);
                        finish();
                    }
                    else
                    {
                        toast(jsonEntities.getString("msg"));
                        btn_login_submit.setClickable(true);
                        btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                        circular_progress_view.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onRequestFailure(Request request, Throwable throwable)
                {
                    // A failed request restores the same idle state as a rejected login, so the
                    // user can try again.
                    toast(throwable);
                    btn_login_submit.setClickable(true);
                    btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    circular_progress_view.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
        }
    }
}
