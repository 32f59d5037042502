/*
 * Carries a restore response for expenses: a success flag and the list of expense records
 * returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）开销数据的返回
 */
public class SynchronExpendModel {

    private boolean status;
    private ArrayList<ExpendModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<ExpendModel> getContent() {
        return content;
    }
}
