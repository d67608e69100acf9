/*
 * Builds a shared base screen for activities that have a title bar and a left navigation drawer.
 * onCreate runs a fixed sequence: the subclass's initWindow, then the title bar, the drawer's
 * views, listeners and data, then the subclass's main view, events and data. getUserInfo fetches
 * the account state from the server and records it in isLogin. The drawer's click handlers read
 * isLogin to send logged-out users to login. When the user is logged in, getUserInfo also fetches
 * the address list so that a default address is stored in MainKeeper.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.account.FindAndRegisterActivity;
import com.quavemex.paopaoxiong.activity.account.LoginActivity;
import com.quavemex.paopaoxiong.activity.account.MyMsgActivity;
import com.quavemex.paopaoxiong.activity.account.PersonalActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircleImageView;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.enumdata.RESP_PWD_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.MainLeftUpdateEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import java.util.List;

import me.zenvibex.slark.request.Request;

public abstract class BaseDrawerModuleActivity extends BaseFragmentActivity {
    private RelativeLayout rl_bottom_slogan;            //底部宣传栏
    private RelativeLayout rl_scroll_slogan;     //可滚动的宣传说

    private LinearLayout ll_drawer_btn;
    private LinearLayout ll_product_search;

    /**
     * Protected so that subclasses can open or close the same drawer that the title-bar button
     * toggles.
     */
    protected DrawerLayout drawer_layout;

    private View view_adjust_flag;

    protected ActionBarDrawerToggle mDrawerToggle;

    private CircleImageView iv_header;          //头像
    private LinearLayout tv_account;            //账户登陆-注册
    private TextView tvLogin;                   //登陆
    private TextView tvRegister;                //注册

    private TextView tvNick;                    //昵称

    private RelativeLayout rl_serve;                    //在线服务
    private RelativeLayout rl_about;                    //关于泡泡熊
    private RelativeLayout rl_wallet;                   //钱包
    private RelativeLayout rl_msg;                      //我的信息
    private RelativeLayout rl_address;                  //地址management
    private RelativeLayout rl_shop_search;              //搜索附件的店家
    private LinearLayout ll_goods_code;                 //扫码
    private RelativeLayout rl_my_order;                 //我的订单
    private RelativeLayout rl_shop_car;                 //我的购物车
    private RelativeLayout rl_pro_category;             //商品分类

    /**
     * These hold the last avatar path and nickname that getUserInfo received from a logged-in
     * response. They are not reset on logout.
     */
    private String head = "";
    private String nickName = "";

    /**
     * This stays false until a getUserInfo response reports login true. It is reset only by a
     * response that reports login false; an error code or a network failure leaves it as it was.
     */
    protected boolean isLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow runs before any findViewById call here, because initTitleBar dereferences the
        // views it looks up. The layout that holds the title bar and drawer must therefore be set
        // by the time initWindow returns.
        initWindow();
        initTitleBar();
        initLeftView();
        initLeftEvent();
        initLeftData();

        // The main-content hooks run after the drawer is wired, so subclasses can already use
        // drawer_layout and mDrawerToggle.
        initMainView();
        initMainEvent();
        initMainData();
    }

    private void initTitleBar() {
        rl_bottom_slogan = (RelativeLayout) findViewById(R.id.rl_bottom_slogan);
        rl_scroll_slogan = (RelativeLayout) findViewById(R.id.rl_scroll_slogan);

        ll_drawer_btn = (LinearLayout) findViewById(R.id.ll_drawer_btn);
        ll_product_search = (LinearLayout) findViewById(R.id.ll_product_search);

        ll_drawer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle acts only when AppUtil.canClick() returns true, so a tap it rejects
                // does nothing.
                if (AppUtil.canClick()) {
                    // isDrawerVisible is also true while the drawer is only partly slid out, so a
                    // tap during a slide closes it instead of opening it.
                    if (drawer_layout.isDrawerVisible(Gravity.LEFT)) {
                        drawer_layout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawer_layout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });

        ll_product_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProductSearchActivity.class);
            }
        });

    }

    private void initLeftView() {
        view_adjust_flag = findViewById(R.id.view_adjust_flag);
        ViewTreeObserver vto = view_adjust_flag.getViewTreeObserver();
        // The listener fires once, on the first layout pass, so that the real measured height of
        // view_adjust_flag can be read.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取到高度之后一定要移除该监听，否则视图树变更监听会重复回调
                view_adjust_flag.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // A height greater than zero, for example 48 px, shows the fixed bottom slogan and
                // hides the scrolling one. A height of 0 shows the scrolling slogan instead.
                if (view_adjust_flag.getHeight() > 0) {
                    rl_bottom_slogan.setVisibility(View.VISIBLE);
                    rl_scroll_slogan.setVisibility(View.GONE);
                } else {
                    rl_bottom_slogan.setVisibility(View.GONE);
                    rl_scroll_slogan.setVisibility(View.VISIBLE);
                }
            }
        });

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);  //主侧栏

        iv_header = (CircleImageView) findViewById(R.id.iv_header);
        tv_account = (LinearLayout) findViewById(R.id.tv_account);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvRegister = (TextView) findViewById(R.id.tv_register);

        tvNick = (TextView) findViewById(R.id.tv_user_name);

        rl_serve = (RelativeLayout) findViewById(R.id.rl_serve);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_wallet = (RelativeLayout) findViewById(R.id.rl_wallet);
        rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
        rl_shop_search = (RelativeLayout) findViewById(R.id.rl_shop_search);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        ll_goods_code = (LinearLayout) findViewById(R.id.ll_goods_code);

        rl_my_order = (RelativeLayout) findViewById(R.id.rl_my_order);
        rl_shop_car = (RelativeLayout) findViewById(R.id.rl_shop_car);
        rl_pro_category = (RelativeLayout) findViewById(R.id.rl_pro_category);

        // The drawer starts in the logged-out state, with the login/register row shown and the
        // nickname hidden, until getUserInfo answers.
        tv_account.setVisibility(View.VISIBLE);
        tvNick.setVisibility(View.GONE);
    }

    /**
     * The avatar, the nickname and the login text all route through here: to LoginActivity when
     * not logged in, or to PersonalActivity otherwise.
     */
    private void accountClick() {
        if (!isLogin) {
            startActivity(LoginActivity.class);
        } else {
            startActivity(PersonalActivity.class);
        }
    }

    private void initLeftEvent() {
        iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountClick();
            }
        });

        tvNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountClick();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountClick();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FindAndRegisterActivity.class);
                // FindAndRegisterActivity receives the REGISTER constant's name as the "pager"
                // extra, so it opens on its registration page.
                intent.putExtra("pager", RESP_PWD_TYPE.REGISTER.name());
                startActivity(intent);
            }
        });

        rl_serve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ServeActivity.class);
            }
        });

        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.class);
            }
        });

        // Wallet, messages, address and orders send logged-out users to LoginActivity. isLogin only
        // reflects the last getUserInfo response.
        rl_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        });

        rl_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    startActivity(MyMsgActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        });

        rl_shop_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShopSearchActivity.class);
                // ShopSearchActivity receives the "key" extra set to "main", which identifies this
                // drawer as the caller.
                intent.putExtra("key", "main");
                startActivity(intent);
            }
        });

        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getApplicationContext(), AddressFirstActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        });

        ll_goods_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other guarded entries, scanning does not redirect to login; a
                // logged-out tap only shows a toast.
                if (isLogin) {
                    Intent intent = new Intent(getApplicationContext(), SweepCodeActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(BaseDrawerModuleActivity.this, "您还未登陆！");
                }
            }
        });

        rl_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getApplicationContext(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        });

        rl_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShopCarActivity.class);
                startActivity(intent);
            }
        });

        rl_pro_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this,                                 /* host Activity */
                drawer_layout,                         /* DrawerLayout object */
                R.drawable.ic_launcher,                             /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,                /* "open drawer" description for accessibility */
                R.string.drawer_close                 /* "close drawer" description for accessibility */
        ) {
            // Both drawer callbacks are left empty, so the toggle only provides its default icon
            // and state handling.
            public void onDrawerClosed(View view) {

            }

            public void onDrawerOpened(View drawerView) {

            }
        };

        // Registering the toggle as the drawer listener lets it track slides, which syncState in
        // onPostCreate relies on.
        drawer_layout.setDrawerListener(mDrawerToggle);
    }

    private void initLeftData() {
        getUserInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    private void obtainAddrList() {

        // Called only from a logged-in getUserInfo response. It updates the default address kept
        // in MainKeeper.
        NetSimpleImpl addr = new NetSimpleImpl(queue());
        addr.Get(Api.ADDR_DATE, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                if (record.getInt("code") == 1) {
                    List<AddrBean> addrList = record.getEntityList("addrs", AddrBean.class);

                    // An empty list clears the stored default. A non-empty list that has no entry
                    // with is_default "1" leaves the stored default as it was.
                    if (addrList.size() == 0) {
                        MainKeeper.getInstance().cleanDefaultAddress();
                    }

                    // The first address whose is_default is "1" is kept, and the loop stops there,
                    // so any later defaults are ignored.
                    for (AddrBean address : addrList) {
                        if (address.is_default.equals("1")) {
                            MainKeeper.getInstance().keepDefaultAddress(address);
                            break;
                        }
                    }
                } else {
                    // A code other than 1 shows the server's msg and leaves the stored address
                    // untouched.
                    toast(record.getString("msg"));
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {

            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        NetSimpleImpl user = new NetSimpleImpl(queue());
        user.Get(Api.USER_INFO, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record resp) {
                // Only code 1 updates the login state. For any other code, the server's msg is
                // shown and the drawer stays as it was.
                if (resp.getInt("code") == 1) {
                    if (resp.getBoolean("login") == true) {
                        isLogin = true;

                        Record user = resp.getRecord("user");

                        nickName = user.getString("nick_name");
                        // A null or empty nickname falls back to a fixed display name, so the
                        // nickname view never shows blank.
                        if (nickName == null || nickName.equals("")) {
                            tvNick.setText("泡泡熊");
                        } else {
                            tvNick.setText(nickName);
                        }

                        head = user.getString("head_icon");
                        // The avatar URL is built by appending head_icon to a fixed base.
                        // drawer_header serves as the placeholder.
                        ImageLoaderUtil.loadImage(iv_header, "http://v.shop.example" + head, R.drawable.drawer_header);
                        // Addresses are only fetched once the server confirms a login, since the
                        // address endpoint is tied to the user.
                        obtainAddrList();

                        tv_account.setVisibility(View.GONE);
                        tvNick.setVisibility(View.VISIBLE);
                    } else {
                        // A logged-out response restores the default avatar and the login/register
                        // row, which undoes the logged-in layout.
                        isLogin = false;
                        iv_header.setImageResource(R.drawable.drawer_header);
                        tv_account.setVisibility(View.VISIBLE);
                        tvNick.setVisibility(View.GONE);
                    }
                } else {
                    // isLogin keeps its earlier value here and in onRequestFailure, so the guarded
                    // drawer entries act on the last known state.
                    toast(resp.getString("msg"));
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable error) {
                toast(error);
            }
        });
    }

    /**
     * Receives a MainLeftUpdateEvent and re-runs getUserInfo, so the drawer reflects a login or
     * logout made on another screen. The name follows the event bus convention for delivery on the
     * main thread.
     */
    public void onEventMainThread(MainLeftUpdateEvent event) {
        initLeftData();
    }

    /**
     * These four hooks are called in this order by onCreate. The three initMain hooks run only
     * after the drawer is fully set up.
     */
    public abstract void initWindow();

    public abstract void initMainView();

    public abstract void initMainEvent();

    public abstract void initMainData();

}
