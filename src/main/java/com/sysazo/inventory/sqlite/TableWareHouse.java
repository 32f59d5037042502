package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 仓库表
 */
@Table(name = "tb_warehouse")
public class TableWareHouse implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "name")
    private String name;
    @Column(name = "isAvailable")
    private int isAvailable;//是否可用
    @Column(name = "UId")
    private String UId;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "create_time")
    private Date create_time;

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

    public int getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(int isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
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
}
