/*
 * Copies an expense category between TableExpendClassify and this model field by field, with no
 * conversion, since the types on both sides match.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableExpendClassify;

public class ExpendClassifyModel {
    /**
     * name starts as "" rather than null, until clone overwrites it with the row's value.
     */
    public String name = "";
    public String id;
    public String onlyId;//云端id
    public String icon;//图标名称
    public int isDelete;
    public int isBackup;
    public String uid;
    /**
     * isCheck is neither copied in nor written out, so a selection flag set on a model never
     * reaches the row.
     */
    public boolean isCheck = false;
    public void clone(TableExpendClassify tableExpend) {
        this.id = tableExpend.getId();
        this.onlyId = tableExpend.getOnlyId();
        this.name = tableExpend.getName();
        this.icon = tableExpend.getIcon();
        this.isDelete = tableExpend.getIsDelete();
        this.isBackup = tableExpend.getIsBackup();
        this.uid = tableExpend.getUid();
    }
    public TableExpendClassify cloneTable(){
        TableExpendClassify tableExpend = new TableExpendClassify();
        tableExpend.setId(this.id);
        tableExpend.setOnlyId(this.onlyId);
        tableExpend.setName(this.name);
        tableExpend.setIcon(this.icon);
        tableExpend.setIsBackup(this.isBackup);
        tableExpend.setIsDelete(this.isDelete);
        tableExpend.setUid(this.uid);
        return tableExpend;
    }
}
