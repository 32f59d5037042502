/*
 * Maps one goods line of a sales order for the ORM. order_id, goods_batch_id, goods_id,
 * supplier_id and custom_id each hold another record's onlyId, tying the line to its order, batch,
 * goods, supplier and customer. Quantity and the totals are floats, while the unit values paid and
 * sellPrice are Strings. formerNumber has no @Column, so it lives only in memory.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 销售单商品表
 */
@Table(name = "tb_order_goods")
public class TableOrderGoods implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "order_id")
    private String order_id;//销售单 onlyId
    @Column(name = "goods_batch_id")
    private String goods_batch_id;//批次 onlyId
    @Column(name = "goods_id")
    private String goods_id;//商品 onlyId
    /**
     * Supplier and customer ids are stored on the line itself, so lines can be selected by
     * supplier or customer without first loading the order.
     */
    @Column(name = "supplier_id")
    private String supplier_id;//供应商 onlyId
    @Column(name = "custom_id")
    private String custom_id;//客户 onlyId
    /**
     * The totals are plain stored floats. No method here derives them from number, paid or
     * sellPrice, so whoever writes a line must keep them consistent.
     */
    @Column(name = "good_cost")
    private float good_cost;//成本合计
    @Column(name = "sales_volume")
    private float sales_volume;//销售额合计
    /**
     * A float, so fractional quantities such as 0.5 are accepted.
     */
    @Column(name = "number")
    private float number;//数量
    @Column(name = "profit")
    private float profit;//利润
    /**
     * The unit values are Strings while the totals are floats. Arithmetic needs a parse first: for
     * example, Float.parseFloat("2.5") times number 3 gives 7.5.
     */
    @Column(name = "paid")
    private String paid;//单位成本
    @Column(name = "sellPrice")
    private String sellPrice;//单价
    @Column(name = "submit_date")
    private Date submit_date;
    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "uid")
    private String uid;
    @Column(name = "create_time")
    private Date create_time;
    @Column(name = "modify_time")
    private Date modify_time;
    private float formerNumber;//修改前的数量，不入库

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGoods_batch_id() {
        return goods_batch_id;
    }

    public void setGoods_batch_id(String goods_batch_id) {
        this.goods_batch_id = goods_batch_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    public float getGood_cost() {
        return good_cost;
    }

    public void setGood_cost(float good_cost) {
        this.good_cost = good_cost;
    }

    public float getSales_volume() {
        return sales_volume;
    }

    public void setSales_volume(float sales_volume) {
        this.sales_volume = sales_volume;
    }

    public float getNumber() {
        return number;
    }

    public void setNumber(float number) {
        this.number = number;
    }

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public Date getSubmit_date() {
        return submit_date;
    }

    public void setSubmit_date(Date submit_date) {
        this.submit_date = submit_date;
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

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Date getModify_time() {
        return modify_time;
    }

    public void setModify_time(Date modify_time) {
        this.modify_time = modify_time;
    }

    public float getFormerNumber() {
        return formerNumber;
    }

    public void setFormerNumber(float formerNumber) {
        this.formerNumber = formerNumber;
    }
}
