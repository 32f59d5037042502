/*
 * Moves a customer repayment record between its TablePaybackCustom row and an all-string form.
 * clone copies the row out as text, and cloneTable builds a new row from the text, parsing the
 * amount, the delete flag and the creation time.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class PaybackCustomModel {
    public String onlyID;
    /**
     * 客户Id
     */
    public String custom_id;
    /**
     * 金额
     */
    public String payAmount;
    /**
     * 是否删除(逻辑删除)：1删除；0未删除；
     */
    public String isDelete;
    /**
     * 是否备份：1备份；0未备份；3已下载
     */
    public String isBackup;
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
    public String update_time;
    /**
     * 收款方式
     */
    public String payWay;

    public void clone(TablePaybackCustom paybackCustom) {
        onlyID = paybackCustom.getOnlyId();
        custom_id = paybackCustom.getCustomID();
        payAmount = paybackCustom.getPayAmount() + "";
        isDelete = paybackCustom.getIsDelete() + "";
        // isBackup is set to the constant "1" for every cloned record instead of being read from
        // the row.
        isBackup = "1";
        uid = paybackCustom.getUId();
        create_time = DateUtil.dateToStr(paybackCustom.getCreate_time());
        payWay = paybackCustom.getPayWay() + "";
    }

    public TablePaybackCustom cloneTable() {
        TablePaybackCustom paybackCustom = new TablePaybackCustom();
        paybackCustom.setOnlyId(onlyID);
        paybackCustom.setCustomID(custom_id);
        paybackCustom.setPayAmount(Util.isEmpty(payAmount) ? 0 : Float.parseFloat(payAmount));
        paybackCustom.setUId(uid);
        // Only null maps to 0 here; an empty string reaches Integer.parseInt and throws. payAmount
        // differs, because Util.isEmpty guards its parse.
        paybackCustom.setIsDelete(isDelete ==null?0:Integer.parseInt(isDelete));
        // An empty payWay is stored as "0". The create_time below follows the '-' test, with other
        // non-empty text read as a long.
        paybackCustom.setPayWay(Util.isEmpty(payWay) ? "0" : payWay);
        if (!Util.isEmpty(create_time)) {
            if (create_time.contains("-")) {
                paybackCustom.setCreate_time(DateUtil.strToDate(create_time));
            } else {
                paybackCustom.setCreate_time(DateUtil.longToDate(Long.parseLong(create_time)));
            }
        }
        return paybackCustom;
    }
}
