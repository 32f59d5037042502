/*
 * Carries a restore response for customer addresses: a success flag and the list of address
 * records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）客户地址数据的返回
 */
public class SynchronAddressModel {

    private boolean status;
    private ArrayList<AddressModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<AddressModel> getContent() {
        return content;
    }
}
