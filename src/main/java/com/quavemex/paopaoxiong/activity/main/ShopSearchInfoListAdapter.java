/*
 * Feeds a ListView from a caller-owned list of ShopBean, one listview_shop_search_info_item row
 * per shop. getView reuses recycled rows through a ViewHolder kept as the row's tag and fills in
 * the name, address and phone. It then gives the address view a map of the shop's four fields as
 * its tag, so the picked shop can be read from the view alone.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.model.ShopBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自提超市信息列表：店名、地址、电话。
 * The address view's tag holds the shop as a map keyed 0 to 3 (id, name, address, phone);
 * ShopSearchActivity reads it back when a row is picked.
 */
public class ShopSearchInfoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopBean> mList;

    public ShopSearchInfoListAdapter(Context context, List<ShopBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids are not tied to a shop.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_shop_search_info_item, null);
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_shop_addr_info = (TextView) convertView.findViewById(R.id.tv_shop_addr_info);
            holder.tv_shop_phone = (TextView) convertView.findViewById(R.id.tv_shop_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopBean shop = mList.get(position);
        holder.tv_shop_name.setText(shop.shop_name);
        holder.tv_shop_addr_info.setText(shop.shop_addr);
        holder.tv_shop_phone.setText(shop.shop_phone);

        // A new map is built on each bind, so a recycled row's address view carries the shop now
        // shown rather than the one it showed before.
        Map<Integer, String> shopAddrMap = new HashMap<>();
        shopAddrMap.put(0, shop.shop_id);
        shopAddrMap.put(1, shop.shop_name);
        shopAddrMap.put(2, shop.shop_addr);
        shopAddrMap.put(3, shop.shop_phone);
        // The map goes on the address view and not the row, because the row's own tag already
        // holds the ViewHolder.
        holder.tv_shop_addr_info.setTag(shopAddrMap);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_shop_name;
        private TextView tv_shop_addr_info;
        private TextView tv_shop_phone;
    }
}
