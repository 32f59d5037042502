/*
 * Carries a restore response for batches: a success flag and the list of batch records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）批次数据的返回
 */
public class SynchronBatchModel {

    private boolean status;
    private ArrayList<BatchModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<BatchModel> getContent() {
        return content;
    }
}
