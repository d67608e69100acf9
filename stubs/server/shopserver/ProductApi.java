/*
 * Part of the shop server stand-in (see ShopServer): the product endpoints head, index, proList, searchPro and
 * version, all read from the catalogue it ships (catalogue.json), plus the files the app fetches: every image
 * path (/upload/...) answers one plain placeholder PNG, the update file a small generated body.
 */
package shopserver;

import static shopserver.ShopServer.first;
import static shopserver.ShopServer.number;

import com.google.gson.reflect.TypeToken;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductApi {
    private static final Map<String, Object> CATALOGUE = ShopServer.readJson("catalogue.json",
            new TypeToken<Map<String, Object>>() { }.getType());
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> VERSION = (Map<String, Object>) CATALOGUE.get("version");
    private static final byte[] PLACEHOLDER = placeholder();

    public ProductApi(ShopServer server) {
        server.route("/ppxapi/production/head", call -> {
            List<Map<String, Object>> pros = new ArrayList<>();
            for (Map<String, Object> entry : list("head")) {
                pros.add(entry.containsKey("show_type") ? entry : product((String) entry.get("pro_barcode"), 0));
            }
            call.ok("pros", pros, "alert", CATALOGUE.get("alert"));
        });
        server.route("/ppxapi/production/index", call -> {
            List<Map<String, Object>> classes = list("classes");
            call.ok("classes", classes, "acts", list("acts"),
                    "pros", classes.isEmpty() ? classes : call.page(products(number(classes.get(0).get("class_id")), null)));
        });
        server.route("/ppxapi/production/proList", call -> {
            String classId = call.param("class_id");
            if (classId == null || !classId.matches("\\d+")) {
                call.fail("分类不存在");
            } else {
                call.ok("pros", call.page(products(Integer.parseInt(classId), null)));
            }
        });
        server.route("/ppxapi/production/searchPro", call -> {
            String name = call.param("pro_name");
            if (name == null || name.trim().isEmpty()) {
                call.fail("请输入商品名称");
            } else {
                call.ok("pros", call.page(products(-1, name.trim())));
            }
        });
        server.route("/ppxapi/version", call -> call.ok("body", VERSION));
        server.route(URI.create(String.valueOf(VERSION.get("file_url"))).getPath(), call -> {
            byte[] apk = new byte[4096];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) i;
            }
            call.send(200, "application/vnd.android.package-archive", apk);
        });
        // Any other file is an image (more specific routes, such as uploaded avatars, win).
        server.route("/upload/*", call -> call.send(200, "image/png", PLACEHOLDER));
    }

    /**
     * The catalogue entry of a product (a copy; null when there is none): barcode and is_spe (1 special, 0 plain)
     * together name it. Fields: class_id, pro_barcode, pro_name, pro_img, pro_price, original_price, pro_standard,
     * pro_desc, is_spe, max_num, show_type.
     */
    public static Map<String, Object> product(String barcode, int isSpe) {
        Map<String, Object> product = first(list("products"),
                p -> p.get("pro_barcode").equals(barcode) && number(p.get("is_spe")) == isSpe);
        return product == null ? null : new LinkedHashMap<>(product);
    }

    /** Products of a class (classId -1: any class) whose name or class name holds the text (null: any), specials first. */
    private static List<Map<String, Object>> products(int classId, String name) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> product : list("products")) {
            if ((classId == -1 || number(product.get("class_id")) == classId)
                    && (name == null || ((String) product.get("pro_name")).contains(name) || className(product).contains(name))) {
                result.add(product);
            }
        }
        result.sort((a, b) -> number(b.get("is_spe")) - number(a.get("is_spe")));
        return result;
    }

    private static String className(Map<String, Object> product) {
        Map<String, Object> classis = first(list("classes"), c -> c.get("class_id").equals(product.get("class_id")));
        return classis == null ? "" : (String) classis.get("class_name");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) CATALOGUE.get(key);
    }

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0, 0xE0, 0xE0));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
