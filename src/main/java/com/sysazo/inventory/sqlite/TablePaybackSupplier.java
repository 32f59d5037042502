/*
 * Maps a supplier payment row, the supplier-side counterpart of TablePaybackCustom: supplierID
 * holds a supplier's onlyId, payWay holds a payment method's onlyId, and payAmount is a float
 * amount. Column spellings mix case (SupplierID, PayAmount, UId) while create_time is lower case.
 * There is no modify_time column.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 供应商付款表
 */
@Table(name = "tb_paybackSupplier")
public class TablePaybackSupplier implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;
    /**
     * The column is SupplierID with a capital S, while the field is supplierID. Queries by column
     * name must use the column spelling.
     */
    @Column(name = "SupplierID")
    private String supplierID;//供应商 onlyId
    @Column(name = "PayAmount")
    private float payAmount;//付款金额
    /**
     * Holds the same kind of onlyId as TablePaybackCustom.payWay. Customer repayments and supplier
     * payments therefore draw on one set of payment-method records.
     */
    @Column(name = "payWay")
    private String payWay;//收款方式 onlyId
    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "UId")
    private String UId;
    @Column(name = "create_time")
    private Date create_time;

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getSupplierID() {
        return supplierID;
    }

    public void setSupplierID(String supplierID) {
        this.supplierID = supplierID;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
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

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }
}
