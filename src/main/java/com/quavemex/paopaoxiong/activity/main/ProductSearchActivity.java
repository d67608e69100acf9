/*
 * Searches products by keyword page by page and lets the user change purchase counts in the result
 * list, which updates the cart and the total price bar. A search click or the Enter key runs
 * serachRequest for page 1, and scrolling to the end of the list requests the next page with the
 * saved key until a page comes back empty. The nested adapter edits item counts in place, rewrites
 * the shared cart through MainKeeper and reads the total back through ComTools. EventBus events
 * keep the price bar and item counts in step with other screens, and finish posts a count-changed
 * event when any count was edited.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.quavemex.paopaoxiong.controls.FilterEmojiEditText;
import com.quavemex.paopaoxiong.controls.ResizeRelativeLayout;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.UpdateMainFragmentEvent;
import com.quavemex.paopaoxiong.model.eventbus.UpdateTotalPriceEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AndroidBug5497Workaround;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ArithUtil;
import com.quavemex.paopaoxiong.util.ResUtil;
import com.quavemex.paopaoxiong.util.SysUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import me.zenvibex.slark.request.Request;

/**
 * Acts as its own click, scroll and item-click listener; onClick handles the search bar, the cart
 * and the buy button, while the plus and minus buttons in each row go to the adapter's onClick.
 */
public class ProductSearchActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;

    private LinearLayout ll_shop_car;
    private TextView tv_total_price;
    private Button btn_buy;
    private LinearLayout ll_product_search;
    private RelativeLayout layout_footer_load;

    private FilterEmojiEditText et_product_search;
    private ListView lv_product_search;
    private SwipeRefreshLayout google_swipe_fresh;

    /**
     * Next page number to request. A non-empty page 1 sets it to 1 and then increments it, so
     * after the first page it is 2.
     */
    private int mPage;
    /**
     * Keyword from the last accepted search. Paging requests reuse it, so editing the box without
     * searching again does not change later pages.
     */
    private String mKey;
    private List<MyProduct> mProductList = new ArrayList<MyProduct>();
    private ProductSearchListAdapter mProductListAdapter;
    /**
     * Set when a page comes back empty; it stops onScroll from requesting more until a new page-1
     * search returns results.
     */
    private boolean mIsEnd;
    // 异步下拉刷新
    private Handler mDelayHandler = new Handler();
    /**
     * True while a request is in flight. onScroll checks it so one scroll burst does not fire
     * duplicate page requests, and every response path resets it.
     */
    private boolean mIsRefreshing;

    private ResizeRelativeLayout resize_rl_wrapper;

    private boolean mIsChangeProNum = false; // 列表中的商品数量是否有变化

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Pending delayed runnables are dropped here so finishFresh cannot touch views after
        // destroy; the null makes later responses skip the delayed branch entirely.
        if( mDelayHandler != null ) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击的是加载footer
        if (position >= mProductList.size()) {
            return;
        }
        // A description equal to an empty-body HTML string counts as no detail, so a toast is
        // shown instead of the detail dialog.
        if (mProductList.get(position).pro_desc.equals("<body style='margin: 0px'></body>")) {
            ToastUtil.showToast(this, "该产品暂没有详情");
        } else {
            // 跳转到商品详情弹窗
            Intent intent = new Intent(this, ProductDetailDialogActivity.class);
            // The product is passed as an extra, so MyProduct must be Serializable or Parcelable
            // for this call to compile.
            intent.putExtra("product", mProductList.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        // Registered before the views exist; events arrive at the two onEventMainThread methods
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Keyboard layout handling: on Android 4.4.4 with the Google input method, and not MIUI
        // V6, the window pans; in the other cases SysUtil flags, AndroidBug5497Workaround is
        // attached to the activity.
        if (SysUtil.isSDKHigh4_4() || SysUtil.isMIUIV6()) {
            if( !SysUtil.isMIUIV6() &&  Build.VERSION.RELEASE.equals("4.4.4") && SysUtil.isGoogleInputMethod(this) ) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                AndroidBug5497Workaround.assistActivity(this);
            }
        }

        // The order matters because initEvent attaches listeners to views that initView has just
        // looked up.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on every resume so cart changes made in other screens, such as
        // ShopCarActivity, show up here.
        tv_total_price.setText("" + ArithUtil.formatRoundMoney("" + ComTools.getTotalPriceBySharePref()));
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);

        lv_product_search = (ListView) findViewById(R.id.lv_product_search);   // 最外层listView

        btn_buy = (Button) findViewById(R.id.btn_buy);
        ll_shop_car = (LinearLayout) findViewById(R.id.ll_shop_car);

        google_swipe_fresh = (SwipeRefreshLayout)findViewById(R.id.google_swipe_fresh);
        google_swipe_fresh.setColorSchemeResources( R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg, R.color.titlebar_bg );
        google_swipe_fresh.setProgressViewOffset( true, 0, ResUtil.dpToPx(10) );
        // The pull gesture is off; the spinner is shown only by code during page-1 searches.
        google_swipe_fresh.setEnabled( false );

        ll_product_search = (LinearLayout)findViewById(R.id.ll_product_search);

        tv_total_price = (TextView)findViewById(R.id.tv_total_price);

        et_product_search = (FilterEmojiEditText) findViewById(R.id.et_product_search);
        // 设置过滤表情
        et_product_search.addWidgetTextChangeListener();

        et_product_search.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event) {
                // Enter takes the same path as tapping the search bar; returning false leaves the
                // key event to normal text handling.
                if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                    ll_product_search.performClick();
                }

                return false;
            }
        } );

        resize_rl_wrapper = (ResizeRelativeLayout) findViewById(R.id.resize_rl_wrapper);

        // Inflated once; it is added only after a non-empty page 1 and removed when results run
        // out.
        layout_footer_load = (RelativeLayout) mInflater.inflate(R.layout.layout_footer_load, null);

        // The adapter holds mProductList by reference, so changes to that list object show after
        // notifyDataSetChanged.
        mProductListAdapter = new ProductSearchListAdapter( this, mProductList );
        lv_product_search.setAdapter(mProductListAdapter);

    }

    private void initEvent() {
        btn_buy.setOnClickListener(this);
        ll_shop_car.setOnClickListener(this);
        ll_product_search.setOnClickListener( this);
        lv_product_search.setOnScrollListener(this);// 监听滑动事件
        lv_product_search.setOnItemClickListener( this );
    }

    private void initData() {
    }

    /**
     * Runs on the main thread whenever another part of the app posts a total-price change.
     */
    public void onEventMainThread( UpdateTotalPriceEvent event ) {
        tv_total_price.setText("" + ArithUtil.formatRoundMoney("" + ComTools.getTotalPriceBySharePref()));
    }

    /**
     * 按关键字分页搜索商品
     * @param isHoldLoad 是否延迟处理结果
     * @param key 搜索关键字
     * @param page 页码，从1开始
     */
    private void serachRequest( final boolean isHoldLoad, final String key, final int page ) {
        // Without a connection only a toast is shown; mIsRefreshing and the spinner stay as they
        // were.
        if( AppUtil.isConnectInternet() ) {
            // The spinner appears only for a new search; paging relies on the footer's loading
            // row.
            if( page == 1 ) {
                google_swipe_fresh.setRefreshing( true );
            }
            mIsRefreshing = true;

            final NetSimpleImpl request = new NetSimpleImpl(queue());
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageNumber", "" + page);
            param.put("pro_name", key);

            request.Get(Api.SERACH_LIST, param, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request req, Record response) {
                    // Code 1 means success. Any other code shows the server's msg and stops the
                    // spinner without changing the list.
                    if ( response.getInt("code") == 1 ) {
                        final List<MyProduct> proList = response.getEntityList("pros", MyProduct.class);
                        // Search-click results (isHoldLoad true) are applied after 100 ms and
                        // paging results at once. If the activity was destroyed, mDelayHandler is
                        // null and the results are discarded.
                        if( isHoldLoad ) {
                            if( mDelayHandler != null ) {
                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFresh(proList);
                                    }
                                }, 100);
                            }
                        } else {
                            finishFresh(proList);
                        }
                    } else {
                        ProductSearchActivity.this.toast(response.getString("msg"), resize_rl_wrapper.mResize );

                        if( google_swipe_fresh.isRefreshing() ) {
                            google_swipe_fresh.setRefreshing( false );
                        }
                        mIsRefreshing = false;
                    }
                }

                // Merges one page into the list. Page 1 with results resets mIsEnd, clears the old
                // list and makes sure the footer is attached; any non-empty page then advances
                // mPage and appends. Example: a new search returns 10 items, so mPage goes from 1
                // to 2 and the list holds just those 10.
                private void finishFresh( List<MyProduct> resp ) {
                    // 成功
                    if (resp != null && resp.size() != 0) {
                        if( page == 1 ) {   // 正常下拉刷新
                            mIsEnd = false;
                            mPage = page;
                            mProductList.clear();

                            // The count check keeps repeated searches from adding the footer
                            // twice. Setting the adapter again after addFooterView lets the
                            // ListView wrap it with the footer, which older Android versions need.
                            if( lv_product_search.getFooterViewsCount() == 0 ) {
                                lv_product_search.addFooterView( layout_footer_load );
                                lv_product_search.setAdapter( mProductListAdapter );
                            }
                            layout_footer_load.findViewById(R.id.circular_progress_view).setVisibility(View.VISIBLE);
                            layout_footer_load.findViewById(R.id.tv_footer_load_text).setVisibility(View.VISIBLE);

                        }

                        mPage ++;
                        mProductList.addAll(resp);
                        // The result of ComTools.addNumParam replaces mProductList after the page
                        // is appended.
                        mProductList =ComTools.addNumParam(mProductList);
                    } else {    // 没有更多数据
                        // mIsEnd blocks further paging; the footer is hidden and removed so no
                        // loading row remains.
                        mIsEnd = true;
                        if( page == 1 ) {
                            // An empty first page also empties the list, so results from a
                            // previous keyword do not stay on screen.
                            mProductList.clear();

                            ToastUtil.showResizeToast(GlobalApp.Ct(), R.string.no_data, resize_rl_wrapper.mResize);
                        } else {
                            ToastUtil.showResizeToast( GlobalApp.Ct(), R.string.no_more, resize_rl_wrapper.mResize );
                        }
                        layout_footer_load.findViewById(R.id.circular_progress_view).setVisibility(View.INVISIBLE);
                        layout_footer_load.findViewById(R.id.tv_footer_load_text).setVisibility(View.INVISIBLE);
                        lv_product_search.removeFooterView( layout_footer_load ); // 去掉footer
                    }
                    mProductListAdapter.notifyDataSetChanged();

                    if( page == 1 ) {
                        // New searches jump back to the top.
                        lv_product_search.setSelection(0);  // 滚动到顶部位置
                    }

                    if( google_swipe_fresh.isRefreshing() ) {
                        google_swipe_fresh.setRefreshing( false );
                    }
                    // Cleared last, so onScroll can ask for the next page only after this one is
                    // merged.
                    mIsRefreshing = false;
                }

                @Override
                public void onRequestFailure(Request req, Throwable throwable) {
                    // Network errors show a toast and release the refreshing flag so a later
                    // scroll can retry the same page.
                    ProductSearchActivity.this.toast( throwable, resize_rl_wrapper.mResize );

                    if( google_swipe_fresh.isRefreshing() ) {
                        google_swipe_fresh.setRefreshing( false );
                    }
                    mIsRefreshing = false;
                }
            });
        } else {
            ToastUtil.showResizeToast(this, R.string.network_exception, resize_rl_wrapper.mResize);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_product_search:
                // Trimmed, so a blank or spaces-only key is rejected before any request.
                String key = et_product_search.getText().toString().trim();
                if( !TextUtils.isEmpty( key ) ) {
                    mKey = key;
                    // Always page 1 with delayed handling; mKey is saved only when the key is
                    // non-empty.
                    serachRequest( true, mKey, 1 );
                } else {
                    ToastUtil.showResizeToast(this, R.string.key_not_is_null, resize_rl_wrapper.mResize);
                }
                break;
            case R.id.ll_shop_car:
                // The cart screen opens only if MainKeeper's cart list has entries.
                if (!MainKeeper.getInstance().getShopCar().isEmpty()) {
                    Intent intentCar = new Intent(this, ShopCarActivity.class);
                    startActivity(intentCar);
                } else {
                    ToastUtil.showResizeToast(this, "购物车里空空如也", resize_rl_wrapper.mResize);
                }
                break;
            case R.id.btn_buy:
                // The total comes from shared preferences, the same source as the price bar. A
                // rounded value of 0 means nothing is selected; otherwise it goes to
                // PostOrderActivity with the BUY order type name.
                double totalPrice = ComTools.getTotalPriceBySharePref();
                if( ArithUtil.formatRoundMoney( "" + totalPrice ) == 0 ) {
                    ToastUtil.showResizeToast( GlobalApp.Ct(), R.string.not_select_product, resize_rl_wrapper.mResize );
                } else {
                    Intent intentOrder = new Intent(this, PostOrderActivity.class);
                    intentOrder.putExtra("total_price", totalPrice );
                    intentOrder.putExtra( "order_type", ORDER_TYPE.BUY.name() );
                    startActivity(intentOrder);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the last row is visible. Example: first 5, visible 6 and total
        // 11 give 11 >= 11, so mPage is requested with mKey; totalItemCount includes the footer
        // row. An empty list, mIsEnd or a request in flight skips the call.
        if( totalItemCount != 0 && firstVisibleItem+visibleItemCount>=totalItemCount
                && mProductList != null && !mProductList.isEmpty() && !mIsEnd && !mIsRefreshing ) {
            serachRequest( false, mKey, mPage );
        }
    }

    @Override
    public void finish() {

        // This activity is still registered with EventBus here, so it also receives the -1 event
        // in its own onEventMainThread.
        if( mIsChangeProNum ) {
            EventBus.getDefault().post( new UpdateMainFragmentEvent( -1 ) );
        }
        super.finish();
    }

    /**
     * Codes -1, -2 and -3 each replace mProductList with the matching ComTools result and redraw
     * the list; other ids are ignored.
     */
    public void onEventMainThread( UpdateMainFragmentEvent event ) {
        // 增加产品数 -1
        if( event.mFragmentId == -1 ) {
            mProductList = ComTools.addNumParam( mProductList );
            mProductListAdapter.notifyDataSetChanged();
        }  // 恢复默认状态
        else if( event.mFragmentId == -2 ) {
            mProductList = ComTools.recoverNumParam(mProductList);
           mProductListAdapter.notifyDataSetChanged();
        } // 放在购物车中的数据并没有被清除 所以要获取购物车中的产品进行对比
        else if( event.mFragmentId == -3 ) {
            mProductList = ComTools.checkNumParam( mProductList );
            mProductListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches row views. It is also set as the tag of the add and remove buttons, so their clicks
     * know which row they belong to.
     */
    private static class ViewHolder {
        private TextView tv_pro_name;
        private TextView tv_price;
        private TextView tv_pre_price;
        private ImageView iv_remove_btn;
        private ImageView iv_add_btn;
        private ImageView iv_pro_image;
        private ImageView iv_tj_alert_img;
        /**
         * Rebound on every getView, so a recycled row points at its current item.
         */
        private int position;
        private TextView tv_num;
        private TextView tv_state;
        private TextView tv_standard;
        /**
         * Barcode followed by is_spe; for example barcode 123 with is_spe 1 gives "1231", so the
         * special-price and normal entries of one barcode are separate cart entries.
         */
        private String uid;

        private ViewHolder() {
        }
    }

    /**
     * Declared as an inner class so row clicks can reach the activity's price bar, mIsChangeProNum
     * and resize layout.
     */
    public class ProductSearchListAdapter extends BaseAdapter implements View.OnClickListener  {
        private Context mContext;
        private List<MyProduct> mList;

        public ProductSearchListAdapter(Context context, List<MyProduct> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            int size = 0;
            if(mList != null ) {
                size = mList.size();
            }

            return size;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            if(mList != null ) {
                obj = mList.get(position);
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are looked up only when a row is first inflated; recycled rows take the holder
         * from the tag and only rebind data.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MyProduct product = mList.get(position);

            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.listview_product_item, null);

                viewHolder.iv_pro_image = ((ImageView) view.findViewById(R.id.iv_pro_image));
                viewHolder.tv_pro_name = ((TextView) view.findViewById(R.id.tv_pro_name));
                viewHolder.tv_standard = ((TextView) view.findViewById(R.id.tv_standard));
                viewHolder.tv_price = ((TextView) view.findViewById(R.id.tv_price));
                viewHolder.tv_state = ((TextView) view.findViewById(R.id.tv_state));
                viewHolder.tv_pre_price = ((TextView) view.findViewById(R.id.tv_pre_price));
                viewHolder.iv_add_btn = ((ImageView) view.findViewById(R.id.iv_add_btn));
                viewHolder.iv_remove_btn = ((ImageView) view.findViewById(R.id.iv_remove_btn));
                viewHolder.iv_tj_alert_img = ((ImageView)view.findViewById( R.id.iv_tj_alert_img ));
                viewHolder.tv_num = ((TextView) view.findViewById(R.id.tv_num));

                // Tags and listeners are set once per inflated row; the holder's position is
                // updated on each bind, so recycled rows still act on the right product.
                viewHolder.iv_remove_btn.setTag(viewHolder);
                viewHolder.iv_remove_btn.setOnClickListener(this);
                viewHolder.iv_add_btn.setTag(viewHolder);
                viewHolder.iv_add_btn.setOnClickListener(this);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.position = position;
            viewHolder.uid = new StringBuilder(product.pro_barcode).append(product.is_spe).toString();
            ImageLoaderUtil.loadImage(viewHolder.iv_pro_image, "http://img.shop.example" + product.pro_img, R.drawable.ic_launcher);
            viewHolder.tv_pro_name.setText(product.pro_name);
            viewHolder.tv_standard.setText(product.pro_standard);
            viewHolder.tv_price.setText("" + product.pro_price);
            viewHolder.tv_pre_price.setText("" + product.original_price);
            // Strike-through is OR-ed into the existing paint flags, so applying it again on
            // recycled rows changes nothing.
            viewHolder.tv_pre_price.getPaint().setFlags(viewHolder.tv_pre_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   // 原价加删除线

            if (product.is_spe == 1) {
                viewHolder.tv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_state.setText("（特价）");
                viewHolder.iv_tj_alert_img.setVisibility( View.VISIBLE );
            } else {
                viewHolder.tv_state.setVisibility(View.GONE);
                viewHolder.iv_tj_alert_img.setVisibility( View.GONE );
            }

            // A zero count hides the minus button and the count label, so the shown row offers no
            // way to go below 0.
            if( product.num == 0 ) {
                viewHolder.iv_remove_btn.setVisibility( View.GONE );
                viewHolder.tv_num.setVisibility( View.GONE );
            } else {
                viewHolder.tv_num.setText("" + product.num);
                viewHolder.iv_remove_btn.setVisibility(View.VISIBLE);
                viewHolder.tv_num.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Removes every cart entry whose barcode plus is_spe matches this row's uid, re-adds the
         * list item if its count is not 0, then saves the list back through MainKeeper. A count
         * that reaches 0 therefore drops the product from the cart.
         */
        private void changeShopCar( ViewHolder viewHolder ) {
            List<MyProduct> shopCarList = MainKeeper.getInstance().getShopCar();

            // 删除已经存在的记录
            final ListIterator<MyProduct> iterator = shopCarList.listIterator();
            while( iterator.hasNext() ) {
                MyProduct p = iterator.next();
                if( viewHolder.uid.equals(new StringBuilder(p.pro_barcode).append(p.is_spe).toString()) ) {
                    iterator.remove();
                }
            }

            if( mList.get( viewHolder.position ).num != 0 ) {
                shopCarList.add(mList.get(viewHolder.position));
            }

            MainKeeper.getInstance().keepShopCar( shopCarList );
        }

        @Override
        public void onClick(View v) {
            // The tag holds the ViewHolder set in getView, so the product is found by the row's
            // current position.
            ViewHolder viewHolder = (ViewHolder) v.getTag();

            switch (v.getId()) {
                case R.id.iv_remove_btn:
                    mIsChangeProNum = true;
                    mList.get( viewHolder.position ).num --;

                    // 减完之后0到了就要隐藏
                    if (mList.get( viewHolder.position ).num == 0) {
                        viewHolder.iv_remove_btn.setVisibility(View.GONE);
                        viewHolder.tv_num.setVisibility(View.GONE);
                        changeShopCar( viewHolder );
                    } else {
                        viewHolder.iv_remove_btn.setVisibility(View.VISIBLE);
                        viewHolder.tv_num.setVisibility( View.VISIBLE );

                        changeShopCar( viewHolder );
                    }

                    // The total is read again only after changeShopCar has saved the cart.
                    tv_total_price.setText( "" + ArithUtil.formatRoundMoney( "" + ComTools.getTotalPriceBySharePref() ) );
                    mProductListAdapter.notifyDataSetChanged();
                    break;
                case R.id.iv_add_btn:
                    mIsChangeProNum = true;
                    // max_num caps the count; at the cap only a toast is shown and the cart is
                    // left unchanged.
                    if( mList.get( viewHolder.position ).num >= mList.get( viewHolder.position ).max_num ) {
                        ToastUtil.showResizeToast( mContext, R.string.max_purchase_num, resize_rl_wrapper.mResize );
                    } else {
                        viewHolder.tv_num.setVisibility(View.VISIBLE);

                        mList.get(viewHolder.position).num++;

                        changeShopCar( viewHolder );

                        tv_total_price.setText( "" + ArithUtil.formatRoundMoney( "" + ComTools.getTotalPriceBySharePref() ));

                        mProductListAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
