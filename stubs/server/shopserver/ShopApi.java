/*
 * Part of the shop server stand-in (see ShopServer): the pick-up shops it ships (shops.json) and each user's
 * addresses (a name and phone at a pick-up shop), with at most one default address per user.
 */
package shopserver;

import static shopserver.ShopServer.first;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import shopserver.ShopServer.User;

public class ShopApi {

    public static class Shop {
        public String shop_id, shop_name, shop_addr, shop_phone;
    }

    public static class Addr {
        public String id, name, phone, shop_id, shop_name, shop_addr, shop_phone;
        /** "1" the default address, "0" not. */
        public String is_default;
    }

    private static final List<Shop> SHOPS = Arrays.asList(ShopServer.<Shop[]>readJson("shops.json", Shop[].class));

    private final AtomicInteger lastAddrId = new AtomicInteger();

    /** The shop with this id, or null. */
    public static Shop shop(String id) {
        return first(SHOPS, shop -> shop.shop_id.equals(id));
    }

    public ShopApi(ShopServer server) {
        // A shop is in an area (the city, a street or a town) when its address names it.
        server.route("/ppxapi/shop/searchShop", call -> {
            String area = call.param("area") == null ? "" : call.param("area");
            String text = call.param("search_text") == null ? "" : call.param("search_text").trim();
            List<Shop> found = new ArrayList<>();
            for (Shop shop : SHOPS) {
                if (shop.shop_addr.contains(area) && (shop.shop_name.contains(text) || shop.shop_addr.contains(text))) {
                    found.add(shop);
                }
            }
            call.ok("shops", call.page(found));
        });
        server.route("/ppxapi/shop/getAddrs", call -> {
            User user = call.needUser();
            if (user != null) {
                List<Addr> addrs = addrs(user);
                synchronized (addrs) {
                    call.ok("addrs", new ArrayList<>(addrs));
                }
            }
        });
        server.route("/ppxapi/shop/addAddr", call -> {
            User user = call.needUser();
            if (user == null) {
                return;
            }
            Addr addr = new Addr();
            addr.id = "" + lastAddrId.incrementAndGet();
            if (fill(addr, call)) {
                List<Addr> addrs = addrs(user);
                synchronized (addrs) {
                    addrs.add(addr);
                    keepSingleDefault(addrs, addr);
                }
                call.ok("addr", addr);
            }
        });
        server.route("/ppxapi/shop/editAddr", call -> {
            User user = call.needUser();
            if (user == null) {
                return;
            }
            List<Addr> addrs = addrs(user);
            synchronized (addrs) {
                Addr addr = first(addrs, a -> a.id.equals(call.param("id")));
                if (addr == null) {
                    call.fail("地址不存在");
                } else if (fill(addr, call)) {
                    keepSingleDefault(addrs, addr);
                    call.ok("addr", addr);
                }
            }
        });
        server.route("/ppxapi/shop/delAddr", call -> {
            User user = call.needUser();
            if (user == null) {
                return;
            }
            List<Addr> addrs = addrs(user);
            synchronized (addrs) {
                Addr addr = first(addrs, a -> a.id.equals(call.param("addr_id")));
                if (addr == null) {
                    call.fail("地址不存在");
                } else {
                    addrs.remove(addr);
                    call.ok();
                }
            }
        });
    }

    private static List<Addr> addrs(User user) {
        return user.data("addrs", ArrayList::new);
    }

    /** Sets the address from the form (the shop's fields from the shop list); false after answering a fault. */
    private static boolean fill(Addr addr, ShopServer.Call call) throws IOException {
        Shop shop = shop(call.param("shop_id"));
        if (shop == null) {
            call.fail("自提店不存在");
            return false;
        }
        if (call.param("name") == null || call.param("name").isEmpty()
                || call.param("phone") == null || call.param("phone").isEmpty()) {
            call.fail("姓名和手机号不可以为空");
            return false;
        }
        addr.name = call.param("name");
        addr.phone = call.param("phone");
        addr.shop_id = shop.shop_id;
        addr.shop_name = shop.shop_name;
        addr.shop_addr = shop.shop_addr;
        addr.shop_phone = shop.shop_phone;
        addr.is_default = "1".equals(call.param("is_default")) ? "1" : "0";
        return true;
    }

    /** When the address is the default, the others lose it. */
    private static void keepSingleDefault(List<Addr> addrs, Addr addr) {
        if ("1".equals(addr.is_default)) {
            for (Addr other : addrs) {
                if (other != addr) {
                    other.is_default = "0";
                }
            }
        }
    }
}
