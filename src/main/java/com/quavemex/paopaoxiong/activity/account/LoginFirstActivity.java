/*
 * Handles phone-and-password sign-in and WeChat authorization on a separate layout, with links to
 * registration and password recovery. onCreate chooses how the window reacts to the soft keyboard
 * and registers the WeChat API, then wires views and listeners. Submitting checks both fields
 * locally before login posts them to Api.LOGIN, keeping the submit button disabled while the
 * request is pending. A response code of 1 posts two EventBus events, opens the main screen and
 * finishes this activity. There is no title or progress spinner; the button's disabled look is the
 * only sign of a pending request.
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

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.main.PaoPaoMainActivity;
import com.quavemex.paopaoxiong.config.Api;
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
 * Listens for clicks on the submit button only; the register, find-password and WeChat views use
 * anonymous listeners.
 */
public class LoginFirstActivity extends BaseFragmentActivity implements View.OnClickListener
{

    private Button btn_convert_register;
    private Button btn_convert_find;
    private EditText et_phone_num;
    private FilterEmojiEditText et_pwd;
    private Button btn_login_submit;


    private IWXAPI api;
    private ImageView ivWxLogin;
    /**
     * Holds the same value as LoginActivity.WX_STATE, and is sent as the state of this screen's
     * WeChat auth requests.
     */
    public static final String WX_STATE = "wechat_xv_zoom";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist_login);

        // adjustPan is used only when the device is not MIUI V6, runs release 4.4.4 and uses the
        // Google input method. Every other KitKat-or-later or MIUI V6 case gets
        // AndroidBug5497Workaround, and older non-MIUI devices get neither.
        if (SysUtil.isSDKHigh4_4() || SysUtil.isMIUIV6())
        {
            if (SysUtil.isMIUIV6() || !Build.VERSION.RELEASE.equals("4.4.4") || !SysUtil.isGoogleInputMethod(LoginFirstActivity.this))
            {
                AndroidBug5497Workaround.assistActivity(this);
            }
            else
            {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }

        // Registration happens before initEvent attaches the WeChat click handler.
        api= WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        initView();
        initEvent();
        initData();
    }

    /**
     * Must run before initEvent dereferences these fields. The password field has long-click
     * disabled, so long-pressing it opens no selection or paste menu.
     */
    private void initView()
    {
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
        // Both account buttons start FindAndRegisterActivity with request code 200. The "pager"
        // extra, set to a RESP_PWD_TYPE constant name, tells register and find-password apart.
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
                // Creates a fresh API instance for the check. When WeChat is present, it sends a
                // userinfo-scope auth request tagged with WX_STATE and closes this screen right
                // away; otherwise it shows a toast.
                IWXAPI api= WXAPIFactory.createWXAPI(LoginFirstActivity.this,"YOUR_WX_APP_ID");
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

    /**
     * Left empty; this layout gets no title text from code.
     */
    private void initData()
    {

    }

    /**
     * Validation stops at the first failure: an empty phone, then an empty password, then a badly
     * formatted phone. For example, "123" with a password set passes the first two checks and
     * fails on format.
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
     * With no connectivity, only the network-error toast appears. Otherwise the button is made
     * unclickable and given its disabled background before the post, which blocks a duplicate
     * submit while the first is pending.
     */
    private void login(final String phone,final String pwd)
    {
        if (AppUtil.isConnectInternet())
        {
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
                    // A code other than 1 shows the server's msg and makes the button clickable
                    // again with its normal background.
                    if(jsonEntities.getInt("code")==1)
                    {
                        ToastUtil.showToast(LoginFirstActivity.this,"登陆成功");
                        EventBus.getDefault().post(new MainLeftUpdateEvent());
                        EventBus.getDefault().post(new LoginDefaultAddrEvent());


                        startActivity(PaoPaoMainActivity.class);
                        finish();
                    }
                    else
                    {
                        toast(jsonEntities.getString("msg"));
                        btn_login_submit.setClickable(true);
                        btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                    }
                }
                @Override
                public void onRequestFailure(Request request, Throwable throwable)
                {
                    // Request failures re-enable the button the same way as a rejected login, so
                    // the form can be submitted again.
                    toast(throwable);
                    btn_login_submit.setClickable(true);
                    btn_login_submit.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.shape_account_btn_bg));
                }
            });
        }
        else
        {
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
        }
    }

}
