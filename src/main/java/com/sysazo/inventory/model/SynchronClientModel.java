/*
 * Carries a restore response for clients: a success flag and the list of client records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）客户数据的返回
 */
public class SynchronClientModel {

    private boolean status;
    private ArrayList<ClientModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<ClientModel> getContent() {
        return content;
    }
}
