/*
 * Moves a supplier payment record between its TablePaybackSupplier row and an all-string form.
 * clone copies the row out as text, and cloneTable builds a new row, parsing payAmount and
 * isDelete and reading create_time by its format.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class PaybackSupplierModel {
    public String onlyID;
    /**
     * 供应商ID
     */
    public String supplier_id;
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

    public void clone(TablePaybackSupplier paybackSupplier) {
        onlyID = paybackSupplier.getOnlyId();
        supplier_id = paybackSupplier.getSupplierID();
        payAmount = paybackSupplier.getPayAmount() + "";
        isDelete = paybackSupplier.getIsDelete() + "";
        // isBackup is the constant "1" for every cloned record rather than a value taken from the
        // row.
        isBackup = "1";
        uid = paybackSupplier.getUId();
        create_time = DateUtil.dateToStr(paybackSupplier.getCreate_time());
        payWay = paybackSupplier.getPayWay() + "";
    }

    public TablePaybackSupplier cloneTable() {
        TablePaybackSupplier paybackSupplier = new TablePaybackSupplier();
        paybackSupplier.setOnlyId(onlyID);
        paybackSupplier.setSupplierID(supplier_id);
        paybackSupplier.setPayAmount(Util.isEmpty(payAmount) ? 0 : Float.parseFloat(payAmount));
        paybackSupplier.setUId(uid);
        // Only a null isDelete becomes 0; an empty string goes to Integer.parseInt and throws
        // NumberFormatException.
        paybackSupplier.setIsDelete(isDelete ==null?0:Integer.parseInt(isDelete));
        // An empty payWay is stored as "", whereas PaybackCustomModel stores "0" in the same case.
        paybackSupplier.setPayWay(Util.isEmpty(payWay) ? "" : payWay);
        // create_time text with '-' goes to DateUtil.strToDate; other non-empty text is parsed as
        // a long.
        if (!Util.isEmpty(create_time)) {
            if (create_time.contains("-")) {
                paybackSupplier.setCreate_time(DateUtil.strToDate(create_time));
            } else {
                paybackSupplier.setCreate_time(DateUtil.longToDate(Long.parseLong(create_time)));
            }
        }
        return paybackSupplier;
    }
}
