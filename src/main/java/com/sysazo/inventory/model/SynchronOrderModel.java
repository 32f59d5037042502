/*
 * Carries a restore response for sales orders: a success flag and the list of order records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）销售单数据的返回
 */
public class SynchronOrderModel {

    private boolean status;
    private ArrayList<OrderModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<OrderModel> getContent() {
        return content;
    }
}
