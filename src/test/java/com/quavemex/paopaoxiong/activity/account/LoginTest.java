/*
 * Checks both login screens: fields checked in order, a wrong password refused, then a successful
 * login that moves on to PaoPaoMainActivity. The test object subscribes itself to the default
 * EventBus only around the successful login, and the two onEvent methods collect what that login
 * posts.
 */
package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.model.eventbus.LoginDefaultAddrEvent;
import com.quavemex.paopaoxiong.model.eventbus.MainLeftUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import de.greenrobot.event.EventBus;

public class LoginTest extends AccountTestBase {
    /**
     * Only filled while the test is registered, so it counts just the events of one login.
     */
    private final List<Object> mEvents = new ArrayList<>();

    public void onEvent(MainLeftUpdateEvent event) {
        mEvents.add(event);
    }

    public void onEvent(LoginDefaultAddrEvent event) {
        mEvents.add(event);
    }

    /**
     * Fills both fields and returns the toast of the submit click.
     */
    private static String login(Activity screen, String phone, String pwd) throws Exception {
        type(screen, R.id.et_phone_num, phone);
        type(screen, R.id.et_pwd, pwd);
        return clickToast(screen, R.id.btn_login_submit);
    }

    @Test
    public void loginChecksFieldsInOrderThenLogsIn() throws Exception {
        LoginActivity screen = start(LoginActivity.class);
        assertEquals("手机号不可以为空", login(screen, "", ""));
        assertEquals("密码不可以为空", login(screen, "138", ""));
        assertEquals("请输入正确格式的手机号码", login(screen, "138", "123456"));
        // The number exists but the password is wrong; the button must then become clickable again
        // and the progress view must be hidden.
        assertEquals("手机号或密码错误", login(screen, "13800000001", "654321"));
        assertTrue(screen.findViewById(R.id.btn_login_submit).isClickable());
        assertEquals(View.GONE, screen.findViewById(R.id.circular_progress_view).getVisibility());

        EventBus.getDefault().register(this);
        assertEquals("登陆成功", login(screen, "13800000001", "123456"));
        EventBus.getDefault().unregister(this);
        // The successful login is expected to post two events in all, one for the drawer and one
        // for the default address.
        assertEquals(2, mEvents.size());
        assertEquals("PaoPaoMainActivity", next(screen));
        assertTrue(screen.isFinishing());
        // The profile post sees the session that the app's login opened.
        assertTrue(post("/ppxapi/user/profile").getBoolean("login"));
    }

    @Test
    public void firstLoginScreenLogsInAndLinksToRegisterAndFind() throws Exception {
        LoginFirstActivity screen = start(LoginFirstActivity.class);
        // For 13800000002 the password 123456 is wrong; 654321 is the one that works below.
        assertEquals("手机号或密码错误", login(screen, "13800000002", "123456"));
        assertTrue(screen.findViewById(R.id.btn_login_submit).isClickable());
        screen.findViewById(R.id.btn_convert_register).performClick();
        assertEquals("用户注册", text(startNext(screen, FindAndRegisterActivity.class), R.id.tv_title_name));
        screen.findViewById(R.id.btn_convert_find).performClick();
        assertEquals("找回密码", text(startNext(screen, FindAndRegisterActivity.class), R.id.tv_title_name));

        assertEquals("登陆成功", login(screen, "13800000002", "654321"));
        assertEquals("PaoPaoMainActivity", next(screen));
        assertTrue(screen.isFinishing());
    }
}
