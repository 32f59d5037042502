/*
 * Converts a goods specification between its TableGoodsSpecial row and a form held entirely in
 * public strings. clone reads a row into the fields, formatting create_time with
 * DateUtil.dateToStr, and cloneTable builds a fresh row from them.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableGoodsSpecial;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class GoodsSpecialModel {
    public String create_time;
    public String goods_id;
    public String onlyID;
    public String specificID;
    public String specifics;
    public String uid;

    public void clone(TableGoodsSpecial goodsSpecial) {
        onlyID = goodsSpecial.getOnlyId();
        uid=goodsSpecial.getUId();
        create_time = DateUtil.dateToStr(goodsSpecial.getCreate_time());
        goods_id=goodsSpecial.getGoodsId();
        specificID=goodsSpecial.getSpecificID();
        specifics=goodsSpecial.getSpecific();
    }

    public TableGoodsSpecial cloneTable() {
        TableGoodsSpecial goodsSpecial = new TableGoodsSpecial();
         goodsSpecial.setOnlyId(onlyID);
        goodsSpecial.setUId(uid);
        // An empty create_time leaves the row's time unset. Text with '-' goes to
        // DateUtil.strToDate; other text must parse as a long for DateUtil.longToDate, or
        // NumberFormatException is thrown.
        if (!Util.isEmpty(create_time)) {
            if(create_time.contains("-")){
                goodsSpecial.setCreate_time(DateUtil.strToDate(create_time));
            }else{
                goodsSpecial.setCreate_time(DateUtil.longToDate(Long.parseLong(create_time)));
            }
        }
        goodsSpecial.setGoodsId(goods_id);
        goodsSpecial.setSpecificID(specificID);
        goodsSpecial.setSpecific(specifics);
        return goodsSpecial;
    }
}
