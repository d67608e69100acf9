/*
 * Checks WeChat sign-in: with WeChat absent every WeChat button only toasts, and answers are fed
 * to WXEntryActivity as if WeChat sent them. The state in the answer decides the outcome:
 * LoginActivity.WX_STATE logs in, "binds_" binds to the logged-in account, and a failed answer
 * goes back to LoginFirstActivity.
 */
package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXEntryActivityTest extends AccountTestBase {

    /** Starts WXEntryActivity as WeChat does with its answer to a sign-in request. */
    private static WXEntryActivity answer(int errCode, String code, String state) {
        // The extras are set under the SDK's own keys, so the activity parses them as a real
        // answer.
        Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, 1).putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_CODE, code).putExtra(WXAPIFactory.EXTRA_STATE, state);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatButtonsSayWeChatIsMissing() throws Exception {
        // Each screen's WeChat button gives the same toast.
        assertEquals("您还没有安装微信", clickToast(start(LoginActivity.class), R.id.iv_wx_login));
        assertEquals("您还没有安装微信", clickToast(start(LoginFirstActivity.class), R.id.iv_wx_login));
        login();
        PersonalActivity personal = start(PersonalActivity.class);
        waitFor(() -> text(personal, R.id.tv_is_wx).equals("未绑定"));
        assertEquals("您还没有安装微信", clickToast(personal, R.id.rl_is_wx));
    }

    @Test
    public void authorisationLogsInOrBindsElseBackToLogin() throws Exception {
        // A one-slot array lets the lambda hand back the activity it starts.
        WXEntryActivity[] wx = new WXEntryActivity[1];
        assertEquals("登陆成功", toastAfter(() -> wx[0] = answer(0, "wx-a", LoginActivity.WX_STATE)));
        assertTrue(wx[0].isFinishing());
        assertEquals("PaoPaoMainActivity", next(wx[0]));
        assertTrue(post("/ppxapi/user/profile").getBoolean("login"));

        login();
        // Logged in, "binds_" binds a new WeChat code, but "wx-a" already owns the account made by
        // the first login and is refused.
        assertEquals("绑定成功", toastAfter(() -> answer(0, "wx-b", "binds_")));
        assertEquals("该微信已绑定其他账号", toastAfter(() -> answer(0, "wx-a", "binds_")));

        // A non-zero error code ends the activity and sends the user back to LoginFirstActivity.
        wx[0] = answer(-2, null, LoginActivity.WX_STATE);
        assertTrue(wx[0].isFinishing());
        assertEquals("LoginFirstActivity", next(wx[0]));
    }
}
