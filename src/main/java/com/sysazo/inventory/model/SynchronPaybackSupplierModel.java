/*
 * Carries a restore response for supplier payments: a success flag and the list of payment records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）供应商付款数据的返回
 */
public class SynchronPaybackSupplierModel {

    private boolean status;
    private ArrayList<PaybackSupplierModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<PaybackSupplierModel> getContent() {
        return content;
    }
}
