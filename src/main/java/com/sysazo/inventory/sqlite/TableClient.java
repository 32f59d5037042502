/*
 * Maps a client row for the ORM. It holds contact columns (tel, mobilephone, alipay, weChat),
 * pinyin sort letters and a level, plus the isBackup, isDelete, uid and timestamp columns shared
 * with the other tables. Other records point at a client through its onlyId, as
 * TableAddress.customId and TableOrderGoods.custom_id do. Unlike most tables shown, the local id
 * has a public getter and setter.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 客户表
 */
@Table(name = "tb_client")
public class TableClient implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID，-1 为未知客户
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "name")
    private String name;
    @Column(name = "tel")
    private String tel;
    /**
     * The Java field is phone but the column is mobilephone. Queries by column name must use
     * mobilephone.
     */
    @Column(name = "mobilephone")
    private String phone;//手机号码
    @Column(name = "alipay")
    private String alipay;
    @Column(name = "weChat")
    private String weChat;
    @Column(name = "sortLetters")
    private String sortLetters;//拼音首字母
    /**
     * Stored as a String, not a number, so levels compare as text.
     */
    @Column(name = "customerLevel")
    private String customerLevel;//客户等级
    /**
     * isBackup and isDelete are int flags, not booleans. Callers test them against numeric values.
     */
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "uid")
    private String uid;
    @Column(name = "create_time")
    private Date create_time;
    @Column(name = "modify_time")
    private Date modify_time;

    public int getId() {
        return id;
    }

    /**
     * This public setter is what lets code assign the -1 id that the field comment reserves for
     * the unknown client.
     */
    public void setId(int id) {
        this.id = id;
    }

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

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getCustomerLevel() {
        return customerLevel;
    }

    public void setCustomerLevel(String customerLevel) {
        this.customerLevel = customerLevel;
    }

    public int getIsBackup() {
        return isBackup;
    }

    public void setIsBackup(int isBackup) {
        this.isBackup = isBackup;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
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
