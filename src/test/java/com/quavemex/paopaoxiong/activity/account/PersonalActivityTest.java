/*
 * Tests the account settings screen with the user's details, phone binding for a WeChat account,
 * nick and real-name edits, the avatar from pick through crop to upload, and logout. open()
 * returns only once the profile has filled the phone field, so the later checks read loaded data.
 * Other screens are started alongside it so the test can check that they refresh after an edit.
 */
package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.main.MainKeeper;
import com.quavemex.paopaoxiong.activity.main.PaoPaoMainActivity;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.MyProduct;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonalActivityTest extends AccountTestBase {

    /**
     * Any text counts as loaded, "未绑定" included, so open() also works for an account that has no
     * phone.
     */
    private PersonalActivity open() throws Exception {
        PersonalActivity screen = start(PersonalActivity.class);
        waitFor(() -> !text(screen, R.id.tv_phone_num).isEmpty());
        return screen;
    }

    @Test
    public void accountScreenShowsTheUserOrOpensLogin() throws Exception {
        // Without a login the screen finishes itself and opens LoginActivity.
        PersonalActivity out = start(PersonalActivity.class);
        waitFor(out::isFinishing);
        assertEquals("LoginActivity", next(out));

        login();
        PersonalActivity screen = open();
        assertEquals("账户设置", text(screen, R.id.tv_title_name));
        assertEquals("小明", text(screen, R.id.tv_nick));
        assertEquals("张三", text(screen, R.id.tv_rel_name));
        assertEquals("13800000001", text(screen, R.id.tv_phone_num));
        assertEquals("未绑定", text(screen, R.id.tv_is_wx));
        // The avatar is loaded from the images host joined with the user's path.
        waitForImage("http://images.example/upload/avatar/1.png");
    }

    @Test
    public void boundPhoneShowsOnTheAccountScreen() throws Exception {
        // A WeChat sign-in makes an account with no phone, which the screen shows as unbound.
        post("/ppxapi/user/wxlogin", "code", "wx-c", "plat", "android");
        PersonalActivity screen = open();
        assertEquals("未绑定", text(screen, R.id.tv_phone_num));
        assertEquals("已绑定", text(screen, R.id.tv_is_wx));
        screen.findViewById(R.id.rl_phone_num).performClick();
        BindingsPhoneActivity bind = startNext(screen, BindingsPhoneActivity.class);
        // 13800000002 belongs to another account, so binding it is refused, while the free number
        // binds and the account screen then refreshes.
        type(bind, R.id.et_checkcode, code(bind, "13800000002"));
        assertEquals("该手机号已绑定其他账号", clickToast(bind, R.id.btn_com_submit));
        type(bind, R.id.et_checkcode, code(bind, "13900000009"));
        assertEquals("绑定成功", clickToast(bind, R.id.btn_com_submit));
        assertTrue(bind.isFinishing());
        waitFor(() -> text(screen, R.id.tv_phone_num).equals("13900000009"));
    }

    @Test
    public void nickAndRealNameEditsRefreshAccountAndDrawer() throws Exception {
        login();
        // The home screen is started first, so its drawer is open to take the update when the nick
        // changes.
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        PersonalActivity screen = open();
        screen.findViewById(R.id.rl_nick).performClick();
        ModifyNickActivity nick = startNext(screen, ModifyNickActivity.class);
        assertEquals("修改昵称", text(nick, R.id.tv_title_name));
        assertEquals("输入不可以为空", clickToast(nick, R.id.btn_login_submit));
        // Eleven characters exceed the ten allowed.
        type(nick, R.id.et_nick, "一二三四五六七八九十a");
        assertEquals("输入长度不能超过10个汉字", clickToast(nick, R.id.btn_login_submit));
        EditText field = (EditText) nick.findViewById(R.id.et_nick);
        // A two-char emoji (a surrogate pair) typed over chars 1 to 5 is refused by the field, so
        // the text stays unchanged.
        field.setText("一二三四五六七八九十");
        field.setSelection(1, 5);
        field.getText().replace(1, 5, "\uD83D\uDE00"); // an emoji typed over the selection
        assertEquals("一二三四五六七八九十", field.getText().toString());
        // Exactly ten characters are accepted.
        assertEquals("修改成功", clickToast(nick, R.id.btn_login_submit));
        assertTrue(nick.isFinishing());
        waitFor(() -> text(screen, R.id.tv_nick).equals("一二三四五六七八九十"));
        waitFor(() -> text(home, R.id.tv_user_name).equals("一二三四五六七八九十"));

        // The same activity is used for the real name, and only the title differs.
        screen.findViewById(R.id.rl_rel_name).performClick();
        ModifyNickActivity rel = startNext(screen, ModifyNickActivity.class);
        assertEquals("修改真实姓名", text(rel, R.id.tv_title_name));
        type(rel, R.id.et_nick, "李四");
        assertEquals("修改成功", clickToast(rel, R.id.btn_login_submit));
        waitFor(() -> text(screen, R.id.tv_rel_name).equals("李四"));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndServed() throws Exception {
        login();
        PersonalActivity screen = open();
        screen.findViewById(R.id.iv_head).performClick();
        // Item 1 of the chooser dialog is expected to ask for an image with ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = File.createTempFile("picked", ".png");
        // A 3×2 PNG gives the upload a width that can be checked at the end.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Picking leads to a crop request on the picked file.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // the crop screen writes its output where it is told
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output folder may not exist yet, so it is made before the copy.
        cropped.getParentFile().mkdirs();
        Files.copy(picked.toPath(), cropped.toPath());
        // Returning from the crop uploads the file, and the upload is confirmed by its toast.
        assertEquals("头像修改成功", toastAfter(() -> shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent())));

        // The server gives the upload a new path in place of the old one.
        String head = user().head_icon;
        assertNotEquals("/upload/avatar/1.png", head);
        waitForImage("http://images.example" + head);
        // Fetching the new path from the local server proves that the stored file is the 3-wide
        // image.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + head).openStream()) {
            assertEquals(3, ImageIO.read(in).getWidth());
        }
    }

    @Test
    public void logoutEndsTheSessionAndClearsCartAndAddress() throws Exception {
        login();
        // A cart and a default address are kept first, so that logout can be seen clearing them.
        MainKeeper.getInstance().keepShopCar(Collections.singletonList(new MyProduct()));
        MainKeeper.getInstance().keepDefaultAddress(new AddrBean());
        PersonalActivity screen = open();
        assertEquals("您已经退出账号", clickToast(screen, R.id.btn_login_submit));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginFirstActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes the first login screen replace the whole back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(screen.isFinishing());
        assertTrue(MainKeeper.getInstance().getShopCar().isEmpty());
        assertNull(MainKeeper.getInstance().getDefaultAddress());
        // The server session has ended as well.
        assertFalse(post("/ppxapi/user/profile").getBoolean("login"));
    }
}
