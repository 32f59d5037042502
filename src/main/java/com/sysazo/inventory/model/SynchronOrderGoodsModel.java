/*
 * Carries a restore response for sales-order lines: a success flag and the list of line records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）销售单商品数据的返回
 */
public class SynchronOrderGoodsModel {

    private boolean status;
    private ArrayList<OrderGoodsModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<OrderGoodsModel> getContent() {
        return content;
    }
}
