package com.sysazo.inventory.adapter;

import android.content.Context;

import com.sysazo.inventory.sqlite.TableBarcode;

import java.util.List;

/**
 * Goods names that share one scanned barcode, for the pick dialog.
 */
public class DialogChooseGoodsAdapter extends NameListAdapter<TableBarcode> {

    public DialogChooseGoodsAdapter(Context context, List<TableBarcode> barcodes) {
        super(context, barcodes);
    }

    @Override
    protected String getName(TableBarcode barcode) {
        return barcode.getGoodsname();
    }
}
