/*
 * Shows a product list for the class_id held in mWhere, either loaded page by page from the
 * product-list API or seeded from a JSON string passed in the arguments, and lets the user change
 * each product's quantity, which is mirrored into the persisted shopping cart. A pull refresh
 * requests page 1 and scrolling to the footer requests the next page, both through freshMainList,
 * whose reply updates mProductList, the paging flags and the footer. The adapter's buttons change
 * quantities on the listed MyProduct objects, rewrite the cart through MainKeeper and post
 * UpdateTotalPriceEvent. EventBus registration lasts from onCreate to onDestroy, so
 * UpdateMainFragmentEvent can reprocess the list at any point in between.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragment;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.PullToFreshWrapper;
import com.quavemex.paopaoxiong.controls.TipListView;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.eventbus.UpdateMainFragmentEvent;
import com.quavemex.paopaoxiong.model.eventbus.UpdateTotalPriceEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.zenvibex.slark.request.Request;

import org.nutz.json.Json;

public class MainFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private RelativeLayout layout_footer_load;
    private TipListView lv_product;
    private PullToFreshWrapper fresh_wrapper_container;

    //首页东西
    private List<MyProduct> mProductList = new ArrayList<>();
    private ProductListAdapter mProductListAdapter;
    private LayoutInflater mInflater;

    /**
     * JSON list taken from the arguments; when it is non-empty its items are shown at once and the
     * first request is skipped.
     */
    private String mIndexProductListStr;
    /**
     * Sent as the class_id query parameter of every list request.
     */
    private int mWhere;
    /**
     * Compared with MainKeeper's checked tab id, so only the fragment whose tab is checked loads
     * more on scroll or shows the "no more" toast.
     */
    private int mFragmentId;

    /**
     * Next page to request; after a non-empty page 1 it is 2, and each further non-empty page
     * raises it by one.
     */
    private int mPage = 1;
    /**
     * Set when a page comes back empty and cleared only by a non-empty page 1, so scroll loading
     * stays off until a refresh finds data.
     */
    private boolean mIsEnd;
    /**
     * Keeps the "no more" toast from showing when the very first page-1 load is empty.
     */
    private boolean mIsFirstLoad = true;
    private boolean mIsRefreshing;

    private boolean mIsFirstVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused on later onCreateView calls, so the init methods run
        // once and the list, footer and paging state survive view recreation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_main, container, false);
            initView(mView);
            initEvent();
            initData();
        }
        // A View can have only one parent, and adding a view that is still attached throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);//detach the cached view from its previous parent
        }
        return mView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Arguments are normally set before the view exists, so parsed items are already in
        // mProductList when initView hands that list to the adapter.
        mIndexProductListStr = bundle.getString("index_product_list");
        mWhere = bundle.getInt("where");
        mFragmentId = bundle.getInt("fragment_id");
        if (!TextUtils.isEmpty(mIndexProductListStr)) {
            mProductList.addAll(Json.fromJsonAsList(MyProduct.class, mIndexProductListStr));
        }
    }

    private void initView(View v) {
        // The footer is inflated with the application context's inflater and no parent.
        mInflater = (LayoutInflater) GlobalApp.Ct().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_footer_load = (RelativeLayout) mInflater.inflate(R.layout.layout_footer_load, null);
        fresh_wrapper_container = (PullToFreshWrapper) v.findViewById(R.id.fresh_wrapper_container);
        lv_product = (TipListView) v.findViewById(R.id.lv_product);
        // The footer is added before setAdapter, which older Android versions require.
        lv_product.addFooterView(layout_footer_load);
        mProductListAdapter = new ProductListAdapter(getActivity(), mProductList);
        lv_product.setAdapter(mProductListAdapter);
    }

    private void initEvent() {
        fresh_wrapper_container.setOnWrapperRefreshListener(new PullToFreshWrapper.OnWrapperRefreshListener() {
            @Override
            public void onWrapperRefresh() {
                freshMainList(1);

            }
        });
        lv_product.setOnScrollListener(this);
    }

    private void initData() {
        if (TextUtils.isEmpty(mIndexProductListStr)) {
            freshMainList(1);
        } else {
            // Preloaded data: no request is made, the first load counts as done, and the footer's
            // spinner and text are hidden.
            mProductListAdapter.notifyDataSetChanged();
            mIsFirstLoad = false;
            layout_footer_load.findViewById(R.id.circular_progress_view).setVisibility(View.INVISIBLE);
            layout_footer_load.findViewById(R.id.tv_footer_load_text).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreateView, so lv_product may still be null; the
        // jump to the top happens only the first time the fragment becomes visible.
        if (getUserVisibleHint() && mIsFirstVisible) {
            mIsFirstVisible = false;
            if (lv_product != null) {
                lv_product.setSelection(0);
            }
        }
    }

    /**
     * Page 1 replaces the list and every other page appends. Nothing is requested while offline,
     * and a pull then ends at once. mIsRefreshing is set here and cleared on every reply, so
     * scrolling cannot start a second load while one is in flight.
     */
    private void freshMainList(final int page) {
        // While offline no request is sent and onComplete ends any pull-refresh animation at once.
        if (AppUtil.isConnectInternet()) {
            mIsRefreshing = true;
            // For example, mWhere 3 and page 2 append "?class_id=3&pageNumber=2" to Api.PRO_LIST.
            queue().g(Api.PRO_LIST + "?class_id=" + mWhere + "&pageNumber=" + page).response(new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record record) {
                    XvLog.d("lizx_main_list", Json.toJson(record));
                    // A page that a pull refresh has overtaken belongs to the old list.
                    if (page != 1 && page != mPage) {
                        return;
                    }

                    // Only code 1 takes the data path; any other code shows the reply's msg text
                    // and leaves the list as it was.
                    int code = record.getInt("code");
                    if (code == 1) {
                        List<MyProduct> productList = record.getEntityList("pros", MyProduct.class);
                        if (productList == null || productList.size() == 0) {
                            //搜索到最后一页了, is End
                            if (!(mIsFirstLoad && mPage == 1)) {
                                if (mFragmentId == MainKeeper.getInstance().getCheckedTabId()) {
                                    toast(R.string.no_more);
                                }
                            }
                            mIsFirstLoad = false;
                            mIsEnd = true;
                            // An empty page 1 means the whole list is now empty, so the old items
                            // are dropped.
                            if (page == 1) {
                                mProductList.clear();
                            }
                            layout_footer_load.findViewById(R.id.circular_progress_view).setVisibility(View.INVISIBLE);
                            layout_footer_load.findViewById(R.id.tv_footer_load_text).setVisibility(View.INVISIBLE);
                        } else {
                            // A non-empty page 1 restarts paging: mPage becomes 1 and is then
                            // raised to 2 below, the old items are cleared, and the footer is
                            // shown again for further loading.
                            if (page == 1) {
                                mPage = page;
                                mProductList.clear();
                                mIsEnd = false;
                                layout_footer_load.findViewById(R.id.circular_progress_view).setVisibility(View.VISIBLE);
                                layout_footer_load.findViewById(R.id.tv_footer_load_text).setVisibility(View.VISIBLE);
                            }
                            mPage++;
                            mProductList.addAll(productList);
                            mProductList = ComTools.addNumParam(mProductList);
                        }

                        mProductListAdapter.notifyDataSetChanged();
                        // Every branch that ends a request calls onComplete and clears
                        // mIsRefreshing, so the pull animation stops and scroll loading can start
                        // again.
                        fresh_wrapper_container.onComplete();
                        mIsRefreshing = false;

                    } else {
                        toast(record.getString("msg"));
                        fresh_wrapper_container.onComplete();
                        mIsRefreshing = false;
                    }
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    toast(throwable);
                    fresh_wrapper_container.onComplete();
                    mIsRefreshing = false;
                }
            }).request();
        } else {
            fresh_wrapper_container.onComplete();
        }
    }

    private static class ViewHolder {
        private String uid;
        private int position;
        private ImageView iv_pro_image;
        private TextView tv_pro_name;
        private TextView tv_standard;
        private TextView tv_price;
        private TextView tv_pre_price;
        private TextView tv_state;
        private ImageView iv_remove_btn;
        private TextView tv_num;
        private ImageView iv_add_btn;
        private View view_margin_left_width;

        private ImageView iv_tj_alert_img;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Nothing has been laid out yet, so there is no bottom to reach.
        if (totalItemCount == 0) {
            return;
        }
        // to bottom
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the footer row, so with 10 products and the footer (11
            // rows), first 5 and 6 visible gives 11 >= 11 and requests page mPage; an empty list,
            // a finished list or a request in flight blocks it.
            if (mProductList != null && !mProductList.isEmpty() && !mIsEnd && !mIsRefreshing) {
                if (mFragmentId == MainKeeper.getInstance().getCheckedTabId()) {
                    freshMainList(mPage);
                }
            }
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread because of its name; ids -1, -2 and -3
     * each pick one ComTools pass over the list, and any other id is ignored.
     */
    public void onEventMainThread(UpdateMainFragmentEvent event) {
        if (event.mFragmentId == -1) {
            mProductList = ComTools.addNumParam(mProductList);
            mProductListAdapter.notifyDataSetChanged();
        } else if (event.mFragmentId == -2) {
            mProductList = ComTools.recoverNumParam(mProductList);
            mProductListAdapter.notifyDataSetChanged();
        } else if (event.mFragmentId == -3) {
            mProductList = ComTools.checkNumParam(mProductList);
            mProductListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds MyProduct rows and handles their image, add and remove clicks; mList is the list
     * reference passed in at construction.
     */
    public class ProductListAdapter extends BaseAdapter implements View.OnClickListener {
        private List<MyProduct> mList;
        private Context mContext;

        public ProductListAdapter(Context context, List<MyProduct> list) {
            this.mContext = context;
            this.mList = list;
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
            ViewHolder viewHodler;

            // A new row stores its holder in its own tag and in the tag of each clickable child,
            // so onClick can reach the holder from whichever view was tapped.
            if (convertView == null) {

                viewHodler = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_product_item, null);

                //find views
                viewHodler.iv_pro_image = (ImageView) convertView.findViewById(R.id.iv_pro_image);
                viewHodler.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name);
                viewHodler.tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
                viewHodler.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                viewHodler.iv_remove_btn = (ImageView) convertView.findViewById(R.id.iv_remove_btn);
                viewHodler.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                viewHodler.iv_add_btn = (ImageView) convertView.findViewById(R.id.iv_add_btn);
                viewHodler.tv_pre_price = (TextView) convertView.findViewById(R.id.tv_pre_price);
                viewHodler.view_margin_left_width = convertView.findViewById(R.id.view_margin_left_width);
                viewHodler.iv_tj_alert_img = (ImageView) convertView.findViewById(R.id.iv_tj_alert_img);

                viewHodler.iv_remove_btn.setTag(viewHodler);
                viewHodler.iv_remove_btn.setOnClickListener(this);

                viewHodler.iv_pro_image.setTag(viewHodler);
                viewHodler.iv_pro_image.setOnClickListener(this);

                viewHodler.iv_add_btn.setTag(viewHodler);
                viewHodler.iv_add_btn.setOnClickListener(this);

                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHolder) convertView.getTag();
            }
            // While the list's onMeasure flag is set, the row is returned without binding any
            // product data.
            if (!lv_product.onMeasure) {
                MyProduct mp = mList.get(position);
                viewHodler.position = position;
                // The cart key joins barcode and is_spe, so barcode "123" with is_spe 1 gives
                // "1231" and the special-price entry stays apart from the plain one ("1230").
                viewHodler.uid = new StringBuilder(mp.pro_barcode).append(mp.is_spe).toString();

                ImageLoaderUtil.loadImage(viewHodler.iv_pro_image, "http://v.shop.example" + mp.pro_img, R.drawable.ic_launcher);

                viewHodler.tv_pro_name.setText(mp.pro_name);
                viewHodler.tv_standard.setText(mp.pro_standard);
                viewHodler.tv_price.setText(mp.pro_price + "");
                viewHodler.tv_pre_price.setText(mp.original_price + "");
                // Adds the strike-through flag to the previous price's paint while keeping its
                // existing flags.
                viewHodler.tv_pre_price.getPaint().setFlags(viewHodler.tv_pre_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // is_spe 1 shows the label text and alert image; every other value hides both.
                if (mp.is_spe == 1) {
                    //tejia
                    viewHodler.tv_state.setVisibility(View.VISIBLE);
                    viewHodler.tv_state.setText("(特价)");
                    viewHodler.iv_tj_alert_img.setVisibility(View.VISIBLE);
                } else {
                    viewHodler.tv_state.setVisibility(View.GONE);
                    viewHodler.iv_tj_alert_img.setVisibility(View.GONE);
                }
                // A zero quantity hides the remove button and the count, leaving only the add
                // button.
                if (mp.num == 0) {
                    viewHodler.iv_remove_btn.setVisibility(View.GONE);
                    viewHodler.tv_num.setVisibility(View.GONE);
                } else {
                    viewHodler.tv_num.setText(mp.num + "");
                    viewHodler.iv_remove_btn.setVisibility(View.VISIBLE);
                    viewHodler.tv_num.setVisibility(View.VISIBLE);
                }
                viewHodler.view_margin_left_width.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The holder's position is reset on every bind, so it points at the product the row
            // currently shows.
            ViewHolder vh = (ViewHolder) v.getTag();
            switch (v.getId()) {
                case R.id.iv_pro_image:
                    // A description equal to an empty HTML body counts as having no details and
                    // shows a toast; otherwise the product is passed as an extra to the detail
                    // activity.
                    if (!mList.get(vh.position).pro_desc.equals("<body style='margin: 0px'></body>")) {
                        Intent intent = new Intent(getActivity(), ProductDetailDialogActivity.class);
                        intent.putExtra("product", mList.get(vh.position));
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(getActivity(), "该产品暂没有详情");
                    }
                    break;
                case R.id.iv_remove_btn:
                    // The quantity is lowered on the shared MyProduct, the cart is rewritten and
                    // the total is told to update; at zero, changeShopCar drops the item from the
                    // cart.
                    mList.get(vh.position).num--;
                    if (mList.get(vh.position).num == 0) {
                        vh.iv_remove_btn.setVisibility(View.GONE);
                        vh.tv_num.setVisibility(View.GONE);
                        changeShopCar(vh);
                    } else {
                        vh.iv_remove_btn.setVisibility(View.VISIBLE);
                        vh.tv_num.setVisibility(View.VISIBLE);
                        changeShopCar(vh);
                    }
                    EventBus.getDefault().post(new UpdateTotalPriceEvent());
                    mProductListAdapter.notifyDataSetChanged();
                    break;
                case R.id.iv_add_btn:
                    // Adding stops at max_num: with num 3 and max_num 3 only a toast is shown and
                    // nothing changes.
                    if (mList.get(vh.position).num >= mList.get(vh.position).max_num) {
                        ToastUtil.showToast(mContext, R.string.max_purchase_num);
                    } else {
                        vh.tv_num.setVisibility(View.VISIBLE);
                        mList.get(vh.position).num++;
                        changeShopCar(vh);
                        EventBus.getDefault().post(new UpdateTotalPriceEvent());
                        mProductListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

        /**
         * Loads the saved cart, removes every entry whose barcode plus is_spe matches this row's
         * uid, puts the current product back only if its quantity is non-zero, then saves the
         * cart.
         */
        private void changeShopCar(ViewHolder vh) {
            List<MyProduct> shopCar = MainKeeper.getInstance().getShopCar();
            ListIterator<MyProduct> iterator = shopCar.listIterator();
            while (iterator.hasNext()) {
                MyProduct mp = iterator.next();
                if (vh.uid.equals(new StringBuilder(mp.pro_barcode).append(mp.is_spe).toString())) {
                    iterator.remove();
                }
            }
            // For example, a quantity going from 1 to 0 removes the entry and adds nothing back,
            // while 1 to 2 replaces it with the updated product.
            if (mList.get(vh.position).num != 0) {
                shopCar.add(mList.get(vh.position));
            }
            MainKeeper.getInstance().keepShopCar(shopCar);
        }
    }

}
