/*
 * Converts a goods row between TableGoods and a String model that can be serialized. clone copies
 * the flags, name, ids, catalog and timestamps as text, and cloneTable parses them back into a new
 * TableGoods. Empty flags become 0 and empty times stay unset. goods_code and isExist are not part
 * of either conversion.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

import java.io.Serializable;

public class GoodsModel implements Serializable{
    public String onlyID;
    public String name;
    public String goods_code;
    /**
     * isExist starts false and neither clone nor cloneTable reads or changes it.
     */
    public boolean isExist = false;
    public String uid;
    public String catalogID;
    public String isDelete;
    public String isBackup;
    public String create_time;
    public String modify_time;

    public void clone(TableGoods tableGoods){
        // Flags become text by concatenation, so an isBackup of 1 becomes "1" and parses back to
        // 1.
        this.isBackup = tableGoods.getIsBackup()+"";
        this.isDelete = tableGoods.getIsDelete()+"";
        this.name = tableGoods.getName();
        this.onlyID = tableGoods.getOnlyId();
        this.uid = tableGoods.getUid()+"";
        this.create_time = DateUtil.dateToStr(tableGoods.getCreate_time());
        this.modify_time = DateUtil.dateToStr(tableGoods.getModify_time());
        this.catalogID = tableGoods.getCatalogID();
    }

    public TableGoods cloneTable(){
        TableGoods tableGoods = new TableGoods();
        tableGoods.setIsBackup(Util.isEmpty(isBackup)?0:Integer.parseInt(isBackup));
        tableGoods.setIsDelete(Util.isEmpty(isDelete)?0:Integer.parseInt(isDelete));
        tableGoods.setName(name);
        tableGoods.setOnlyId(onlyID);
        tableGoods.setUid(uid);
        // A time containing "-" is parsed as a formatted date, and any other time as epoch
        // milliseconds. A value such as "abc" would make Long.parseLong throw.
        if(!Util.isEmpty(create_time)) {
            tableGoods.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        if(!Util.isEmpty(modify_time)) {
            tableGoods.setModify_time(modify_time.contains("-") ? DateUtil.strToDate(modify_time) : DateUtil.longToDate(Long.parseLong(modify_time)));
        }
        tableGoods.setCatalogID(catalogID);
        return tableGoods;
    }
}
