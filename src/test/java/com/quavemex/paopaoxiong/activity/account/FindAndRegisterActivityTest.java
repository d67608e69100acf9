/*
 * Tests the one screen that registers, recovers and changes passwords; the "pager" extra picks
 * register or find, and the account screen opens it in modify mode. Each flow fills phone, code
 * and passwords, asks the server for an SMS code through the base class, and reads the toast of
 * the submit click. The tests check the order of the local field checks, the code countdown and
 * its resets, and that a new password works for a later login.
 */
package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavemex.paopaoxiong.R;

import org.junit.Test;

public class FindAndRegisterActivityTest extends AccountTestBase {
    /**
     * The number that registration and the countdown use, and that the binding test later binds.
     */
    private static final String PHONE = "13900000009";

    /**
     * Leaves the phone field as it is and returns the toast shown by the submit click.
     */
    private static String submit(FindAndRegisterActivity screen, String code, String pwd, String confirm) throws Exception {
        type(screen, R.id.et_checkcode, code);
        type(screen, R.id.et_pwd, pwd);
        type(screen, R.id.et_confirm_pwd, confirm);
        return clickToast(screen, R.id.btn_com_submit);
    }

    @Test
    public void registerMakesTheUserForThePhoneTheCodeWentTo() throws Exception {
        // The title shows which mode the "pager" extra selected.
        FindAndRegisterActivity screen = start(FindAndRegisterActivity.class, "pager", "REGISTER");
        assertEquals("用户注册", text(screen, R.id.tv_title_name));
        String code = code(screen, PHONE);
        assertEquals("注册成功", submit(screen, code, "abc123", "abc123"));
        assertEquals("LoginActivity", next(screen));
        assertTrue(screen.isFinishing());
        // A login post with the new password answering code 1 shows that the account exists on the
        // server.
        assertEquals(1, post("/ppxapi/user/login", "phone", PHONE, "password", "abc123").getInt("code"));
    }

    @Test
    public void fieldsAreCheckedInOrderThenTheServerWantsASentCode() throws Exception {
        // Each row holds phone, code, password, confirmation and expected toast. Each row fills
        // one more field, so the checks fire in order: empty fields, phone format, a four-digit
        // code, a length of 6 to 16, letters mixed with digits, then matching. For example "abc12"
        // has five characters and fails on length, while "abcdef" has no digit. The last row
        // passes every local check, so only the server refuses it, because no code was requested.
        String[][] cases = {
                {"", "", "", "", "手机号不可以为空"},
                {"1", "", "", "", "验证码不可以为空"},
                {"1", "1", "", "", "密码不可以为空"},
                {"1", "1", "1", "", "确认密码不可以为空"},
                {"1", "1", "1", "1", "请输入正确格式的手机号码"},
                {PHONE, "123", "1", "1", "验证码应为4位数字"},
                {PHONE, "1234", "abc12", "1", "密码应为6~16位字符"},
                {PHONE, "1234", "abcdef", "1", "密码必须同时包含字母和数字"},
                {PHONE, "1234", "abc123", "abc124", "两次密码输入不一致，请重新输入"},
                {PHONE, "1234", "abc123", "abc123", "请先获取验证码"}};
        FindAndRegisterActivity screen = start(FindAndRegisterActivity.class, "pager", "REGISTER");
        for (String[] c : cases) {
            type(screen, R.id.et_phone_num, c[0]);
            assertEquals(c[4], submit(screen, c[1], c[2], c[3]));
        }
        // After each refusal the submit button is clickable again and the screen stays open.
        assertTrue(screen.findViewById(R.id.btn_com_submit).isClickable());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void codeCountdownRunsAndResets() throws Exception {
        FindAndRegisterActivity screen = start(FindAndRegisterActivity.class, "pager", "FIND");
        View obtain = screen.findViewById(R.id.tv_obtain_checkcode);
        View timer = screen.findViewById(R.id.ll_checkcode_timer);
        code(screen, PHONE);
        assertEquals(View.GONE, obtain.getVisibility());
        assertEquals(View.VISIBLE, timer.getVisibility());
        // "59s后" is the first tick, which shows the countdown is running.
        waitFor(() -> text(screen, R.id.tv_checkcode_timer).equals("59s后"));
        // With the timer view's tag set to 2, the test expects the countdown to reach "0s后" within
        // seconds and to bring the obtain button back.
        screen.findViewById(R.id.tv_checkcode_timer).setTag(2);
        waitFor(() -> obtain.getVisibility() == View.VISIBLE);
        assertEquals("0s后", text(screen, R.id.tv_checkcode_timer));
        assertEquals(View.GONE, timer.getVisibility());

        // a second code for the phone within the minute is refused: the countdown resets
        assertEquals("验证码已发送，请稍后再试", clickToast(screen, R.id.tv_obtain_checkcode));
        assertEquals(View.VISIBLE, obtain.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
        // editing the phone stops a running countdown
        code(screen, "13900000008");
        type(screen, R.id.et_phone_num, "13900000007");
        assertEquals(View.VISIBLE, obtain.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
        // so does a failed request
        System.setProperty("http.proxyPort", "1");
        assertEquals(screen.getString(R.string.network_exception), clickToast(screen, R.id.tv_obtain_checkcode));
        assertEquals(View.VISIBLE, obtain.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
    }

    @Test
    public void findAndModifyPasswordTakeTheRightCode() throws Exception {
        FindAndRegisterActivity find = start(FindAndRegisterActivity.class, "pager", "FIND");
        assertEquals("找回密码", text(find, R.id.tv_title_name));
        String code = code(find, "13800000002");
        // The wrong code is picked so it can never equal the one sent: "1111" if the code is
        // "0000", otherwise "0000".
        assertEquals("验证码错误", submit(find, code.equals("0000") ? "1111" : "0000", "new123", "new123"));
        assertTrue(find.findViewById(R.id.btn_com_submit).isClickable());
        assertEquals("找回密码成功", submit(find, code, "new123", "new123"));
        assertTrue(find.isFinishing());
        assertEquals(1, post("/ppxapi/user/login", "phone", "13800000002", "password", "new123").getInt("code"));

        // The personal screen is expected to show the account that the login post just above
        // signed in.
        PersonalActivity personal = start(PersonalActivity.class);
        waitFor(() -> text(personal, R.id.tv_phone_num).equals("13800000002"));
        personal.findViewById(R.id.rl_modify_pwd).performClick();
        FindAndRegisterActivity modify = startNext(personal, FindAndRegisterActivity.class);
        assertEquals("修改密码", text(modify, R.id.tv_title_name));
        assertEquals("13800000002", text(modify, R.id.et_phone_num));
        // In modify mode the phone is filled in and locked, so code() is called with null and
        // types nothing.
        assertFalse(modify.findViewById(R.id.et_phone_num).isEnabled());
        assertEquals("修改密码成功", submit(modify, code(modify, null), "abc999", "abc999"));
        assertTrue(modify.isFinishing());
        assertEquals(1, post("/ppxapi/user/login", "phone", "13800000002", "password", "abc999").getInt("code"));
    }
}
