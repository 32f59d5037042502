/*
 * Carries a restore response for goods categories: a success flag and the list of category records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）商品分类数据的返回
 */
public class SynchronGoodsCatalogModel {

    private boolean status;
    private ArrayList<GoodsCatalogModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<GoodsCatalogModel> getContent() {
        return content;
    }
}
