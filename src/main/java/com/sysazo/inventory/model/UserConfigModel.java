/*
 * Holds one configuration record as plain strings and converts it to and from the stored
 * TableConfig row. clone(TableConfig) fills the fields from a row: dates become formatted strings
 * and the two integer settings become decimal strings. cloneTable() builds a new row from the
 * fields and parses those strings back. cloneTable skips empty dates and empty integer settings,
 * so the row's own values stay in place.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

/**
 * 用户配置实体，与 TableConfig 互相转换
 */
public class UserConfigModel {

    /**
     * Each public field mirrors one TableConfig column, kept as a String whatever the column type.
     */
    public String onlyID;
    public String goods_name;
    public String goods_catalog;
    public String goodscode;
    public String goodsbarcode;
    public String purchase_price;
    public String purchase_number;
    public String othercost;
    public String purchase_totle_price;
    public String realPayMoney;
    public String discounts;
    public String payables;
    public String explains;
    public String goodsSpeci;
    public String goodsColor;
    public String sell_price;
    public String prices1;
    public String prices2;
    public String prices3;
    public String image;
    public String duedate;
    public String warehouseID;
    public String payway;
    public String uid;

    public String create_time;
    public String modify_time;
    /**
     * These defaults reach the row only through cloneTable. clone(TableConfig) overwrites both of
     * them with the row's values.
     */
    public String validDay = "30";
    public String stockNum = "10";
    /**
     * proCompanay has no accessor here and is only carried between the two conversion methods.
     */
    private String proCompanay;


    /**
     * Overwrites every field from the given row. The row must not be null, because its getters are
     * called straight away.
     */
    public void clone(TableConfig tableOrder) {

        this.onlyID = tableOrder.getOnlyID();
        this.goods_name = tableOrder.getGoods_name();
        this.goods_catalog = tableOrder.getGoods_catalog();
        this.goodscode = tableOrder.getGoodscode();
        this.goodsbarcode = tableOrder.getGoodsbarcode();
        this.purchase_price = tableOrder.getPurchase_price();
        this.purchase_number = tableOrder.getPurchase_number();
        this.othercost = tableOrder.getOthercost();
        this.purchase_totle_price = tableOrder.getPurchase_totle_price();
        this.realPayMoney = tableOrder.getRealPayMoney();
        // The field names differ from the column accessors here: discounts comes from getDiscount
        // and explains from getExplain.
        this.discounts = tableOrder.getDiscount();
        this.payables = tableOrder.getPayables();
        this.explains = tableOrder.getExplain();
        this.goodsSpeci = tableOrder.getGoodsSpeci();
        this.goodsColor = tableOrder.getGoodsColor();
        this.sell_price = tableOrder.getSell_price();
        this.prices1 = tableOrder.getPrices1();
        this.prices2 = tableOrder.getPrices2();
        this.prices3 = tableOrder.getPrices3();
        this.image = tableOrder.getImage();
        this.duedate = tableOrder.getDuedate();
        this.warehouseID = tableOrder.getWarehouseID();
        this.payway = tableOrder.getPayway();

        // Dates are stored as DateUtil.dateToStr output, and cloneTable reads them back with
        // DateUtil.strToDate.
        this.create_time = DateUtil.dateToStr(tableOrder.getCreate_time());
        this.modify_time = DateUtil.dateToStr(tableOrder.getModify_time());
        // Appending "" turns the number into its decimal text, for example 30 becomes "30".
        this.validDay = tableOrder.getValidDay() + "";
        this.stockNum = tableOrder.getStockNum() + "";
        this.proCompanay = tableOrder.getProCompanay();
        this.uid = tableOrder.getUid();

    }

    /**
     * Returns a fresh TableConfig and leaves this model unchanged.
     */
    public TableConfig cloneTable() {
        TableConfig tableOrder = new TableConfig();

        tableOrder.setOnlyID(onlyID);
        tableOrder.setGoods_name(goods_name);
        tableOrder.setGoods_catalog(goods_catalog);
        tableOrder.setGoodscode(goodscode);
        tableOrder.setGoodsbarcode(goodsbarcode);
        tableOrder.setPurchase_price(purchase_price);
        tableOrder.setPurchase_number(purchase_number);
        tableOrder.setOthercost(othercost);
        tableOrder.setPurchase_totle_price(purchase_totle_price);
        tableOrder.setRealPayMoney(realPayMoney);
        tableOrder.setDiscount(discounts);
        tableOrder.setPayables(payables);
        tableOrder.setExplain(explains);
        tableOrder.setGoodsSpeci(goodsSpeci);
        tableOrder.setGoodsColor(goodsColor);
        tableOrder.setSell_price(sell_price);
        tableOrder.setPrices1(prices1);
        tableOrder.setPrices2(prices2);
        tableOrder.setPrices3(prices3);
        tableOrder.setImage(image);
        tableOrder.setDuedate(duedate);
        tableOrder.setWarehouseID(warehouseID);
        tableOrder.setPayway(payway);
        tableOrder.setUid(uid);
        // A value containing '-' is read as a formatted date string. Any other value must be an
        // epoch number, such as "1500000000000", or Long.parseLong throws NumberFormatException.
        if (!Util.isEmpty(create_time)) {
            tableOrder.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }

        if (!Util.isEmpty(modify_time)) {
            tableOrder.setModify_time(modify_time.contains("-") ? DateUtil.strToDate(modify_time): DateUtil.longToDate(Long.parseLong(modify_time)));
        }
        // An empty or null value leaves the row's validDay unset. Text that is not an integer
        // makes Integer.parseInt throw.
        if (validDay != null && !validDay.isEmpty()) {
            tableOrder.setValidDay(Integer.parseInt(validDay));
        }
        // Follows the same rule as validDay: only non-empty text is parsed, for example "10"
        // becomes 10.
        if (stockNum != null && !stockNum.isEmpty()) {
            tableOrder.setStockNum(Integer.parseInt(stockNum));
        }
        tableOrder.setProCompanay(proCompanay);

        return tableOrder;
    }
}
