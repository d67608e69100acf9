package com.quavemex.paopaoxiong.slark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.quavemex.paopaoxiong.ServerTestBase;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import me.zenvibex.slark.Slark;
import me.zenvibex.slark.http.NetworkError;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.response.ParseError;

public class NetSimpleImplTest extends ServerTestBase {
    private final List<Object> mResults = Collections.synchronizedList(new ArrayList<>());
    private final List<BurroEvent> mEvents = Collections.synchronizedList(new ArrayList<>());
    private NetSimpleImpl mNet;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Slark.init(app, new FixClient(app));
        Slark.host("datas", "http://api.example");
        mNet = new NetSimpleImpl(Slark.with(app));
    }

    public void onEvent(BurroEvent event) {
        mEvents.add(event);
    }

    /** Collects the result (a Record or a Throwable), checking it comes on the main thread. */
    private JsonResponse collect() {
        return new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                add(record);
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                add(throwable);
            }
        };
    }

    private void add(Object result) {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        mResults.add(result);
    }

    private Object result() throws Exception {
        waitFor(() -> !mResults.isEmpty());
        return mResults.remove(0);
    }

    @Test
    public void loginByFormPostIsKeptByCookie() throws Exception {
        mNet.Get("/ppxapi/user/profile", collect());
        Record profile = (Record) result();
        assertEquals(1, profile.getInt("code"));
        assertEquals(false, profile.getBoolean("login"));

        Map<String, String> param = new HashMap<>();
        param.put("phone", "13800000001");
        param.put("password", "123456");
        mNet.Post("/ppxapi/user/login", param, collect());
        assertEquals(1, ((Record) result()).getInt("code"));

        mNet.Get("/ppxapi/user/profile", new HashMap<>(), collect());
        profile = (Record) result();
        assertTrue(profile.getBoolean("login"));
        assertEquals("小明", profile.getRecord("user").getString("nick_name"));
    }

    @Test
    public void unauthorizedPostsBurroEvent() throws Exception {
        EventBus.getDefault().register(this);
        try {
            mNet.Get("/ppxapi/user/logout", collect());
            assertEquals(401, ((Record) result()).getInt("code"));
            assertEquals(401, mEvents.get(0).getCode());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void replyThatIsNotJsonFails() throws Exception {
        server.route("/ppxapi/plain", call -> call.send(200, "text/html", "<html>".getBytes(StandardCharsets.UTF_8)));
        mNet.Get("/ppxapi/plain", collect());
        assertTrue(result() instanceof ParseError);
    }

    @Test
    public void refusedConnectionFails() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        }
        mNet.Get("/ppxapi/user/profile", collect());
        assertTrue(result() instanceof NetworkError);
    }
}
