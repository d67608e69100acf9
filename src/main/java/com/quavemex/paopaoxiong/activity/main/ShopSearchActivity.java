/*
 * Lets the user search pickup supermarkets (自提超市) by area and keyword, loading results page by
 * page and, in one mode, returning a tapped shop to the caller. obtainShopList sends the area name
 * shown in tv_direct, the trimmed key and a page number. Its callback's finishFresh either
 * replaces the list (page 1) or appends to it, keeping the next page in mPage and the end in
 * mIsEnd. The first page loads once from onResume; later page-1 loads come from the search tip,
 * the Enter key or the area dialog, and onScroll asks for mPage when the list end is reached.
 * mIsRefreshing keeps onScroll from starting a second request while one is in flight.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.FilterEmojiEditText;
import com.quavemex.paopaoxiong.controls.IphoneDialog;
import com.quavemex.paopaoxiong.controls.ResizeRelativeLayout;
import com.quavemex.paopaoxiong.model.Direct;
import com.quavemex.paopaoxiong.model.ShopBean;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zenvibex.slark.request.Request;

/**
 * 自提超市 查询
 */
public class ShopSearchActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Used only as a progress spinner: initView disables pulling, and obtainShopList turns it on
     * for held page-1 loads.
     */
    private SwipeRefreshLayout google_swipe_fresh;
    private TextView tv_search_tip;
    /**
     * Pressing Enter in this field clicks tv_search_tip, so both paths start a page-1 search.
     */
    private FilterEmojiEditText et_search;
    /**
     * Footer row under the list while more pages may follow. It is added when a first page comes
     * back non-empty and removed once any page comes back empty.
     */
    private RelativeLayout layout_footer_load;
    // 自提超市信息列表
    private ListView lv_shop_search;
    /**
     * Clicking it opens the area dialog; tv_direct holds the area name sent as the "area"
     * parameter, with the area index as its tag.
     */
    private LinearLayout ll_direct;
    private TextView tv_direct;

    //自提超市信息列表
    private List<ShopBean> mShopInfoList = new ArrayList<ShopBean>();
    // 自提超市信息Adapter
    private ShopSearchInfoListAdapter mShopInfoListAdapter;

    private LayoutInflater mInflater;

    /**
     * Grid position picked in the area dialog. It is seeded from the stored area's index each time
     * the dialog opens, and on confirm it indexes directList.
     */
    private int mIdx;

    private TextView tv_title_name;

    // 是否最后一页
    private boolean mIsEnd;
    // 当前页
    private int mPage;
    // 是否刷新中
    private boolean mIsRefreshing;
    // 延迟刷新列表
    private Handler mDelayHandler = new Handler();
    // 第一次加载
    private boolean mFirstLoad = true;
    // 查询key
    private String mKey;

    /**
     * Its mResize value goes with each toast this screen shows.
     */
    private ResizeRelativeLayout resize_rl_wrapper;

    /**
     * Request code from the launching intent, 0 when absent. In "addr" mode it must be nonzero
     * before a tapped shop is returned.
     */
    private int mGetRequestCode = 0;
    /**
     * Mode string from the intent's "key" extra; only "addr" makes item clicks return a shop.
     */
    private String goKey;

    @Override
    protected void onDestroy() {
        // Drops any pending delayed finishFresh and nulls the handler. obtainShopList checks for
        // null, so a response arriving after destruction is not posted.
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);

        Intent intent = this.getIntent();
        if(intent != null) {
            // With the default 0, item clicks return nothing.
            mGetRequestCode = intent.getIntExtra("requestCode", 0);
        }

        // initView must run first, because initEvent and initData use the views it looks up.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        google_swipe_fresh = (SwipeRefreshLayout) findViewById(R.id.google_swipe_fresh);
        google_swipe_fresh.setColorSchemeResources(R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg);
        // 设置下拉图标的偏移（第二个数值越大启动刷新图标越往下）
        google_swipe_fresh.setProgressViewOffset(true, 0, ResUtil.dpToPx(10));
        // With the pull gesture off, setRefreshing still works, so the spinner appears only when
        // the code turns it on.
        google_swipe_fresh.setEnabled(false);
        tv_search_tip = (TextView) findViewById(R.id.tv_search_tip);
        et_search = (FilterEmojiEditText) findViewById(R.id.et_search);

        resize_rl_wrapper = (ResizeRelativeLayout) findViewById(R.id.resize_rl_wrapper);
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is checked; returning false lets the field still handle the
                // key itself.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    tv_search_tip.performClick();
                }
                return false;
            }
        });
        lv_shop_search = (ListView) findViewById(R.id.lv_shop_search);
        ll_direct = (LinearLayout) findViewById(R.id.ll_direct);
        // Inflated without a parent and attached to the list only when finishFresh gets a
        // non-empty first page.
        layout_footer_load = (RelativeLayout) mInflater.inflate(R.layout.layout_footer_load, null);
        tv_direct = (TextView) findViewById(R.id.tv_direct);

        // Built with mShopInfoList, which finishFresh clears and fills before calling
        // notifyDataSetChanged.
        mShopInfoListAdapter = new ShopSearchInfoListAdapter(ShopSearchActivity.this, mShopInfoList);
        lv_shop_search.setAdapter(mShopInfoListAdapter);
    }

    private void initEvent() {
        lv_shop_search.setOnItemClickListener(this);
        lv_shop_search.setOnScrollListener(this);
        tv_search_tip.setOnClickListener(this);
        ll_direct.setOnClickListener(this);

    }

    // 选择地区(区，镇)
    public void showDialog(final Context context){
        // Builds the area picker each time it opens: a grid of 16 areas whose highlighted cell
        // follows mIdx, plus a confirm button that saves the pick and reloads page 1.
        final IphoneDialog alertDialog = new IphoneDialog(this).builder();
        final View selectDirectView = mInflater.inflate(R.layout.dialog_select_direct_layout, null);

        final GridView gv_select_direct = (GridView)selectDirectView.findViewById(R.id.gv_select_direct);
        final List<Direct> directList = new ArrayList<Direct>();
        // Positions run 0 to 15, and the confirm handler reads directList.get(mIdx), so mIdx must
        // stay inside this range.
        directList.add(new Direct(0, "寿光市"));
        directList.add(new Direct(1, "圣城街道"));
        directList.add(new Direct(2, "文家街道"));
        directList.add(new Direct(3, "洛城街道"));
        directList.add(new Direct(4, "古城街道"));
        directList.add(new Direct(5, "孙家集街道"));
        directList.add(new Direct(6, "稻田镇"));
        directList.add(new Direct(7, "侯镇"));
        directList.add(new Direct(8, "纪台镇"));
        directList.add(new Direct(9, "化龙镇"));

        directList.add(new Direct(10, "上口镇"));
        directList.add(new Direct(11, "田柳镇"));
        directList.add(new Direct(12, "营里镇"));
        directList.add(new Direct(13, "台头镇"));
        directList.add(new Direct(14, "羊口镇"));
        directList.add(new Direct(15, "双王城"));

        // The stored area's index is used as the grid position to highlight and to apply. This
        // holds because Direct indices 0 to 15 match list positions.
        mIdx = MainKeeper.getInstance().getDirect().index;
        final SelectDirectGridAdapter adapter = new SelectDirectGridAdapter(context, directList, mIdx);
        gv_select_direct.setAdapter(adapter);
        gv_select_direct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight changes here; nothing is saved until confirm.
                mIdx = position;
                adapter.setCheckIndex(position);
                adapter.notifyDataSetChanged();
            }
        });

        alertDialog
                .setTitle("选择地区")
                .setContent(selectDirectView)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the picked area, shows its name and index on tv_direct, and
                        // clears the search text so mKey becomes "". Then page 1 loads for the new
                        // area. tv_direct's text is the "area" parameter, so it must be set before
                        // obtainShopList.
                        MainKeeper.getInstance().keepDirect(directList.get(mIdx));
                        tv_direct.setTag(directList.get(mIdx).index);
                        tv_direct.setText(directList.get(mIdx).directAddr);
                        et_search.setText("");
                        mKey = et_search.getText().toString().trim();
                        // !mFirstLoad is true once onResume has run, so this reload shows the
                        // spinner and goes through the 100 ms delay.
                        obtainShopList(!mFirstLoad, mKey, 1);
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Grid adapter for the area picker: the cell at mCheckedIndex gets the checked background and
     * title-bar text colour, and all others get the plain style.
     */
    private class SelectDirectGridAdapter extends BaseAdapter{

        private Context mContext;
        private List<Direct> mList;
        private int mCheckedIndex = 0;

        public SelectDirectGridAdapter(Context context, List<Direct> list, int checkedIndex){
            mContext = context;
            mList = list;
            mCheckedIndex = checkedIndex;
        }

        public void setCheckIndex(int checkIndex){
            // Callers must call notifyDataSetChanged afterwards for the highlight to move.
            mCheckedIndex = checkIndex;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reused cells keep their old style, so both branches below set the background and
            // colour each time.
            final Direct direct = mList.get(position);
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_select_direct_item, null);
                holder.tv_dir_name = (TextView)convertView.findViewById(R.id.tv_dir_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The label's tag carries the area index.
            holder.tv_dir_name.setTag(direct.index);
            holder.tv_dir_name.setText(direct.directAddr);
            if(mCheckedIndex == position){
                holder.tv_dir_name.setBackgroundResource(R.drawable.select_direct_checked);
                holder.tv_dir_name.setTextColor(ResUtil.getColorById(R.color.titlebar_bg));
            } else {
                holder.tv_dir_name.setBackgroundResource(R.drawable.select_direct);
                holder.tv_dir_name.setTextColor(ResUtil.getColorById(R.color.account_text_color));
            }
            return convertView;
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 大于0说明有item
        if (totalItemCount == 0) {
            return;
        }

        // 最后一个可见的item
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (mShopInfoList != null)
                && !mShopInfoList.isEmpty() && !mIsEnd && !mIsRefreshing) {
            // totalItemCount includes the footer. For example, 10 shops plus the footer give 11;
            // with firstVisibleItem 5 and visibleItemCount 6, the sum 11 reaches it and page mPage
            // is fetched. This uses no spinner and no delay; mPage already names the next page
            // because finishFresh increments it after each non-empty page.
            obtainShopList(false, mKey, mPage);
        }
    }

    private void initData() {
        tv_title_name.setText("自提超市 查询");
        // The stored area's name becomes the "area" parameter of the first request in onResume.
        tv_direct.setTag(MainKeeper.getInstance().getDirect().index);
        tv_direct.setText(MainKeeper.getInstance().getDirect().directAddr);
        // In onItemClick, goKey decides whether a tapped shop is returned.
        goKey = this.getIntent().getStringExtra("key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The initial page-1 load runs only on the first resume. It passes true, so it gets the
        // spinner and the 100 ms delay. mFirstLoad is cleared afterwards so later resumes do not
        // reload.
        if (mFirstLoad) {
            mKey = et_search.getText().toString().trim();
            obtainShopList(mFirstLoad, mKey, 1);
            mFirstLoad = false;
        }
    }

    // 得到自提超市信息列表
    private void obtainShopList(final boolean isHoldLoad, String key, final int page) {
        // 判断网络是否连接
        if (AppUtil.isConnectInternet()) {
            // The spinner shows only for held loads of page 1; paging loads show just the footer.
            if (isHoldLoad && (page == 1)) {
                // 刷新小圆圈
                google_swipe_fresh.setRefreshing(true);
            }
            // Set before the request and cleared when the response is handled, so onScroll cannot
            // start an overlapping request.
            mIsRefreshing = true;

            NetSimpleImpl request = new NetSimpleImpl(this.queue());
            HashMap<String, String> param = new HashMap<String, String>();
            // The area goes out as its displayed name, not its index.
            param.put("area", tv_direct.getText().toString());
            param.put("search_text", key);
            param.put("pageNumber", "" + page);
            request.Get(Api.SERACH_SHOP_LIST, param, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record record) {
                    // Code 1 marks success. Any other code shows the server's "msg" and stops the
                    // spinner without touching the list.
                    if (record.getInt("code") == 1) {

                        final List<ShopBean> shopInfo = record.getEntityList("shops", ShopBean.class);
                        // Held loads pass the result on after 100 ms. If onDestroy already nulled
                        // the handler, the result is dropped.
                        if (isHoldLoad) {// 延迟处理结果
                            if (mDelayHandler != null) {

                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFresh(shopInfo);
                                    }
                                }, 100);
                            }
                        } else {
                            finishFresh(shopInfo);
                        }
                    } else {
                        toast(record.getString("msg"), resize_rl_wrapper.mResize);
                        if (google_swipe_fresh.isRefreshing()) {
                            google_swipe_fresh.setRefreshing(false);
                        }
                        mIsRefreshing = false;
                    }
                }

                // Applies one page. A non-empty page 1 resets mIsEnd, clears the list and sets
                // mPage to 1; then each non-empty page increments mPage and appends. For example,
                // page 1 with 10 shops leaves mPage at 2, and page 2 with 10 leaves 3. An empty
                // page sets mIsEnd, clears the list if it was page 1, shows "no data" or "no
                // more", and removes the footer, which stops onScroll paging.
                private void finishFresh(List<ShopBean> resp) {
                    // 获取自提超市信息
                    if (resp.size() != 0) {
                        if (page == 1) {
                            // 还原是否最后一页标识
                            mIsEnd = false;
                            mPage = page;
                            // 清空列表
                            mShopInfoList.clear();
                            // Adding the footer and then setting the adapter again lets the list
                            // show a footer that an earlier empty result removed.
                            if (lv_shop_search.getFooterViewsCount() == 0) {// 页尾不存在时重新添加
                                lv_shop_search.addFooterView(layout_footer_load);
                                lv_shop_search.setAdapter(mShopInfoListAdapter);
                            }
                        }
                        mPage++;
                        mShopInfoList.addAll(resp);
                    } else {
                        // 列表为空
                        // 是最后页
                        mIsEnd = true;
                        if (page == 1) {
                            // 清空列表
                            mShopInfoList.clear();
                            ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.no_data, resize_rl_wrapper.mResize);
                        } else {
                            ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.no_more, resize_rl_wrapper.mResize);
                        }

                        lv_shop_search.removeFooterView(layout_footer_load);
                    }
                    mShopInfoListAdapter.notifyDataSetChanged();

                    // 是否刷新成功后，移动到最上面
                    if (page == 1) {
                        // Page-1 results start at the top, even after an earlier scroll.
                        lv_shop_search.setSelection(0);
                    }

                    // 是否刷新成功后，刷新动画效果停止
                    if (google_swipe_fresh.isRefreshing()) {
                        google_swipe_fresh.setRefreshing(false);
                    }

                    mIsRefreshing = false;
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    // A failed request leaves the list, mPage and mIsEnd unchanged, so the next
                    // scroll to the end asks for the same page again.
                    toast(throwable, resize_rl_wrapper.mResize);
                    if (google_swipe_fresh.isRefreshing()) {
                        google_swipe_fresh.setRefreshing(false);
                    }
                    mIsRefreshing = false;
                }
            });

        } else {
            // Offline: nothing is sent and the list is left as it was.
            ToastUtil.showResizeToast(this, R.string.network_exception, resize_rl_wrapper.mResize);
            if (google_swipe_fresh.isRefreshing()) {
                google_swipe_fresh.setRefreshing(false);
            }
        }

    }

    /**
     * Holds a grid cell's label so SelectDirectGridAdapter can reuse it from the cell's tag.
     */
    private static class ViewHolder{
        private TextView tv_dir_name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no key, an empty key or "main", a tap does nothing.
        if(goKey == null || goKey.isEmpty() || goKey.equals("main")){

        } else if(goKey.equals("addr")){
            // In "addr" mode a result is returned only when the caller passed a nonzero request
            // code, and only for a shop row, not the loading footer.
            if(mGetRequestCode == 0 || view == layout_footer_load){
                return;
            }

            Intent intent = new Intent();
            TextView tv_shop_addr_info = (TextView)view.findViewById(R.id.tv_shop_addr_info);
            // The row's tv_shop_addr_info carries a map keyed 0 to 3 as its tag, read here as shop
            // id, name, address and phone.
            Map<Integer, String> shopAddrMap = (HashMap)tv_shop_addr_info.getTag();
            intent.putExtra("shop_id", shopAddrMap.get(0));
            intent.putExtra("shop_name", shopAddrMap.get(1));
            intent.putExtra("shop_addr", shopAddrMap.get(2));
            intent.putExtra("shop_phone", shopAddrMap.get(3));

            // Returns result code 101 with those four extras, then closes the screen.
            setResult(101, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_direct:
                showDialog(this);
                break;
            case R.id.tv_search_tip:
                // An empty field searches with "", otherwise with the trimmed text; either way
                // page 1 loads for the current area.
                String key = et_search.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    key = "";
                } else {
                    key = key.trim();
                }

                mKey = key;
                obtainShopList(!mFirstLoad, mKey, 1);
                break;
            default:
                break;
        }
    }
}
