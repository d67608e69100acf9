/*
 * Drives the address list, the address edit screen and the shop search screen against the test
 * server, checking both what each screen shows and what the server stored. Helpers build each
 * activity from an intent the way its caller would and chain them: pickShop opens the search from
 * an edit screen, taps a row and feeds the pick back through receiveResult, and submit taps the
 * edit screen's button and returns its result intent. The default address and area kept in
 * MainKeeper are shared by the screens, so several tests check them right after a tap and then
 * wait for the server to catch up.
 */
package com.quavemex.paopaoxiong.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;
import com.quavemex.paopaoxiong.controls.FullPullToFreshWrapper;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.Direct;
import com.quavemex.paopaoxiong.model.enumdata.ADDRESS_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopApi;

/**
 * Inherits login, start, until, row, rows, text, toast and the test server's per-user data from
 * ServerTestBase.
 */
public class AddressShopTest extends ServerTestBase {

    /**
     * Reads the address list the test server keeps for the logged-in user, so assertions check
     * what was stored rather than what a screen shows.
     */
    private List<ShopApi.Addr> serverAddrs() {
        return user().data("addrs", ArrayList::new);
    }

    /**
     * Taps the child view with the given id inside the list row at position, as a user tapping a
     * button within that row.
     */
    private static void click(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    /** The intent as another activity gets it on a device: written to a parcel and read back (extras copied). */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; left where writing ended, createFromParcel would
        // start reading past the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static AddressEditActivity edit(ADDRESS_TYPE type, AddrBean address) {
        // The edit screen gets its mode as the enum's name and the address as a Serializable
        // extra, null for a new address; setup runs it to resumed so its fields can be typed into.
        Intent intent = new Intent().putExtra("address_type", type.name()).putExtra("address", address);
        return Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String name, String phone) {
        // An empty string leaves a field empty, which the validation tests rely on.
        type(activity, R.id.et_real_name, name);
        type(activity, R.id.et_phone, phone);
    }

    /** Taps the submit button and waits for the screen to finish with its result. */
    private static Intent submit(Activity activity, ADDRESS_TYPE expected) throws Exception {
        activity.findViewById(R.id.btn_submit).performClick();
        // Finishing is waited for rather than asserted, so a submit that completes later still
        // passes.
        until(activity::isFinishing);
        // The result code must be the code of the mode the screen was opened in; the calling
        // screen receives this code.
        assertEquals(expected.getCode(), shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Opens the shop search from the edit screen, taps a row of its first page (the whole city) and hands the pick back. */
    private static void pickShop(Activity edit, int position) throws Exception {
        edit.findViewById(R.id.rl_shop_search).performClick();
        // The intent the edit screen started is used both to build the search screen and as the
        // request that receiveResult answers.
        Intent open = shadowOf(edit).getNextStartedActivity();
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class, open).setup().get();
        ListView list = (ListView) search.findViewById(R.id.lv_shop_search);
        // The first page of the search holds ten shops; tapping before it loads would hit no row.
        until(() -> rows(list) == 10);
        list.performItemClick(row(list, position), position, position);
        assertTrue(search.isFinishing());
        // Delivers the search's result code and intent to the edit screen as the system would once
        // the search finishes.
        shadowOf(edit).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void addressListRefreshesSetsDefaultDeletesAndOpensEditing() throws Exception {
        login();
        // The server starts with no addresses, which the list reports by a toast rather than by a
        // row.
        AddressFirstActivity screen = start(AddressFirstActivity.class);
        until(() -> "您还没有添加地址".equals(toast()));
        // Addresses are posted straight to the test server, bypassing the screens, with the first
        // flagged default; the pull refresh that follows makes the list fetch them.
        post("/ppxapi/shop/addAddr", "shop_id", "1", "name", "张三", "phone", "13800000001", "is_default", "1");
        post("/ppxapi/shop/addAddr", "shop_id", "13", "name", "李四", "phone", "13900000002", "is_default", "0");
        ((FullPullToFreshWrapper) screen.findViewById(R.id.fresh_wrapper_container)).doRefresh();
        ListView list = (ListView) screen.findViewById(R.id.lv_address);
        until(() -> rows(list) == 2);
        // After the fetch the kept default follows the server's is_default flag, here shop 1.
        assertEquals("1", MainKeeper.getInstance().getDefaultAddress().shop_id);
        // Row 1 is the second address posted; its text joins shop name, street address and phone,
        // separated by two spaces and a > mark.
        assertEquals("小V自提超市(文家店)  >寿光市文家街道文家大街30号  >0536-5200113", text(row(list, 1), R.id.tv_address_info));

        // The kept default moves to shop 13 at once, asserted without waiting, while the server's
        // flags change later, hence the wait.
        click(list, 1, R.id.rl_default_address);
        assertEquals("13", MainKeeper.getInstance().getDefaultAddress().shop_id);
        until(() -> "1".equals(serverAddrs().get(1).is_default));
        // Only one address stays default: the old one loses its flag.
        assertEquals("0", serverAddrs().get(0).is_default);

        // Deleting the row that is the default clears the kept default straight away; the server
        // count and the row count are checked after the success toast.
        click(list, 1, R.id.tv_address_delete);
        assertNull(MainKeeper.getInstance().getDefaultAddress());
        until(() -> "删除成功".equals(toast()));
        assertEquals(1, serverAddrs().size());
        assertEquals(1, rows(list));

        // The title bar's right text opens an empty ADD screen; a row's edit button opens EDIT
        // carrying that row's address.
        screen.findViewById(R.id.ll_titlebar_right_text).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(ADDRESS_TYPE.ADD.name(), add.getStringExtra("address_type"));
        click(list, 0, R.id.tv_address_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ADDRESS_TYPE.EDIT.name(), edit.getStringExtra("address_type"));
        assertEquals("张三", ((AddrBean) edit.getSerializableExtra("address")).name);
    }

    @Test
    public void addChecksNameThenPhoneThenShopThenPhoneFormatAndOnlyTheFirstIsDefault() throws Exception {
        login();
        AddressEditActivity add = edit(ADDRESS_TYPE.ADD, null);
        // Empty fields are checked in the order name, phone, shop; the phone's format comes only
        // after those, so the short number 1390000 passes until a shop is picked.
        assertEquals("姓名不可以为空", clickToast(add, R.id.btn_submit));
        type(add, "李四", "");
        assertEquals("手机号不可以为空", clickToast(add, R.id.btn_submit));
        type(add, "李四", "1390000");
        assertEquals("自提店不可以为空", clickToast(add, R.id.btn_submit));
        // Row 2 of the first page is the shop with id 3, as the check on first.shop_id confirms.
        pickShop(add, 2);
        assertEquals("小V自提超市(圣城店)", text(add, R.id.tv_shop_addr_info));
        assertEquals("请输入正确格式的手机号码", clickToast(add, R.id.btn_submit));
        type(add, "李四", "13900000002");
        AddrBean first = (AddrBean) submit(add, ADDRESS_TYPE.ADD).getSerializableExtra("address");
        assertEquals("3", first.shop_id);
        // The user's first address is made default and becomes the kept default.
        assertEquals("1", first.is_default);
        assertEquals(first.id, MainKeeper.getInstance().getDefaultAddress().id);

        // A second address added the same way is not default, and the kept default stays the first
        // one.
        add = edit(ADDRESS_TYPE.ADD, null);
        type(add, "王五", "13900000003");
        pickShop(add, 0);
        AddrBean second = (AddrBean) submit(add, ADDRESS_TYPE.ADD).getSerializableExtra("address");
        assertEquals("0", second.is_default);
        assertEquals(first.id, MainKeeper.getInstance().getDefaultAddress().id);
        assertEquals(2, serverAddrs().size());
    }

    @Test
    public void modifyAddsOrEditsTheDefaultAndEditKeepsTheFlag() throws Exception {
        login();
        // MODIFY with no address adds one; the result carries the shop id, and with no other
        // address it is made default.
        AddressEditActivity modify = edit(ADDRESS_TYPE.MODIFY, null);
        type(modify, "张三", "13800000001");
        pickShop(modify, 0);
        assertEquals("1", submit(modify, ADDRESS_TYPE.MODIFY).getStringExtra("shop_id"));
        assertEquals("1", serverAddrs().get(0).is_default);
        // Posting another default address clears the first one's flag on the server.
        post("/ppxapi/shop/addAddr", "shop_id", "13", "name", "李四", "phone", "13900000002", "is_default", "1");
        assertEquals("0", serverAddrs().get(0).is_default);

        // From the order screen with the kept default: it is edited and is the only default again.
        modify = edit(ADDRESS_TYPE.MODIFY, MainKeeper.getInstance().getDefaultAddress());
        assertEquals("张三", text(modify, R.id.et_real_name));
        // Row 4 is shop 5; the result and the kept default both take its address, and on the
        // server the edited entry is default again while the other loses its flag.
        pickShop(modify, 4);
        Intent back = submit(modify, ADDRESS_TYPE.MODIFY);
        assertEquals("5", back.getStringExtra("shop_id"));
        assertEquals("寿光市圣城街道文圣街106号", back.getStringExtra("shop_addr"));
        assertEquals("寿光市圣城街道文圣街106号", MainKeeper.getInstance().getDefaultAddress().shop_addr);
        assertEquals("5", serverAddrs().get(0).shop_id);
        assertEquals("1", serverAddrs().get(0).is_default);
        assertEquals("0", serverAddrs().get(1).is_default);

        // EDIT from the list keeps "not default"; the row takes the new shop, which setting it as default keeps.
        AddressFirstActivity screen = start(AddressFirstActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_address);
        until(() -> rows(list) == 2);
        click(list, 1, R.id.tv_address_edit);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Built from a parceled copy of the list's intent, so the edit screen works on its own
        // AddrBean, as on a device, rather than the object the list row holds.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, parceled(open)).setup().get();
        pickShop(edit, 6);
        // The edit's result is handed to the list screen with EDIT's code, as the system would on
        // return.
        shadowOf(screen).receiveResult(open, ADDRESS_TYPE.EDIT.getCode(), submit(edit, ADDRESS_TYPE.EDIT));
        // Row 6 is shop 7; the entry keeps is_default 0 after the edit.
        assertEquals("7", serverAddrs().get(1).shop_id);
        assertEquals("0", serverAddrs().get(1).is_default);
        // Setting it default afterwards still shows shop 7, so the list row had taken the edited
        // shop.
        click(list, 1, R.id.rl_default_address);
        until(() -> "1".equals(serverAddrs().get(1).is_default));
        assertEquals("7", serverAddrs().get(1).shop_id);
        assertEquals("7", MainKeeper.getInstance().getDefaultAddress().shop_id);
    }

    @Test
    public void shopSearchPagesToTheEndAndReturnsThePick() throws Exception {
        // The kept area decides which shops the search lists and is shown in its header.
        MainKeeper.getInstance().keepDirect(new Direct(1, "圣城街道"));
        // Opened as the address flow opens it, with key addr, so a tap hands the shop back as a
        // result with code 101.
        Intent open = new Intent().putExtra("key", "addr").putExtra("requestCode", 100);
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class, open).setup().get();
        assertEquals("圣城街道", text(search, R.id.tv_direct));
        ListView list = (ListView) search.findViewById(R.id.lv_shop_search);
        until(() -> rows(list) == 10);
        list.performItemClick(row(list, 10), 10, 10); // the loading row picks no shop
        assertFalse(search.isFinishing());
        // Scrolling to the last row loads the next page, which holds two shops, giving 12.
        list.setSelection(list.getCount() - 1);
        until(() -> rows(list) == 12);
        // A further scroll finds no more pages: a toast says so, the row count stays 12 and the
        // loading footer is removed.
        list.setSelection(list.getCount() - 1);
        until(() -> search.getString(R.string.no_more).equals(toast()));
        assertEquals(12, rows(list));
        assertEquals(0, list.getFooterViewsCount());

        // Row 11, the last shop, comes back with its id, name, address and phone as string extras.
        list.performItemClick(row(list, 11), 11, 11);
        assertEquals(101, shadowOf(search).getResultCode());
        Intent pick = shadowOf(search).getResultIntent();
        assertEquals("12", pick.getStringExtra("shop_id"));
        assertEquals("小V自提超市(兴安店)", pick.getStringExtra("shop_name"));
        assertEquals("寿光市圣城街道兴安路5号", pick.getStringExtra("shop_addr"));
        assertEquals("0536-5200112", pick.getStringExtra("shop_phone"));
    }

    @Test
    public void areaDialogMarksTheKeptAreaAndKeywordsSearchWithinTheArea() throws Exception {
        MainKeeper.getInstance().keepDirect(new Direct(2, "文家街道"));
        // With key main a tap on a row does not finish the screen, unlike key addr.
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class,
                new Intent().putExtra("key", "main")).setup().get();
        ListView list = (ListView) search.findViewById(R.id.lv_shop_search);
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        // Area 2 lists two shops; a keyword search narrows them to the one match within that area.
        until(() -> rows(list) == 2);
        keyword.setText("桃园");
        search.findViewById(R.id.tv_search_tip).performClick();
        until(() -> rows(list) == 1);

        // The area dialog's grid colours the kept area's name with titlebar_bg and other names
        // differently; position 2 holds the kept area here.
        search.findViewById(R.id.ll_direct).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gv_select_direct);
        int marked = search.getResources().getColor(R.color.titlebar_bg);
        TextView kept = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_dir_name);
        TextView other = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_dir_name);
        assertEquals(marked, kept.getCurrentTextColor());
        assertFalse(marked == other.getCurrentTextColor());
        // Picking position 3 needs only the position, so no view is passed; the choice takes
        // effect on the dialog's positive button.
        grid.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.btn_iphone_dialog_pos).performClick();
        // Confirming keeps the new area, shows it, clears the keyword and reloads that area's two
        // shops.
        assertEquals("洛城街道", MainKeeper.getInstance().getDirect().directAddr);
        assertEquals("洛城街道", text(search, R.id.tv_direct));
        assertEquals("", keyword.getText().toString());
        until(() -> rows(list) == 2);

        list.performItemClick(row(list, 0), 0, 0);
        assertFalse(search.isFinishing());
        // The same keyword in the new area finds nothing: a no_data toast and an empty list.
        keyword.setText("桃园");
        search.findViewById(R.id.tv_search_tip).performClick();
        until(() -> search.getString(R.string.no_data).equals(toast()));
        assertEquals(0, rows(list));
    }

    @Test
    public void drawerKeepsTheDefaultAndOpensTheShopsForTheMainScreen() throws Exception {
        // With a default address on the server, the main screen fetches it into MainKeeper at
        // start; its shop search entry opens the search with key main.
        login();
        post("/ppxapi/shop/addAddr", "shop_id", "1", "name", "张三", "phone", "13800000001", "is_default", "1");
        PaoPaoMainActivity main = start(PaoPaoMainActivity.class);
        until(() -> MainKeeper.getInstance().getDefaultAddress() != null);
        main.findViewById(R.id.rl_shop_search).performClick();
        Intent shops = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopSearchActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("main", shops.getStringExtra("key"));
    }
}
