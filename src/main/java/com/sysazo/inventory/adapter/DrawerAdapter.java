/*
 * List adapter for the side drawer. Each row puts a model's drawable resource id into the icon and
 * its name into the text. The list is set once in the constructor and there is no refresh method,
 * so changes need a new adapter or an outside notifyDataSetChanged call.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.LeftDrawerModel;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.ArrayList;

/**
 * Entries of the main screen's side drawer: an icon and a name each.
 */
public class DrawerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LeftDrawerModel> models;

    public DrawerAdapter(Context context, ArrayList<LeftDrawerModel> models) {
        this.mContext = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return models != null ? models.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_drawer, null);
        }
        ImageView iv_icon = ViewHorldUtil.get(view, R.id.iv_icon);
        TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
        // getImgPath holds a resource id, not a file path, so it goes to setImageResource.
        iv_icon.setImageResource(models.get(i).getImgPath());
        tv_name.setText(models.get(i).getName());
        return view;
    }
}
