/*
 * Wraps the expense-category list reply: a status flag plus TableExpendClassify entries, read
 * through getContent.
 */
package com.sysazo.inventory.request.model;

import com.sysazo.inventory.sqlite.TableExpendClassify;

import java.util.ArrayList;

/**
 * 开销分类列表返回
 */
public class ExpendClassify {

    private boolean status;
    private ArrayList<TableExpendClassify> content;

    public ArrayList<TableExpendClassify> getContent() {
        return content;
    }
}
