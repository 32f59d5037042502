/*
 * Maps rows of tb_barcode to objects through xUtils annotations. It links a barcode to its goods
 * through both the local onlyId and the server-side UId, with a plain getter and setter for each
 * column.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 条码表
 */
@Table(name = "tb_barcode")
public class TableBarcode implements Serializable{

    /**
     * isId makes id the key column that xUtils uses to identify the row.
     */
    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;//APP中的商品ID  GUID形式
    @Column(name = "goodsBarcode")
    private String goodsBarcode;//条码
    @Column(name = "goodsname")//商品名称
    private String goodsname;
    @Column(name = "UId")
    private String UId;//  服务端的商品 GUID ID
    @Column(name = "Create_time")
    private Date  Create_time;
    /**
     * Added to existing databases by DbManage's version 11 upgrade step. The class does not define
     * which values this int takes.
     */
    @Column(name = "isBackup")
    private int isBackup;

    public int getIsBackup() {
        return isBackup;
    }

    public void setIsBackup(int isBackup) {
        this.isBackup = isBackup;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getGoodsBarcode() {
        return goodsBarcode;
    }

    public void setGoodsBarcode(String goodsBarcode) {
        this.goodsBarcode = goodsBarcode;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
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

    public void setCreate_time(Date create_time) {
        Create_time = create_time;
    }
}
