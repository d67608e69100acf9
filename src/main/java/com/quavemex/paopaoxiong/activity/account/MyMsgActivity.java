/*
 * Shows the user's messages in a paged list. The first page loads on the first onResume, and
 * further pages load when the list is scrolled to its end. getMsgRequest fetches one page, and its
 * finishFresh replaces the list for page 1 or appends for later pages. It also keeps the shared
 * paging state: mPage, mIsEnd, mIsRefreshing and the load-more footer. Tapping a message marks it
 * read on the server through submitRead, updating its row on success, and opens it in
 * WebViewActivity.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.main.WebViewActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.model.MsgBean;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.zenvibex.slark.request.Request;

public class MyMsgActivity extends BaseFragmentActivity {

    private TextView tv_title_name;

    private SwipeRefreshLayout google_swipe_fresh;
    /**
     * Posts the 100 ms delayed list update in getMsgRequest. onDestroy clears and nulls it, so a
     * response arriving later skips the update.
     */
    private Handler mDelayHandler = new Handler();
    private RelativeLayout layout_footer_load;
    /**
     * True from the moment a request starts until its callback ends. It stops onScroll from
     * queuing a second request while one is running.
     */
    private boolean mIsRefreshing;
    private ListView lvMsg;
    private List<MsgBean> msgList = new ArrayList<>();
    private MyMsgListAdapter adapter;
    /**
     * Set when a page comes back empty; scroll loading stops until page 1 is loaded again.
     */
    private boolean mIsEnd;
    /**
     * Next page to request. finishFresh sets it to 1 for a fresh page 1 and then increments it
     * after each non-empty page. After the first page it is 2, after the second 3.
     */
    private int mPage;
    /**
     * True until the first onResume. After that, scroll loads pass isHoldLoad = true, so their
     * results go through the delayed handler.
     */
    private boolean mFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        initView();
        initEvent();
    }

    private void initEvent() {
        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgBean model= (MsgBean) parent.getItemAtPosition(position);
                // 点击加载更多的底部视图时没有对应条目
                if (model == null)
                    return;
                // The position indexes msgList directly because no header views are added. Only
                // the footer sits past the data, and it is filtered out above.
                submitRead(model,position);
                startActivity(WebViewActivity.class, "mark", "msg", "webview_title", model.title,"content",model.content);
            }
        });

        lvMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0)
                    return;
                // Fires when the last row is visible. The non-empty check keeps scroll loading
                // from starting before the first page has arrived. mIsEnd and mIsRefreshing block
                // requests after the last page or while one is in flight, since onScroll is called
                // many times during a scroll.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && msgList != null && !msgList.isEmpty() && !mIsEnd && !mIsRefreshing) {
                    // 此处刷新
                    getMsgRequest(!mFirstLoad, mPage);
                }
            }
        });

        google_swipe_fresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 1, which clears and refills the list in finishFresh.
                getMsgRequest(true, 1);
            }
        });
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        layout_footer_load = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_footer_load, null);
        google_swipe_fresh = (SwipeRefreshLayout) findViewById(R.id.google_swipe_fresh);
        google_swipe_fresh.setColorSchemeResources(R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg);
        google_swipe_fresh.setProgressViewOffset(true, 0, ResUtil.dpToPx(10));
        // The pull gesture is disabled. The spinner is driven only through setRefreshing calls in
        // getMsgRequest.
        google_swipe_fresh.setEnabled(false);
        lvMsg= (ListView) findViewById(R.id.lv_msg);
        adapter=new MyMsgListAdapter(msgList,this);
        lvMsg.setAdapter(adapter);

        tv_title_name.setText("我的信息");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads once per activity instance; later resumes, for example on returning from
        // WebViewActivity, keep the current list.
        if (mFirstLoad) {
            getMsgRequest(mFirstLoad, 1);
            mFirstLoad = false;
        }
    }

    /**
     * 提交已读,更新列表标志
     */
    private void submitRead(final MsgBean model,final int position) {
        NetSimpleImpl read=new NetSimpleImpl(queue());
        read.Get(Api.MSG_READ + "?message_id="+model.message_id, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record resp) {
                if (resp.getInt("code")==1){
                    // Updates the row in place. If the list was reloaded between the tap and the
                    // response, position refers to the current contents of msgList.
                    msgList.get(position).read=1;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable t) {

            }
        });
    }

    /**
     * 获取信息条目
     */
    private void getMsgRequest(final boolean isHoldLoad, final int page) {
        if (AppUtil.isConnectInternet()) {
            // The spinner appears only for a held load of page 1, which is the first load or a
            // refresh. Later pages rely on the footer view.
            if (isHoldLoad && page == 1) {
                google_swipe_fresh.setRefreshing(true);
            }
            mIsRefreshing = true;
            NetSimpleImpl msg=new NetSimpleImpl(queue());
            msg.Get(Api.MSG + "?pageNumber="+page, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record resp) {
                    if (resp.getInt("code") == 1) {
                        final List<MsgBean> messages=resp.getEntityList("message", MsgBean.class);
                        // Held loads apply the result after 100 ms through mDelayHandler; other
                        // loads apply it at once. The null check skips the update once onDestroy
                        // has released the handler.
                        if (isHoldLoad) {
                            if (mDelayHandler != null) {
                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFresh(messages);
                                    }
                                }, 100);
                            }
                        } else {
                            finishFresh(messages);
                        }
                    } else {
                        // On a rejected response the list is kept as is. Clearing mIsRefreshing
                        // lets the next scroll to the end try again.
                        toast(resp.getString("msg"));
                        if (google_swipe_fresh.isRefreshing())
                            google_swipe_fresh.setRefreshing(false);
                        mIsRefreshing = false;
                    }
                }

                /**
                 * 填充列表
                 */
                private void finishFresh(List<MsgBean> resp) {
                    if (resp.size()!= 0) {
                        // A non-empty page 1 resets paging: mIsEnd cleared, mPage set to 1 and the
                        // old rows dropped. The increment below then makes mPage 2.
                        if (page == 1) {
                            mIsEnd = false;
                            mPage = page;
                            msgList.clear();
                            // The footer is added only once. The adapter is set again after adding
                            // it because older ListView versions require footers to be added
                            // before setAdapter.
                            if (lvMsg.getFooterViewsCount()==0){
                                lvMsg.addFooterView(layout_footer_load);
                                lvMsg.setAdapter(adapter);
                            }
                        }

                        // Each non-empty page advances mPage by one and appends its rows after the
                        // existing ones.
                        mPage++;
                        msgList.addAll(resp);
                    } else {
                        // An empty page ends paging. For page 1 the list is emptied with a "no
                        // data" toast; otherwise a "no more" toast is shown. In both cases the
                        // footer is removed.
                        mIsEnd = true;
                        if (page == 1) {
                            msgList.clear();
                            ToastUtil.showToast(GlobalApp.Ct(), R.string.no_data);
                        } else
                            ToastUtil.showToast(GlobalApp.Ct(), R.string.no_more);
                        lvMsg.removeFooterView(layout_footer_load);
                    }
                    adapter.notifyDataSetChanged();
                    // After a page 1 load the list scrolls back to the top.
                    if (page == 1)
                        lvMsg.setSelection(0);
                    if (google_swipe_fresh.isRefreshing())
                        google_swipe_fresh.setRefreshing(false);
                    mIsRefreshing = false;
                }

                @Override
                public void onRequestFailure(Request request, Throwable t) {
                    toast(t);
                    if (google_swipe_fresh.isRefreshing())
                        google_swipe_fresh.setRefreshing(false);
                    mIsRefreshing = false;
                }
            });
        } else {
            ToastUtil.showToast(this, R.string.network_exception);
            if (google_swipe_fresh.isRefreshing()) {
                google_swipe_fresh.setRefreshing(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mDelayHandler != null) {
            // Drops pending delayed list updates and nulls the handler, so the null check in
            // getMsgRequest skips responses that arrive after destruction.
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }
        super.onDestroy();
    }
}
