/*
 * Drives the product search screen against the test server, from an empty key to paging and then
 * to the cart. A whitespace-only key is refused with a prompt, an unknown key ends in a no-data
 * toast, and a known key loads results page by page as the selection moves down, until the end
 * toast. Two results are then added to the cart, and the test checks the total, the cart held by
 * MainKeeper, the order screen's intent and the shop-car button. The home list is opened first so
 * that, once search closes, its rows can show the cart change.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;

import org.junit.Test;

public class SearchTest extends ServerTestBase {

    @Test
    public void searchPagesChangesTheCartAndTellsOtherLists() throws Exception {
        PaoPaoMainActivity home = start(PaoPaoMainActivity.class);
        ListView homeList = (ListView) home.findViewById(R.id.lv_main_prolist);
        // The home list must have loaded its 6 rows before search starts, or there would be no row
        // to carry the cart change checked at the end.
        waitFor(() -> homeList.getAdapter().getCount() == 6);

        ProductSearchActivity search = start(ProductSearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_product_search);
        ListView list = (ListView) search.findViewById(R.id.lv_product_search);
        // Two spaces count as no key: the click only answers with the enter-a-name prompt and no
        // search is sent.
        key.setText("  ");
        assertEquals("请输入要搜索的商品名称", clicks(search, R.id.ll_product_search));
        key.setText("榴莲");
        search.findViewById(R.id.ll_product_search).performClick();
        until(() -> "暂无数据".equals(toast()));
        key.setText("蔬菜");
        search.findViewById(R.id.ll_product_search).performClick();
        // The first page must be in before the selection moves, hence at least 10 rows.
        until(() -> rows(list) >= 10);
        list.setSelection(9);
        // Selecting the tenth row (index 9) is expected to load the next page, which brings 3 more
        // rows: 13 in all.
        until(() -> rows(list) == 13);
        list.setSelection(12);
        // Selecting the last row asks once more and gets only the no-more toast.
        until(() -> "没有更多了".equals(toast()));

        View first = row(list, 0);
        first.findViewById(R.id.iv_add_btn).performClick();
        // the special and the plain one; a recycled row view counts for the product it now shows
        list.getAdapter().getView(1, first, list).findViewById(R.id.iv_add_btn).performClick();
        assertEquals("5.49", text(search, R.id.tv_total_price));
        assertEquals(2, MainKeeper.getInstance().getShopCar().size());
        search.findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(search).getNextStartedActivity();
        assertEquals(PostOrderActivity.class.getName(), order.getComponent().getClassName());
        // total_price is a double, so a small delta is allowed.
        assertEquals(5.49, order.getDoubleExtra("total_price", 0), 1e-9);
        assertEquals("ShopCarActivity", clicks(search, R.id.ll_shop_car));

        search.finish();
        // The second home row now shows 1 in tv_num and 0 in tv_num_2, the cart change made on the
        // search screen.
        assertEquals("1 0", text(row(homeList, 1), R.id.tv_num) + " " + text(row(homeList, 1), R.id.tv_num_2));
    }
}
