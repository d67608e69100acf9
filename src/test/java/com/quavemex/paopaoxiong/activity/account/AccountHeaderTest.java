/*
 * Drives the home drawer header through a login and a logout, then checks that a 401 reply sends
 * the categories screen to login. The first test starts from the logged-out header, opens register
 * and login from its links, signs in with a blank server nick, follows the header into the account
 * screen and logs out there, checking each time which header views show. The view handles are
 * taken before login so the later waits poll the same views.
 */
package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.main.MainActivity;
import com.quavemex.paopaoxiong.activity.main.PaoPaoMainActivity;

import org.junit.Test;

public class AccountHeaderTest extends AccountTestBase {

    @Test
    public void drawerHeaderFollowsTheLogin() throws Exception {
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        View links = home.findViewById(R.id.tv_account);
        View nick = home.findViewById(R.id.tv_user_name);
        home.findViewById(R.id.tv_register).performClick();
        assertEquals("用户注册", text(startNext(home, FindAndRegisterActivity.class), R.id.tv_title_name));
        home.findViewById(R.id.tv_login).performClick();
        LoginActivity login = startNext(home, LoginActivity.class);

        // A blank nick on the server makes the header fall back to the default name asserted
        // below.
        user().nick_name = "";
        type(login, R.id.et_phone_num, "13800000001");
        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        // The login reply arrives asynchronously, so the test waits for the nick view to show
        // before it checks that the links are hidden.
        waitFor(() -> nick.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, links.getVisibility());
        assertEquals("泡泡熊", text(home, R.id.tv_user_name));
        waitForImage("http://v.shop.example/upload/avatar/1.png");
        home.findViewById(R.id.iv_header).performClick();
        PersonalActivity personal = startNext(home, PersonalActivity.class);

        // Logging out before the profile has loaded would race the screen's own request, so the
        // test first waits for the phone number.
        waitFor(() -> !text(personal, R.id.tv_phone_num).isEmpty());
        personal.findViewById(R.id.btn_login_submit).performClick();
        waitFor(() -> links.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nick.getVisibility());
        // Once logged out, the header opens LoginActivity instead of PersonalActivity.
        home.findViewById(R.id.iv_header).performClick();
        assertEquals("LoginActivity", next(home));
    }

    @Test
    public void unauthorisedReplyOpensLoginFromCategories() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The server's 401 for the message request is what the open MainActivity is expected to
        // answer by starting LoginActivity.
        assertEquals(401, post("/ppxapi/user/getMyMessage").getInt("code"));
        assertEquals("LoginActivity", next(main));
    }
}
