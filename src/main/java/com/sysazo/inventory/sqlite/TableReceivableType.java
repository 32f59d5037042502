package com.sysazo.inventory.sqlite;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收款方式表，字段名即服务端 JSON 的键
 */
@Table(name = "tb_receivableType")
public class TableReceivableType implements Serializable {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "receivableName")
    private String receivableName;//收款方式名称，"" 为空位
    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "UId")
    private String UId;//所属用户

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

    public String getReceivableName() {
        return receivableName;
    }

    public void setReceivableName(String receivableName) {
        this.receivableName = receivableName;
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
}
