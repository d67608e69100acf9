/*
 * Part of the shop server stand-in (see ShopServer): orders, payment, wallet, recharge and bills.
 * Orders are priced line by line from the catalogue (ProductApi), recharges from recharge.json. Wallet pay
 * ("小V钱包") takes the money at once; WeChat and Alipay orders get pay_info for their SDKs and stay unpaid
 * until the payment provider's notice (paid(orderId), given by tests only) arrives. Every payment and recharge becomes a bill.
 */
package shopserver;

import static shopserver.ShopServer.first;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.number;

import com.google.gson.reflect.TypeToken;

import shopserver.ShopServer.User;

import java.math.BigDecimal;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderApi {
    public static final String WALLET = "小V钱包", WEIXIN = "微信", ALIPAY = "支付宝";
    private static final List<Map<String, Object>> RECHARGE = ShopServer.readJson("recharge.json",
            new TypeToken<List<Map<String, Object>>>() { }.getType());

    /** An order as kept per user: "orders" (shopping, listed by getOrders) or "recharges". */
    public static class Order {
        public String order_id, create_time, shop_name, order_state, pay_type;
        public double total;
        public List<Map<String, Object>> details = new ArrayList<>();
        transient User user;
        transient boolean recharge;
    }

    private final AtomicInteger sequence = new AtomicInteger();
    /** Orders waiting for their WeChat or Alipay payment, by order_id. */
    private final Map<String, Order> unpaid = new ConcurrentHashMap<>();

    public OrderApi(ShopServer server) {
        server.route("/ppxapi/order/getRecTime", call -> {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, 1);
            call.ok("rec_time", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:00-21:00");
        });
        server.route("/ppxapi/user/wallet", call -> {
            User user = call.needUser();
            if (user != null) {
                call.ok("wallet", user.wallet);
            }
        });
        server.route("/ppxapi/production/rechargePro", call -> call.ok("recharge", RECHARGE));
        server.routeUserListPages("/ppxapi/order/getOrders", "orders", "orders");
        server.routeUserListPages("/ppxapi/order/getBills", "bills", "bills");
        server.route("/ppxapi/order/submit", call -> {
            Map<String, Object> cart = cart(call);
            Map<String, Object> head = cart == null ? null : map(cart.get("order"));
            ShopApi.Shop shop = head == null ? null : ShopApi.shop(String.valueOf(head.get("shop_id")));
            if (head == null) {
                return;
            } else if (shop == null) {
                call.fail("请选择自提点");
            } else if (empty(head.get("real_name")) || empty(head.get("phone"))) {
                call.fail("请填写提货人和电话");
            } else {
                Order order = new Order();
                order.shop_name = shop.shop_name;
                place(call, order, cart);
            }
        });
        server.route("/ppxapi/order/submitRechargeOrder", call -> {
            Map<String, Object> cart = cart(call);
            if (cart == null) {
                return;
            } else if (WALLET.equals(map(cart.get("order")).get("pay_type"))) {
                call.fail("请选择微信或支付宝充值");
            } else {
                Order order = new Order();
                order.recharge = true;
                place(call, order, cart);
            }
        });
    }

    /**
     * The payment provider's (WeChat's or Alipay's) notice that an order has been paid: a paid shopping order
     * waits for pick-up, a paid recharge raises the balance. No route gives it: only tests call it. False for an
     * unknown or already paid order.
     */
    public boolean paid(String orderId) {
        Order order = unpaid.remove(orderId);
        if (order == null) {
            return false;
        }
        synchronized (order.user) {
            paid(order);
        }
        return true;
    }

    /**
     * Prices the order's lines, keeps it (newest first under the user's "orders" or "recharges") and pays it:
     * from the wallet at once, or through WeChat or Alipay later (pay_info for their SDKs).
     */
    private void place(ShopServer.Call call, Order order, Map<String, Object> cart) throws Exception {
        User user = call.user();
        Object payType = map(cart.get("order")).get("pay_type");
        BigDecimal total = price(order, (List<?>) cart.get("details"));
        if (total == null) {
            call.fail(order.recharge ? "充值项不存在，请重新选择" : "商品已下架或数量有误，请重新选择");
            return;
        }
        order.total = total.setScale(2, RoundingMode.HALF_UP).doubleValue();
        if (order.total <= 0) {
            call.fail("订单金额不能为0");
            return;
        } else if (!WALLET.equals(payType) && !WEIXIN.equals(payType) && !ALIPAY.equals(payType)) {
            call.fail("请选择支付方式");
            return;
        }
        order.user = user;
        order.pay_type = (String) payType;
        order.order_id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + sequence.incrementAndGet();
        order.create_time = now();
        synchronized (user) {
            if (WALLET.equals(payType)) {
                if (user.wallet < order.total) {
                    call.fail("小V钱包余额不足，请先充值或选择其他支付方式");
                    return;
                }
                user.wallet = plus(user.wallet, -order.total);
                paid(order);
            } else {
                order.order_state = "待支付";
                unpaid.put(order.order_id, order);
            }
            user.<List<Order>>data(order.recharge ? "recharges" : "orders", ArrayList::new).add(0, order);
        }
        if (WALLET.equals(payType)) {
            call.ok("pay_type", payType, "order_id", order.order_id);
        } else {
            call.ok("pay_type", payType, "order_id", order.order_id,
                    "pay_info", WEIXIN.equals(payType) ? weixinPayInfo(order) : alipayPayInfo(order));
        }
    }

    /**
     * The order's lines priced from the catalogue (recharges: from recharge.json) into its details; the total,
     * or null when a line names no product or no positive number.
     */
    private static BigDecimal price(Order order, List<?> lines) {
        BigDecimal total = BigDecimal.ZERO;
        for (Object line : lines) {
            Map<String, Object> detail = map(line);
            int num = detail == null ? 0 : number(detail.get("num"));
            Map<String, Object> product = detail == null ? null
                    : order.recharge ? first(RECHARGE, recharge -> recharge.get("pro_id").equals(detail.get("id")))
                    : ProductApi.product(String.valueOf(detail.get("pro_barcode")), number(detail.get("is_spe")));
            if (product == null || num <= 0) {
                return null;
            }
            BigDecimal price = BigDecimal.valueOf(((Number) product.get(order.recharge ? "price" : "pro_price")).doubleValue());
            total = total.add(price.multiply(BigDecimal.valueOf(num)));
            order.details.add(ShopServer.map("pro_img", product.get("pro_img"), "pro_name", product.get("pro_name"),
                    "num", num, "price", price.doubleValue()));
        }
        return total;
    }

    /**
     * Marks the order paid (the caller holds the user's lock): a recharge raises the balance, a shopping order
     * waits for pick-up. Both become a bill and a message to the user.
     */
    private static void paid(Order order) {
        User user = order.user;
        if (order.recharge) {
            user.wallet = plus(user.wallet, order.total);
            order.order_state = "已支付";
            bill(user, "钱包充值", order.total);
            UserApi.message(user, "充值成功", "小V钱包充值 " + order.total + " 元，余额 " + user.wallet + " 元。");
        } else {
            order.order_state = "待提取";
            bill(user, "购物消费（" + order.pay_type + "）", -order.total);
            UserApi.message(user, "订单已支付", "订单 " + order.order_id + " 已支付 " + order.total + " 元，请到"
                    + order.shop_name + "提货。");
        }
    }

    /** WeChat's pay request fields as JSON text (PayReq: appid, partnerid, prepayid, noncestr, timestamp, package, sign). */
    private static String weixinPayInfo(Order order) throws Exception {
        Map<String, Object> info = ShopServer.map("appid", "wx_stand_in", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "package", "Sign=WXPay", "partnerid", "1000000001", "prepayid", "wx" + order.order_id,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        info.put("sign", md5(text.append("key=stand_in").toString()).toUpperCase());
        return ShopServer.GSON.toJson(info);
    }

    /** Alipay's order string for PayTask.payV2 (app pay: app_id, biz_content, method, ..., sign). */
    private static String alipayPayInfo(Order order) throws Exception {
        String biz = ShopServer.GSON.toJson(ShopServer.map("out_trade_no", order.order_id,
                "total_amount", String.format("%.2f", order.total), "subject", "小V便利店订单", "product_code", "QUICK_MSECURITY_PAY"));
        String text = "app_id=2016000000000001&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + now() + "&version=1.0";
        StringBuilder encoded = new StringBuilder();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            encoded.append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8")).append('&');
        }
        return encoded.append("sign=").append(md5(text)).toString();
    }

    private static void bill(User user, String type, double money) {
        user.<List<Map<String, Object>>>data("bills", ArrayList::new)
                .add(0, ShopServer.map("type", type, "money", money, "balance", user.wallet, "create_time", now()));
    }

    /** The logged-in user's cart form field {order: {...}, details: [...]}; else answers and returns null. */
    private static Map<String, Object> cart(ShopServer.Call call) throws IOException {
        if (call.needUser() == null) {
            return null;
        }
        Map<String, Object> cart;
        try {
            cart = map(ShopServer.GSON.fromJson(call.param("cart"), Object.class));
        } catch (RuntimeException e) {
            cart = null;
        }
        if (cart == null || map(cart.get("order")) == null || !(cart.get("details") instanceof List)) {
            call.fail("订单数据有误");
            return null;
        }
        return cart;
    }

    /** A sum of money, without the binary fractions of doubles. */
    private static double plus(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
