/*
 * Checks the category screen: a tab per category, a ViewPager of product pages and a cart bar that
 * tracks the kept cart against an offer threshold. Tests wait for the three tabs before reading
 * pages, which are reached only through their pager fragments.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.controls.PullToFreshWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CategoryTest extends ServerTestBase {

    /**
     * Finds a page's list through the tag FragmentPagerAdapter gives its fragments,
     * android:switcher:<pager id>:<index>; that fragment's view must already exist.
     */
    static ListView page(MainActivity main, int index) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + index)
                .getView().findViewById(R.id.lv_product);
    }

    @Test
    public void categoriesFillPagesCapCountsAndShowTiers() throws Exception {
        MainActivity main = start(MainActivity.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_category);
        waitFor(() -> tabs.getChildCount() == 3);
        // With an empty cart the offer still needs the full 30.0.
        assertEquals("满30元送鸡蛋一盒 (还差30.0)", text(main, R.id.tv_act) + " " + text(main, R.id.tv_act_price));
        // Both the cart bar and the buy button only toast while the cart is empty.
        assertEquals("购物车里空空如也 您还没有选择商品", clicks(main, R.id.ll_shop_car, R.id.btn_buy));

        ListView first = page(main, 0);
        assertEquals("【特价】苹果", text(row(first, 0), R.id.tv_pro_name));
        // The first product allows one unit: the second tap is refused with a toast and the count
        // stays 1.
        for (int i = 0; i < 2; i++) {
            row(first, 0).findViewById(R.id.iv_add_btn).performClick();
        }
        assertEquals("已达到该商品的最大购买数量", toast());
        assertEquals("1", text(row(first, 0), R.id.tv_num));
        // Adding row 3 brings the total to 14.7, so the offer line shows 30 − 14.7 = 15.3 still to
        // go.
        row(first, 3).findViewById(R.id.iv_add_btn).performClick();
        assertEquals("14.7", text(main, R.id.tv_total_price));
        assertEquals("(还差15.3)", text(main, R.id.tv_act_price));

        main.findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(PostOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(14.7, order.getDoubleExtra("total_price", 0), 1e-9);
        // Once the cart holds items the cart bar opens the cart screen.
        assertEquals("ShopCarActivity", clicks(main, R.id.ll_shop_car));
    }

    @Test
    public void otherCategoriesPageAsScrolledAndRefresh() throws Exception {
        MainActivity main = start(MainActivity.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_category);
        waitFor(() -> tabs.getChildCount() == 3);
        // Tab 1's first page gives at least ten rows.
        tabs.getChildAt(1).performClick();
        ListView vegetables = page(main, 1);
        until(() -> rows(vegetables) >= 10);
        // Selecting row 9 loads the next page, 13 rows in all; selecting the last then finds no
        // more.
        vegetables.setSelection(9);
        until(() -> rows(vegetables) == 13);
        assertEquals("【特价】西红柿 生菜", text(row(vegetables, 0), R.id.tv_pro_name) + " " + text(row(vegetables, 12), R.id.tv_pro_name));
        vegetables.setSelection(12);
        until(() -> "没有更多了".equals(toast()));
        // chosen elsewhere meanwhile: the refreshed page shows it
        MainKeeper.getInstance().keepShopCar(Arrays.asList(product("6900000000011", 1, 1.99, 2)));
        // The list sits in a PullToFreshWrapper, whose refresh reloads the page with the counts
        // now kept.
        PullToFreshWrapper pull = (PullToFreshWrapper) vegetables.getParent();
        pull.doRefresh();
        until(() -> text(row(vegetables, 0), R.id.tv_num).equals("2"));
        // offline a pull ends at once
        offline();
        pull.doRefresh();
        // Offline the pull returns to its pull-down label at once, without waiting.
        assertEquals(main.getString(R.string.refresh_pull_down), text(pull, R.id.pull_to_refresh_text));
    }

    @Test
    public void pagesKeepTheirCategoryWhenRecreated() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ((RadioGroup) screen.get().findViewById(R.id.rg_category)).getChildCount() == 3);
        // After recreation the pager's fragments are restored by tag, and page 0 must again show
        // the first category's products.
        screen.recreate();
        MainActivity again = screen.get();
        waitFor(() -> ((RadioGroup) again.findViewById(R.id.rg_category)).getChildCount() == 3);
        until(() -> rows(page(again, 0)) > 0);
        assertEquals("【特价】苹果", text(row(page(again, 0), 0), R.id.tv_pro_name));
    }
}
