/*
 * Shows a shop home screen: a banner header with four shortcut buttons above a list of product
 * rows and ad images fetched from the server. The response fills mProList, and dealRequestData
 * repacks it into mProductList, which the adapter shows with products paired two per row. Tapping
 * add or remove in a row changes the row's count, copies it to the matching mProList entries, puts
 * those entries into the shared cart held by MainKeeper and redraws the list. EventBus events,
 * registered in initWindow and unregistered in onDestroy, run a count helper over mProList and
 * then rebuild the rows.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.account.LoginActivity;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.eventbus.UpdateMainFragmentEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.zenvibex.slark.request.Request;

public class PaoPaoMainActivity extends BaseDrawerModuleActivity {
    /**
     * Dot on the cart icon, visible only while the MainKeeper cart list is non-empty; both
     * onResume and changeShopCar keep it in step.
     */
    private View view_shopcar_icon_badge;
    private RelativeLayout rl_search_btn;
    private ListView lv_main_prolist;
    /**
     * Banner header, inflated once in initMainView; the response handler loads the banner image
     * into it from the first mProList entry.
     */
    private LinearLayout ll_main_banner_header;
    private LinearLayout ll_category_btn;
    private LinearLayout ll_shopcar_btn;
    private LinearLayout ll_my_order_btn;
    private LinearLayout ll_wallet_btn;
    private TextView tv_alert;

    private ImageView iv_shopcar_btn;

    private CircularProgressView circular_progress_view;

    private ProCellListAdapter mAdapter;

    /**
     * Server list as parsed: index 0 feeds the banner, and the rest becomes rows. It is replaced
     * on each response and each event, click handlers write counts back into its entries, and
     * changeShopCar stores those same entries in the cart.
     */
    private List<MyProduct> mProList = new ArrayList<MyProduct>();
    /**
     * Row list shown by the adapter; the adapter holds this exact instance, so it is refilled in
     * place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<MyProduct> mProductList = new ArrayList<MyProduct>();

    @Override
    public void initWindow() {
        setContentView(R.layout.activity_paopao_main);

        // Registration here is paired with unregister in onDestroy, so events stop reaching the
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initMainView() {
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        rl_search_btn = (RelativeLayout) findViewById(R.id.rl_search_btn);

        circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);

        view_shopcar_icon_badge = findViewById(R.id.view_shopcar_icon_badge);
        iv_shopcar_btn = (ImageView) findViewById(R.id.iv_shopcar_btn);
        lv_main_prolist = (ListView) findViewById(R.id.lv_main_prolist);

        ll_main_banner_header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_main_banner_header, null);
        ll_category_btn = (LinearLayout) ll_main_banner_header.findViewById(R.id.ll_category_btn);
        ll_shopcar_btn = (LinearLayout) ll_main_banner_header.findViewById(R.id.ll_shopcar_btn);
        ll_my_order_btn = (LinearLayout) ll_main_banner_header.findViewById(R.id.ll_my_order_btn);
        ll_wallet_btn = (LinearLayout) ll_main_banner_header.findViewById(R.id.ll_wallet_btn);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        lv_main_prolist.addHeaderView(ll_main_banner_header);

        // The adapter gets mProductList itself, so clearing and refilling it in dealRequestData
        // followed by notifyDataSetChanged is enough to redraw.
        mAdapter = new ProCellListAdapter(this, mProductList);
        lv_main_prolist.setAdapter(mAdapter);
    }

    @Override
    public void initMainEvent() {
        iv_shopcar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart icon and the cart shortcut in the header both open ShopCarActivity.
                Intent intentCar = new Intent(PaoPaoMainActivity.this, ShopCarActivity.class);
                startActivity(intentCar);
            }
        });

        rl_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProductSearchActivity.class);
            }
        });


        ll_category_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        ll_shopcar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ShopCarActivity.class);
                startActivity(intent);
            }
        });

        ll_my_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isLogin is false, the orders button opens LoginActivity instead; the wallet
                // button below follows the same rule.
                if (isLogin) {
                    Intent intent = new Intent(getApplicationContext(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        });

        ll_wallet_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        });
    }

    @Override
    public void initMainData() {
        // With no connection only a toast is shown, so the progress view stays visible and the
        // list stays empty until initMainData runs again.
        if (AppUtil.isConnectInternet()) {
            getMainPageDataRequest();
        } else {
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume so the dot matches the cart as it stands when this screen
        // comes back to the front.
        if (MainKeeper.getInstance().getShopCar().isEmpty()) {
            view_shopcar_icon_badge.setVisibility(View.GONE);
        } else {
            view_shopcar_icon_badge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each show_type 1 entry is copied into a new MyProduct row, so a row's counts are separate
     * from mProList and must be written back by barcode, which onClick does. Any other show_type
     * entry is added as the same object.
     */
    private void dealRequestData() {
        // Cleared rather than replaced because the adapter holds this list instance.
        mProductList.clear();
        // Index 0 is skipped because the first entry only feeds the banner image. Consecutive
        // show_type 1 entries are packed two per row: for [banner, A, B, ad, C], A and B share a
        // row, the ad gets its own row, and C, being last, fills only the first column. A product
        // followed by an ad also fills only the first column.
        for (int i = 1; i < mProList.size(); i++) {
            if (mProList.get(i).show_type==1){
                MyProduct product = new MyProduct();
                product.pro_barcode = mProList.get(i).pro_barcode;
                product.pro_img = mProList.get(i).pro_img;
                product.pro_name = mProList.get(i).pro_name;
                product.original_price = mProList.get(i).original_price;
                product.pro_price = mProList.get(i).pro_price;
                product.num = mProList.get(i).num;
                product.pro_desc = mProList.get(i).pro_desc;
                product.show_type=mProList.get(i).show_type;
                // The size check stops i + 1 from running past the end: with five entries, i = 4
                // is last, so that product gets no partner.
                if (i < (mProList.size() - 1) && mProList.get(i + 1).show_type == 1) {
                    // The next product becomes the second column, and the loop skips over it.
                    product.pro_barcode_2 = mProList.get(i + 1).pro_barcode;
                    product.pro_img_2 = mProList.get(i + 1).pro_img;
                    product.pro_name_2 = mProList.get(i + 1).pro_name;
                    product.original_price_2 = mProList.get(i + 1).original_price;
                    product.pro_price_2 = mProList.get(i + 1).pro_price;
                    product.num_2 = mProList.get(i + 1).num;
                    product.pro_desc_2 = mProList.get(i + 1).pro_desc;
                    // Together with the loop's own increment this advances by two, so the partner
                    // never gets a row of its own.
                    i++;
                }
                mProductList.add(product);
            }else{
                // Non-product entries keep their own row, which getView draws as a full-width ad
                // image.
                mProductList.add(mProList.get(i));
            }
        }
    }


    private void getMainPageDataRequest() {
        queue().get("http://api.shop.example/ppxapi/production/head")
                .response(new JsonResponse() {
                    @Override
                    public void onRequestSuccess(Request request, Record record) {
                        // Only code 1 is handled; any other code leaves the list and the progress
                        // view as they were and shows no message.
                        if (record.getInt("code") == 1) {
                            // Gson parses the pros string into a new list that replaces mProList;
                            // cart entries taken from the previous list stay in the cart as
                            // separate objects.
                            mProList = new Gson().fromJson(record.getString("pros"), new TypeToken<ArrayList<MyProduct>>() {
                            }.getType());

                            // The alert text is set only when non-empty; otherwise tv_alert keeps
                            // whatever text it had.
                            String alert = record.getString("alert");
                            if (!TextUtils.isEmpty(alert)) {
                                tv_alert.setText(alert);
                            }

                            // Counts pass through ComTools.addNumParam before rows are built, the
                            // same step a -1 event runs.
                            mProList = ComTools.addNumParam(mProList);

                            // The size check keeps an empty list from failing on get(0); with no
                            // entries there is no banner and dealRequestData builds no rows.
                            if (mProList.size() >= 1) {
                                ImageView iv_main_header = (ImageView) ll_main_banner_header.findViewById(R.id.iv_main_banner);
                                ImageLoaderUtil.loadImage(iv_main_header, "http://api.shop.example" + mProList.get(0).pro_img);
                            }

                            // Rows are rebuilt before the spinner is hidden and the adapter
                            // notified, so the first draw already has the packed rows.
                            dealRequestData();
                            circular_progress_view.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRequestFailure(Request request, Throwable throwable) {
                        // On failure only a toast appears; the progress view stays visible and the
                        // old rows stay on screen.
                        toast(throwable);
                    }
                })
                .request();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and finishes the activity only when the drawer is
        // already closed.
        if (drawer_layout.isDrawerOpen(findViewById(R.id.left_drawer))) {
            drawer_layout.closeDrawers();
        } else {
            finish();
        }
    }

    /**
     * Event id -1 runs addNumParam, -2 recoverNumParam and -3 checkNumParam over mProList, each
     * followed by a row rebuild and redraw; any other id is ignored. The onEventMainThread name
     * makes EventBus deliver it on the UI thread.
     */
    public void onEventMainThread(UpdateMainFragmentEvent event) {
        if (event.mFragmentId == -1) {
            mProList = ComTools.addNumParam(mProList);
            dealRequestData();
            mAdapter.notifyDataSetChanged();
        } else if (event.mFragmentId == -2) {
            mProList = ComTools.recoverNumParam(mProList);
            dealRequestData();
            mAdapter.notifyDataSetChanged();
        } else if (event.mFragmentId == -3) {
            mProList = ComTools.checkNumParam(mProList);
            dealRequestData();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One row layout holds both product columns and the ad image, so every row uses the same
     * holder and getView switches between them by visibility.
     */
    private static class ViewHolder {
        public ImageView iv_pro_image;
        public ImageView iv_pro_image_2;
        public TextView tv_pro_name;
        public TextView tv_pro_name_2;
        public TextView tv_pro_original_price;
        public TextView tv_pro_original_price_2;
        public TextView tv_pro_price;
        public TextView tv_pro_price_2;
        public ImageView iv_remove_btn;
        public ImageView iv_remove_btn_2;
        public ImageView iv_add_btn;
        public ImageView iv_add_btn_2;
        public TextView tv_num;
        public TextView tv_num_2;
        public ImageView iv_ad;
        public LinearLayout ll_pro_cell_layout;
        public LinearLayout iv_ad_cell_layout;
        public LinearLayout ll_pro_2;
    }

    /**
     * The adapter is the click listener for all six buttons and images in each row, and finds the
     * row from the position stored in the view's tag.
     */
    private class ProCellListAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        private List<MyProduct> mList;
        /**
         * Side of each square product image: on a 1080 px wide screen at density 3, 35 dp is
         * (int)(105 + 0.5) = 105 px, so the side is (1080 - 105) / 2 = 487 px.
         */
        private int mImageViewHeight;

        public ProCellListAdapter(Context context, List<MyProduct> list) {
            mContext = context;
            mList = list;
            // 两列正方形图片的边长：屏宽减去35dp后平分
            mImageViewHeight = (AppUtil.getScreenWidth()
                    - (int) (GlobalApp.Ct().getResources().getDisplayMetrics().density * 35.0F + 0.5F)) / 2;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list; here the list is always the mProductList instance passed
            // in.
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
            ViewHolder holder = null;
            // position counts rows in mList only; the ListView handles the header itself, so
            // position 0 is the first packed row.
            MyProduct product = mList.get(position);

            // Views are looked up and listeners attached only when a row view is first inflated;
            // recycled views reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_paopao_pro_item, null);
                holder.iv_pro_image = (ImageView) convertView.findViewById(R.id.iv_pro_image);
                holder.iv_pro_image_2 = (ImageView) convertView.findViewById(R.id.iv_pro_image_2);
                // Both images share one square LayoutParams sized from mImageViewHeight.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mImageViewHeight, mImageViewHeight);
                holder.iv_pro_image.setLayoutParams(lp);
                holder.iv_pro_image_2.setLayoutParams(lp);

                holder.tv_pro_name = (TextView) convertView.findViewById(R.id.tv_pro_name);
                holder.tv_pro_name_2 = (TextView) convertView.findViewById(R.id.tv_pro_name_2);
                holder.tv_pro_original_price = (TextView) convertView.findViewById(R.id.tv_pro_original_price);
                holder.tv_pro_original_price_2 = (TextView) convertView.findViewById(R.id.tv_pro_original_price_2);
                holder.tv_pro_price = (TextView) convertView.findViewById(R.id.tv_pro_price);
                holder.tv_pro_price_2 = (TextView) convertView.findViewById(R.id.tv_pro_price_2);

                holder.iv_add_btn = (ImageView) convertView.findViewById(R.id.iv_add_btn);
                holder.iv_add_btn_2 = (ImageView) convertView.findViewById(R.id.iv_add_btn_2);
                holder.iv_remove_btn = (ImageView) convertView.findViewById(R.id.iv_remove_btn);
                holder.iv_remove_btn_2 = (ImageView) convertView.findViewById(R.id.iv_remove_btn_2);

                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_num_2 = (TextView) convertView.findViewById(R.id.tv_num_2);

                holder.iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
                holder.ll_pro_cell_layout = (LinearLayout) convertView.findViewById(R.id.ll_pro_cell_layout);
                holder.iv_ad_cell_layout = (LinearLayout) convertView.findViewById(R.id.iv_ad_cell_layout);
                holder.ll_pro_2 = (LinearLayout) convertView.findViewById(R.id.ll_pro_2);

                holder.iv_add_btn.setOnClickListener(this);
                holder.iv_remove_btn.setOnClickListener(this);
                holder.iv_add_btn_2.setOnClickListener(this);
                holder.iv_remove_btn_2.setOnClickListener(this);

                holder.iv_pro_image.setOnClickListener(this);
                holder.iv_pro_image_2.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are reset on every bind because a recycled view may have shown another
            // position, and a stale tag would send taps to the wrong row.
            holder.iv_add_btn.setTag(position);
            holder.iv_remove_btn.setTag(position);
            holder.iv_add_btn_2.setTag(position);
            holder.iv_remove_btn_2.setTag(position);
            holder.iv_pro_image.setTag(position);
            holder.iv_pro_image_2.setTag(position);

            // show_type 1 rows show the product cell; all other types show only the ad image.
            if (product.show_type == 1) {//pro cell
                holder.ll_pro_cell_layout.setVisibility(View.VISIBLE);
                holder.iv_ad_cell_layout.setVisibility(View.GONE);

                // 如果有第二个商品 显示
                if (!TextUtils.isEmpty(product.pro_img_2)) {
                    ImageLoaderUtil.loadImage(holder.iv_pro_image_2, "http://api.shop.example" + product.pro_img_2, R.drawable.transparent);
                }
                if (!TextUtils.isEmpty(product.pro_img)) {
                    ImageLoaderUtil.loadImage(holder.iv_pro_image, "http://api.shop.example" + product.pro_img, R.drawable.transparent);
                }

                // pro_name_2 is set only when dealRequestData paired two products, so a product
                // that is last or is followed by an ad hides the second column.
                if (!TextUtils.isEmpty(product.pro_name_2)) {
                    holder.ll_pro_2.setVisibility(View.VISIBLE);
                    holder.tv_pro_name_2.setText(product.pro_name_2);
                    holder.tv_pro_original_price_2.setText("" + product.original_price_2);
                    holder.tv_pro_price_2.setText("" + product.pro_price_2);
                    holder.tv_num_2.setText("" + product.num_2);
                } else {
                    holder.ll_pro_2.setVisibility(View.GONE);
                }

                // The first column is filled only when the row has a name.
                if (!TextUtils.isEmpty(product.pro_name)) {
                    holder.tv_pro_name.setText(product.pro_name);
                    holder.tv_pro_original_price.setText("" + product.original_price);
                    holder.tv_pro_price.setText("" + product.pro_price);
                    holder.tv_num.setText("" + product.num);
                }
            } else {//广告
                holder.ll_pro_cell_layout.setVisibility(View.GONE);
                holder.iv_ad_cell_layout.setVisibility(View.VISIBLE);

                // Ad rows use pro_img from the entry itself, with the same host prefix as product
                // images.
                ImageLoaderUtil.loadImage(holder.iv_ad, "http://api.shop.example" + product.pro_img, R.drawable.transparent);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView for this view.
            Integer position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.iv_add_btn:
                    // The row copy is incremented first, then every mProList entry with the same
                    // barcode gets that count and goes to changeShopCar, so the count survives the
                    // next row rebuild.
                    mList.get(position).num++;

                    for (int i = 0; i < mProList.size(); i++) {
                        if (mProList.get(i).pro_barcode.equals(mList.get(position).pro_barcode)) {
                            mProList.get(i).num = mList.get(position).num;
                            // 同步到购物车
                            changeShopCar(mProList.get(i));
                        }
                    }
                    break;
                case R.id.iv_remove_btn:
                    // Nothing changes at 0, so the count never goes negative; the list is still
                    // redrawn below.
                    if (mList.get(position).num >= 1) {
                        mList.get(position).num--;

                        for (int i = 0; i < mProList.size(); i++) {
                            if (mProList.get(i).pro_barcode.equals(mList.get(position).pro_barcode)) {
                                mProList.get(i).num = mList.get(position).num;
                                // 同步到购物车
                                changeShopCar(mProList.get(i));
                            }
                        }
                    }
                    break;
                case R.id.iv_pro_image:
                    // Details open only when the description is non-empty and not the empty body
                    // markup. The extra is the first mProList entry with the same barcode; if none
                    // matches, the activity starts without a product extra. Otherwise a toast says
                    // the product has no details yet.
                    if (!TextUtils.isEmpty(mList.get(position).pro_desc) && !mList.get(position).pro_desc.equals("<body style='margin: 0px'></body>")) {
                        Intent intent = new Intent(PaoPaoMainActivity.this, ProductDetailDialogActivity.class);
                        for (int i = 0; i < mProList.size(); i++) {
                            if (mProList.get(i).pro_barcode.equals(mList.get(position).pro_barcode)) {
                                intent.putExtra("product", mProList.get(i));
                                break;
                            }
                        }
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(GlobalApp.Ct(), "该产品暂没有详情");
                    }
                    break;

                case R.id.iv_add_btn_2:
                    // Second-column handling mirrors the first, using num_2 and pro_barcode_2 and
                    // writing into the matching entry's num.
                    mList.get(position).num_2++;
                    for (int i = 0; i < mProList.size(); i++) {
                        if (mProList.get(i).pro_barcode.equals(mList.get(position).pro_barcode_2)) {
                            mProList.get(i).num = mList.get(position).num_2;
                            // 同步到购物车
                            changeShopCar(mProList.get(i));
                        }
                    }
                    break;
                case R.id.iv_remove_btn_2:
                    if (mList.get(position).num_2 >= 1) {
                        mList.get(position).num_2--;

                        for (int i = 0; i < mProList.size(); i++) {
                            if (mProList.get(i).pro_barcode.equals(mList.get(position).pro_barcode_2)) {
                                mProList.get(i).num = mList.get(position).num_2;
                                // 同步到购物车
                                changeShopCar(mProList.get(i));
                            }
                        }
                    }
                    break;
                case R.id.iv_pro_image_2:
                    if (!TextUtils.isEmpty(mList.get(position).pro_desc_2) && !mList.get(position).pro_desc_2.equals("<body style='margin: 0px'></body>")) {
                        Intent intent = new Intent(PaoPaoMainActivity.this, ProductDetailDialogActivity.class);
                        for (int i = 0; i < mProList.size(); i++) {
                            if (mProList.get(i).pro_barcode.equals(mList.get(position).pro_barcode_2)) {
                                intent.putExtra("product", mProList.get(i));
                                break;
                            }
                        }
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(GlobalApp.Ct(), "该产品暂没有详情");
                    }
                    break;
            }
            // The list is redrawn after every click, even when nothing changed or a new activity
            // is starting.
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the first cart entry with this barcode and is_spe, then re-adds pro unless its count
         * is 0. At most one entry per barcode and is_spe is added, and a count dropped to 0 takes the product out
         * of the cart. The cart stores the mProList object itself, not a copy.
         */
        private void changeShopCar(MyProduct pro) {
            // 去shop car中除去
            List<MyProduct> shopCarList = MainKeeper.getInstance().getShopCar();
            // A cart entry matches only when both barcode and is_spe are equal, so the same
            // barcode with a different is_spe stays in the cart.
            for (int i = 0; i < shopCarList.size(); i++) {
                if (shopCarList.get(i).pro_barcode.equals(pro.pro_barcode) && shopCarList.get(i).is_spe == pro.is_spe) {
                    shopCarList.remove(i);
                    break;
                }
            }

            // A count of 0 is not re-added, so reducing a product to 0 drops it from the cart.
            if (pro.num != 0) {
                shopCarList.add(pro);
            }

            // The dot follows the cart's state right after this change, without waiting for
            // onResume.
            if (shopCarList.isEmpty()) {
                view_shopcar_icon_badge.setVisibility(View.GONE);
            } else {
                view_shopcar_icon_badge.setVisibility(View.VISIBLE);
            }

            // The list from getShopCar is edited in place and then handed back to keepShopCar.
            MainKeeper.getInstance().keepShopCar(shopCarList);
        }
    }
}
