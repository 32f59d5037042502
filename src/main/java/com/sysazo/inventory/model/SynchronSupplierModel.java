/*
 * Carries a restore response for suppliers: a success flag and the list of supplier records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）供应商数据的返回
 */
public class SynchronSupplierModel {

    private boolean status;
    private ArrayList<SupplierModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<SupplierModel> getContent() {
        return content;
    }
}
