/*
 * Carries a restore response for customer repayments: a success flag and the list of repayment
 * records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）客户回款数据的返回
 */
public class SynchronPaybackCustomModel {

    private boolean status;
    private ArrayList<PaybackCustomModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<PaybackCustomModel> getContent() {
        return content;
    }
}
