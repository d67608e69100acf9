/*
 * Shows the user's saved addresses in a pull-to-refresh list and lets the user add, edit, delete
 * or pick a default address. The first onResume starts a refresh, and the refresh listener calls
 * obtainAddrList. On success it replaces mAddressList and tells AddressListAdapter to redraw. The
 * adapter is also the click listener for every row's buttons, and it reads the row position from
 * each button's tag. Delete and set-default change mAddressList at once and then send their
 * request. Edit stores the row in mIdx and opens AddressEditActivity with request code 100, and
 * onActivityResult writes the returned fields back into the list.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.enumdata.ADDRESS_TYPE;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zenvibex.slark.request.Request;

/**
 * Owns mAddressList, the one list that the network callbacks, onActivityResult and the inner
 * adapter all read and change.
 */
public class AddressFirstActivity extends BaseFragmentActivity {
    /**标题*/
    private TextView tv_title_name;

    private LinearLayout ll_titlebar_right_text;

    private TextView tv_titlebar_right_text;

    /**
     * Pull-to-refresh wrapper whose refresh listener drives every list load; each load path ends
     * with onComplete so the refresh indicator stops.
     */
    private FullPullToFreshWrapper fresh_wrapper_container;
    private ListView lv_address;

    private AddressListAdapter mAddressListAdapter;

    /**
     * Backing data for AddressListAdapter; a refresh replaces it wholesale, while the row actions
     * and results from AddressEditActivity edit it in place.
     */
    private List<AddrBean> mAddressList = new ArrayList<AddrBean>();

    /**
     * Position of the row whose edit button was last tapped; onActivityResult writes the edited
     * fields back into mAddressList at this index.
     */
    private int mIdx;

    /**
     * Posts the delayed list update for later refreshes; onDestroy clears and nulls it, so
     * callbacks arriving after that skip the post.
     */
    private Handler mDelayHandler = new Handler();

    /**
     * True until the first refresh runs: onResume auto-refreshes only while it is true, and the
     * first fetch is applied without the 100 ms delay.
     */
    private boolean mIsFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks views up by id.
        setContentView(R.layout.activity_address_first);

        // Order matters: initEvent attaches listeners to views that initView has just found.
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化视图
     * */
    private void initView(){
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        fresh_wrapper_container = (FullPullToFreshWrapper) findViewById(R.id.fresh_wrapper_container);

        ll_titlebar_right_text = (LinearLayout) findViewById(R.id.ll_titlebar_right_text);

        tv_titlebar_right_text = (TextView) findViewById(R.id.tv_titlebar_right_text);
        tv_titlebar_right_text.setText("新增");

        lv_address = (ListView) findViewById(R.id.lv_address);

        mAddressListAdapter = new AddressListAdapter(this);
        lv_address.setAdapter(mAddressListAdapter);
    }

    /**
     * 初始化事件
     * */
    private void initEvent(){
        ll_titlebar_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the editor in ADD mode; request code 100 is the one onActivityResult
                // checks for both add and edit results.
                Intent intent = new Intent(getApplicationContext(), AddressEditActivity.class);
                intent.putExtra("address_type", ADDRESS_TYPE.ADD.name());
                startActivityForResult(intent, 100);
            }
        });

        fresh_wrapper_container.setOnWrapperRefreshListener(new FullPullToFreshWrapper.OnWrapperRefreshListener() {
            @Override
            public void onWrapperRefresh() {
                // Passes the flag's old value, negated, before clearing it. The first refresh gets
                // isHoldLoad false and applies at once; every later refresh gets true and applies
                // after 100 ms.
                obtainAddrList(!mIsFirstLoad);
                mIsFirstLoad = false;
            }
        });
    }

    /**
     * 初始化数据
     * */
    private void initData(){
        tv_title_name.setText("地址管理");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume starts a refresh; later resumes keep the current list, which
        // onActivityResult and the row actions update locally.
        if (mIsFirstLoad) {
            fresh_wrapper_container.doRefresh();
        }
    }

    /**
     * 获得用户的地址列表
     * */
    private void obtainAddrList(final boolean isHoldLoad) {
        // Without connectivity no request is sent, but the else branch still calls onComplete so
        // the refresh indicator does not stay spinning.
        if (AppUtil.isConnectInternet())
        {
            NetSimpleImpl addr = new NetSimpleImpl(queue());

            addr.Get(Api.ADDR_DATE, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record response) {

                    // A code of 1 marks success; any other code shows the server's msg text and
                    // stops the refresh without touching the list.
                    if (response.getInt("code") == 1)
                    {
                        final List<AddrBean> addrList = response.getEntityList("addrs", AddrBean.class);

                        if (isHoldLoad) {
                            // The handler is null after onDestroy, so a delayed response that
                            // arrives then is dropped instead of being applied.
                            if (mDelayHandler != null) {
                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFresh(addrList);
                                    }
                                }, 100);
                            }
                        } else {
                            finishFresh(addrList);
                        }
                    }
                    else
                    {
                        toast(response.getString("msg"));
                        fresh_wrapper_container.onComplete();
                    }
                }

                // Replaces the whole list with the response. The loop hands only the first address
                // flagged "1" to keepDefaultAddress and stops there. For example, with three
                // addresses where the second and third are flagged, only the second is kept, and
                // all three are shown.
                private void finishFresh(List<AddrBean> resp)
                {
                    mAddressList.clear();

                    if (resp.size() != 0)
                    {
                        for (AddrBean address : resp)
                        {
                            if (address.is_default.equals("1")){
                                MainKeeper.getInstance().keepDefaultAddress(address);
                                break;
                            }
                        }
                        mAddressList.addAll(resp);
                    }

                    // This is checked after addAll, so it is true only when the response had no
                    // addresses; the stored default is then cleared as well.
                    if (mAddressList.size() == 0)
                    {
                        MainKeeper.getInstance().cleanDefaultAddress();
                        ToastUtil.showToast(GlobalApp.Ct(), "您还没有添加地址");
                    }
                    mAddressListAdapter.notifyDataSetChanged();
                    fresh_wrapper_container.onComplete();
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    // On a failure the throwable text is shown through ToastUtil and the throwable
                    // is also passed to toast, and then the refresh is stopped.
                    ToastUtil.showToast(GlobalApp.Ct(), throwable.toString());
                    toast(throwable);
                    fresh_wrapper_container.onComplete();
                }
            });
        }
        else
        {
            ToastUtil.showToast(this, R.string.network_exception);
            // The null check allows this path to run before the wrapper has been looked up.
            if (fresh_wrapper_container != null) {
                fresh_wrapper_container.onComplete();
            }
        }
    }

    @Override
    public void onDestroy(){
        // Drops any pending delayed finishFresh runnable so it cannot run after the activity is
        // destroyed.
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code picks the case. EDIT copies the six returned fields into the entry at
        // mIdx, and ADD appends the returned serializable AddrBean. For any other result the list
        // stays as it is, but the adapter is still notified.
        if (requestCode == 100 && resultCode == ADDRESS_TYPE.EDIT.getCode())
        {
            mAddressList.get(mIdx).name = data.getStringExtra("name");
            mAddressList.get(mIdx).phone = data.getStringExtra("phone");
            mAddressList.get(mIdx).shop_id = data.getStringExtra("shop_id");
            mAddressList.get(mIdx).shop_name = data.getStringExtra("shop_name");
            mAddressList.get(mIdx).shop_addr = data.getStringExtra("shop_addr");
            mAddressList.get(mIdx).shop_phone = data.getStringExtra("shop_phone");
        }
        else if(requestCode == 100 && resultCode == ADDRESS_TYPE.ADD.getCode())
        {
            mAddressList.add((AddrBean) data.getSerializableExtra("address"));
        }
        mAddressListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTitleBarBack(View view) {
        super.onTitleBarBack(view);
    }

    /**
     * 删除地址
     */
    private void deleteAddr(String addrId) {

        // Sends the delete as a GET with addr_id in the query. The caller has already removed the
        // row, so both outcomes only show a toast and never restore or reload the list.
        NetSimpleImpl dele = new NetSimpleImpl(queue());
        dele.Get(Api.DELETE_ADDR + "?addr_id=" + addrId, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record response) {
                if (response.getInt("code") == 1)
                {
                    ToastUtil.showToast(AddressFirstActivity.this, "删除成功");
                }
                else
                {
                    AddressFirstActivity.this.toast(response.getString("msg"));
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                ToastUtil.showToast(AddressFirstActivity.this, R.string.network_exception);
            }
        });
    }

    /**
     * 编辑地址
     * */
    private void editAddr(final AddrBean addr)
    {
        // Marks the given address as default on the server by posting its fields with is_default
        // fixed to "1". On success it sets the flag on the same object and passes it to
        // keepDefaultAddress again.
        if (AppUtil.isConnectInternet())
        {
            NetSimpleImpl editAddr = new NetSimpleImpl(queue());

            Map<String, String> param = new HashMap<>();
            param.put("id", addr.id);
            param.put("shop_id",addr.shop_id);
            param.put("shop_name", addr.shop_name);
            param.put("name", addr.name);
            param.put("phone", addr.phone);
            param.put("is_default", "1");

            editAddr.Post(Api.ADDR_EDIT, param, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record response) {

                    if (response.getInt("code") == 1)
                    {
                        addr.is_default = "1";
                        MainKeeper.getInstance().keepDefaultAddress(addr);
                    }
                    else
                    {
                        AddressFirstActivity.this.toast(response.getString("msg"));
                    }
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    toast(throwable.toString());
                }
            });
        }
        else
        {
            ToastUtil.showToast(this, R.string.network_exception);
        }
    }

    /**
     * Adapter over the outer mAddressList. This single instance listens for edit, delete and
     * default taps on every row, and each control's tag holds its current row position.
     */
    public class AddressListAdapter extends BaseAdapter
            implements View.OnClickListener
    {
        private Context mContext;

        public AddressListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The null checks keep getCount and getItem working; position itself is not
            // range-checked.
            return mAddressList != null ? mAddressList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAddressList != null ? mAddressList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_address_delete: {
                    // The tag is the row position set in getView at the last bind.
                    int i = (Integer) v.getTag();

                    // The entry is read before removal because removeAddressList shifts the rows
                    // after it; its id is then sent to the server.
                    AddrBean addr = mAddressList.get(i);

                    removeAddressList(i);

                    deleteAddr(addr.id);
                }
                break;
                case R.id.rl_default_address:
                    // The local flags change first, then the same entry is posted, so the screen
                    // shows the new default before the server answers.
                    updateAddressList((Integer) v.getTag());
                    editAddr(mAddressList.get((Integer) v.getTag()));
                    break;
                case R.id.tv_address_edit: {
                    // Stored so onActivityResult knows which row the returned fields belong to.
                    mIdx = (Integer) v.getTag();
                    AddrBean address = mAddressList.get(mIdx);
                    Intent intent = new Intent(mContext, AddressEditActivity.class);

                    intent.putExtra("address_type", ADDRESS_TYPE.EDIT.name());

                    intent.putExtra("address", address);

                    startActivityForResult(intent, 100);
                }
                break;
                default:
                    break;
            }
        }

        /**
         * If the removed row was the default, the stored default is cleared first; no other row is
         * promoted in its place.
         */
        private void removeAddressList(int position) {
            if (mAddressList.get(position).is_default.equals("1"))
            {
                MainKeeper.getInstance().cleanDefaultAddress();
            }
            mAddressList.remove(position);
            mAddressListAdapter.notifyDataSetChanged();
        }

        /**
         * Leaves exactly one row flagged. For example, with three rows and position 1, the flags
         * become "0", "1", "0" and row 1 is passed to keepDefaultAddress.
         */
        private void updateAddressList(int position) {
            for (int i = 0; i < mAddressList.size(); i++) {
                if (position == i) {
                    mAddressList.get(i).is_default = "1";
                    MainKeeper.getInstance().keepDefaultAddress(mAddressList.get(i));
                } else {
                    mAddressList.get(i).is_default = "0";
                }
            }
            mAddressListAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final AddrBean address = mAddressList.get(position);

            ViewHolder mViewHolder;
            // A new row is inflated and its listeners attached once. Its holder is then cached in
            // the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_address_info_item, null);
                mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mViewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                mViewHolder.tv_address_info = (TextView) convertView.findViewById(R.id.tv_address_info);
                mViewHolder.iv_default_address = (ImageView) convertView.findViewById(R.id.iv_default_address);
                mViewHolder.iv_default_address_checked = (ImageView) convertView.findViewById(R.id.iv_default_address_checked);
                mViewHolder.tv_default_address = (TextView) convertView.findViewById(R.id.tv_default_address);
                mViewHolder.tv_default_address_checked = (TextView) convertView.findViewById(R.id.tv_default_address_checked);
                mViewHolder.tv_address_edit = (TextView) convertView.findViewById(R.id.tv_address_edit);
                mViewHolder.rl_nav_icon = (RelativeLayout) convertView.findViewById(R.id.rl_nav_icon);

                mViewHolder.tv_address_edit.setOnClickListener(this);

                mViewHolder.tv_address_delete = (TextView) convertView.findViewById(R.id.tv_address_delete);
                mViewHolder.tv_address_delete.setOnClickListener(this);

                mViewHolder.rl_default_address = (RelativeLayout) convertView.findViewById(R.id.rl_default_address);
                mViewHolder.rl_default_address.setOnClickListener(this);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The tags are reset on every bind because a recycled row view may now show a
            // different position.
            mViewHolder.tv_address_delete.setTag(position);
            mViewHolder.rl_default_address.setTag(position);

            mViewHolder.tv_address_edit.setTag(position);

            mViewHolder.tv_name.setText(address.name);

            mViewHolder.tv_phone.setText(address.phone);

            // Address text is built from the shop name, address and phone rather than from a
            // single field.
            mViewHolder.tv_address_info.setText(ComTools.getAddressInfo(address.shop_name, address.shop_addr, address.shop_phone));

            // Default rows show the checked icon and label, and other rows show the unchecked
            // pair; both branches set all four views so recycled rows keep no stale state.
            if (address.is_default.equals("1")) {
                mViewHolder.iv_default_address.setVisibility(View.GONE);
                mViewHolder.tv_default_address.setVisibility(View.GONE);
                mViewHolder.iv_default_address_checked.setVisibility(View.VISIBLE);
                mViewHolder.tv_default_address_checked.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.iv_default_address.setVisibility(View.VISIBLE);
                mViewHolder.tv_default_address.setVisibility(View.VISIBLE);
                mViewHolder.iv_default_address_checked.setVisibility(View.GONE);
                mViewHolder.tv_default_address_checked.setVisibility(View.GONE);
            }

            // The navigation icon is hidden on every row of this screen.
            mViewHolder.rl_nav_icon.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Caches a row's child views once at inflation so rebinding a recycled row does not search the
     * layout again.
     */
    private static class ViewHolder {
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_address_info;
        private ImageView iv_default_address;
        private ImageView iv_default_address_checked;
        private TextView tv_default_address;
        private TextView tv_default_address_checked;

        private RelativeLayout rl_default_address;

        private TextView tv_address_edit;
        private TextView tv_address_delete;
        private RelativeLayout rl_nav_icon;
    }
}
