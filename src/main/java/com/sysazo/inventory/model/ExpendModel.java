/*
 * Converts an expense entry between TableExpend and this model. clone formats the row's date into
 * dateStr using the pattern "yyyy-MM-dd HH:mm:ss". cloneTable parses dateStr back with the same
 * pattern before setting the other fields. It returns null instead of a row when parsing fails.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableExpend;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ExpendModel {
    public String name = "";
    public int groupId;
    public String onlyID;
    public String typeid;
    public String icon;//图标名称
    public String dateStr;//添加时间
    /**
     * money is a boxed Float copied as it is in both directions, so a null amount passes through
     * unchanged.
     */
    public Float money;//金额
    public String remark;//备注
    public int isDelete;
    public int isBackup;
    public String uid;
    public void clone(TableExpend tableExpend) {
        this.groupId = tableExpend.getGroupId();
        // The model's onlyID comes from the row's expendId, and cloneTable writes it back to that
        // same column.
        this.onlyID = tableExpend.getExpendId();
        this.name = tableExpend.getName();
        this.icon = tableExpend.getIcon();
        // The pattern must match the one cloneTable parses with, or a copied entry would fail to
        // parse back.
        this.dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tableExpend.getDateStr());
        this.money = tableExpend.getMoney();
        this.remark = tableExpend.getRemark();
        this.isDelete = tableExpend.getIsDelete();
        this.isBackup = tableExpend.getIsBackup();
        this.uid = tableExpend.getUid();
        this.typeid = tableExpend.getTypeid();
    }
    public TableExpend cloneTable(){
        TableExpend tableExpend = new TableExpend();
        tableExpend.setGroupId(this.groupId);
        tableExpend.setExpendId(this.onlyID);
        tableExpend.setName(this.name);
        tableExpend.setIcon(this.icon);
        try {
            // On a ParseException null is returned, and the restore skips the row. A null dateStr
            // throws NullPointerException instead, which is not caught.
            tableExpend.setDateStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        tableExpend.setMoney(this.money);
        tableExpend.setRemark(this.remark);
        tableExpend.setIsBackup(this.isBackup);
        tableExpend.setIsDelete(this.isDelete);
        tableExpend.setUid(this.uid);
        tableExpend.setTypeid(this.typeid);
        return tableExpend;
    }
}
