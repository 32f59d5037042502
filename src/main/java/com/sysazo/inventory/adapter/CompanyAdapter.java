package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.ArrayList;

/**
 * Courier company names. The list passed is kept by reference, so callers refill it and call
 * refush.
 */
public class CompanyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> companies;

    public CompanyAdapter(Context context, ArrayList<String> companies) {
        this.mContext = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies != null ? companies.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return companies.get(i);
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
        tv_name.setText(companies.get(i));
        return view;
    }

    public void refush(ArrayList<String> companies) {
        this.companies = companies;
        notifyDataSetChanged();
    }
}
