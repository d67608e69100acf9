/*
 * Feeds a ListView from a caller-owned list of MsgBean, one item_msg row per message. getView
 * inflates a row only when no recycled view is passed in, keeps the row's three child views in a
 * ViewHolder stored as the view's tag, and then fills title, time and the unread mark from the
 * message at that position. The constructor keeps the caller's list reference, so changes to it
 * show once the adapter is told its data changed.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.model.MsgBean;
import com.quavemex.paopaoxiong.util.AppUtil;

import java.util.List;

/**
 * 我的信息列表：标题、时间，未读的条目带一个标记。
 */
public class MyMsgListAdapter extends BaseAdapter {
    private List<MsgBean> mList;
    private Context mContext;

    public MyMsgListAdapter(List<MsgBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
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
        // The position doubles as the id, so an id moves to another message when items are added
        // or removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as tag, so findViewById runs once per
        // inflated row rather than on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
            holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.iv_msg_wd = (ImageView) convertView.findViewById(R.id.iv_msg_wd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgBean msg = mList.get(position);
        holder.tv_msg_title.setText(msg.title);
        // yyyy-MM-dd HH:mm:ss 显示为 今天 HH:mm，今年 MM-dd，其他 yyyy-MM-dd
        holder.tv_msg_time.setText(AppUtil.formatTime(msg.create_time));
        // 未读标记：read 为 0 表示未读
        holder.iv_msg_wd.setVisibility(msg.read == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_msg_title;
        private TextView tv_msg_time;
        private ImageView iv_msg_wd;
    }
}
