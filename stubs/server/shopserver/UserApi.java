/*
 * Part of the shop server stand-in (see ShopServer): the user endpoints. SMS codes: getCode makes a random 4-digit
 * code for the phone, kept in the session (the one code of a session, for the phone it went to) and, instead of an
 * SMS, logged and put in ShopServer.smsCodes. WeChat: the auth code stands for the WeChat account (the same code
 * always names the same account). Avatars are kept in memory and served back at the head_icon path. Messages are
 * made by message(...) (a welcome on registering; other APIs add theirs).
 */
package shopserver;

import shopserver.ShopServer.Call;
import shopserver.ShopServer.Upload;
import shopserver.ShopServer.User;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class UserApi {
    private static final long CODE_INTERVAL = 60000;

    /** A user's message (the app's MsgBean); read 1 = read, 0 = unread. */
    public static class Message {
        public String message_id, title, content, create_time;
        public int read;
    }

    private static class Sms {
        final String phone, code;
        final long time = System.currentTimeMillis();

        Sms(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    private final Random random = new Random();
    /** WeChat account (its auth code) to user. */
    private final Map<String, User> wechat = new ConcurrentHashMap<>();

    /** Adds a message for the user, newest first. */
    public static void message(User user, String title, String content) {
        List<Message> messages = user.data("messages", CopyOnWriteArrayList::new);
        synchronized (messages) {
            Message message = new Message();
            message.message_id = String.valueOf(messages.size() + 1);
            message.title = title;
            message.content = content;
            message.create_time = ShopServer.now();
            messages.add(0, message);
        }
    }

    public UserApi(ShopServer server) {
        server.route("/ppxapi/user/profile", call -> {
            User user = call.user();
            if (user == null) {
                call.ok("login", false);
            } else {
                call.ok("login", true, "user", ShopServer.map("nick_name", user.nick_name, "head_icon", user.head_icon,
                        "phone", user.phone, "real_name", user.real_name, "app_wx_id", user.app_wx_id));
            }
        });
        server.route("/ppxapi/user/login", call -> {
            User user = server.findUser(call.param("phone"));
            if (user == null || user.password == null || !user.password.equals(call.param("password"))) {
                call.fail("手机号或密码错误");
            } else {
                call.session.user = user;
                call.ok();
            }
        });
        server.route("/ppxapi/user/logout", call -> {
            if (call.needUser() != null) {
                call.session.user = null;
                call.ok();
            }
        });
        server.route("/ppxapi/user/getCode", call -> {
            String phone = call.param("mobile");
            Sms last = (Sms) call.session.data.get("sms");
            if (phone == null || !phone.matches("\\d{11}")) {
                call.fail("请输入正确格式的手机号码");
            } else if (last != null && last.phone.equals(phone) && System.currentTimeMillis() - last.time < CODE_INTERVAL) {
                call.fail("验证码已发送，请稍后再试");
            } else {
                String code = String.format("%04d", random.nextInt(10000));
                call.session.data.put("sms", new Sms(phone, code));
                server.smsCodes.put(phone, code);
                server.log("SMS to " + phone + ": " + code);
                call.ok();
            }
        });
        server.route("/ppxapi/user/register", call -> {
            String phone = checkPassword(call) ? checkCode(call) : null;
            if (phone == null) {
                return;
            }
            if (server.findUser(phone) != null) {
                call.fail("该手机号已注册");
                return;
            }
            User user = new User();
            user.phone = phone;
            user.password = call.param("pwd");
            add(server, user);
            message(user, "欢迎加入小V便利店", "<p>欢迎加入小V便利店！您的账号 " + phone + " 已注册成功。</p>");
            call.ok();
        });
        server.route("/ppxapi/user/reset", call -> {
            String phone = checkPassword(call) ? checkCode(call) : null;
            if (phone == null) {
                return;
            }
            User user = server.findUser(phone);
            if (user == null) {
                call.fail("该手机号未注册");
            } else {
                user.password = call.param("pwd");
                call.ok();
            }
        });
        server.route("/ppxapi/user/pwd", call -> {
            User user = call.needUser();
            String phone = user != null && checkPassword(call) ? checkCode(call) : null;
            if (phone == null) {
                return;
            }
            if (!phone.equals(user.phone)) {
                call.fail("验证码不是发往本账号手机的");
            } else {
                user.password = call.param("pwd");
                call.ok();
            }
        });
        server.route("/ppxapi/user/bind/phone", call -> {
            User user = call.needUser();
            String phone = user == null ? null : checkCode(call);
            if (phone == null) {
                return;
            }
            User other = server.findUser(phone);
            if (other != null && other != user) {
                call.fail("该手机号已绑定其他账号");
            } else {
                user.phone = phone;
                call.ok();
            }
        });
        server.route("/ppxapi/user/bind/wx", call -> {
            User user = call.needUser();
            if (user == null) {
                return;
            }
            String code = call.param("code");
            User other = code == null ? null : wechat.get(code);
            if (code == null || code.isEmpty()) {
                call.fail("微信授权失败");
            } else if (other != null && other != user) {
                call.fail("该微信已绑定其他账号");
            } else {
                wechat.put(code, user);
                user.app_wx_id = 1;
                call.ok();
            }
        });
        server.route("/ppxapi/user/wxlogin", call -> {
            String code = call.param("code");
            if (code == null || code.isEmpty()) {
                call.fail("微信授权失败");
                return;
            }
            User user = wechat.get(code);
            if (user == null) {
                user = new User();
                user.phone = "";
                user.nick_name = "微信用户";
                user.app_wx_id = 1;
                add(server, user);
                wechat.put(code, user);
                message(user, "欢迎加入小V便利店", "<p>欢迎加入小V便利店！您已用微信登录。</p>");
            }
            call.session.user = user;
            call.ok();
        });
        editName(server, "/ppxapi/user/editNick", "nick_name", "昵称不可以为空", (user, name) -> user.nick_name = name);
        editName(server, "/ppxapi/user/editRealName", "real_name", "姓名不可以为空", (user, name) -> user.real_name = name);
        server.route("/ppxapi/user/avatar", call -> {
            User user = call.needUser();
            Upload image = call.files.get("image");
            if (user == null) {
                return;
            }
            if (image == null || image.bytes.length == 0) {
                call.fail("请选择图片");
                return;
            }
            // A new path for each upload (so no cache shows the old one), served back from memory.
            String name = image.fileName == null ? "" : image.fileName;
            String path = "/upload/avatar/" + user.id + "_" + System.nanoTime() + name.substring(Math.max(0, name.lastIndexOf('.')));
            boolean png = image.bytes.length > 4 && image.bytes[1] == 'P' && image.bytes[2] == 'N' && image.bytes[3] == 'G';
            server.route(path, file -> file.send(200, png ? "image/png" : "image/jpeg", image.bytes));
            user.head_icon = path;
            call.ok("head_icon", path);
        });
        server.routeUserListPages("/ppxapi/user/getMyMessage", "message", "messages");
        server.route("/ppxapi/user/setMessageRead", call -> {
            User user = call.needUser();
            if (user == null) {
                return;
            }
            Message message = ShopServer.first(user.data("messages", CopyOnWriteArrayList<Message>::new),
                    m -> m.message_id.equals(call.param("message_id")));
            if (message == null) {
                call.fail("消息不存在");
            } else {
                message.read = 1;
                call.ok();
            }
        });
    }

    /** A route that sets one name of the logged-in user from the param (trimmed), refusing an empty one. */
    private static void editName(ShopServer server, String path, String param, String empty, BiConsumer<User, String> set) {
        server.route(path, call -> {
            User user = call.needUser();
            String name = call.param(param);
            if (user == null) {
                return;
            }
            if (name == null || name.trim().isEmpty()) {
                call.fail(empty);
            } else {
                set.accept(user, name.trim());
                call.ok();
            }
        });
    }

    /** New passwords: 6 to 16 characters with letters and digits; answers and returns false otherwise. */
    private static boolean checkPassword(Call call) throws IOException {
        String pwd = call.param("pwd");
        if (pwd == null || !pwd.matches("(?=.*[0-9])(?=.*[A-Za-z]).{6,16}")) {
            call.fail("密码应为6~16位字母和数字的组合");
            return false;
        }
        return true;
    }

    /** The phone the session's code went to when the sent code matches (it is then used up); else answers, null. */
    private static String checkCode(Call call) throws IOException {
        Sms sms = (Sms) call.session.data.get("sms");
        if (sms == null) {
            call.fail("请先获取验证码");
            return null;
        }
        if (!sms.code.equals(call.param("code"))) {
            call.fail("验证码错误");
            return null;
        }
        call.session.data.remove("sms");
        return sms.phone;
    }

    private static synchronized void add(ShopServer server, User user) {
        for (User other : server.users) {
            user.id = Math.max(user.id, other.id + 1);
        }
        user.nick_name = user.nick_name == null ? "" : user.nick_name;
        user.head_icon = "";
        user.real_name = "";
        server.users.add(user);
    }
}
