/*
 * List adapter for choosing a delivery address. Each row shows the name, landline, mobile and
 * address, and getView asks getPositionForSection whether the row opens a letter group. A null
 * list from the constructor or from refush becomes an empty list, so getCount never sees null.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery addresses to choose from, sorted by letter. The list given last is shown as is, and the
 * first row of each sort letter shows that letter as a header.
 */
public class ChooseAddressAdapter extends BaseAdapter {

    private List<TableAddress> addresses;
    private Context mContext;

    public ChooseAddressAdapter(Context context, List<TableAddress> addresses) {
        this.mContext = context;
        this.addresses = addresses == null ? new ArrayList<TableAddress>() : addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_address, null);
        }
        TextView tv_catalog = ViewHorldUtil.get(view, R.id.catalog);
        TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
        TextView tv_tel = ViewHorldUtil.get(view, R.id.tv_tel);
        TextView tv_phone = ViewHorldUtil.get(view, R.id.tv_phone);
        TextView tv_address = ViewHorldUtil.get(view, R.id.tv_address);
        TableAddress address = addresses.get(i);
        tv_name.setText("姓名：" + address.getName());
        tv_tel.setText("座机：" + address.getTel());
        tv_phone.setText("手机：" + address.getPhone());
        tv_address.setText("收货地址：" + address.getAddress());

        String letters = address.getSortLetters();
        // A row shows the header only when it is the first row with its letter. With sort letters
        // a, A, b, rows 0 and 2 show A and B, and row 1 hides its header.
        if (letters != null && !letters.isEmpty() && i == getPositionForSection(letters.charAt(0))) {
            tv_catalog.setVisibility(View.VISIBLE);
            // The whole sort string is upper-cased, not just its first character.
            tv_catalog.setText(letters.toUpperCase());
        } else {
            // GONE must be set here because a recycled view may still carry a visible header.
            tv_catalog.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Position of the first row whose sort letter matches, ignoring case; -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // Each call scans from the top, so drawing row i takes up to i + 1 comparisons; rows with
        // null or empty letters never match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = addresses.get(i).getSortLetters();
            if (sortStr != null && !sortStr.isEmpty()
                    && Character.toLowerCase(sortStr.charAt(0)) == Character.toLowerCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the given list reference as the new data and redraws.
     */
    public void refush(List<TableAddress> addresses) {
        this.addresses = addresses == null ? new ArrayList<TableAddress>() : addresses;
        notifyDataSetChanged();
    }
}
