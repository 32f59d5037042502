/*
 * Maps one order line between its TableOrderGoods row and an all-string form. clone turns numeric
 * row values into text by string concatenation, and dates into text via DateUtil.dateToStr.
 * cloneTable parses them back, using 0 for empty numbers and accepting dates either as text with
 * '-' or as a digits-only long. Numeric or date text that does not parse makes cloneTable throw
 * NumberFormatException, so fields filled from outside must keep these formats.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class OrderGoodsModel {


    public String onlyID;
    /**
     * 订单id
     */
    public String order_id;
    /**
     * 批次id
     */
    public String goods_batch_id;
    /**
     * 商品信息id
     */
    public String goods_id;
    /**
     * 商品成本
     */
    public String good_cost;
    /**
     * 销售量
     */
    public String sales_volume;
    /**
     * 1.购买的数量
     * 2.采购的数量
     * 3.订单销售的数量
     */
    public String number;
    /**
     * 利润
     */
    public String profit;
    /**
     * 采购和销售结算日期
     */
    public String submit_date;
    /**
     * 是否删除(逻辑删除)：1删除；0未删除；
     */
    public String isDelete;
    /**
     * 是否备份：1备份；0未备份；
     */
    public String isBackup;
    /**
     * 用户Id
     */
    public String uid;
    /**
     * 创建时间
     */
    public String create_time;
    /**
     * 修改时间呢
     */
    public String modify_time;
    /**
     * 客户ID
     */
    public String custom_id;
    /**
     * 金额
     */
    public String paid;
    /**
     * 供应商ID
     */
    public String supplierId;
    /**
     * 商品报价
     */
    public String sellPrice;

    public void clone(TableOrderGoods model) {
        onlyID = model.getOnlyId();
        order_id = model.getOrder_id();
        goods_batch_id = model.getGoods_batch_id();
        goods_id = model.getGoods_id();
        // Concatenating with "" stores the number's text form, so 12.5 becomes "12.5", which
        // cloneTable reads back with Float.parseFloat.
        good_cost = model.getGood_cost() + "";
        sales_volume = model.getSales_volume() + "";
        number = model.getNumber() + "";
        profit = model.getProfit() + "";
        submit_date = DateUtil.dateToStr(model.getSubmit_date());
        isDelete = model.getIsDelete() + "";
        isBackup = model.getIsBackup() + "";
        uid = model.getUid() + "";
        create_time = DateUtil.dateToStr(model.getCreate_time());
        modify_time = DateUtil.dateToStr(model.getModify_time());
        custom_id = model.getCustom_id();
        paid = model.getPaid();
        supplierId = model.getSupplier_id();
        sellPrice = model.getSellPrice();
    }

    public TableOrderGoods cloneTable() {
        TableOrderGoods model = new TableOrderGoods();
        model.setOnlyId(onlyID);
        model.setOrder_id(order_id);
        model.setGoods_batch_id(goods_batch_id);
        model.setGoods_id(goods_id);
        // Each float column falls back to 0 when Util.isEmpty reports the text empty. Otherwise
        // "3.5" is stored as 3.5f, and text like "abc" throws NumberFormatException.
        model.setGood_cost(Util.isEmpty(good_cost) ? 0 : Float.parseFloat(good_cost));
        model.setSales_volume(Util.isEmpty(sales_volume) ? 0 : Float.parseFloat(sales_volume));
        model.setNumber(Util.isEmpty(number) ? 0 : Float.parseFloat(number));
        model.setProfit(Util.isEmpty(profit) ? 0 : Float.parseFloat(profit));
        // submit_date, create_time and modify_time share one rule. Empty text leaves the row's
        // date unset, text containing '-' goes to DateUtil.strToDate, and anything else is parsed
        // as a long for DateUtil.longToDate.
        if (!Util.isEmpty(submit_date)) {
            if (submit_date.contains("-")) {
                model.setSubmit_date(DateUtil.strToDate(submit_date));
            } else {
                model.setSubmit_date(DateUtil.longToDate(Long.parseLong(submit_date)));
            }
        }
        // The delete and backup flags are read with Integer.parseInt, so "1.0" throws even though
        // the float columns accept it; empty text gives 0.
        model.setIsDelete(Util.isEmpty(isDelete) ? 0 : Integer.parseInt(isDelete));
        model.setIsBackup(Util.isEmpty(isBackup) ? 0 : Integer.parseInt(isBackup));
        // uid, paid, supplierId, custom_id and sellPrice are copied as text with no parsing.
        model.setUid(uid);
        model.setPaid(paid);
        model.setSupplier_id(supplierId);
        model.setCustom_id(custom_id);
        model.setSellPrice(sellPrice);
        if (!Util.isEmpty(create_time)) {
            if(create_time.contains("-")){
                model.setCreate_time(DateUtil.strToDate(create_time));
            }else{
                model.setCreate_time(DateUtil.longToDate(Long.parseLong(create_time)));
            }
        }
        if (!Util.isEmpty(modify_time)) {
            if(modify_time.contains("-")){
                model.setModify_time(DateUtil.strToDate(modify_time));
            }else{
                model.setModify_time(DateUtil.longToDate(Long.parseLong(modify_time)));
            }
        }
        return model;
    }
}
