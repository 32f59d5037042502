/*
 * Converts a client row between TableClient and a model whose fields are all Strings, apart from
 * the int isAdd. clone copies the row in as text, formatting dates and concatenating numbers.
 * cloneTable builds a new TableClient, parsing the flags back to integers and the dates back to
 * Date values. It passes customerLevel through as a string.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class ClientModel {
    public String onlyID;
    public String name;
    public String tel;
    public String alipay;
    public String weChat;
    public String sortLetters;
    public String isBackup;
    public String isDelete;
    public String uid;
    public String create_time;
    public String modify_time;
    public String customerLevel;
    public String mobilephone;
    /**
     * Neither clone nor cloneTable reads or writes isAdd, so it carries only what callers set, 0
     * by default.
     */
    public int isAdd;
    public void clone(TableClient tableClient){
        onlyID = tableClient.getOnlyId();
        name = tableClient.getName();
        tel = tableClient.getTel();
        alipay = tableClient.getAlipay();
        weChat = tableClient.getWeChat();
        sortLetters = tableClient.getSortLetters();
        isBackup = tableClient.getIsBackup()+"";
        isDelete = tableClient.getIsDelete()+"";
        uid = tableClient.getUid()+"";
        create_time = DateUtil.dateToStr(tableClient.getCreate_time());
        modify_time = DateUtil.dateToStr(tableClient.getModify_time());
        // The level becomes text by concatenation, so cloneTable gets it back as the same string.
        customerLevel = tableClient.getCustomerLevel()+"";
        mobilephone = tableClient.getPhone();
    }

    public TableClient cloneTable(){
        TableClient tableClient = new TableClient();
        tableClient.setOnlyId(onlyID);
        tableClient.setName(name);
        tableClient.setTel(tel);
        tableClient.setAlipay(alipay);
        tableClient.setWeChat(weChat);
        tableClient.setSortLetters(sortLetters);
        tableClient.setIsBackup(Util.isEmpty(isBackup)?0:Integer.parseInt(isBackup));
        tableClient.setIsDelete(Util.isEmpty(isDelete)?0:Integer.parseInt(isDelete));
        tableClient.setUid(uid);
        tableClient.setPhone(mobilephone);
        // A value with "-" is parsed as a formatted date, and any other value as epoch
        // milliseconds. An empty value leaves the date unset.
        if(!Util.isEmpty(create_time)) {
            tableClient.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        if(!Util.isEmpty(modify_time)) {
            tableClient.setModify_time(modify_time.contains("-") ? DateUtil.strToDate(modify_time) : DateUtil.longToDate(Long.parseLong(modify_time)));
        }
        // An empty level is stored as the string "0". Any other text is passed through unparsed,
        // so it is not checked as a number.
        tableClient.setCustomerLevel(Util.isEmpty(customerLevel)?"0":customerLevel);
        return tableClient;
    }
}
