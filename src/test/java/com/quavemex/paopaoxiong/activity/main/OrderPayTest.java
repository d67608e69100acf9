/*
 * Drives the order screens through wallet, WeChat and Alipay payment against the test server,
 * checking the wallet balance and the orders it stores. The order helper keeps a cart in
 * MainKeeper and opens PostOrderActivity with the total worked out as the app does, while the kept
 * default address supplies the pick-up details. The user's balance starts at 100.0, as the
 * unchanged-balance checks show, so each payment can be traced from it.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.RechargeBean;
import com.quavemex.paopaoxiong.model.enumdata.ADDRESS_TYPE;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.OrderApi.Order;

public class OrderPayTest extends ServerTestBase {

    /**
     * Builds a pick-up address at the given shop; only shop id and name vary between calls.
     */
    private static AddrBean address(String shopId, String shopName) {
        AddrBean a = new AddrBean();
        a.name = "张三";
        a.phone = "13800000001";
        a.shop_id = shopId;
        a.shop_name = shopName;
        a.shop_addr = "农圣东街12号";
        a.shop_phone = "0536-5200101";
        return a;
    }

    /** Keeps the cart as the app does, opens the BUY order screen on its total; waits for the pick-up time if asked. */
    private PostOrderActivity order(boolean waitForTime, MyProduct... cart) throws Exception {
        // Total is the sum of price × num; for 3.5 × 2 and 2.8 × 3 it is 7.0 + 8.4 = 15.4.
        double total = 0;
        for (MyProduct p : cart) {
            total += p.pro_price * p.num;
        }
        MainKeeper.getInstance().keepShopCar(Arrays.asList(cart));
        Intent intent = new Intent().putExtra("total_price", total).putExtra("order_type", ORDER_TYPE.BUY.name());
        final PostOrderActivity activity = Robolectric.buildActivity(PostOrderActivity.class, intent).setup().get();
        // The pick-up time comes from the server, and buying is refused without it.
        if (waitForTime) {
            waitFor(() -> text(activity, R.id.tv_get_goods_time).length() > 0);
        }
        return activity;
    }

    /**
     * Reads the user's order list stored under key on the test server, orders or recharges.
     */
    private List<Order> orders(String key) {
        return user().data(key, ArrayList::new);
    }

    @Test
    public void walletPayTakesTheMoneyAndOpensSuccess() throws Exception {
        login();
        MainKeeper.getInstance().keepDefaultAddress(address("1", "小V自提超市(农圣东店)"));
        PostOrderActivity activity = order(true, product("6900000000011", 0, 3.5, 2),
                product("6900000000028", 0, 2.8, 3));
        ListView list = (ListView) activity.findViewById(R.id.lv_order_pro_detail);
        // Five rows for the two products.
        assertEquals(2 + 2 + 1, list.getAdapter().getCount());
        // Row 3 holds the second product's subtotal, 3 × 2.8 = 8.4.
        assertEquals("8.4", text(row(list, 3), R.id.tv_sub_cal_money));
        assertEquals("15.4", text(activity, R.id.tv_total_price));
        assertEquals("张三", text(activity, R.id.tv_name));

        // the address screen in MODIFY mode hands back another shop
        activity.findViewById(R.id.ll_modify_address).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ADDRESS_TYPE.MODIFY.name(), edit.getStringExtra("address_type"));
        AddrBean other = address("2", "小V自提超市(农圣西店)");
        // The result mimics the address screen's MODIFY reply, with name, phone and shop fields as
        // extras; the order screen then shows the new name.
        shadowOf(activity).receiveResult(edit, ADDRESS_TYPE.MODIFY.getCode(), new Intent().putExtra("name", "李四")
                .putExtra("phone", other.phone).putExtra("shop_name", other.shop_name)
                .putExtra("shop_addr", other.shop_addr).putExtra("shop_phone", other.shop_phone).putExtra("shop_id", "2"));
        assertEquals("李四", text(activity, R.id.tv_name));

        // Chooses the wallet, buys and confirms in the dialog.
        activity.findViewById(R.id.rl_pay_xiaov).performClick();
        activity.findViewById(R.id.btn_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_iphone_dialog_pos).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("购买成功", toast());
        assertEquals(BuySuccessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainKeeper.getInstance().getShopCar().isEmpty());
        // The balance drops by the total, 100 − 15.4 = 84.6, and the stored order carries the shop
        // handed back by the address screen.
        assertEquals(84.6, user().wallet, 0);
        assertEquals("小V自提超市(农圣西店)", orders("orders").get(0).shop_name);
    }

    @Test
    public void ordersAreCheckedBeforeAndByTheServer() throws Exception {
        login();
        MainKeeper.getInstance().keepDefaultAddress(address("1", "小V自提超市(农圣东店)"));
        // a zero total
        assertEquals("您还没有选择商品", clickToast(order(true), R.id.btn_buy));
        // a short balance: the server refuses, the button works again, nothing is taken
        PostOrderActivity activity = order(true, product("6900000000011", 0, 3.5, 30));
        activity.findViewById(R.id.rl_pay_xiaov).performClick();
        activity.findViewById(R.id.btn_buy).performClick();
        assertTrue(toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_iphone_dialog_pos).performClick())
                .contains("余额不足"));
        // The refused order, 30 × 3.5 = 105 against a balance of 100, leaves the button clickable,
        // the screen open, the balance at 100 and no order stored.
        assertTrue(activity.findViewById(R.id.btn_buy).isClickable());
        assertFalse(activity.isFinishing());
        assertEquals(100.0, user().wallet, 0);
        assertTrue(orders("orders").isEmpty());
        // no address
        MainKeeper.getInstance().cleanDefaultAddress();
        assertEquals("订单地址不能为空", clickToast(order(true, product("6900000000011", 0, 3.5, 1)), R.id.btn_buy));
        // no pick-up time: the server cannot be reached
        server.stop();
        activity = order(false, product("6900000000011", 0, 3.5, 1));
        // Without a server the pick-up time fetch ends in a network toast, and buying then stops
        // at the missing time.
        waitFor(() -> "网络异常，请稍后再试".equals(toast()));
        assertEquals("提货时间没有获取", clickToast(activity, R.id.btn_buy));
    }

    @Test
    public void weixinAndAlipayOrdersStayUnpaid() throws Exception {
        login();
        MainKeeper.getInstance().keepDefaultAddress(address("1", "小V自提超市(农圣东店)"));
        PostOrderActivity activity = order(true, product("6900000000011", 0, 3.5, 2));
        // WeChat is not installed under the test, so that payment stops at a toast; Alipay is
        // chosen next and fails.
        assertEquals("您还没有安装微信", clickToast(activity, R.id.btn_buy));
        activity.findViewById(R.id.rl_pay_alipay).performClick();
        assertEquals("支付失败", clickToast(activity, R.id.btn_buy));
        // Both attempts still stored an order on the server, each left unpaid, with the balance
        // and the cart untouched.
        assertEquals(2, orders("orders").size());
        for (Order order : orders("orders")) {
            assertEquals("待支付", order.order_state);
        }
        assertEquals(100.0, user().wallet, 0);
        assertEquals(1, MainKeeper.getInstance().getShopCar().size());
        assertFalse(activity.isFinishing());
        // offline nothing is sent and the button works again
        offline();
        assertEquals("网络异常，请稍后再试", clickToast(activity, R.id.btn_buy));
        assertTrue(activity.findViewById(R.id.btn_buy).isClickable());
    }

    @Test
    public void successButtonGoesHome() {
        BuySuccessActivity activity = start(BuySuccessActivity.class);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(PaoPaoMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void weixinReplies(int errCode) {
        // Builds the reply WXPayEntryActivity receives from WeChat with the given errCode; the
        // activity must finish once it has handled it.
        Intent reply = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup().get().isFinishing());
    }

    @Test
    public void weixinCallbackEndsTheOrder() throws Exception {
        MainKeeper.getInstance().keepDefaultAddress(address("1", "小V自提超市(农圣东店)"));
        PostOrderActivity activity = order(true, product("6900000000011", 0, 3.5, 2));
        View buy = activity.findViewById(R.id.btn_buy);
        // The button is made unclickable as it is while a payment runs; the callback must restore
        // it on failure.
        buy.setClickable(false);
        // errCode -2 counts as failure and leaves the order open; 0 counts as success, which
        // closes it and empties the cart.
        weixinReplies(-2);
        assertEquals("支付失败", toast());
        assertTrue(buy.isClickable());
        assertFalse(activity.isFinishing());
        weixinReplies(0);
        assertEquals("支付成功", toast());
        assertTrue(activity.isFinishing());
        assertTrue(MainKeeper.getInstance().getShopCar().isEmpty());
    }

    @Test
    public void rechargeIsPaidOnlyThroughItsProvider() throws Exception {
        login();
        RechargeBean bean = new RechargeBean();
        bean.pro_id = "1";
        bean.pro_name = "充值 9.9元";
        bean.price = 9.9;
        bean.num = 2;
        Intent intent = new Intent().putExtra("order_type", ORDER_TYPE.RECHARGE.name()).putExtra("total_price", 19.8)
                .putExtra("recharge_donation_list", new ArrayList<>(Arrays.asList(bean)));
        PostRechargeOrderActivity activity = Robolectric.buildActivity(PostRechargeOrderActivity.class, intent).setup().get();
        // Recharges cannot be paid from the wallet: its option is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_pay_xiaov).getVisibility());
        // The total comes from the intent, 2 × 9.9 = 19.8.
        assertEquals("19.8", text(activity, R.id.tv_total_price));
        assertEquals("您还没有安装微信", clickToast(activity, R.id.btn_buy));
        activity.findViewById(R.id.rl_pay_alipay).performClick();
        assertEquals("支付失败", clickToast(activity, R.id.btn_buy));
        // Each attempt stored a recharge order of 19.8.
        List<Order> recharges = orders("recharges");
        assertEquals(2, recharges.size());
        assertEquals(19.8, recharges.get(0).total, 0);

        // the provider's notice of payment (what WeChat or Alipay would send) raises the balance
        assertTrue(server.orders.paid(recharges.get(1).order_id));
        // Marking the second recharge paid adds 19.8 to the balance of 100, giving 119.8.
        assertEquals(119.8, user().wallet, 0);
        offline();
        assertEquals("网络异常，请稍后再试", clickToast(activity, R.id.btn_buy));
        assertTrue(activity.findViewById(R.id.btn_buy).isClickable());
    }
}
