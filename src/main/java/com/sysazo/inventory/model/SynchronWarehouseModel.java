/*
 * Carries a restore response for warehouses: a success flag and the list of warehouse records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）仓库数据的返回
 */
public class SynchronWarehouseModel {

    private boolean status;
    private ArrayList<WarehouseModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<WarehouseModel> getContent() {
        return content;
    }
}
