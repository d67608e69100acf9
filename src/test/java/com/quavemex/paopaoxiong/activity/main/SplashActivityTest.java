/*
 * Checks where the splash screen leads and the small screens around it. The guide opens on first
 * run, the first login screen opens once the guide has been seen, and the main screen opens when
 * logged in. afterSplash holds the shared route: start the splash, wait for the login flag if a
 * login is expected, advance the main looper past the delay, then read the class it started. The
 * remaining tests cover the guide's last-page button, the web page screen with a URL or with
 * inline HTML, and the titles of three plain screens.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.activity.account.LoginFirstActivity;
import com.quavemex.paopaoxiong.config.GlobalKeeper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class SplashActivityTest extends ServerTestBase {

    /** Starts the splash, waits for its profile reply when logged in, lets its 2 seconds pass and answers the class it opens. */
    private String afterSplash(boolean loggedIn) throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // When not logged in, the condition holds at once and nothing is awaited.
        waitFor(() -> !loggedIn || GlobalKeeper.getInstance().getIsLogin());
        // Without moving the looper on, the delayed start would not have run, and both isFinishing
        // and getNextStartedActivity would find nothing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuideOnce() throws Exception {
        assertEquals(GuideViewActivity.class.getName(), afterSplash(false));
        // The second run in the same test is expected to skip the guide, so the first run must
        // have recorded that it was shown.
        assertEquals(LoginFirstActivity.class.getName(), afterSplash(false));
    }

    @Test
    public void loggedInOpensTheMainScreen() throws Exception {
        // The guide flag is cleared before logging in so the splash takes the logged-in branch
        // rather than the guide.
        GlobalKeeper.getInstance().keepIsGuide(false);
        login();
        assertEquals(PaoPaoMainActivity.class.getName(), afterSplash(true));
    }

    @Test
    public void guideLastPageGoesOn() {
        GuideViewActivity guide = start(GuideViewActivity.class);
        View go = guide.findViewById(R.id.tv_inter_main_btn);
        // The enter button stays hidden until the third page (index 2) is current.
        assertEquals(View.GONE, go.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_container)).setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(LoginFirstActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Going on also finishes the guide, so back does not return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void webPageShowsUrlOrInlineHtml() {
        Intent url = new Intent().putExtra("webview_title", "关于").putExtra("webview_url", "http://www.shop.example/a.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, url).setup().get();
        assertEquals("关于", text(page, R.id.tv_title_name));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview_body));
        // With only webview_url given, the page loads that URL.
        assertEquals("http://www.shop.example/a.html", web.getLastLoadedUrl());

        // mark "1" switches the page to show the content extra as HTML, read back through
        // loadDataWithBaseURL.
        Intent html = new Intent().putExtra("mark", "1").putExtra("webview_title", "消息").putExtra("content", "<p>你好</p>");
        page = Robolectric.buildActivity(WebViewActivity.class, html).setup().get();
        assertEquals("消息", text(page, R.id.tv_title_name));
        web = shadowOf((WebView) page.findViewById(R.id.webview_body));
        assertEquals("<p>你好</p>", web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void plainScreensShowTheirTitles() {
        assertEquals("客户服务", text(start(ServeActivity.class), R.id.tv_title_name));
        assertEquals("扫一扫", text(start(SweepCodeActivity.class), R.id.tv_title_name));
        // Only the start of the about title is fixed, so just its prefix is compared.
        assertTrue(text(start(AboutActivity.class), R.id.tv_title_name).startsWith("关于"));
    }
}
