/*
 * Checks the shopping cart screen and its link to the home list through the cart kept in
 * MainKeeper, which both screens read and write. Each part keeps a cart, starts ShopCarActivity
 * and reads counts, subtotals and the total from its views, while the home screen started first
 * stays alive and its row 1 reflects the kept counts of the two products on it.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.model.MyProduct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CartTest extends ServerTestBase {

    /**
     * Row 1 of the home list shows two products side by side; returns their counts as "first
     * second".
     */
    private static String counts(ListView home) {
        return text(row(home, 1), R.id.tv_num) + " " + text(row(home, 1), R.id.tv_num_2);
    }

    @Test
    public void cartChangesCountsClearsAndBuys() throws Exception {
        // kept when the tomato cost 3.0: the server's price now replaces it in the cart
        MainKeeper.getInstance().keepShopCar(Arrays.asList(product("6900000000011", 0, 3.0, 2), product("6900000000028", 0, 2.8, 1)));
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        ListView homeList = (ListView) home.findViewById(R.id.lv_main_prolist);
        // The home list shows six rows once loaded.
        waitFor(() -> homeList.getAdapter().getCount() == 6);
        assertEquals("2 1", counts(homeList));

        ShopCarActivity car = start(ShopCarActivity.class);
        View page = car.getWindow().getDecorView();
        ListView list = (ListView) car.findViewById(R.id.lv_shop_car);
        // The tomato counts at the server's price, 2 × 3.5 = 7.0, and one item at 2.8 brings the
        // total to 9.8.
        assertEquals("2 7.0 9.8", text(row(list, 0), R.id.tv_num) + " " + text(row(list, 0), R.id.tv_sub_cal_money) + " "
                + text(page, R.id.tv_total_price));
        // Adding on row 0 and removing the last unit on row 1 drops that row, so 3 × 3.5 = 10.5 is
        // both the subtotal and the total.
        row(list, 0).findViewById(R.id.iv_add_btn).performClick();
        row(list, 1).findViewById(R.id.iv_remove_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3 10.5 10.5", text(row(list, 0), R.id.tv_num) + " " + text(row(list, 0), R.id.tv_sub_cal_money) + " "
                + text(page, R.id.tv_total_price));
        car.finish();
        // The home list, alive behind the cart, shows the new counts once the cart closes.
        assertEquals("3 0", counts(homeList));

        car = start(ShopCarActivity.class);
        // The title bar's right text empties the cart: no rows, a total of 0.0, home counts at
        // zero, and buying then only toasts.
        car.findViewById(R.id.ll_titlebar_right_text).performClick();
        assertEquals("0 0.0", ((ListView) car.findViewById(R.id.lv_shop_car)).getAdapter().getCount() + " "
                + text(car, R.id.tv_total_price));
        assertEquals("0 0", counts(homeList));
        assertEquals("您还没有选择商品", clicks(car, R.id.btn_buy));

        MainKeeper.getInstance().keepShopCar(Arrays.asList(product("6900000000011", 0, 3.5, 2)));
        car = start(ShopCarActivity.class);
        car.findViewById(R.id.btn_buy).performClick();
        // With a cart the buy opens the order screen with total 2 × 3.5 = 7.0 and closes the cart.
        Intent order = shadowOf(car).getNextStartedActivity();
        assertEquals(PostOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(7.0, order.getDoubleExtra("total_price", 0), 1e-9);
        assertTrue(car.isFinishing());

        // adding stops at the product's cap
        MyProduct capped = product("6900000000011", 1, 1.99, 2);
        capped.max_num = 2;
        MainKeeper.getInstance().keepShopCar(Arrays.asList(capped));
        car = start(ShopCarActivity.class);
        list = (ListView) car.findViewById(R.id.lv_shop_car);
        row(list, 0).findViewById(R.id.iv_add_btn).performClick();
        assertEquals("已达到该商品的最大购买数量", toast());
        // The refused add leaves 2 units, 2 × 1.99 = 3.98, in the view and in the kept cart.
        assertEquals("2 3.98", text(row(list, 0), R.id.tv_num) + " " + text(car, R.id.tv_total_price));
        assertEquals(2, MainKeeper.getInstance().getShopCar().get(0).num);

        MainKeeper.getInstance().keepShopCar(Arrays.asList(product("6900000000011", 0, 3.5, 2)));
        // With is_buy_fail_flag set, buying hands the total back as a result with code 501.
        car = Robolectric.buildActivity(ShopCarActivity.class, new Intent().putExtra("is_buy_fail_flag", true)).setup().get();
        car.findViewById(R.id.btn_buy).performClick();
        ShadowActivity shadow = shadowOf(car);
        assertEquals(501, shadow.getResultCode());
        assertEquals(7.0, shadow.getResultIntent().getDoubleExtra("total_price", 0), 1e-9);
    }
}
