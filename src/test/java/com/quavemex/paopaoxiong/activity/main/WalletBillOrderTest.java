/*
 * Drives the wallet, bill and order list screens against the shop server. buy posts wallet orders
 * straight to the submit route, and each one adds an order and a bill for the logged-in user,
 * which gives the lists their data. The wallet test covers choosing recharges, money-rounded
 * totals, the hand-off to the recharge order screen and a reload on PriceEvent. The bill and order
 * tests load pages of 10 plus a footer row, ask for the next page from onScroll at the end, and
 * drop the footer once nothing more comes. On the order list each closed order takes three rows,
 * and opening it adds one row per line item.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.controls.PullToFreshWrapper;
import com.quavemex.paopaoxiong.model.OrderBean;
import com.quavemex.paopaoxiong.model.OrderItem;
import com.quavemex.paopaoxiong.model.OverOrder;
import com.quavemex.paopaoxiong.model.RechargeBean;
import com.quavemex.paopaoxiong.model.eventbus.PriceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.nutz.json.Json;
import org.robolectric.shadows.ShadowToast;

import shopserver.OrderApi.Order;

public class WalletBillOrderTest extends ServerTestBase {

    /** Places a wallet order at shop 1 the way PostOrderActivity sends it: pairs of barcode, number. */
    private static void buy(Object... lines) throws Exception {
        List<OrderItem> details = new ArrayList<>();
        // Arguments come in pairs, so an odd count would fail on lines[i + 1].
        for (int i = 0; i < lines.length; i += 2) {
            OrderItem item = new OrderItem();
            item.pro_barcode = (String) lines[i];
            item.num = (Integer) lines[i + 1];
            details.add(item);
        }
        Map<String, Object> cart = new HashMap<>();
        cart.put("order", new OrderBean("1", 0, "张三", "13800000001", "小V钱包", "", ""));
        cart.put("details", details);
        // A code of 1 means the server accepted and paid the order.
        assertEquals(1, post("/ppxapi/order/submit", "cart", Json.toJson(cart)).getInt("code"));
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    @Test
    public void walletChoosesRechargesAndOpensBills() throws Exception {
        login();
        final WalletActivity activity = start(WalletActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_donation);
        // 100.0 is the starting wallet balance, and the 3 rows are the recharge choices.
        until(() -> count(list) == 3 && text(activity, R.id.tv_wallet).equals("100.0"));
        activity.findViewById(R.id.btn_buy).performClick();
        // With nothing chosen the total is 0, and buying is refused with a toast.
        assertEquals("充值金额不能为0", toast());

        // 9.9 three times is 29.700000000000003 in doubles: the total is rounded as money at each step
        View row = row(list, 0);
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.iv_add_btn).performClick();
        }
        // Three taps give 29.7; removing one gives 19.8, each already rounded as money.
        assertEquals("29.7", text(activity, R.id.tv_total_price));
        row.findViewById(R.id.iv_remove_btn).performClick();
        assertEquals("19.8", text(activity, R.id.tv_total_price));

        activity.findViewById(R.id.btn_buy).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostRechargeOrderActivity.class.getName(), next.getComponent().getClassName());
        // A zero delta works only because the total passed on is rounded money.
        assertEquals(19.8, next.getDoubleExtra("total_price", 0), 0);
        @SuppressWarnings("unchecked")
        List<RechargeBean> chosen = (List<RechargeBean>) next.getSerializableExtra("recharge_donation_list");
        assertEquals(1, chosen.size());
        // One recharge choice taken twice travels as a single item with num 2.
        assertEquals(2, chosen.get(0).num);

        activity.findViewById(R.id.rl_money).performClick();
        assertEquals(BillActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // prices told anew: the list reloads and the chosen total goes with it
        EventBus.getDefault().post(new PriceEvent());
        // The chosen total is cleared at once, before the list has reloaded.
        assertEquals("0.0", text(activity, R.id.tv_total_price));
        until(() -> count(list) == 3);
        assertEquals("充值金额不能为0", clickToast(activity, R.id.btn_buy));
    }

    @Test
    public void offlineOrdersStopRefreshing() throws Exception {
        login();
        offline();
        MyOrderActivity orders = start(MyOrderActivity.class);
        // Offline, the pull-to-refresh label returns to its pull-down text, so the refresh has
        // stopped.
        assertEquals(orders.getString(R.string.refresh_pull_down), text(orders, R.id.pull_to_refresh_text));
    }

    @Test
    public void billsPageAndRefresh() throws Exception {
        login();
        for (int i = 0; i < 11; i++) {
            buy("6900000000011", 1);
        }
        BillActivity activity = start(BillActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_bill);
        // A first page of 10 bills plus the footer row.
        until(() -> count(list) == 10 + 1);
        View row = row(list, 0);
        assertEquals("购物消费（小V钱包）", text(row, R.id.tv_type));
        assertEquals("-3.5", text(row, R.id.tv_money));
        // The newest bill is the last purchase: 100 − 11 × 3.5 = 61.5.
        assertEquals("余额：61.5", text(row, R.id.tv_balance));

        // The last visible row reaching the total asks for the next page, which holds the one
        // remaining bill.
        activity.onScroll(list, 0, 11, 11);
        until(() -> count(list) == 11 + 1);
        // Earlier toasts are cleared so that only the no-more toast from the next call is read.
        ShadowToast.reset();
        activity.onScroll(list, 0, 12, 12);
        // When nothing more comes, the footer row goes: 11 bills, no footer.
        until(() -> count(list) == 11);
        assertEquals("没有更多了", toast());

        ((PullToFreshWrapper) activity.findViewById(R.id.fresh_wrapper_container)).doRefresh();
        // Refreshing reloads from the first page and brings the footer back.
        until(() -> count(list) == 10 + 1 && list.getFooterViewsCount() == 1);
    }

    @Test
    public void ordersPageAndOpenTheirGoods() throws Exception {
        login();
        for (int i = 0; i < 10; i++) {
            buy("6900000000011", 1);
        }
        // The newest order has two lines: 2 × 3.5 + 3 × 2.8 = 15.4.
        buy("6900000000011", 2, "6900000000028", 3);
        List<Order> orders = user().data("orders", ArrayList::new);
        // Orders are kept newest first, so index 10 is the oldest, which lands on the second page.
        orders.get(10).order_state = "已完成";
        MyOrderActivity activity = start(MyOrderActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_my_order);
        until(() -> count(list) == 10 * 3 + 1);
        // Row 0 is the newest order's top row; its second row holds shop, total and state.
        assertEquals(orders.get(0).create_time, text(row(list, 0), R.id.tv_pay_time));
        View bottom = row(list, 1);
        assertEquals("小V自提超市(农圣东店)", text(bottom, R.id.tv_shop_name));
        assertEquals("15.4", text(bottom, R.id.tv_total_price));
        ImageView state = (ImageView) bottom.findViewById(R.id.iv_order_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        // A paid order still waiting for pick-up shows order_get.
        assertEquals(R.drawable.order_get, shadowOf(state.getDrawable()).getCreatedFromResId());

        View open = row(list, 0).findViewById(R.id.rl_open_container_content);
        open.performClick();
        // Opening the newest order inserts one row for each of its two lines.
        assertEquals(10 * 3 + 2 + 1, count(list));
        assertEquals("7.0", text(row(list, 1), R.id.tv_sub_total_price));
        assertEquals("8.4", text(row(list, 2), R.id.tv_sub_total_price));

        activity.onScroll(list, 0, 33, 33);
        // After the second page loads: 11 orders of 3 rows, plus the 2 open line rows and the
        // footer.
        waitFor(() -> count(list) == 11 * 3 + 2 + 1);
        // Row 33 is the oldest order's second row: 5 rows for the open order plus 9 × 3 before it
        // gives 32 for its top row.
        state = (ImageView) row(list, 33).findViewById(R.id.iv_order_state);
        assertEquals(R.drawable.order_finish, shadowOf(state.getDrawable()).getCreatedFromResId());
        open.performClick();
        // Tapping the same top row again closes it and removes its line rows.
        assertEquals(11 * 3 + 1, count(list));
    }

    private static String types(ListView list) {
        StringBuilder types = new StringBuilder();
        // The footer row holds no OverOrder, so it is left out.
        for (int i = 0; i < count(list) - list.getFooterViewsCount(); i++) {
            types.append(((OverOrder) list.getAdapter().getItem(i)).type.name().charAt(0));
        }
        return types.toString();
    }

    private static void tap(ListView list, int row) {
        row(list, row).findViewById(R.id.rl_open_container_content).performClick();
    }

    @Test
    public void orderRowsOpenAndCloseOneOrderAtATime() throws Exception {
        login();
        buy("6900000000011", 1);
        buy("6900000000011", 1, "6900000000028", 1);
        buy("6900000000028", 1);
        MyOrderActivity activity = start(MyOrderActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_my_order);
        until(() -> count(list) == 3 * 3 + 1);
        tap(list, 3);
        // Tapping row 3, the second order's top row, adds one C row for each of its two lines.
        assertEquals("TBL" + "TCCBL" + "TBL", types(list));
        tap(list, 0);
        // Opening the first order leaves the second open too.
        assertEquals("TCBL" + "TCCBL" + "TBL", types(list));
        tap(list, 4);
        // Row 4 is now the second order's top row, so this tap closes it.
        assertEquals("TCBL" + "TBL" + "TBL", types(list));
        tap(list, 0);
        assertEquals("TBL" + "TBL" + "TBL", types(list));
    }
}
