/*
 * Holds the batches picked while scanning and lists each one's goods name and barcode with a
 * delete button. New scans go to the head of the list through addRefush, and deletes remove
 * entries from that same list in place. getModels hands the caller that same list, so the caller
 * sees every change.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 扫码选择商品的adapter
 */
public class GoodsScanChooseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TableBatch> models;
    private DecimalFormat df = new DecimalFormat("#.##");


    public GoodsScanChooseAdapter(Context context, ArrayList<TableBatch> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem likewise returns null.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models == null ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_scan_choose_item, null);

        TextView goodNameView = ViewHorldUtil.get(convertView, R.id.tv_googs_name);
        TextView goodBarCodeView = ViewHorldUtil.get(convertView, R.id.tv_googs_code);
        TextView deleteView = ViewHorldUtil.get(convertView, R.id.delete_view);

        goodNameView.setText("商品名:" + models.get(position).getGoodName());
        goodBarCodeView.setText("商品条码:" + models.get(position).getGoodsBarcode());
        // The click uses the position captured at bind time; after the removal,
        // notifyDataSetChanged rebinds every row so later rows get fresh positions.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes nothing when the list is null or empty.
                if (models != null && models.size() > 0) {
                    models.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    public void refush(ArrayList<TableBatch> models) {
        this.models = models;
        this.notifyDataSetChanged();
    }

    /**
     * Creates the list on first use, then inserts at index 0 so the newest scan shows at the top.
     */
    public void addRefush(TableBatch model) {
        if (models == null)
            models = new ArrayList<>();
        models.add(0, model);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, or null if none was ever set or added.
     */
    public ArrayList<TableBatch> getModels() {
        return models;
    }
}
