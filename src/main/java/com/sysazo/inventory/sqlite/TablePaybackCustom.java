/*
 * Maps a customer repayment row: customID holds a client's onlyId, payWay holds a payment method's
 * onlyId, and payAmount is a float amount. Several column names differ in case from the Java
 * fields: payAmount maps to PayAmount, and UId and Create_time keep capitals. Unlike most tables
 * shown, it has no modify_time column.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 客户回款表
 */
@Table(name = "tb_paybackCustom")
public class TablePaybackCustom implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "customID")
    private String customID;//客户 onlyId
    /**
     * The column is PayAmount with a capital P, while the field is payAmount. Raw queries must use
     * the column spelling.
     */
    @Column(name = "PayAmount")
    private float payAmount;//回款金额
    @Column(name = "payWay")
    private String payWay;//收款方式 onlyId
    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "UId")
    private String UId;
    /**
     * The field and column are Create_time, but the accessors are still named getCreate_time and
     * setCreate_time.
     */
    @Column(name = "Create_time")
    private Date Create_time;

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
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
        return Create_time;
    }

    public void setCreate_time(Date Create_time) {
        this.Create_time = Create_time;
    }
}
