/*
 * Shows the user's orders as a paged list loaded from the order-list API: pull-to-refresh reloads
 * page 1, and scrolling to the last row loads the page in mPage. Each page of orders is appended
 * to mMyOrderList and also flattened by convertList into OverOrder rows in mOverOrderList, which
 * the adapter draws using four row types. Tapping an order's top row toggles that order's index in
 * mOpenIdx and inserts or removes its goods rows in place, without reloading. mIsRefreshing keeps
 * requests from overlapping, and mIsEnd stops scroll paging once a page comes back empty.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.FullPullToFreshWrapper;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.MyOrderBean;
import com.quavemex.paopaoxiong.model.MyOrderGoodsItem;
import com.quavemex.paopaoxiong.model.OverOrder;
import com.quavemex.paopaoxiong.model.enumdata.OVER_ORDER_TYPE;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ArithUtil;
import com.quavemex.paopaoxiong.util.GsonUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import me.zenvibex.slark.request.Request;

public class MyOrderActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener{
    private static final int PAGE_SIZE = 10;
    private TextView tv_title_name;
    private FullPullToFreshWrapper fresh_wrapper_container;
    private LayoutInflater mInflater;
    private RelativeLayout layout_footer_load;
    private ListView lv_my_order;
    private MyOrderListAdapter mAdapter;
    /**
     * Raw orders in the order the server returned them; an order's index here is the position
     * stored in all of its OverOrder rows, and onClick uses it to find the order's goods.
     */
    private List<MyOrderBean> mMyOrderList = new ArrayList<MyOrderBean>();
    /**
     * The adapter holds this same list object, so it is only cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<OverOrder> mOverOrderList = new ArrayList<OverOrder>();
    /**
     * Indexes into mMyOrderList of expanded orders; a page 1 reload does not clear it, so
     * expansion is kept by index across refreshes.
     */
    private List<Integer> mOpenIdx = new ArrayList<Integer>();
    /**
     * Posts refresh results 100 ms later; onDestroy clears it and sets it to null, and the success
     * callback checks for null before posting.
     */
    private Handler mDelayHandler = new Handler();
    private boolean mIsEnd;
    private boolean mIsRefreshing;
    /**
     * Next page to request; it starts at 1 and is incremented after each non-empty page, so after
     * page 1 loads it holds 2.
     */
    private int mPage = 1;

    @Override
    protected void onDestroy() {
        // Dropping pending callbacks keeps a delayed finishFresh from touching views after the
        // activity is destroyed.
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row reaches the total count, which includes the footer; for
        // example, 3 visible rows from index 17 of 20 gives 20 >= 20. The non-empty check stops an
        // empty list from starting a page load before the first refresh has filled it.
        if (totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount &&
            mOverOrderList != null && !mOverOrderList.isEmpty()) {
            // onScroll fires many times during one fling, so mIsRefreshing keeps only one request
            // in flight, and mIsEnd stops requests after an empty page.
            if (!mIsEnd && !mIsRefreshing) {
                obtainMyOrder(false, mPage);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // Order matters: initView creates the list and adapter that initEvent attaches listeners
        // to, and initData starts loading only after that.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mInflater = (LayoutInflater) GlobalApp.Ct().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        fresh_wrapper_container  = (FullPullToFreshWrapper) findViewById(R.id.fresh_wrapper_container);
        // The footer is inflated once and not attached here; finishFresh adds it when page 1
        // returns rows and removes it at the end of the data.
        layout_footer_load = (RelativeLayout) mInflater.inflate(R.layout.layout_footer_load_view, null);
        lv_my_order = (ListView) findViewById(R.id.lv_my_order);
        // The adapter gets mOverOrderList itself, not a copy, so later changes to the list show
        // after notifyDataSetChanged.
        mAdapter = new MyOrderListAdapter(this, mOverOrderList);
        lv_my_order.setAdapter(mAdapter);
    }

    private void initEvent() {
        lv_my_order.setOnScrollListener(this);
        fresh_wrapper_container.setOnWrapperRefreshListener(new FullPullToFreshWrapper.OnWrapperRefreshListener() {
            @Override
            public void onWrapperRefresh() {
                // A pull-to-refresh always restarts at page 1 and passes true, so its result is
                // applied after the 100 ms delay.
                obtainMyOrder(true, 1);
            }
        });
    }

    private void initData() {
        tv_title_name.setText("我的订单");
        fresh_wrapper_container.doRefresh();
    }

    /**
     * isHoldLoad chooses whether the result is applied at once or after 100 ms; page is the page
     * number requested. With no connection the method only shows a toast and ends the pull
     * animation, leaving mIsRefreshing unchanged.
     */
    private void obtainMyOrder(final boolean isHoldLoad, final int page) {
        if (AppUtil.isConnectInternet()) {
            mIsRefreshing = true;
            NetSimpleImpl api = new NetSimpleImpl(queue());
            // The page goes in as a query parameter; page 3 gives "?pageNumber=3".
            api.Get(Api.ORDER_LIST + "?pageNumber=" + page, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record record) {
                    // Only code 1 counts as success; any other code shows the server's msg and
                    // ends the refresh without touching the lists.
                    if (record.getInt("code") == 1) {
                        final List<MyOrderBean> orderList = record.getEntityList("orders", MyOrderBean.class);
                        if (isHoldLoad) {
                            // A null handler means the activity was destroyed, so the page is not
                            // applied at all.
                            if (mDelayHandler != null) {
                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFresh(orderList);
                                    }
                                }, 100);
                            }
                        } else {
                            finishFresh(orderList);
                        }

                    } else {
                        toast(record.getString("msg"));
                        fresh_wrapper_container.onComplete();
                        mIsRefreshing = false;
                    }
                }

                // Uses the page captured by obtainMyOrder, not mPage, to decide whether the lists
                // are replaced or appended to.
                private void finishFresh(List<MyOrderBean> resp) {
                    // An empty page marks the end and drops the loading footer. The existing rows
                    // are kept, unless it is page 1.
                    if (resp.isEmpty() || resp.size() == 0) {
                        ToastUtil.showToast(GlobalApp.Ct(), R.string.no_more);
                        mIsEnd = true;
                        if (page == 1) {
                            mMyOrderList.clear();
                            mOverOrderList.clear();
                        }
                        lv_my_order.removeFooterView(layout_footer_load);
                    } else {
                        // Page 1 replaces everything and clears mIsEnd, so a refresh after
                        // reaching the end turns scroll paging back on. Setting mPage to 1 here
                        // and then incrementing it leaves 2 as the next page.
                        if (page == 1) {
                            mPage = page;
                            mMyOrderList.clear();
                            mOverOrderList.clear();
                            mIsEnd = false;
                            // The count check keeps the footer from being added twice. Setting the
                            // adapter again after adding the footer lets the ListView wrap it with
                            // the footer, which older Android versions need.
                            if (lv_my_order.getFooterViewsCount() == 0) {
                                lv_my_order.addFooterView(layout_footer_load);
                                lv_my_order.setAdapter(mAdapter);
                            }
                        }
                        mPage++;
                        // convertList runs before the orders are appended, so start is the index
                        // of the first new order; with 10 orders already loaded and 5 new ones,
                        // the new rows get positions 10 to 14.
                        mOverOrderList.addAll(convertList(resp, mMyOrderList.size()));
                        mMyOrderList.addAll(resp);
                        XvLog.d("over_order_list", GsonUtil.showJson(mOverOrderList));
                    }
                    // Runs for both empty and non-empty pages, so a page 1 that comes back empty
                    // also clears the rows on screen.
                    mAdapter.notifyDataSetChanged();
                    fresh_wrapper_container.onComplete();
                    mIsRefreshing = false;
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    // A network failure leaves the lists as they are and only ends the refresh
                    // state.
                    toast(throwable);
                    fresh_wrapper_container.onComplete();
                    mIsRefreshing = false;
                }
            });
        } else {
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
            fresh_wrapper_container.onComplete();
        }

    }

    /**
     * Flattens orders into list rows: a top row, goods rows for expanded orders, a bottom row and a divider line.
     */
    private List<OverOrder> convertList(List<MyOrderBean> list, int start) {
        // Each order takes three rows (top, bottom, line) plus one row per goods item when it is
        // expanded. For example, with start 10, the third order (i = 2) expanded with 3 goods
        // gives TOP(12), three CELL rows, BOTTOM and LINE, six rows in all.
        List<OverOrder> overOrderList = new ArrayList<OverOrder>();
        for(int i = 0; i < list.size(); i++) {
            MyOrderBean myOrder = list.get(i);
            // The TOP row carries the expanded flag from mOpenIdx; onClick reads that flag to
            // decide between collapsing and expanding.
            overOrderList.add(new OverOrder(start + i, OVER_ORDER_TYPE.TOP, myOrder.create_time,mOpenIdx.contains(start + i)));
            if (mOpenIdx.contains(start + i)) {
                if (myOrder.details != null) {
                    int itemCount = myOrder.details.size();
                    for (int j = 0; j < itemCount; j++) {
                        MyOrderGoodsItem item = myOrder.details.get(j);
                        // Each CELL row carries its index j and the goods count; getView uses both
                        // to pick its border lines, and onClick uses the count to know how many
                        // rows to remove.
                        overOrderList.add(new OverOrder(start + i, j, itemCount, OVER_ORDER_TYPE.CELL,
                            item.pro_img, item.pro_name, item.num, item.price, 0));
                    }
                }
            }
            // The BOTTOM row gets an empty string where the shop phone is shown.
            overOrderList.add(new OverOrder(start + i, OVER_ORDER_TYPE.BOTTOM, myOrder.shop_name, myOrder.order_state, "", list.get(i).total));
            overOrderList.add(new OverOrder(start + i, OVER_ORDER_TYPE.LINE));
        }
        return overOrderList;
    }

    /**
     * A single holder class serves all four row types; only the fields for the layout it was
     * inflated with are set, and a LINE row's holder has none set.
     */
    private static class ViewHolder {
        private TextView tv_pay_time;
        private RelativeLayout rl_open_container_content;
        private LinearLayout ll_my_order_top_line;
        private LinearLayout ll_my_order_bottom_line;
        private ImageView iv_pro_image;
        private TextView tv_pro_name;
        private TextView tv_num;
        private TextView tv_price;
        private TextView tv_sub_total_price;
        private View view_item_divider;

        private ImageView iv_order_state;
        private TextView tv_shop_name;
        private TextView tv_total_price;
        private TextView tv_shop_phone;
    }

    private class MyOrderListAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private List<OverOrder> mList;
        /**
         * ListView needs every code from getItemViewType to fall between 0 and TYPE_COUNT - 1, so
         * the codes of TOP, CELL, BOTTOM and LINE must stay in that range.
         */
        private static final int TYPE_COUNT = 4;


        public MyOrderListAdapter(Context context, List<OverOrder> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the row type means ListView only hands getView a recycled view of the same
            // type, so the cast holder has the fields that bind needs.
            return mList != null ? mList.get(position).type.getCode() : -1;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getCount() {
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
        public void onClick(View v) {
            switch (v.getId()) {
                // Only TOP rows register this listener, so every click here is on an order header.
                case R.id.rl_open_container_content:
                    // Toggle the clicked order: insert or remove its goods rows below the top row
                    int position = (Integer) v.getTag();
                    for (int i = 0; i < mOverOrderList.size(); i++) {
                        // convertList puts an order's TOP row first, so the first row matching
                        // this position is that order's header.
                        if (mOverOrderList.get(i).position == position) {
                            if (mOverOrderList.get(i).type == OVER_ORDER_TYPE.TOP) {
                                if (mOverOrderList.get(i).isOpen) {
                                    // mOpenIdx.remove with an int argument removes by index, so
                                    // the loop finds the slot holding the value first and removes
                                    // that slot.
                                    for (int j = 0; j < mOpenIdx.size(); j++) {
                                        if (mOpenIdx.get(j) == position) {
                                            mOpenIdx.remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    mOpenIdx.add(position);
                                }
                                mOverOrderList.get(i).isOpen = !mOverOrderList.get(i).isOpen;
                            }

                            // Expanding inserts the goods rows right after the TOP row at i + 1,
                            // in the same order convertList uses.
                            if (mOverOrderList.get(i).isOpen) {
                                MyOrderBean myOrder = mMyOrderList.get(position);
                                if (myOrder.details != null) {
                                    List<OverOrder> tempList = new ArrayList<OverOrder>();
                                    int itemCount = myOrder.details.size();
                                    for (int j = 0; j < itemCount; j++) {
                                        MyOrderGoodsItem item = myOrder.details.get(j);
                                        tempList.add(new OverOrder(position, j, itemCount, OVER_ORDER_TYPE.CELL,
                                            item.pro_img, item.pro_name, item.num, item.price, 0));
                                    }
                                    mOverOrderList.addAll(i + 1, tempList);
                                }
                            } else {
                                // On collapse, the row right after TOP is the first CELL, which
                                // holds the goods count. Rows are removed from the last one back
                                // to i + 1 so earlier indexes don't shift; with i = 5 and 3 goods,
                                // rows 8, 7 and 6 are removed.
                                int itemCount = mOverOrderList.get(i + 1).itemCount;
                                for (int j = i + itemCount; j > i; j--) {
                                    mOverOrderList.remove(j);
                                }
                            }

                            break;
                        }
                    }
                    // The adapter shares mOverOrderList, so this notify is enough to show the
                    // inserted or removed rows.
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            OverOrder overOrder = mList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                if (overOrder.type == OVER_ORDER_TYPE.TOP) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_order_top, null);
                    holder.tv_pay_time = (TextView) convertView.findViewById(R.id.tv_pay_time);
                    holder.rl_open_container_content = (RelativeLayout) convertView.findViewById(R.id.rl_open_container_content);
                    // The adapter itself handles the click; it finds the order from the view's
                    // tag, not from the row position.
                    holder.rl_open_container_content.setOnClickListener(this);
                } else if (overOrder.type == OVER_ORDER_TYPE.CELL) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_order_cell, null);
                    holder.ll_my_order_top_line = (LinearLayout) convertView.findViewById(R.id.ll_my_order_top_line);
                    holder.ll_my_order_bottom_line = (LinearLayout) convertView.findViewById(R.id.ll_my_order_bottom_line);
                    holder.iv_pro_image = (ImageView) convertView.findViewById(R.id.iv_pro_image);
                    holder.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name);
                    holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.tv_sub_total_price = (TextView) convertView.findViewById(R.id.tv_sub_total_price);
                    holder.view_item_divider = convertView.findViewById(R.id.view_item_divider);
                } else if (overOrder.type == OVER_ORDER_TYPE.BOTTOM) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_order_bottom, null);
                    holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                    holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
                    holder.tv_shop_phone = (TextView) convertView.findViewById(R.id.tv_shop_phone);
                    holder.iv_order_state = (ImageView)convertView.findViewById(R.id.iv_order_state);
                } else if (overOrder.type == OVER_ORDER_TYPE.LINE) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_order_line, null);
                }
                // LINE rows still store an empty holder, so a recycled line view has a tag to read
                // back.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (overOrder.type == OVER_ORDER_TYPE.TOP) {
                holder.tv_pay_time.setText(overOrder.pay_time);
                // The tag is set again on every bind because a recycled header can move from one
                // order to another.
                holder.rl_open_container_content.setTag(overOrder.position);
            } else if (overOrder.type == OVER_ORDER_TYPE.CELL) {
                // Borders depend on where the goods row sits: the first of several shows the top
                // line and divider, the last of several shows the bottom line without a divider, a
                // single row shows both lines, and middle rows show only the divider. With 3
                // goods, j = 0 is first, 1 is middle and 2 is last.
                if (overOrder.itemPosition == 0 && overOrder.itemPosition != overOrder.itemCount - 1) {
                    holder.ll_my_order_top_line.setVisibility(View.VISIBLE);
                    holder.ll_my_order_bottom_line.setVisibility(View.GONE);
                    holder.view_item_divider.setVisibility(View.VISIBLE);
                } else if (overOrder.itemPosition != 0 && overOrder.itemPosition == overOrder.itemCount - 1) {
                    holder.ll_my_order_top_line.setVisibility(View.GONE);
                    holder.ll_my_order_bottom_line.setVisibility(View.VISIBLE);
                    holder.view_item_divider.setVisibility(View.GONE);
                } else if (overOrder.itemPosition == 0 && overOrder.itemPosition == overOrder.itemCount - 1) {
                    holder.ll_my_order_top_line.setVisibility(View.VISIBLE);
                    holder.ll_my_order_bottom_line.setVisibility(View.VISIBLE);
                    holder.view_item_divider.setVisibility(View.GONE);
                } else {
                    holder.ll_my_order_top_line.setVisibility(View.GONE);
                    holder.ll_my_order_bottom_line.setVisibility(View.GONE);
                    holder.view_item_divider.setVisibility(View.VISIBLE);
                }
                // The item's image path is appended to a fixed host to build the image address.
                ImageLoaderUtil.loadImage(holder.iv_pro_image, "http://img.shop.example" + overOrder.img_small, R.drawable.ic_launcher);
                holder.tv_pro_name.setText(overOrder.pro_name);
                holder.tv_num.setText(overOrder.num + "");
                holder.tv_price.setText(overOrder.price + "");
                // The subtotal is price times quantity, formatted as money; a price of 2.5 with
                // quantity 3 gives 7.5 before formatting. It is worked out again on every bind and
                // stored on the row.
                overOrder.subTotalPrice = ArithUtil.formatRoundMoney(overOrder.price * overOrder.num + "");
                mOverOrderList.get(position).subTotalPrice = overOrder.subTotalPrice;
                holder.tv_sub_total_price.setText(overOrder.subTotalPrice + "");
            } else if (overOrder.type == OVER_ORDER_TYPE.BOTTOM) {
                holder.tv_shop_name.setText(overOrder.shop_name);
                holder.tv_total_price.setText(ArithUtil.formatRoundMoney(overOrder.totalPrice + "") + "");
                holder.tv_shop_phone.setText(overOrder.shop_phone);
                // The icon is hidden first on every bind, so a recycled view does not keep an
                // earlier order's state icon. Only the two state strings checked below show one.
                holder.iv_order_state.setVisibility(View.INVISIBLE);
                if(overOrder.order_state.equals("已完成")){
                    holder.iv_order_state.setVisibility(View.VISIBLE);
                    holder.iv_order_state.setImageResource(R.drawable.order_finish);
                }else if(overOrder.order_state.equals("待提取")){
                    holder.iv_order_state.setVisibility(View.VISIBLE);
                    holder.iv_order_state.setImageResource(R.drawable.order_get);
                }
            }

            return convertView;
        }
    }
}
