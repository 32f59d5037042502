/*
 * Carries a restore response for goods specifications: a success flag and the list of
 * specification records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）商品规格数据的返回
 */
public class SynchronGoodsSpecialModel {

    private boolean status;
    private ArrayList<GoodsSpecialModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<GoodsSpecialModel> getContent() {
        return content;
    }
}
