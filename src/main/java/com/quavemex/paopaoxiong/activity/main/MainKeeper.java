/*
 * Persists app-wide choices (the selected Direct, the checked tab id, the default address and the
 * shopping cart) in XvSharedPref, using the names of the KEY constants as keys, through a lazily
 * created singleton. Direct and address are stored as Gson JSON and the cart as Nutz JSON. Every
 * getter reads and parses the stored value again on each call, so a caller that changes a returned
 * object or list must write it back with the matching keep method.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavemex.paopaoxiong.config.XvSharedPref;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.Direct;
import com.quavemex.paopaoxiong.model.MyProduct;

import java.util.ArrayList;
import java.util.List;

import org.nutz.json.Json;

public class MainKeeper {

    enum KEY {
        DIRECT,
        TAB_ID,
        SHOP_CAR,
        ADDRESS
    }

    private static MainKeeper sInstance;

    public static synchronized MainKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new MainKeeper();
        }
        return sInstance;
    }

    public void keepDirect(Direct direct) {
        XvSharedPref.edit().put(KEY.DIRECT.name(), new Gson().toJson(direct));
    }

    public Direct getDirect() {
        Gson gson = new Gson();
        String defaultStr = gson.toJson(new Direct(0, "寿光市"));
        // When nothing is stored, a Direct with id 0 and a fixed place name is returned.
        return gson.fromJson(XvSharedPref.edit().getString(KEY.DIRECT.name(), defaultStr), Direct.class);
    }

    public void keepCheckedTabId(int id) {
        XvSharedPref.edit().put(KEY.TAB_ID.name(), id);
    }

    public int getCheckedTabId() {
        return XvSharedPref.edit().getInt(KEY.TAB_ID.name(), 0);
    }

    public void keepDefaultAddress(AddrBean address) {
        XvSharedPref.edit().put(KEY.ADDRESS.name(), new Gson().toJson(address));
    }

    public void cleanDefaultAddress() {
        XvSharedPref.edit().put(KEY.ADDRESS.name(), "");
    }

    public AddrBean getDefaultAddress() {
        String addr = XvSharedPref.edit().getString(KEY.ADDRESS.name(), "");
        // An empty stored string, as written by cleanDefaultAddress, reads back as null.
        return TextUtils.isEmpty(addr) ? null : new Gson().fromJson(addr, AddrBean.class);
    }

    public void keepShopCar(List<MyProduct> list) {
        XvSharedPref.edit().put(KEY.SHOP_CAR.name(), Json.toJson(list));
    }

    public List<MyProduct> getShopCar() {
        // An empty cart is the default, so a missing key gives an empty list rather than null.
        return Json.fromJsonAsList(MyProduct.class, XvSharedPref.edit().getString(KEY.SHOP_CAR.name(), Json.toJson(new ArrayList<>())));
    }

    public void clearShopCar() {
        XvSharedPref.edit().put(KEY.SHOP_CAR.name(), Json.toJson(new ArrayList<>()));
    }
}
