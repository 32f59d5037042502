/*
 * Converts a supplier between its TableSupplier row and an all-string form. clone turns flags,
 * level and dates into text, and cloneTable parses them back: flags and supplierLevel as ints
 * defaulting to 0, dates by whether the text contains '-'. Contact fields pass through unchanged
 * both ways.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class SupplierModel {
    public String onlyID;
    /**
     * 名称
     */
    public String name;
    /**
     * 电话
     */
    public String tel;
    /**
     * 地址
     */
    public String address;
    /**
     * 支付宝
     */
    public String alipay;
    /**
     * 微信
     */
    public String weChat;
    /**
     * 银行卡
     */
    public String bank_card;
    /**
     * 供应商等级
     */
    public String supplierLevel;
    /**
     * 是否已更新到服务器
     */
    public String isBackup;
    /**
     * 是否删除(逻辑删除)：1删除；0未删除；
     */
    public String isDelete;
    /**
     * 用户Id
     */
    public String uid;
    /**
     * 创建时间
     */
    public String create_time;
    /**
     * 修改时间
     */
    public String modify_time;


    public void clone(TableSupplier tableSupplier) {
        onlyID = tableSupplier.getOnlyId();
        name = tableSupplier.getName();
        tel = tableSupplier.getTel();
        address = tableSupplier.getAddress();
        alipay = tableSupplier.getAlipay();
        weChat = tableSupplier.getWeChat();
        bank_card = tableSupplier.getBank_card();
        // Numbers become text by concatenation, so an isBackup of 1 becomes "1", which
        // Integer.parseInt in cloneTable reads back.
        isBackup = tableSupplier.getIsBackup() + "";
        isDelete = tableSupplier.getIsDelete() + "";
        uid = tableSupplier.getUid() + "";
        create_time = DateUtil.dateToStr(tableSupplier.getCreate_time());
        modify_time = DateUtil.dateToStr(tableSupplier.getModify_time());
        supplierLevel = tableSupplier.getSupplierLevel() + "";
    }

    public TableSupplier cloneTable() {
        TableSupplier tableSupplier = new TableSupplier();
        tableSupplier.setOnlyId(onlyID);
        tableSupplier.setName(name);
        tableSupplier.setTel(tel);
        tableSupplier.setAddress(address);
        tableSupplier.setAlipay(alipay);
        tableSupplier.setWeChat(weChat);
        tableSupplier.setBank_card(bank_card);
        // Empty isBackup or isDelete gives 0; non-integer text, such as "1.0", throws
        // NumberFormatException.
        tableSupplier.setIsBackup(Util.isEmpty(isBackup) ? 0 : Integer.parseInt(isBackup));
        tableSupplier.setIsDelete(Util.isEmpty(isDelete) ? 0 : Integer.parseInt(isDelete));
        tableSupplier.setUid(uid);
        // Each date is set only when non-empty. Text containing '-' goes to DateUtil.strToDate,
        // other text is parsed as a long for DateUtil.longToDate, and the field stays unset
        // otherwise.
        if (!Util.isEmpty(create_time)) {
            if(create_time.contains("-")){
                tableSupplier.setCreate_time(DateUtil.strToDate(create_time));
            }else{
              tableSupplier.setCreate_time(DateUtil.longToDate(Long.parseLong(create_time)));
            }
        }

        if (!Util.isEmpty(modify_time)) {
            if (modify_time.contains("-")) {
                tableSupplier.setModify_time(DateUtil.strToDate(modify_time));
            } else {
                tableSupplier.setModify_time(DateUtil.longToDate(Long.parseLong(modify_time)));
            }
        }
        // supplierLevel defaults to 0 when empty; a level of "3" is stored as the int 3.
        tableSupplier.setSupplierLevel(Util.isEmpty(supplierLevel) ? 0 : Integer.parseInt(supplierLevel));
        return tableSupplier;
    }
}
