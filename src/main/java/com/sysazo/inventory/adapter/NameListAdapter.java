/*
 * Base list adapter that draws one text row per item. Subclasses supply getName to turn an item
 * into its text, and refush swaps in another list and redraws. A null list shows no rows.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

/**
 * One name per row. The list passed is kept by reference, so callers refill it and call refush.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> items;

    public NameListAdapter(Context context, List<T> items) {
        this.mContext = context;
        this.items = items;
    }

    /**
     * Called for each row as it is drawn, so it must accept every item the list can hold.
     */
    protected abstract String getName(T item);

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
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
        // The row layout and text id are the same for every subclass; only the text comes from
        // getName.
        tv_name.setText(getName(items.get(i)));
        return view;
    }

    public void refush(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
