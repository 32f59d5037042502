/*
 * Shows per-customer statistics rows, one CustomChartModel per row with name, count, price and
 * profit. The owning screen supplies the list at construction and replaces it through refush,
 * which redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.CustomChartModel;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 客户列表
 *
 */
public class CustomListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CustomChartModel> chartModels;
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so a price of 3.0 shows as "3"
     * and 12.5 as "12.5".
     */
    private DecimalFormat df = new DecimalFormat(".##");

    public CustomListAdapter(Context context, ArrayList<CustomChartModel> chartModels) {
        this.context = context;
        this.chartModels = chartModels;
    }

    @Override
    public int getCount() {
        // The list must be non-null here.
        return chartModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers look models up by position in their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_item, null);
        }
        TextView tv_custom_name = ViewHorldUtil.get(convertView, R.id.tv_custom_name);
        TextView tv_custom_number = ViewHorldUtil.get(convertView, R.id.tv_custom_number);
        TextView tv_custom_price = ViewHorldUtil.get(convertView, R.id.tv_custom_price);
        TextView tv_custom_profit = ViewHorldUtil.get(convertView, R.id.tv_custom_profit);
        tv_custom_name.setText(chartModels.get(position).getName());
        // Concatenating with an empty string makes setText receive text; a bare int would be read
        // as a string resource id.
        tv_custom_number.setText("" + chartModels.get(position).getNumber());
        tv_custom_profit.setText(df.format(chartModels.get(position).getProfit()));
        tv_custom_price.setText(df.format(chartModels.get(position).getPrice()));
        return convertView;
    }

    /**
     * Replaces the list reference and asks the view to redraw.
     */
    public void refush(ArrayList<CustomChartModel> chartModels) {
        this.chartModels = chartModels;
        this.notifyDataSetChanged();
    }
}
