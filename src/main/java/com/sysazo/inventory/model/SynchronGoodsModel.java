/*
 * Carries a restore response for goods: a success flag and the list of goods records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）商品数据的返回
 */
public class SynchronGoodsModel {

    private boolean status;
    private ArrayList<GoodsModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<GoodsModel> getContent() {
        return content;
    }
}
