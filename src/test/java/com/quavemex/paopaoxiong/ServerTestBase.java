package com.quavemex.paopaoxiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.ShopServer.User;

/**
 * Starts the shop server stand-in on a free port for each test, points the app's hosts at it through the
 * http proxy setting, and starts each test without cookies (not logged in). Its helpers drive the screens:
 * start, type, click, read texts, list rows, toasts and the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ShopServer server;

    public interface Action {
        void run() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        server = new ShopServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        if (CookieHandler.getDefault() instanceof CookieManager) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Takes the device off the network for the rest of the test. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Idles the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Posts the form to the server as the app does, through the app's cookie store; fails on a transport error. */
    public static Record post(String path, String... keyValues) throws Exception {
        final Object[] out = new Object[1];
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        new NetSimpleImpl(Slark.with(RuntimeEnvironment.getApplication())).Post(path, params, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                out[0] = record;
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                out[0] = throwable;
            }
        });
        waitFor(() -> out[0] != null);
        if (out[0] instanceof Throwable) {
            throw new AssertionError(out[0]);
        }
        return (Record) out[0];
    }

    /** Logs in the seeded user with a wallet balance (13800000001). */
    public static void login() throws Exception {
        assertEquals(1, post("/ppxapi/user/login", "phone", "13800000001", "password", "123456").getInt("code"));
    }

    /** The seeded user that login() logs in, as the server keeps it. */
    protected User user() {
        return server.findUser("13800000001");
    }

    /** Idles the main looper, letting its clock run 50 ms a round (screens hold some replies back), until true. */
    public static void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** Starts the activity with string extras (key, value, ...). */
    public static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows a list shows (its footers not counted). */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the action and answers the toast it leads to (waiting for a server reply when there is one). */
    public static String toastAfter(Action action) throws Exception {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    public static String clickToast(Activity activity, int id) throws Exception {
        return toastAfter(() -> activity.findViewById(id).performClick());
    }

    /** Starts the activity the given one started last, checking its class. */
    public static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The simple class name of the next activity the activity started, or null. */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Clicks each view and answers the simple names of the screens started, or the toast shown. */
    public static String clicks(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            activity.findViewById(id).performClick();
            String next = next(activity);
            out.append(next == null ? toast() : next).append(' ');
        }
        return out.toString().trim();
    }

    /** A cart entry as the app keeps it. */
    public static MyProduct product(String barcode, int isSpe, double price, int num) {
        MyProduct product = new MyProduct();
        product.pro_barcode = barcode;
        product.pro_name = barcode;
        product.is_spe = isSpe;
        product.pro_price = price;
        product.num = num;
        product.max_num = 99;
        return product;
    }
}
