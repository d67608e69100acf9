/*
 * Shows the wallet balance and a list of recharge products the user can add units of, keeps a
 * running total, and sends the chosen products to PostRechargeOrderActivity. onCreate finds the
 * views, registers with EventBus, then starts two independent GET requests: one for the product
 * list and one for the balance. The activity and DonationListAdapter share one list object, so a
 * change to mDonationList followed by notifyDataSetChanged redraws the rows. The adapter's plus
 * and minus clicks change each bean's num and the shared mRechargeTotalPrice. A PriceEvent clears
 * the list and total and loads the products again.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.model.RechargeBean;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.PriceEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ArithUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.zenvibex.slark.request.Request;

public class WalletActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tv_title_name;

    private TextView tv_wallet;
    private SwipeRefreshLayout google_swipe_fresh;
    private Button btn_buy;
    private LinearLayout ll_shop_car;
    private TextView tv_recharge_total_price;
    private ListView lv_donation;
    private DonationListAdapter mDonationListAdapter;
    /**
     * The adapter holds this same list object, not a copy, so additions and clears made here show
     * up in the rows after notifyDataSetChanged.
     */
    private List<RechargeBean> mDonationList = new ArrayList<RechargeBean>();
    /**
     * Used for the 100 ms product update and the 1 s offline toast; onDestroy removes its pending
     * callbacks so neither runs after the activity is gone.
     */
    private Handler mDelayHandler = new Handler();
    private RelativeLayout rl_money;
    /**
     * Running sum of price times num over all rows, changed one price at a time by the adapter's
     * clicks and set back to 0 by a PriceEvent.
     */
    private double mRechargeTotalPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // initView must run first because initEvent and initData use the views it finds, and the
        // callbacks started by initData use the adapter it creates.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initEvent so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_wallet = (TextView) findViewById(R.id.tv_wallet);
        tv_recharge_total_price = (TextView) findViewById(R.id.tv_total_price);
        lv_donation = (ListView) findViewById(R.id.lv_donation);
        rl_money = (RelativeLayout) findViewById(R.id.rl_money);

        ll_shop_car = (LinearLayout) findViewById(R.id.ll_shop_car);

        google_swipe_fresh = (SwipeRefreshLayout) findViewById(R.id.google_swipe_fresh);
        google_swipe_fresh.setColorSchemeResources(R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg,
                R.color.titlebar_bg);
        google_swipe_fresh.setProgressViewOffset(true, 0, ResUtil.dpToPx(10));
        // Pull-to-refresh is turned off, so the spinner appears only when getRechargeProducts sets
        // it.
        google_swipe_fresh.setEnabled(false);
        btn_buy = (Button) findViewById(R.id.btn_buy);

        mDonationListAdapter = new DonationListAdapter(this, mDonationList);
        lv_donation.setAdapter(mDonationListAdapter);
    }

    private void initEvent() {
        EventBus.getDefault().register(this);
        rl_money.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    private void initData() {
        tv_title_name.setText("我的钱包");
        btn_buy.setText("充！");
        ll_shop_car.setVisibility(View.GONE);
        tv_recharge_total_price.setText("0.0");
        getRechargeProducts();
        getWallet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_money:
                Intent intent = new Intent(this, BillActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_buy:
                // A total of 0 means nothing is selected, so a toast is shown and no order screen
                // opens.
                if (mRechargeTotalPrice == 0) {
                    ToastUtil.showToast(GlobalApp.Ct(), "充值金额不能为0");
                } else {
                    // Only beans with num above 0 are passed on; for example, rows with num 0, 2
                    // and 1 give a two-item list.
                    List<RechargeBean> data = new ArrayList<RechargeBean>();
                    for (RechargeBean bean : mDonationList) {
                        if (bean.num > 0)
                            data.add(bean);
                    }
                    Intent rechargeMoneyIntent = new Intent(this, PostRechargeOrderActivity.class);
                    rechargeMoneyIntent.putExtra("order_type", ORDER_TYPE.RECHARGE.name());
                    // The cast works because ArrayList implements Serializable.
                    rechargeMoneyIntent.putExtra("recharge_donation_list", (Serializable) data);
                    rechargeMoneyIntent.putExtra("total_price", mRechargeTotalPrice);
                    startActivity(rechargeMoneyIntent);
                }
                break;
            default:
                break;
        }
    }

    // 获取充值列表
    private void getRechargeProducts() {
        // The spinner is shown before the connectivity check, so both branches below must stop it.
        google_swipe_fresh.setRefreshing(true);
        if (AppUtil.isConnectInternet()) {
            NetSimpleImpl request = new NetSimpleImpl(queue());
            request.Get(Api.RECHARGE_LIST, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record res) {
                    // A code of 1 means success; any other code shows the server's msg and leaves
                    // the list as it is.
                    if (res.getInt("code") == 1) {
                        final List<RechargeBean> rechargeList = res.getEntityList("recharge", RechargeBean.class);
                        if (mDelayHandler != null) {
                            // The update is posted through mDelayHandler, which was created with
                            // the activity on the UI thread, so the list and adapter change there
                            // after a 100 ms delay.
                            mDelayHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // A null list adds nothing, but the rows are still refreshed
                                    // and the spinner still stops.
                                    if (rechargeList != null) {
                                        mDonationList.addAll(rechargeList);
                                    }
                                    mDonationListAdapter.notifyDataSetChanged();
                                    google_swipe_fresh.setRefreshing(false);
                                }
                            }, 100);
                        }
                    } else {
                        // This branch stops the spinner at once because nothing is posted to the
                        // handler.
                        toast(res.getString("msg"));
                        google_swipe_fresh.setRefreshing(false);
                    }
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    // A network or parse failure shows the throwable as a toast and stops the
                    // spinner without changing the list.
                    toast(throwable);
                    google_swipe_fresh.setRefreshing(false);
                }
            });
        } else {
            // When offline, no request is made, the spinner stops and the network error toast
            // appears after 1 s.
            google_swipe_fresh.setRefreshing(false);
            mDelayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
                }
            }, 1000);
        }
    }

    // 获取钱包
    private void getWallet() {
        // Unlike the product request, this one has no connectivity check and no spinner, and its
        // failure callback is empty, so the balance text stays unchanged on error.
        NetSimpleImpl wallet = new NetSimpleImpl(queue());
        wallet.Get(Api.WALLET, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record res)
            {
                if (res.getInt("code") == 1) {
                    String wallet = res.getString("wallet");
                    // An empty balance string is shown as "0.0".
                    if (wallet.equals("")) {
                        tv_wallet.setText("0.0");
                    } else {
                        tv_wallet.setText(wallet);
                    }

                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable)
            {
            }

        });
    }

    /**
     * Binds each RechargeBean to a row with image, name, price, count and plus and minus buttons,
     * and acts as the click listener for those buttons.
     */
    public class DonationListAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private List<RechargeBean> mList;

        public DonationListAdapter(Context mContext, List<RechargeBean> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RechargeBean product = mList.get(position);
            ViewHolder holder;
            // A new row gets its holder stored as the tag of the row and of both buttons, so
            // onClick can find the holder from the clicked button alone.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_recharge_item, null);
                holder.iv_pro_image = (ImageView) convertView.findViewById(R.id.iv_pro_image);
                holder.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.iv_add_btn = (ImageView) convertView.findViewById(R.id.iv_add_btn);
                holder.iv_remove_btn = (ImageView) convertView.findViewById(R.id.iv_remove_btn);
                holder.iv_add_btn.setTag(holder);
                holder.iv_remove_btn.setTag(holder);
                holder.iv_add_btn.setOnClickListener(this);
                holder.iv_remove_btn.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind because a recycled row can show a different bean; onClick uses
            // this index to find the bean to change.
            holder.position = position;
            holder.tv_pro_name.setText(product.pro_name);
            holder.tv_price.setText(product.price + "");
            // pro_img is a path appended to the host; the launcher icon is the placeholder.
            ImageLoaderUtil.loadImage(holder.iv_pro_image, "http://www.shop.example" + product.pro_img,
                    R.drawable.ic_launcher);
            holder.tv_num.setText(product.num + "");
            // At num 0 only the plus button is shown, so the minus button cannot be tapped for a
            // bean that has no units.
            if (product.num == 0) {
                holder.tv_num.setVisibility(View.GONE);
                holder.iv_remove_btn.setVisibility(View.GONE);
            } else {
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.iv_remove_btn.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            switch (v.getId()) {
                case R.id.iv_add_btn:
                    holder.tv_num.setVisibility(View.VISIBLE);
                    // Each tap adds one unit and that bean's price to the total; for example, two
                    // taps on a price of 10 give num 2 and a total of 20.
                    mList.get(holder.position).num++;
                    mRechargeTotalPrice = ArithUtil.formatRoundMoney(mRechargeTotalPrice + mList.get(holder.position).price);
                    tv_recharge_total_price.setText(mRechargeTotalPrice + "");
                    // Rebinding all rows makes every row's count and button visibility match its
                    // bean's num again.
                    WalletActivity.this.mDonationListAdapter.notifyDataSetChanged();
                    break;
                case R.id.iv_remove_btn:
                    // One unit and one price come off; when num reaches 0 the count and minus
                    // button are hidden again.
                    mList.get(holder.position).num--;
                    if (mList.get(holder.position).num == 0) {
                        holder.iv_remove_btn.setVisibility(View.GONE);
                        holder.tv_num.setVisibility(View.GONE);
                    } else {
                        holder.iv_remove_btn.setVisibility(View.VISIBLE);
                        holder.tv_num.setVisibility(View.VISIBLE);
                    }
                    mRechargeTotalPrice = ArithUtil.formatRoundMoney(mRechargeTotalPrice - mList.get(holder.position).price);
                    tv_recharge_total_price.setText(mRechargeTotalPrice + "");
                    WalletActivity.this.mDonationListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    private class ViewHolder {
        private ImageView iv_pro_image, iv_add_btn, iv_remove_btn;
        private TextView tv_pro_name, tv_price, tv_num;
        /**
         * Index in mList of the bean this row currently shows.
         */
        private int position;
    }

    /**
     * The "MainThread" suffix makes EventBus deliver this on the UI thread. The list is cleared
     * first so getRechargeProducts' addAll does not duplicate rows, and the chosen total goes with it.
     */
    public void onEventMainThread(PriceEvent event) {
        mDonationList.clear();
        // Refreshing here shows the empty list while the new request is in progress.
        mDonationListAdapter.notifyDataSetChanged();
        mRechargeTotalPrice = 0;
        tv_recharge_total_price.setText("0.0");
        getRechargeProducts();
    }
}
