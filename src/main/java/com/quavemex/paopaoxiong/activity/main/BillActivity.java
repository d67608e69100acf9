/*
 * Shows the user's bills as a paged list that loads page 1 on pull-to-refresh and the next page
 * when scrolling reaches the bottom. getBills requests a page, and finishFresh merges the result
 * into mBillList. mPage, mIsEnd and mIsRefreshing together decide whether a scroll may start
 * another request. A manual refresh after the first one applies its result about 100 ms late
 * through mDelayHandler.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.PullToFreshWrapper;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.BillBean;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.zenvibex.slark.request.Request;

import org.nutz.json.Json;

public class BillActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener {
    private TextView tv_title_name;
    /**
     * This is set when a page comes back empty and stops scroll loading. Only a page-1 response
     * with data clears it.
     */
    private boolean mIsEnd;
    /**
     * This is true from the moment a request is sent until its success, error or failure path
     * runs, which blocks onScroll from requesting the same page twice.
     */
    private boolean mIsRefreshing;
    private ListView lv_bill;
    private PullToFreshWrapper fresh_wrapper_container;

    private LayoutInflater mInflater;
    private RelativeLayout layout_footer_load;
    private BillListAdapter mBillListAdapter;
    private List<BillBean> mBillList = new ArrayList<>();
    /**
     * This holds the next page to request. After page 1 with data it becomes 2, and each further
     * non-empty page adds one.
     */
    private int mPage = 1;
    private Handler mDelayHandler = new Handler();
    //是否第一次刷新
    private boolean mFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Clearing the queued callbacks and nulling the handler means a delayed finishFresh never
        // runs after destroy, because the success path checks the handler for null first.
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }
        super.onDestroy();
    }

    private void initView() {
        mInflater = (LayoutInflater) GlobalApp.Ct().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        lv_bill = (ListView) findViewById(R.id.lv_bill);
        fresh_wrapper_container = (PullToFreshWrapper) findViewById(R.id.fresh_wrapper_container);

        // The footer is inflated once but not attached until the first non-empty page 1 arrives.
        // It is removed again when a page is empty.
        layout_footer_load = (RelativeLayout) mInflater.inflate(R.layout.layout_footer_load_view, null);
        mBillListAdapter = new BillListAdapter(this, mBillList);
        lv_bill.setAdapter(mBillListAdapter);
    }

    private void initEvent() {
        fresh_wrapper_container.setOnWrapperRefreshListener(new PullToFreshWrapper
                .OnWrapperRefreshListener() {
            @Override
            public void onWrapperRefresh() {
                //主动刷新的时候，默认 mFirstLoad 不是url加载
                getBills(!mFirstLoad, 1);
                mFirstLoad = false;
            }
        });

        lv_bill.setOnScrollListener(this);
    }

    private void initData() {
        tv_title_name.setText("账单明细");

        // doRefresh goes through the listener above, so the first load follows the same path as a
        // pull by the user.
        fresh_wrapper_container.doRefresh();
    }

    /**
     * isHoldLoad delays applying the result by 100 ms; page selects the server page. A page of 1
     * resets the list, and any other page appends to it.
     */
    private void getBills(final boolean isHoldLoad, final int page) {
        if (AppUtil.isConnectInternet()) {
            // 请求进行中，避免滚动时重复加载同一页
            mIsRefreshing = true;
            NetSimpleImpl bills = new NetSimpleImpl(queue());
            bills.Get(Api.BILLS_LIST + "?pageNumber=" + page, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record record) {
                    if (record.getInt("code") == 1) {
                        XvLog.d("bill", Json.toJson(record));
                        final List<BillBean> billList = record.getEntityList("bills", BillBean.class);

                        // If the activity was destroyed, mDelayHandler is null, the delayed update
                        // is dropped, and mIsRefreshing stays true.
                        if (isHoldLoad) {
                            if (mDelayHandler != null) {
                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFresh(billList);
                                    }
                                }, 100);
                            }
                        } else {
                            finishFresh(billList);
                        }
                    } else {
                        toast(record.getString("msg"));

                        fresh_wrapper_container.onComplete();
                        //记得关闭redisting
                        mIsRefreshing = false;
                    }
                }

                private void finishFresh(List<BillBean> resp) {
                    // A null or empty page marks the end; an empty page 1 also empties the list.
                    // Scrolling stops loading until a page-1 refresh with data clears mIsEnd.
                    if (resp == null || resp.size() == 0) {
                        mIsEnd = true;
                        if (page == 1) {
                            mBillList.clear();
                        }
                        ToastUtil.showToast(GlobalApp.Ct(), R.string.no_more);
                        lv_bill.removeFooterView(layout_footer_load);
                    } else {
                        // A non-empty page 1 resets the end flag, empties the old rows and
                        // re-attaches the footer if an earlier empty page removed it.
                        if (page == 1) {
                            mIsEnd = false;
                            mPage = page;
                            mBillList.clear();
                            if (lv_bill.getFooterViewsCount() == 0) {
                                lv_bill.addFooterView(layout_footer_load);
                                // The adapter is set again after adding the footer, because older
                                // ListView versions only show footers that were added before
                                // setAdapter.
                                lv_bill.setAdapter(mBillListAdapter);
                            }
                        }
                        // Example: a refresh returns page 1 with data, so mPage is set to 1 and
                        // then incremented to 2, and the next scroll asks for page 2.
                        mPage++;
                        mBillList.addAll(resp);
                    }

                    mBillListAdapter.notifyDataSetChanged();

                    fresh_wrapper_container.onComplete();
                    //记得关闭redisting
                    mIsRefreshing = false;
                }

                @Override
                public void onRequestFailure(Request request, Throwable error) {
                    toast(error);

                    fresh_wrapper_container.onComplete();
                    //记得关闭redisting
                    mIsRefreshing = false;
                }
            });
        } else {
            // Without a connection, no request is sent and mIsRefreshing is not touched.
            // onComplete only ends the refresh indicator.
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
            if (fresh_wrapper_container != null) {
                fresh_wrapper_container.onComplete();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. Example: with 10 rows shown from index 0 and 10 in
        // total, 0 + 10 >= 10 counts as reaching the bottom.
        if (totalItemCount != 0) {
            //说明加入已经算完了
            if (firstVisibleItem + visibleItemCount >= totalItemCount && mBillList != null && !mBillList.isEmpty()) {
                // The non-empty check above keeps an empty list from triggering loads. mIsEnd and
                // mIsRefreshing stop loading after the last page and during a request.
                if (!mIsEnd && !mIsRefreshing) {
                    //当加载到底部的时候，就应该认为是load more，那么此时此刻就是 !mFirstLoad 时机的体现
                    getBills(!mFirstLoad, mPage);
                }
            }
        }
    }
}
