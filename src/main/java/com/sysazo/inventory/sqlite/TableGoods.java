/*
 * Maps a goods row for the ORM: a name, a catalogID holding a TableGoodsCatalog row's onlyId, and
 * the shared delete, backup, owner and timestamp columns. Sales-order lines in TableOrderGoods
 * refer to goods by onlyId through goods_id. The local id has no accessors, so cross-record links
 * always go through onlyId.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品表
 */
@Table(name = "tb_goods")
public class TableGoods implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;//商品唯一标识
    @Column(name = "name")
    private String name;//商品名称
    /**
     * This is a String onlyId, not the catalog's local int id. Changing a category's onlyId would
     * orphan the goods pointing at it.
     */
    @Column(name = "catalogID")
    private String catalogID;//所属分类 onlyId
    /**
     * Both flags are ints. The column names match those of the other tables, so the same query
     * conditions apply across them.
     */
    @Column(name = "isDelete")
    private int isDelete;//是否删除
    @Column(name = "isBackup")
    private int isBackup;//是否已经备份
    @Column(name = "uid")
    private String uid;//所属用户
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

    public String getCatalogID() {
        return catalogID;
    }

    public void setCatalogID(String catalogID) {
        this.catalogID = catalogID;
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
}
