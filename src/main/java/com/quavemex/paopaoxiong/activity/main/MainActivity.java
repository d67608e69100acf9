/*
 * Home screen that loads product categories, promotions and products from the server, shows one
 * MainFragment page per category under a radio-button tab bar, and keeps a bottom bar with the
 * cart total. Tabs and pages are linked by index: each radio button's id is its page position,
 * selecting a tab moves the pager and swiping checks the tab. The cart total is recomputed from
 * MainKeeper's stored cart on resume and whenever an UpdateTotalPriceEvent arrives, and that
 * displayed text then drives the promotion hint. EventBus also delivers toast messages and 401
 * codes, the latter opening the login screen.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.account.LoginActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.BannerContainer;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.controls.ComFragmentPagerAdapter;
import com.quavemex.paopaoxiong.controls.ControlViewPager;
import com.quavemex.paopaoxiong.controls.IphoneDialog;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.Classis;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.ToastEvent;
import com.quavemex.paopaoxiong.model.eventbus.UpdateMainFragmentEvent;
import com.quavemex.paopaoxiong.model.eventbus.UpdateTotalPriceEvent;
import com.quavemex.paopaoxiong.service.DownService;
import com.quavemex.paopaoxiong.slark.BurroEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ArithUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.zenvibex.slark.request.Request;

import org.nutz.json.Json;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Cart total after ArithUtil rounding; the buy button only proceeds while it is non-zero.
     */
    private double mTotalPrice = 0.0;

    private RadioGroup rg_category;
    private ControlViewPager vp_main;
    private RelativeLayout rl_bottom_bar;
    private LinearLayout ll_close_notify, ll_shop_car;
    private Button btn_buy;
    private TextView tv_title_name, tv_total_price;
    private LayoutInflater mInflater;
    private CircularProgressView circular_progress_view;

    private List<Classis> mClassisList = new ArrayList<>();
    private List<MyProduct> mProductList = new ArrayList<>();
    private List<Fragment> mMainFragmentList = new ArrayList<>();
    private ComFragmentPagerAdapter mComFragmentPagerAdapter;
    private MainPageChangeListener mMainPageChangeListener;

    /**
     * Tabs selected at least once; each new one raises mFragmentPageLimit by one so that visited
     * pages stay alive offscreen.
     */
    private List<Integer> mVisitedTabIds = new ArrayList<>();
    private int mFragmentPageLimit = 1;

    private List<BannerContainer> mNotifyList = new ArrayList<>();

    private boolean mIsChangeProNum = false; // 列表中的商品数量是否有变化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the activity stops receiving events once
        // destroyed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        initView();
        initEvent();
        initData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Home copies the cart's counts back onto its list when told with -1.
        if (mIsChangeProNum) {
            EventBus.getDefault().post(new UpdateMainFragmentEvent(-1));
        }
        super.finish();
    }

    public void initView() {
        mInflater = LayoutInflater.from(this);
        circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);
        // The spinner stays visible until the first successful product load hides it.
        circular_progress_view.setVisibility(View.VISIBLE);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        ll_close_notify = (LinearLayout) findViewById(R.id.ll_close_notify);
        ll_shop_car = (LinearLayout) findViewById(R.id.ll_shop_car);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        rl_bottom_bar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        rg_category = (RadioGroup) findViewById(R.id.rg_category);
        vp_main = (ControlViewPager) findViewById(R.id.vp_main);
        vp_main.setDisableScroll(false);
        // The adapter wraps mMainFragmentList, which is still empty here and is filled in
        // obtainProData before notifyDataSetChanged is called.
        mComFragmentPagerAdapter = new ComFragmentPagerAdapter(getSupportFragmentManager(), mMainFragmentList);
        vp_main.setAdapter(mComFragmentPagerAdapter);

        tvAct = (TextView) findViewById(R.id.tv_act);
        tvActPrice = (TextView) findViewById(R.id.tv_act_price);
    }

    private void setCategory(List<Classis> list) {
        // Clearing the check and removing all views drops the tabs of any earlier load.
        rg_category.clearCheck();
        rg_category.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.rb_category, null);
            // The id equals the index, so onCheckedChanged can pass checkedId straight to the
            // pager as a page position.
            rb.setId(i);
            rb.setText(list.get(i).class_name);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                rb.setChecked(true);
            }
            rg_category.addView(rb, lp);
        }
        // Attached after the loop, so on the first load the check on button 0 does not reach
        // onCheckedChanged and tab 0 is not yet counted as visited.
        rg_category.setOnCheckedChangeListener(this);
    }

    public void onEventMainThread(UpdateTotalPriceEvent event) {
        // Any cart change marks the list as changed, so finish will ask Home to refresh its
        // counts.
        mIsChangeProNum = true;
        mTotalPrice = ArithUtil.formatRoundMoney("" + ComTools.getTotalPriceBySharePref());
        // The text must be set before showActData, because that method reads the total back from
        // this TextView.
        tv_total_price.setText("" + mTotalPrice);
        showActData();
    }

    private TextView tvAct;
    private TextView tvActPrice;

    @Override
    protected void onResume() {
        // Recomputed on every resume so that a cart changed on another screen shows up here.
        mTotalPrice = ArithUtil.formatRoundMoney("" + ComTools.getTotalPriceBySharePref());
        tv_total_price.setText("" + mTotalPrice);
        showActData();
        super.onResume();
    }

    public void initEvent() {
        rl_bottom_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // eliminate click effect
                XvLog.d("ll_bottom_bar", "eliminate click effect");
            }
        });
        ll_close_notify.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        ll_shop_car.setOnClickListener(this);
        // Created now but attached to the pager only after the fragments have been built.
        mMainPageChangeListener = new MainPageChangeListener();
    }

    public void onEventMainThread(ToastEvent event) {
        // Events without a message are ignored.
        if (event.mToastMsg != null) {
            ToastUtil.showToast(GlobalApp.Ct(), event.mToastMsg);
        }
    }

    private void checkVersion() {
        NetSimpleImpl version = new NetSimpleImpl(queue());
        version.Get(Api.API_VERSION, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record resp) {
                Record body = resp.getRecord("body");
                if (body != null) {
                    int currVersion = AppUtil.getAppVersionCode(MainActivity.this);
                    int version = body.getInt("build");
                    // A server build newer than the installed version code opens a dialog;
                    // confirming starts DownService with the file URL under the extra key version,
                    // and the cancel handler does nothing.
                    if (currVersion < version) {
                        final String fileUrl = body.getString("file_url");
                        IphoneDialog dialog = new IphoneDialog(MainActivity.this);
                        dialog.builder().setTitle("发现新版本，是否需要更新").setMsg(body.getString("content")).setNegativeButton("取消",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(MainActivity.this, DownService.class);
                                in.putExtra("version", fileUrl);
                                startService(in);
                            }
                        });
                        dialog.show();
                    }
                }
            }

            // Failures are ignored, so the user simply gets no update prompt.
            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
            }
        });
    }

    public void initData() {
        tv_title_name.setText("产品分类");
        // Without a connection neither request is sent and the spinner stays visible.
        if (AppUtil.isConnectInternet()) {
            checkVersion();
            obtainProData();
        } else {
            ToastUtil.showToast(this, R.string.network_exception);
        }
    }

    private void obtainProData() {
        NetSimpleImpl main = new NetSimpleImpl(queue());
        main.Get(Api.MAIN_DATE, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record resp) {
                // Code 1 means success; any other code shows the server's msg as a toast.
                if (resp.getInt("code") == 1) {
                    mClassisList.clear();
                    List<Classis> classis = resp.getEntityList("classes", Classis.class);
                    mClassisList.addAll(classis);

                    setCategory(mClassisList);

                    List<Record> acts = new ArrayList<>();
                    for (Map act : resp.getEntityList("acts", Map.class)) {
                        acts.add(new Record(act));
                    }
                    // Acts are ordered and kept in actList before the hint is drawn from them.
                    actList = formatActData(acts);
                    showActData();

                    mProductList.clear();
                    List<MyProduct> allPro = resp.getEntityList("pros", MyProduct.class);
                    // Special items go first, then cart counts are copied on; addNumParam returns
                    // the same list it was given.
                    mProductList.addAll(ComTools.mergeProductList(allPro));
                    mProductList = ComTools.addNumParam(mProductList);

                    if (circular_progress_view.getVisibility() == View.VISIBLE) {
                        circular_progress_view.setVisibility(View.GONE);
                    }

                    // Only page 0 receives the full product list as JSON; every page gets its
                    // class id under where and its index under fragment_id.
                    for (int i = 0; i < mClassisList.size(); i++) {
                        if (i == 0) {
                            MainFragment fragment = new MainFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("index_product_list", Json.toJson(mProductList));
                            bundle.putInt("where", mClassisList.get(i).class_id);
                            bundle.putInt("fragment_id", 0);
                            fragment.setArguments(bundle);
                            // The list is cleared at the first class so that a reload replaces the
                            // old pages instead of appending to them.
                            mMainFragmentList.clear();
                            mMainFragmentList.add(fragment);
                        } else {
                            MainFragment fragment = new MainFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("where", mClassisList.get(i).class_id);
                            bundle.putInt("fragment_id", i);
                            fragment.setArguments(bundle);
                            mMainFragmentList.add(fragment);
                        }
                    }
                    mComFragmentPagerAdapter.notifyDataSetChanged();
                    // The page listener is attached only once the pages exist.
                    vp_main.setOnPageChangeListener(mMainPageChangeListener);
                } else {
                    toast(resp.getString("msg"));
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                toast(throwable);
            }
        });
    }

    private List<Record> actList;

    private void showActData() {
        // actList stays null until the first successful load, so earlier calls draw nothing.
        if (actList == null) {
            return;
        } else {
            // Walks the acts in stored order: an act whose min_money the total already exceeds is
            // shown with shortfall 0 and the loop goes on; the first act not exceeded is shown
            // with its gap and ends the loop. With acts at 50 and 100 and a total of 70, the 100
            // act stays shown with a shortfall of 30; a total of exactly 50 stops at the 50 act
            // with shortfall 0.
            for (Record record : actList) {
                double price = record.getDouble("min_money");
                // The total is parsed from the TextView text, so that text has to be a number.
                double shortfall = price - Double.valueOf(tv_total_price.getText().toString());

                // Clamped so the hint never shows a negative gap.
                if (shortfall < 0) {
                    shortfall = 0;
                }

                String act = new StringBuilder(record.getString("pro_name")).toString();
                String actPrice = "(还差" + ArithUtil.formatRoundMoney(shortfall) + ")";

                if (Double.valueOf(tv_total_price.getText().toString()) > price) {
                    shortfall = 0;
                    actPrice = "(还差" + ArithUtil.formatRoundMoney(shortfall) + ")";
                    tvAct.setText(act);
                    tvActPrice.setText(actPrice);
                } else {
                    tvAct.setText(act);
                    tvActPrice.setText(actPrice);
                    break;
                }

            }
        }
    }

    private List<Record> formatActData(List<Record> actList) {
        List<Record> formattedActs = new ArrayList<>();
        // Each record is compared only with the one before it in the input: a higher min_money is
        // appended, anything else goes to the front. Input 50, 100, 30 gives 30, 50, 100, while
        // input 100, 50, 80 gives 50, 100, 80.
        double previousPrice = 0;
        for (Record record : actList) {
            double price = record.getDouble("min_money");
            if (previousPrice < price) {
                formattedActs.add(record);
            } else {
                formattedActs.add(0, record);
            }

            previousPrice = price;
        }
        return formattedActs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shop_car:
                // The cart screen opens only when the stored cart has items.
                if (!MainKeeper.getInstance().getShopCar().isEmpty()) {
                    Intent intentCar = new Intent(this, ShopCarActivity.class);
                    startActivity(intentCar);
                } else {
                    ToastUtil.showToast(this, "购物车里空空如也");
                }
                break;
            case R.id.btn_buy:
                // Ordering needs a non-zero rounded total, which is passed on together with the
                // BUY order type name.
                if (mTotalPrice != 0) {
                    Intent intentOrder = new Intent(this, PostOrderActivity.class);
                    intentOrder.putExtra("total_price", mTotalPrice);
                    intentOrder.putExtra("order_type", ORDER_TYPE.BUY.name());
                    startActivity(intentOrder);
                } else {
                    ToastUtil.showToast(this, R.string.not_select_product);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked tab id is stored in MainKeeper before the page changes.
        MainKeeper.getInstance().keepCheckedTabId(checkedId);
        if (!mVisitedTabIds.contains(checkedId)) {
            mVisitedTabIds.add(checkedId);
            // The raised limit is applied only while it does not exceed the number of classes.
            // With 3 classes, first visits to tabs 1 and 2 raise it to 2 and then 3; a later first
            // visit to tab 0 makes 4, which is not applied.
            mFragmentPageLimit++;
            XvLog.d("fragment_page_limit", "" + mFragmentPageLimit);
            if (mFragmentPageLimit <= mClassisList.size()) {
                XvLog.d("fragment_page_limit", "" + mFragmentPageLimit);
                vp_main.setOffscreenPageLimit(mFragmentPageLimit);
            }
        }
        // Jumps without animation, using the id directly as the page index.
        vp_main.setCurrentItem(checkedId, false);
    }

    private class MainPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Swiping checks the matching tab, and its listener then calls setCurrentItem for the page
         * that is already shown.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) rg_category.getChildAt(position)).setChecked(true);
        }
    }


    public void onEventMainThread(BurroEvent event) {
        // A 401 code opens the login screen; other codes are ignored here.
        if (event.getCode() == 401) {
            startActivity(LoginActivity.class);
        }
    }
}
