/*
 * Central list of the server host, two full page addresses and the endpoint paths the app calls.
 * WEB_ABOUT and WEB_KF are built from DOMAIN. The other paths, such as LOGIN, start with /ppxapi
 * and carry no host, so they must be joined to one before a request. Interface fields are
 * implicitly public, static and final, and these are compile-time constants. Callers therefore get
 * the values inlined and must be recompiled after an edit here.
 */
package com.quavemex.paopaoxiong.config;

public interface Api {
    public static final String DOMAIN="https://v.shop.example";
    /**
     * Holds the same value as DOMAIN but is a separate constant, so editing one leaves the other
     * unchanged.
     */
    public static final String DOMAIN_IMG="https://v.shop.example";

    /**
     * Concatenated with DOMAIN at compile time, so changing DOMAIN changes both page addresses as
     * well.
     */
    public static final String WEB_ABOUT=DOMAIN+"/ppx/about.html";
    public static final String WEB_KF=DOMAIN+"/ppx/serve.html";

    public static final String BIND_PHONE="/ppxapi/user/bind/phone"; //绑定手机
    public static final String BIND_WX="/ppxapi/user/bind/wx"; //绑定微信
    public static final String LOGIN="/ppxapi/user/login"; //登录
    public static final String WX_LOGIN="/ppxapi/user/wxlogin"; //微信登录
    public static final String LOGIN_OUT="/ppxapi/user/logout"; //退出登录
    public static final String GET_CODE="/ppxapi/user/getCode"; //获取验证码
    public static final String REGISTER="/ppxapi/user/register"; //注册
    public static final String REM_PWD="/ppxapi/user/reset"; //重置密码
    public static final String USER_INFO="/ppxapi/user/profile"; //用户信息
    public static final String MSG="/ppxapi/user/getMyMessage"; //用户消息
    public static final String MSG_READ="/ppxapi/user/setMessageRead"; //标记已读


    public static final String DELETE_ADDR="/ppxapi/shop/delAddr"; //删除收货地址
    public static final String EDIT_NICK="/ppxapi/user/editNick"; //修改昵称
    public static final String EDIT_NAME="/ppxapi/user/editRealName"; //修改名字
    public static final String ADD_ADDR="/ppxapi/shop/addAddr"; //添加收货地址
    public static final String ADDR_EDIT="/ppxapi/shop/editAddr"; //编辑收货地址
    public static final String RECHARGE_LIST="/ppxapi/production/rechargePro"; //充值列表
    public static final String WALLET="/ppxapi/user/wallet"; //钱包
    public static final String HEAD="/ppxapi/user/avatar"; //上传头像
    public static final String MODIFU_PWD="/ppxapi/user/pwd"; //修改密码
    public static final String ADDR_DATE="/ppxapi/shop/getAddrs"; //地址列表
    public static final String MAIN_DATE="/ppxapi/production/index"; //主页数据
    public static final String PRO_LIST="/ppxapi/production/proList"; //产品列表
    public static final String SERACH_LIST="/ppxapi/production/searchPro"; //搜索产品
    public static final String SERACH_SHOP_LIST="/ppxapi/shop/searchShop"; //搜索商号
    public static final String POST_ORDER="/ppxapi/order/submit"; //提交订单
    public static final String SUBMIT_RECHARGE="/ppxapi/order/submitRechargeOrder"; //购买充值卡
    public static final String ORDER_GET_TIME="/ppxapi/order/getRecTime"; //获取可收货时间
    public static final String BILLS_LIST="/ppxapi/order/getBills"; //获取账目列表
    public static final String ORDER_LIST="/ppxapi/order/getOrders"; //获取订单列表
    public static final String API_QR="/ppxapi/user/userRecQrcode"; //获取二维码
    /**
     * Unlike its neighbours, this value is an identifier, not a path.
     */
    public static final String WX_APPID="YOUR_WX_APPID"; //微信AppID
    public static final String API_VERSION="/ppxapi/version"; //检测版本号
}
