/*
 * Checks the message list: an empty list toasts no data, then twelve messages page in and end with
 * the no-more toast. Opening the newest one shows its HTML and marks it read, both in the list
 * item and on the server.
 */
package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.model.MsgBean;

import org.junit.Test;

import shopserver.UserApi;

public class MyMsgActivityTest extends AccountTestBase {

    @Test
    public void messagesPageAndOpenMarkedRead() throws Exception {
        login();
        MyMsgActivity empty = start(MyMsgActivity.class);
        waitFor(() -> empty.getString(R.string.no_data).equals(toast()));

        // Twelve messages are more than the first page shows, so scrolling must load further
        // pages.
        for (int i = 1; i <= 12; i++) {
            UserApi.message(user(), "消息" + i, "<p>" + i + "</p>");
        }
        MyMsgActivity screen = start(MyMsgActivity.class);
        assertEquals("我的信息", text(screen, R.id.tv_title_name));
        ListView list = (ListView) screen.findViewById(R.id.lv_msg);
        // Waits for the first page to fill the list.
        until(() -> list.getCount() == 11);
        // at the end page 2 loads, and as the end is still in sight, page 3: empty, the list ends
        list.setSelection(10);
        until(() -> list.getCount() == 12);
        assertEquals(screen.getString(R.string.no_more), toast());

        // The list is newest first, and a new message starts unread (0).
        MsgBean first = (MsgBean) list.getItemAtPosition(0);
        assertEquals("消息12", first.title);
        assertEquals(0, first.read);
        // The click goes through the adapter's view for row 0, as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("消息12", page.getStringExtra("webview_title"));
        assertEquals("<p>12</p>", page.getStringExtra("content"));
        // The list item is marked read once the server accepts, and the following message post
        // sees 1 as well.
        waitFor(() -> first.read == 1);
        assertEquals(1, post("/ppxapi/user/getMyMessage").getEntityList("message", MsgBean.class).get(0).read);
    }
}
