/*
 * Checks the version check the main screen runs when it starts. While the server reports the app's
 * own build, no dialog appears. Once /ppxapi/version answers build 2 with a file URL and notes, a
 * new MainActivity shows the notes in a dialog. Its positive button starts DownService with the
 * URL in the "version" extra, and running that service writes the apk under GlobalApp.sQuavemexDir
 * and starts an install view intent. AppUtil is also checked to answer 0 and null for a package
 * that is not installed.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.service.DownService;
import com.quavemex.paopaoxiong.util.AppUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

public class UpdateTest extends ServerTestBase {

    @Test
    public void newerBuildOffersTheUpdateAndDownloadsIt() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Three category buttons show that the screen's start-up replies have arrived, so the
        // absence of a dialog is not just an early look.
        waitFor(() -> ((android.widget.RadioGroup) main.findViewById(R.id.rg_category)).getChildCount() == 3);
        assertNull("the server's build is the app's own", ShadowDialog.getLatestDialog());
        assertEquals(0, AppUtil.getAppVersionCode(main, "com.example.absent"));
        assertNull(AppUtil.getAppVersionName(main, "com.example.absent"));

        String url = "http://api.shop.example/download/paopaoxiong.apk";
        // Build 2 is expected to be newer than the app's, so the next MainActivity offers the
        // update.
        server.route("/ppxapi/version", call -> call.ok("body", ShopServer.map("build", 2, "file_url", url, "content", "修复问题")));
        MainActivity again = start(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", text(dialog.getWindow().getDecorView(), R.id.tv_iphone_dialog_msg));
        dialog.findViewById(R.id.btn_iphone_dialog_pos).performClick();
        Intent start = shadowOf(again).getNextStartedService();
        assertEquals(DownService.class.getName(), start.getComponent().getClassName());
        assertEquals(url, start.getStringExtra("version"));

        // handleIntent runs the service's work on the test thread, so the file exists once this
        // returns.
        Robolectric.buildIntentService(DownService.class, start).create().handleIntent();
        File apk = new File(GlobalApp.sQuavemexDir, "paopaoxiong.apk");
        assertEquals(4096, apk.length());
        // The install intent is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/paopaoxiong.apk"));
    }
}
