package com.quavemex.paopaoxiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in on a free port for each test, points the app's hosts at it through the
 * http proxy setting, and starts each test without cookies (not logged in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ShopServer server;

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
}
