/*
 * Fills the suggestion list under the goods name field with each TableGoods name, one per row,
 * through the shared name adapter.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;

import com.sysazo.inventory.sqlite.TableGoods;

import java.util.List;

/**
 * Goods name suggestions shown under the name field.
 */
public class PopWindowAdapter extends NameListAdapter<TableGoods> {

    public PopWindowAdapter(Context context, List<TableGoods> goods) {
        super(context, goods);
    }

    @Override
    protected String getName(TableGoods good) {
        return good.getName();
    }
}
