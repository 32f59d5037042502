/*
 * Holds an expense category as parsed from server JSON. It has no ORM annotations, so this class
 * does not map it to a local table. ExpendClassify.getContent returns lists of these. Three
 * identifiers coexist: the String id, the public tid and the cloud onlyId. Callers must pick the
 * one their counterpart uses.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;

/**
 * 开销分类，不入库；字段名即服务端 JSON 的键
 */
public class TableExpendClassify implements Serializable {

    private String id;
    /**
     * tid and isCheck are public fields without accessors, read and written directly. isCheck
     * starts false on every freshly parsed entry unless the JSON sets it.
     */
    public String tid;//开销分类id
    private String onlyId;//云端id
    private String name;
    private String icon;//图标地址
    private int isDelete;
    private int isBackup;
    private String uid;
    public boolean isCheck;//是否选中，界面状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsBackup() {
        return isBackup;
    }

    public void setIsBackup(int isBackup) {
        this.isBackup = isBackup;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
