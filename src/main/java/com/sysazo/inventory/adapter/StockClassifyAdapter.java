/*
 * Lists goods catalogs and highlights the one whose onlyId equals chooseId with a grey background
 * and white text. All other rows are drawn white with black text.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

public class StockClassifyAdapter extends BaseAdapter {
    private Context context;
    private List<TableGoodsCatalog> catalogs;
    private String chooseId = "";

    public StockClassifyAdapter(Context context, List<TableGoodsCatalog> catalogs
            , String chooseId) {
        this.context = context;
        this.catalogs = catalogs;
        this.chooseId = chooseId;
    }

    /**
     * Only stores the id; rows repaint when getView runs again, for example after the caller calls
     * notifyDataSetChanged.
     */
    public void setChooseId(String chooseId) {
        this.chooseId = chooseId;
    }

    @Override
    public int getCount() {
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_classify_item, null);
        }
        TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
        FrameLayout fl_main = ViewHorldUtil.get(convertView, R.id.fl_main);
        // Both branches set the background and the text colour because a recycled row may still
        // carry another catalog's highlight; with a null chooseId, no row matches.
        if (catalogs.get(position).getOnlyId().equals(chooseId)) {
            fl_main.setBackgroundColor(Color.parseColor("#cfcfcf"));
            tv_name.setTextColor(Color.WHITE);
        } else {
            fl_main.setBackgroundColor(Color.WHITE);
            tv_name.setTextColor(Color.BLACK);
        }
        tv_name.setText(catalogs.get(position).getName());
        return convertView;
    }
}
