/*
 * Maps a customer address row for the xUtils ORM. customId ties the row to a client through that
 * client's onlyId. Like the other tables, it carries isDelete and isBackup int flags, the owning
 * uid, and creation and modification dates. Only the local id has no accessors, so code outside
 * this class identifies an address by onlyId.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 客户地址表（表名与 MainActivity 的存在检查一致）
 */
@Table(name = "tb_ custom_address")
public class TableAddress implements Serializable {

    /**
     * This is a local key only. Other records point at an address through onlyId, never through
     * this id.
     */
    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "customId")
    private String customId;//客户 onlyId
    @Column(name = "name")
    private String name;//收货人
    @Column(name = "tel")
    private String tel;
    /**
     * The Java field is phone but the column is mobilephone, so queries by column name must use
     * mobilephone.
     */
    @Column(name = "mobilephone")
    private String phone;//手机号码
    @Column(name = "address")
    private String address;
    /**
     * Same column as TableClient's sortLetters, which that class documents as pinyin initials.
     */
    @Column(name = "sortLetters")
    private String sortLetters;
    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "uid")
    private String uid;
    /**
     * Both timestamps are java.util.Date fields that the ORM converts to column values. Nothing in
     * this class sets them automatically.
     */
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

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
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
