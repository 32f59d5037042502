/*
 * Wraps the online payment-method list reply: a status flag and TableReceivableType rows, both
 * exposed through getters.
 */
package com.sysazo.inventory.request.model;

import com.sysazo.inventory.sqlite.TableReceivableType;

import java.util.ArrayList;

/**
 * 线上收款方式列表返回
 */
public class ReceivableTypeData {

    private boolean status;
    private ArrayList<TableReceivableType> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<TableReceivableType> getContent() {
        return content;
    }
}
