/*
 * Holds a warehouse as strings and converts it to and from the stored TableWareHouse row. Only
 * onlyID, name, isAvailable, uid and create_time take part in either conversion. address,
 * update_time and payWay are never read or written by them.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableWareHouse;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

/**
 * 仓库entity类
 * */
public class WarehouseModel {

    public String onlyID;// 唯一标志
    public String name;// 名称
    public String uid;// 用户id
    public String isAvailable; // 是否可用
    public String update_time; // 更新时间
    public String address; // 地址
    public String create_time; // 创建时间
    public int payWay;

    /**
     * Copies five fields from the row. isAvailable becomes decimal text and create_time becomes
     * DateUtil.dateToStr output.
     */
    public void clone(TableWareHouse warehouseModel) {

        this.onlyID = warehouseModel.getOnlyId();
        this.name = warehouseModel.getName();
        this.isAvailable = warehouseModel.getIsAvailable()+"";
        this.uid = warehouseModel.getUId();
        this.create_time = DateUtil.dateToStr(warehouseModel.getCreate_time());
    }

    public TableWareHouse cloneTable() {
        TableWareHouse warehouseModel = new TableWareHouse();
        warehouseModel.setOnlyId(onlyID);
        warehouseModel.setName(name);
        // An empty or null isAvailable becomes 0. Any other text must be an integer, such as "1",
        // or parseInt throws.
        warehouseModel.setIsAvailable(Util.isEmpty(isAvailable)? 0 : Integer.parseInt(isAvailable));
        warehouseModel.setUId(uid);
        // A value with '-' is parsed as a date string, and any other value as epoch millis for
        // longToDate.
        if (!Util.isEmpty(create_time)) {
            warehouseModel.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        return warehouseModel;
    }
}
