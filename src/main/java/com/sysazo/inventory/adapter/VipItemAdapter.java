/*
 * List adapter for VIP privileges. Each row loads the item's icon URL into the image through
 * xUtils and shows its title, and setOnRefresh swaps in another list and redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.SpreadInfoBean;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

import org.xutils.x;

/**
 * VIP privileges: an icon from its URL and a title each. A null list shows no rows.
 */
public class VipItemAdapter extends BaseAdapter {

    private List<SpreadInfoBean.VipPrivilegeItem> items;
    private Context mContext;

    public VipItemAdapter(List<SpreadInfoBean.VipPrivilegeItem> items, Context context) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_privilege, null);
        }
        ImageView iv_icon = ViewHorldUtil.get(view, R.id.iv_icon);
        TextView tv_title = ViewHorldUtil.get(view, R.id.tv_title);
        // Loading runs asynchronously and needs x.Ext.init from the application class. No
        // ImageOptions are passed, so the app's default placeholder is not applied here.
        x.image().bind(iv_icon, items.get(i).icon);
        tv_title.setText(items.get(i).title);
        return view;
    }

    public void setOnRefresh(List<SpreadInfoBean.VipPrivilegeItem> items) {
        // The new list is kept by reference; null is allowed and shows no rows.
        this.items = items;
        notifyDataSetChanged();
    }
}
