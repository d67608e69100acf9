/*
 * Static helpers that keep the home product list and the stored shopping cart in step: they copy
 * cart counts onto freshly loaded products, push changed prices back into the cart, total the
 * cart, put special items first and build shop address text and maps. The cart is read from and
 * written back through the MainKeeper singleton, so every caller works on the same shared list.
 * addNumParam, checkNumParam and recoverNumParam change the passed products in place and return
 * the same list object.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.text.TextUtils;

import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.eventbus.UpdateTotalPriceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ComTools {

    /**
     * 判断数据是否已经存在于购物车，如果存在就赋值
     */
    public static List<MyProduct> addNumParam(List<MyProduct> productList) {
        List<MyProduct> shopCarList = MainKeeper.getInstance().getShopCar();
        ListIterator<MyProduct> shopIterator = shopCarList.listIterator();
        List<String> uidList = new ArrayList<String>();
        while (shopIterator.hasNext()) {
            MyProduct shopCarItem = shopIterator.next();
            ListIterator<MyProduct> proIteatop = productList.listIterator();
            while (proIteatop.hasNext()) {
                MyProduct product = proIteatop.next();
                // A cart item matches a product only when both barcode and is_spe agree; the inner
                // loop keeps scanning the rest of the products after a match.
                if (product.pro_barcode.equals(shopCarItem.pro_barcode)
                        && product.is_spe == shopCarItem.is_spe) {
                    // The key joins barcode and is_spe as text, so barcode 6901 with is_spe 1
                    // becomes "69011"; it marks the product as present in the cart for the reset
                    // pass below.
                    StringBuilder sb = new StringBuilder(shopCarItem.pro_barcode).append(shopCarItem.is_spe);
                    uidList.add(sb.toString());
                    product.num = shopCarItem.num;
                    if (Double.compare(product.pro_price, shopCarItem.pro_price) != 0) {
                        // When the loaded price differs, remove then add puts the product object
                        // itself into the old item's cart slot, with the cursor after it, so the
                        // outer loop goes on with the next cart item; the cart is then saved and
                        // listeners are told to recompute the total.
                        shopIterator.remove();
                        shopIterator.add(product);
                        MainKeeper.getInstance().keepShopCar(shopCarList);
                        EventBus.getDefault().post(new UpdateTotalPriceEvent());
                    }
                }
            }
        }
        // Products whose key was never recorded are not in the cart, so any count left from
        // earlier is cleared to 0.
        for (MyProduct product : productList) {
            StringBuilder sb = new StringBuilder(product.pro_barcode).append(product.is_spe);
            if (!uidList.contains(sb.toString())) {
                product.num = 0;
            }
        }
        return productList;
    }

    /**
     * 判断数据是否已经存在于购物车，如果存在就赋值
     */
    public static List<MyProduct> checkNumParam(List<MyProduct> productList) {
        List<MyProduct> shopCarList = MainKeeper.getInstance().getShopCar();
        ListIterator<MyProduct> shopIterator = shopCarList.listIterator();
        List<String> uidList = new ArrayList<String>();
        while (shopIterator.hasNext()) {
            MyProduct shopCarItem = shopIterator.next();
            ListIterator<MyProduct> proIteatop = productList.listIterator();
            while (proIteatop.hasNext()) {
                MyProduct product = proIteatop.next();
                if (product.pro_barcode.equals(shopCarItem.pro_barcode) && product.is_spe == shopCarItem.is_spe) {
                    // Here the key is the barcode alone and no total-price event is posted, so a
                    // product sharing a barcode with a matched cart item keeps its num in the pass
                    // below even if its own is_spe differed.
                    uidList.add(product.pro_barcode);
                    product.num = shopCarItem.num;
                    if (Double.compare(product.pro_price, shopCarItem.pro_price) != 0) {
                        shopIterator.remove();
                        shopIterator.add(product);
                        MainKeeper.getInstance().keepShopCar(shopCarList);
                    }
                }
            }
        }
        for (MyProduct product : productList) {
            if (!uidList.contains(product.pro_barcode)) {
                product.num = 0;
            }
        }
        return productList;
    }

    /**
     * 通过本地数据计算
     */
    public static double getTotalPriceBySharePref() {
        // Sums price times count over the stored cart; an empty cart gives 0.0, and items 3.5×2
        // plus 1.2×1 give 8.2 before any rounding by the caller.
        double sum = 0.0;
        for (MyProduct product : MainKeeper.getInstance().getShopCar()) {
            sum += product.pro_price * product.num;
        }
        return sum;
    }

    /**
     * 恢复数据
     */
    public static List<MyProduct> recoverNumParam(List<MyProduct> productList) {
        for (MyProduct product : productList) {
            product.num = 0;
        }
        return productList;
    }

    /**
     * 主页商品列表的显示效果，
     * 在最前面加上特价商品*/
    public static List<MyProduct> mergeProductList(List<MyProduct> allPro) {
        List<MyProduct> productList = new ArrayList<>();
        // A null input yields an empty list.
        if (allPro != null) {
            for (int i = 0; i < allPro.size(); i++) {
                if (allPro.get(i).is_spe == 1) {
                    productList.add(allPro.get(i));
                }
            }
            // removeAll changes the caller's list; the special items collected above come first in
            // their original order, so a, b, c with is_spe 0, 1, 0 become b, a, c.
            allPro.removeAll(productList);
            productList.addAll(allPro);
        }
        return productList;
    }

    /**
     * 获取地址信息显示的字符串
     */
    public static String getAddressInfo(String shopName, String shopAddr, String shopPhone) {
        String info = "";
        // Name and address must both be non-empty, otherwise an empty string is returned; the
        // phone is appended without any check.
        if (!TextUtils.isEmpty(shopName) && !TextUtils.isEmpty(shopAddr)) {
            info = shopName + "  >" + shopAddr + "  >" + shopPhone;
        }
        return info;
    }

    /**
     * 获取地址信息ｍａｐ
     */
    public static Map<Integer, String> addrInfo2Map(String shopId, String shopAddr, String shopPhone) {
        Map<Integer, String> shopAddrMap = new HashMap<>();
        // Keys 0, 1 and 2 hold id, address and phone; a HashMap stores null values as given.
        shopAddrMap.put(0, shopId);
        shopAddrMap.put(1, shopAddr);
        shopAddrMap.put(2, shopPhone);
        return shopAddrMap;
    }
}
