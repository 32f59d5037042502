/*
 * Lists scanned goods by name and barcode, newest first when added through addRefush. The backing
 * list may be null: getCount, getItem and getGoods all treat null as empty, and refush swaps in a
 * new list and redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.model.GoodsModel;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 扫码商品列表的adapter
 *
 */

public class GoodsScanListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsModel> models;
    private DecimalFormat df = new DecimalFormat("#.##");


    public GoodsScanListAdapter(Context context, ArrayList<GoodsModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models == null ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_scan_list_item, null);
        TextView tv_googs_name = ViewHorldUtil.get(convertView, R.id.tv_googs_name);
        TextView tv_googs_number = ViewHorldUtil.get(convertView, R.id.tv_googs_code);
        TextView tv_googs_profit = ViewHorldUtil.get(convertView, R.id.tv_googs_profit);
        // A goods model with no name shows "未知商品" instead of "null".
        tv_googs_name.setText("商品名:" + (models.get(position).name == null ? "未知商品" : models.get(position).name));
        tv_googs_number.setText("商品条码:" + models.get(position).goods_code);
        return convertView;
    }

    public void refush(ArrayList<GoodsModel> models) {
        this.models = models;
        this.notifyDataSetChanged();
    }

    public ArrayList<GoodsModel> getGoods() {
        // On a null list this returns a new empty list that is not stored, so adding to it does
        // not reach the adapter.
        return models == null ? new ArrayList<GoodsModel>() : models;
    }

    public void addRefush(GoodsModel model) {
        if (models == null)
            models = new ArrayList<>();
        // Inserting at index 0 puts the newest scan at the top; the list is created first if
        // missing.
        models.add(0, model);
        notifyDataSetChanged();
    }
}
