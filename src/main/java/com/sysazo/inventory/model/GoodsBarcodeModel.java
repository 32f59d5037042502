/*
 * Copies a goods barcode row between TableBarcode and a String model. Only create_time needs
 * conversion: clone formats it, and cloneTable parses it either as a date string containing "-" or
 * as epoch milliseconds.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class GoodsBarcodeModel {
    public String uid;
    public String onlyID;
    public String goodsBarcode;
    public String create_time;
    /**
     * update_time is neither filled by clone nor written by cloneTable.
     */
    public String update_time;
    public String goods_name;
    public void clone(TableBarcode tableBarcode){
        this.onlyID = tableBarcode.getOnlyId();
        this.uid = tableBarcode.getUId();
        this.create_time = DateUtil.dateToStr(tableBarcode.getCreate_time());
        this.goodsBarcode = tableBarcode.getGoodsBarcode();
        this.goods_name = tableBarcode.getGoodsname();

    }
    public TableBarcode cloneTable(){
        TableBarcode tableBarcode = new TableBarcode();
        tableBarcode.setOnlyId(this.onlyID);
        tableBarcode.setUId(this.uid);
        // An empty create_time leaves the row's creation date unset rather than failing.
        if(!Util.isEmpty(create_time)) {
            tableBarcode.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        tableBarcode.setGoodsname(this.goods_name);
        tableBarcode.setGoodsBarcode(this.goodsBarcode);
        return tableBarcode;
    }
}
