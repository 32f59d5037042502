/*
 * Shows per-goods statistics rows, one GoodsChartModel per row with name, count, price and profit.
 * The list comes from the constructor and is swapped by refush, which redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.GoodsChartModel;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商品列表adapter
 */

public class GoodsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsChartModel> goodsChartModels;
    /**
     * Keeps up to two fraction digits and drops trailing zeros: 3.0 shows as "3" and 12.5 as
     * "12.5".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    public GoodsListAdapter(Context context, ArrayList<GoodsChartModel> goodsChartModels) {
        this.context = context;
        this.goodsChartModels = goodsChartModels;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return goodsChartModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns nothing; the caller's own list holds the models by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);
        }
        TextView tv_googs_name = ViewHorldUtil.get(convertView, R.id.tv_googs_name);
        TextView tv_googs_number = ViewHorldUtil.get(convertView, R.id.tv_googs_number);
        TextView tv_googs_price = ViewHorldUtil.get(convertView, R.id.tv_googs_price);
        TextView tv_googs_profit = ViewHorldUtil.get(convertView, R.id.tv_googs_profit);
        tv_googs_name.setText(goodsChartModels.get(position).getName());
        // Empty-string concatenation turns the number into text, so setText does not treat it as a
        // resource id.
        tv_googs_number.setText("" + goodsChartModels.get(position).getNumber());
        tv_googs_price.setText(df.format(goodsChartModels.get(position).getPrice()));
        tv_googs_profit.setText(df.format(goodsChartModels.get(position).getProfit()));
        return convertView;
    }

    /**
     * Replaces the backing list with the given one and asks the view to redraw.
     */
    public void refush(ArrayList<GoodsChartModel> goodsChartModels) {
        this.goodsChartModels = goodsChartModels;
        this.notifyDataSetChanged();
    }
}
