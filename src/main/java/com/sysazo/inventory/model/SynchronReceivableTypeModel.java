/*
 * Carries a restore response for payment methods: a success flag and the list of payment-method
 * records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）收款方式数据的返回
 */
public class SynchronReceivableTypeModel {

    private boolean status;
    private ArrayList<ReceivableTypeModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<ReceivableTypeModel> getContent() {
        return content;
    }
}
