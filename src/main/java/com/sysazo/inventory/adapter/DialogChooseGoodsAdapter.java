package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

/**
 * Goods names that share one scanned barcode, for the pick dialog.
 */
public class DialogChooseGoodsAdapter extends BaseAdapter {

    private Context mContext;
    private List<TableBarcode> barcodes;

    public DialogChooseGoodsAdapter(Context context, List<TableBarcode> barcodes) {
        this.mContext = context;
        this.barcodes = barcodes;
    }

    @Override
    public int getCount() {
        return barcodes != null ? barcodes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return barcodes.get(i);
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
        tv_name.setText(barcodes.get(i).getGoodsname());
        return view;
    }
}
