/*
 * Maps a goods-category row. Categories form a tree through fatherID. Deletion is expressed by
 * status rather than an isDelete column, and the owner column is UId rather than uid, so queries
 * written for other tables need adjusting here.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品分类表
 */
@Table(name = "tb_goods_catalog")
public class TableGoodsCatalog implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "name")
    private String name;//分类名称
    /**
     * In a two-level tree, for example, the top entry has fatherID "0" and its child's fatherID
     * equals the top entry's onlyId. Finding a category's children means querying fatherID for
     * that onlyId.
     */
    @Column(name = "fatherID")
    private String fatherID;//父分类 onlyId，"0" 为一级分类
    @Column(name = "UId")
    private String UId;//所属用户
    /**
     * Filters for live categories must test status 1 rather than an isDelete flag.
     */
    @Column(name = "status")
    private int status;//1 正常，2 删除
    /**
     * Plain int position. This class does not keep the values unique or contiguous.
     */
    @Column(name = "order")
    private int order;//排序
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "create_time")
    private Date create_time;
    @Column(name = "modify_time")
    private Date modify_time;

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFatherID() {
        return fatherID;
    }

    public void setFatherID(String fatherID) {
        this.fatherID = fatherID;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIsBackup() {
        return isBackup;
    }

    public void setIsBackup(int isBackup) {
        this.isBackup = isBackup;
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
}
