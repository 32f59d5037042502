package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

/**
 * Goods name suggestions shown under the name field. The list passed is kept by reference.
 */
public class PopWindowAdapter extends BaseAdapter {

    private Context mContext;
    private List<TableGoods> goods;

    public PopWindowAdapter(Context context, List<TableGoods> goods) {
        this.mContext = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods != null ? goods.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_name_text, null);
        }
        TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
        tv_name.setText(goods.get(i).getName());
        return view;
    }

    public void refush(List<TableGoods> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }
}
