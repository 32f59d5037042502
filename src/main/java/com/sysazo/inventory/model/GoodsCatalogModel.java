/*
 * Converts a goods catalog row between TableGoodsCatalog and a String model. clone turns status
 * and order into text and the two timestamps into formatted strings. cloneTable parses them back,
 * with 0 for an empty number and an unset date for an empty time. fatherID is copied as it is in
 * both directions.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class GoodsCatalogModel {
    public String onlyID;
    public String name;
    public String uid;
    public String create_time;
    public String modify_time;
    public String status;
    public String fatherID;
    /**
     * The sort position is kept as text; cloneTable parses it, so "3" becomes 3 and "" becomes 0.
     */
    public String order;//排序
    public void clone(TableGoodsCatalog tableCategory){
        this.onlyID = tableCategory.getOnlyId();
        this.name = tableCategory.getName();
        this.fatherID = tableCategory.getFatherID();
        this.uid = tableCategory.getUId();
        this.status = tableCategory.getStatus()+"";
        this.order = tableCategory.getOrder()+"";
        this.create_time = DateUtil.dateToStr(tableCategory.getCreate_time());
        this.modify_time = DateUtil.dateToStr(tableCategory.getModify_time());
    }

    public TableGoodsCatalog cloneTable(){
        TableGoodsCatalog category = new TableGoodsCatalog();
        category.setOnlyId(this.onlyID);
        category.setName(this.name);
        category.setFatherID(this.fatherID);
        category.setUId(uid);
        // A non-integer status or order, such as "1.5", makes Integer.parseInt throw
        // NumberFormatException.
        category.setStatus(Util.isEmpty(status)?0:Integer.parseInt(status));
        category.setOrder(Util.isEmpty(order)?0:Integer.parseInt(order));
        // "-" selects DateUtil.strToDate, and any other text is read as epoch milliseconds.
        if(!Util.isEmpty(create_time)) {
            category.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        if(!Util.isEmpty(modify_time)) {
            category.setModify_time(modify_time.contains("-") ? DateUtil.strToDate(modify_time) : DateUtil.longToDate(Long.parseLong(modify_time)));
        }
        return category;
    }
}
