/*
 * Binds a list of TableSupplier records to rows that show name, phone and address, each with an
 * edit icon. The icon opens SupplierAddActivity in edit mode for that row's supplier. The isChoose
 * flag is fixed at construction and hides the icon when the list is used for picking. refush swaps
 * the list and redraws, and rows read the current list both when bound and when clicked.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.SupplierAddActivity;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.Serializable;
import java.util.List;

public class SupplierAdapter extends BaseAdapter {

    private Context mContext;
    private List<TableSupplier> suppliers;
    /**
     * True hides the edit icon on every row; false shows it.
     */
    private boolean isChoose;

    public SupplierAdapter(Context mContext, List<TableSupplier> suppliers, boolean isChoose) {
        this.mContext = mContext;
        this.suppliers = suppliers;
        this.isChoose = isChoose;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return suppliers != null ? suppliers.size() : 0;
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
        // Rows are recycled and a layout is inflated only when no old row is offered, so every
        // field below is reset on each bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.supplier_list_item, null);
        }
        TextView tv_name = (TextView) ViewHorldUtil.get(view, R.id.tv_name);
        TextView tv_tel = (TextView) ViewHorldUtil.get(view, R.id.tv_tel);
        TextView tv_address = (TextView) ViewHorldUtil.get(view, R.id.tv_address);
        ImageView iv_edit = (ImageView) ViewHorldUtil.get(view, R.id.iv_edit);
        tv_name.setText(suppliers.get(position).getName());
        // Both texts are cleared first so the hint shows for a supplier with no phone or address.
        // Otherwise a recycled row would keep the previous supplier's values.
        tv_tel.setText("");
        tv_address.setText("");
        if (Util.isEmpty(suppliers.get(position).getTel())) {
            tv_tel.setHint("暂无电话");
        } else {
            tv_tel.setText(suppliers.get(position).getTel());
        }
        if (Util.isEmpty(suppliers.get(position).getAddress())) {
            tv_address.setHint("暂无地址");
        } else {
            tv_address.setText(suppliers.get(position).getAddress());
        }
        if (isChoose) {
            iv_edit.setVisibility(View.GONE);
        } else {
            iv_edit.setVisibility(View.VISIBLE);
        }
        // A fresh listener is set on each bind, so a click opens the supplier at this position
        // under "supplier", with "isEdit" set to true.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SupplierAddActivity.class);
                intent.putExtra("supplier", (Serializable) suppliers.get(position));
                intent.putExtra("isEdit", true);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged makes the ListView rebind the visible
     * rows.
     */
    public void refush(List<TableSupplier> suppliers) {
        this.suppliers = suppliers;
        notifyDataSetChanged();
    }

}
