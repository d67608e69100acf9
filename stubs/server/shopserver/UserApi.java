/*
 * Part of the shop server stand-in (see ShopServer): the user endpoints profile, login and logout.
 */
package shopserver;

import shopserver.ShopServer.User;

public class UserApi {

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
    }
}
