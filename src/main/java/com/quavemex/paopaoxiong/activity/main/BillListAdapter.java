/*
 * Feeds a ListView from a caller-owned list of BillBean, one listview_bill_item row per entry. A
 * row is inflated only when no recycled view comes in, and its four text views are held in a
 * ViewHolder kept as the view's tag. Each bind writes the type, the amount, the labelled balance
 * and the creation time from the bill at that position.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.model.BillBean;

import java.util.List;

/**
 * 账单明细列表：类型、金额、余额、时间。
 */
public class BillListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BillBean> mList;

    public BillListAdapter(Context context, List<BillBean> list) {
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
        // The position doubles as the id; ids are not tied to a bill.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_bill_item, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BillBean bill = mList.get(position);
        holder.tv_type.setText(bill.type);
        // Appending an empty string turns money into text; an int passed on its own would select
        // setText(int), which looks up a string resource by that id.
        holder.tv_money.setText(bill.money + "");
        // The balance follows a fixed label, so a balance of 120 shows as 余额：120.
        holder.tv_balance.setText("余额：" + bill.balance);
        holder.tv_create_time.setText(bill.create_time);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_type;
        private TextView tv_money;
        private TextView tv_balance;
        private TextView tv_create_time;
    }
}
