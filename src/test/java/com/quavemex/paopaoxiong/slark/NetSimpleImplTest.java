/*
 * Routes a path to an HTML reply and sends a GET through NetSimpleImpl with a JSON callback, then
 * checks that the reply fails to parse. The failure callback must run on the main looper, and what
 * it receives must be a ParseError rather than a success record. The one-slot array lets the
 * anonymous callback store whichever result arrives for the waiting test thread.
 */
package com.quavemex.paopaoxiong.slark;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavemex.paopaoxiong.ServerTestBase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.response.ParseError;

public class NetSimpleImplTest extends ServerTestBase {

    @Test
    public void replyThatIsNotJsonFailsOnTheMainThread() throws Exception {
        server.route("/ppxapi/plain", call -> call.send(200, "text/html", "<html>".getBytes(StandardCharsets.UTF_8)));
        Object[] result = new Object[1];
        new NetSimpleImpl(Slark.with(RuntimeEnvironment.getApplication())).Get("/ppxapi/plain", new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                result[0] = record;
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = throwable;
            }
        });
        // Either callback fills the slot, so the wait ends on success as well as on failure.
        waitFor(() -> result[0] != null);
        assertTrue(result[0] instanceof ParseError);
    }
}
