/*
 * Carries a restore response for expense categories: a success flag and the list of category
 * records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）开销分类数据的返回
 */
public class SynchronExpendClassifyModel {

    private boolean status;
    private ArrayList<ExpendClassifyModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<ExpendClassifyModel> getContent() {
        return content;
    }
}
