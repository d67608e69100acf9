/*
 * Checks the home screen: its list of rows holding two products or an ad, the cart badge and
 * counts kept in MainKeeper, product details, and the shortcut and drawer entries logged out and
 * in. Counts chosen on the categories screen are read back by the home list, and the cart total
 * read through ComTools adds up the kept entries.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends ServerTestBase {

    @Test
    public void homeShowsRowsKeepsTheCartAndOpensDetails() throws Exception {
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        // The alert text comes from the server, so its arrival marks that loading has finished.
        waitFor(() -> text(home, R.id.tv_alert).equals("每天17:00前下单，次日到店自提"));
        ListView list = (ListView) home.findViewById(R.id.lv_main_prolist);
        // Six rows: row 1 pairs two products, rows 2 and 5 show an ad, and row 4 holds a single
        // product.
        assertEquals(6, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("西红柿 黄瓜", text(row, R.id.tv_pro_name) + " " + text(row, R.id.tv_pro_name_2));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_ad_cell_layout).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.ll_pro_2).getVisibility());
        // a product followed by an ad keeps its row to itself
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.iv_ad_cell_layout).getVisibility());
        waitFor(() -> ((ImageView) home.findViewById(R.id.iv_main_banner)).getDrawable() != null);

        View badge = home.findViewById(R.id.view_shopcar_icon_badge);
        // The badge shows only while the kept cart has items.
        assertEquals(View.GONE, badge.getVisibility());
        row(list, 1).findViewById(R.id.iv_add_btn).performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        row(list, 1).findViewById(R.id.iv_remove_btn).performClick();
        // The second remove at count 0 keeps it at 0 rather than going negative, and the cart
        // entry is gone.
        row(list, 1).findViewById(R.id.iv_remove_btn).performClick();
        assertEquals("0", text(row(list, 1), R.id.tv_num));
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(MainKeeper.getInstance().getShopCar().isEmpty());

        // the special of the same barcode, chosen on the categories, is a cart entry of its own
        MainKeeper.getInstance().keepShopCar(new ArrayList<>(Arrays.asList(product("6900000000011", 1, 1.99, 1))));
        // Two of the second product and one tomato join the kept special: 1.99 + 2 × 2.8 + 3.5 =
        // 11.09.
        row(list, 1).findViewById(R.id.iv_add_btn_2).performClick();
        row(list, 1).findViewById(R.id.iv_add_btn_2).performClick();
        row(list, 1).findViewById(R.id.iv_add_btn).performClick();
        assertEquals("2", text(row(list, 1), R.id.tv_num_2));
        assertEquals(11.09, ComTools.getTotalPriceBySharePref(), 1e-9);
        // Removing the tomato leaves 1.99 + 5.6 = 7.59; the special stays, being its own entry.
        row(list, 1).findViewById(R.id.iv_remove_btn).performClick();
        assertEquals(7.59, ComTools.getTotalPriceBySharePref(), 1e-9);

        // Row 4's product has no detail: nothing opens and a toast says so.
        row(list, 4).findViewById(R.id.iv_pro_image).performClick();
        assertNull(next(home));
        assertEquals("该产品暂没有详情", toast());
        row(list, 1).findViewById(R.id.iv_pro_image).performClick();
        ProductDetailDialogActivity detail = startNext(home, ProductDetailDialogActivity.class);
        View page = detail.getWindow().getDecorView();
        assertEquals("西红柿 500g 3.5 4.0", text(page, R.id.tv_pro_name) + " " + text(page, R.id.tv_standard) + " "
                + text(page, R.id.tv_price) + " " + text(page, R.id.tv_pre_price));
        // The former price is struck through.
        assertTrue((((TextView) page.findViewById(R.id.tv_pre_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The description is loaded into a WebView as data with a base URL.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.tv_recommend)).getLastLoadDataWithBaseURL().data.contains("西红柿，500g装"));
    }

    @Test
    public void homeShowsTheCountsChosenOnTheCategories() throws Exception {
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_main_prolist);
        waitFor(() -> list.getAdapter().getCount() == 6);
        // Row 3 is the apple; one is added on the home list and one more on row 1 of the
        // categories' first page.
        row(list, 3).findViewById(R.id.iv_add_btn).performClick();
        home.findViewById(R.id.ll_category_btn).performClick();
        MainActivity main = startNext(home, MainActivity.class);
        waitFor(() -> ((RadioGroup) main.findViewById(R.id.rg_category)).getChildCount() == 3);
        row(CategoryTest.page(main, 0), 1).findViewById(R.id.iv_add_btn).performClick();
        main.findViewById(R.id.ll_back).performClick();
        // Back on home, the row reads the kept count 2, and one more add makes it 3 in the single
        // cart entry.
        assertEquals("苹果 2", text(row(list, 3), R.id.tv_pro_name) + " " + text(row(list, 3), R.id.tv_num));
        row(list, 3).findViewById(R.id.iv_add_btn).performClick();
        assertEquals(3, MainKeeper.getInstance().getShopCar().get(0).num);
    }

    @Test
    public void shortcutsAndDrawerOpenScreensLoginFirstWhereNeeded() throws Exception {
        int[] ids = {R.id.ll_category_btn, R.id.ll_shopcar_btn, R.id.ll_my_order_btn, R.id.ll_wallet_btn, R.id.rl_serve,
                R.id.rl_about, R.id.rl_wallet, R.id.rl_msg, R.id.rl_shop_search, R.id.rl_address, R.id.ll_goods_code, R.id.rl_my_order,
                R.id.rl_shop_car, R.id.rl_pro_category};
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        waitFor(() -> home.findViewById(R.id.circular_progress_view).getVisibility() == View.GONE);
        // Each id is clicked in order; the expected string lists the screen each opened or the
        // toast shown. Logged out, entries needing an account open LoginActivity, and the goods
        // code entry toasts instead.
        assertEquals("MainActivity ShopCarActivity LoginActivity LoginActivity ServeActivity AboutActivity LoginActivity "
                + "LoginActivity ShopSearchActivity LoginActivity 您还未登陆！ LoginActivity ShopCarActivity MainActivity", clicks(home, ids));

        login();
        PaoPaoMainActivity in = start(PaoPaoMainActivity.class);
        waitFor(() -> in.isLogin);
        // Logged in, each entry opens its own screen.
        assertEquals("MainActivity ShopCarActivity MyOrderActivity WalletActivity ServeActivity AboutActivity WalletActivity "
                + "MyMsgActivity ShopSearchActivity AddressFirstActivity SweepCodeActivity MyOrderActivity ShopCarActivity MainActivity", clicks(in, ids));

        in.drawer_layout.openDrawer(Gravity.LEFT, false);
        assertTrue(in.drawer_layout.isDrawerOpen(Gravity.LEFT));
        // Back first closes the open drawer instead of finishing.
        in.onBackPressed();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        until(() -> {
            in.getWindow().getDecorView().draw(canvas); // the drawer slides shut over drawn frames
            return !in.drawer_layout.isDrawerOpen(Gravity.LEFT);
        });
        assertFalse(in.isFinishing());
        // With the drawer shut, back finishes the screen.
        in.onBackPressed();
        assertTrue(in.isFinishing());
    }
}
