/*
 * Feeds SupplierChartModel entries into rows of supplier figures: name, stock, sales volume, sales
 * amount and profit. Each number passes through one shared DecimalFormat before it is shown.
 * refush swaps the backing list and triggers a redraw.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.SupplierChartModel;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SupplierListAdapter extends BaseAdapter {
    /**
     * The pattern #.## keeps at most two decimals and drops trailing zeros. For example, 12.5
     * shows as "12.5", 3.0 as "3" and 1.234 as "1.23".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private Context context;
    private ArrayList<SupplierChartModel> chartModels;
    public SupplierListAdapter(Context context,ArrayList<SupplierChartModel> chartModels){
        this.context=context;
        this.chartModels=chartModels;
    }

    @Override
    public int getCount() {
        return chartModels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Recycled rows skip inflation, and every TextView is overwritten below, so no stale
        // values remain from an earlier row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.supplier_chart_item, null);
        }
        TextView tv_supplier_name = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_name);
        TextView tv_supplier_inventory = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_inventory);
        TextView tv_supplier_sales_volume = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_sales_volume);
        TextView tv_supplier_sales_money = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_sales_money);
        TextView tv_supplier_profit = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_profit);

        tv_supplier_name.setText(chartModels.get(position).getName());
        // Stock is a float, so fractional stock counts show up to two decimals like the money
        // columns.
        tv_supplier_inventory.setText(""+df.format(chartModels.get(position).getStock_number()));
        tv_supplier_sales_volume.setText(""+df.format(  chartModels.get(position).getSales_volume()));
        tv_supplier_sales_money.setText(""+df.format(chartModels.get(position).getSales_money()));
        tv_supplier_profit.setText(""+df.format(chartModels.get(position).getProfit()));
        return view;
    }
    /**
     * Replaces the list reference and calls notifyDataSetChanged, so getCount and getView read the
     * new entries.
     */
    public void refush(ArrayList<SupplierChartModel> chartModels) {
        this.chartModels = chartModels;
        notifyDataSetChanged();
    }
}
