/*
 * Converts an address row between its TableAddress form and a flat model whose fields are all
 * Strings. clone copies a row in, turning numbers into text by concatenation and dates into text
 * through DateUtil.dateToStr. cloneTable builds a new TableAddress from the strings, parsing them
 * back to numbers and dates. This makes cloneTable the reverse of clone.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class AddressModel {
    public String onlyID;
    public String sortLetters;
    public String name;
    public String tel;
    public String address;
    public String isDelete;
    public String isBackup;
    public String customId;
    public String uid;
    public String create_time;
    public String modify_time;
    public String mobilephone;
    /**
     * Numeric flags become text by concatenation, so an isDelete of 1 is stored as "1".
     */
    public void clone(TableAddress tableCustom){
        onlyID =tableCustom.getOnlyId();
        sortLetters = tableCustom.getSortLetters();
        name =tableCustom.getName();
        tel = tableCustom.getTel();
        address = tableCustom.getAddress();
        isBackup = tableCustom.getIsBackup()+"";
        isDelete = tableCustom.getIsDelete()+"";
        this.customId = tableCustom.getCustomId();
        uid = tableCustom.getUid()+"";
        create_time = DateUtil.dateToStr(tableCustom.getCreate_time());
        modify_time = DateUtil.dateToStr(tableCustom.getModify_time());
        mobilephone = tableCustom.getPhone();
    }

    public TableAddress cloneTable(){
        TableAddress tableCustom = new TableAddress();
        tableCustom.setOnlyId(onlyID);
        tableCustom.setSortLetters(sortLetters);
        tableCustom.setName(name);
        tableCustom.setTel(tel);
        tableCustom.setAddress(address);
        // An empty string becomes 0; any other value must be an integer string, or
        // Integer.parseInt throws NumberFormatException.
        tableCustom.setIsDelete(Util.isEmpty(isDelete)?0:Integer.parseInt(isDelete));
        tableCustom.setIsBackup(Util.isEmpty(isBackup)?0:Integer.parseInt(isBackup));
        tableCustom.setCustomId(this.customId);
        tableCustom.setPhone(mobilephone);
        tableCustom.setUid(uid);
        // A string with "-" is read as a formatted date by DateUtil.strToDate, and any other
        // string as epoch milliseconds, such as "1500000000000". An empty value leaves the row's
        // date unset.
        if(!Util.isEmpty(create_time)) {
            tableCustom.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        if(!Util.isEmpty(modify_time)) {
            tableCustom.setModify_time(modify_time.contains("-") ? DateUtil.strToDate(modify_time) : DateUtil.longToDate(Long.parseLong(modify_time)));
        }
        return tableCustom;
    }
}
