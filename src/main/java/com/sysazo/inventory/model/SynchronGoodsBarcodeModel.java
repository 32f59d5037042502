/*
 * Carries a restore response for goods barcodes: a success flag and the list of barcode records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）商品条码数据的返回
 */
public class SynchronGoodsBarcodeModel {

    private boolean status;
    private ArrayList<GoodsBarcodeModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<GoodsBarcodeModel> getContent() {
        return content;
    }
}
