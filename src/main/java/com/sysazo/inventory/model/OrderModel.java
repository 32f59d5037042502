/*
 * Carries an order header between its TableOrder row and an all-string form that other code fills
 * or reads field by field. clone copies each row value as text, using DateUtil.dateToStr for the
 * three dates, and keeps expressInfo only when it looks like a web link. cloneTable builds a new
 * row, parsing flags with Integer.parseInt, amounts with Float.parseFloat and dates by the '-'
 * test, with defaults for empty text. Text that does not parse throws NumberFormatException out of
 * cloneTable.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.Util;

public class OrderModel {


    public String onlyID;
    /**
     * 采购和销售结算日期
     */
    public String submit_date;
    /**
     * 是否已支付：0 未支付；1已支付；
     */
    public String is_payment;
    /**
     * 是否收款：0 未支付；1已支付；
     */
    public String is_receivables;
    /**
     * 是否已发货：0未发货；1已发货；
     */
    public String is_send;
    // F、费用：
    /**
     * 快递公司
     */
    public String courier_company;
    /**
     * 快递单号
     */
    public String courier_number;
    /**
     * 客户地址_Id
     */
    public String custom_address_id;
    /**
     * 客户ID
     */
    public String custom_id;
    /**
     * 运费：
     */
    public String freight;
    /**
     * 成本：
     */
    public String cost_price;
    /**
     * 销售：
     */
    public String sales_price;
    /**
     * 利润：
     */
    public String profit;
    /**
     * 是否删除：1删除；0未删除
     */
    public String isDelete;
    /**
     * 是否备份：1备份；0未备份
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
    public String modify_time;
    /**
     * 发货方式
     */
    public String deliveryType;
    /**
     * 图片
     */
    public String imageURL;
    /**
     * 付款方式
     */
    public String payWay;
    /**
     * 实收金额
     */
    public String realReceive;
    /**
     * 折扣
     */
    public String discounts;
    /**
     * 欠款金额
     */
    public String debt;
    /**
     * 销售备注
     */
    public String salenote;

    public void clone(TableOrder order) {
        onlyID = order.getOnlyId();
        submit_date = DateUtil.dateToStr(order.getSubmit_date());
        // Flags and amounts are turned into text by concatenation, so an is_payment of 1 becomes
        // "1" and a freight of 8.5 becomes "8.5".
        is_payment = order.getIs_payment() + "";
        is_receivables = order.getIs_receivables() + "";
        is_send = order.getIs_send() + "";
        courier_company = order.getCourier_company();
        courier_number = order.getCourier_number();
        custom_address_id = order.getCustom_address_id();
        custom_id = order.getCustom_id();
        freight = order.getFreight() + "";
        cost_price = order.getCost_price() + "";
        sales_price = order.getSales_price() + "";
        profit = order.getProfit() + "";
        isDelete = order.getIsDelete() + "";
        isBackup = order.getIsBackup() + "";
        uid = order.getUid() + "";
        create_time = DateUtil.dateToStr(order.getCreate_time());
        modify_time = DateUtil.dateToStr(order.getModify_time());
        deliveryType = order.getDelivery_type() + "";
        payWay = order.getPayWay() + "";
        realReceive = order.getRealReceive() + "";
        discounts = order.getDiscount() + "";
        debt = order.getDebt() + "";
        salenote = order.getSalenote();
        if (!Util.isEmpty(order.getExpressInfo())) {
            if (order.getExpressInfo().contains("http://") || order.getExpressInfo().contains("https://")) {
                imageURL = order.getExpressInfo();
            } else {
                imageURL = "";
            }
        } else {
            imageURL = "";
        }
    }

    public TableOrder cloneTable() {
        TableOrder order = new TableOrder();
        order.setOnlyId(onlyID);
        // Logs the raw submit_date between markers before it is parsed, so an unparseable value
        // shows in the log ahead of the exception.
        Logger.myLog().e("------1"+submit_date+"1-----");
        // Unlike the other dates, an empty submit_date is written as an explicit null rather than
        // left untouched on the new row.
        if (Util.isEmpty(submit_date)) {
            order.setSubmit_date(null);
        } else {
            if (submit_date.contains("-")) {
                order.setSubmit_date(DateUtil.strToDate(submit_date));
            } else {
                order.setSubmit_date(DateUtil.longToDate(Long.parseLong(submit_date)));
            }
        }
        // The three status flags default to 0 when empty, which by the field comments means
        // unpaid, not received and not sent.
        order.setIs_payment(Util.isEmpty(is_payment) ? 0 : Integer.parseInt(is_payment));
        order.setIs_receivables(Util.isEmpty(is_receivables) ? 0 : Integer.parseInt(is_receivables));
        order.setIs_send(Util.isEmpty(is_send) ? 0 : Integer.parseInt(is_send));  // 是否已发货：0未发货；1已发货；
        order.setCourier_company(courier_company);  // 快递公司
        order.setCourier_number(courier_number);  // 快递单号
        order.setCustom_address_id(custom_address_id);  // 客户地址_Id
        order.setCustom_id(custom_id);  // 客户ID
        // Every amount falls back to 0 for empty text. "25" is stored as 25.0f, while text such as
        // "25,5" throws NumberFormatException.
        order.setFreight(Util.isEmpty(freight) ? 0 : Float.parseFloat(freight));// freight 运费
        order.setCost_price(Util.isEmpty(cost_price) ? 0 : Float.parseFloat(cost_price)); // cost_price 成本
        order.setSales_price(Util.isEmpty(sales_price) ? 0 : Float.parseFloat(sales_price)); // sales_price 销售价格
        order.setProfit(Util.isEmpty(profit) ? 0 : Float.parseFloat(profit)); // profit 利润
        order.setIsDelete(Util.isEmpty(isDelete) ? 0 : Integer.parseInt(isDelete)); // 是否删除
        order.setIsBackup(Util.isEmpty(isBackup) ? 0 : Integer.parseInt(isBackup)); // 是否已更新到服务器
        order.setUid(uid);  // 创建用户Id
        // create_time and modify_time are set only when non-empty, using the same '-' test as
        // submit_date.
        if (!Util.isEmpty(create_time)) {
            if (create_time.contains("-")) {
                order.setCreate_time(DateUtil.strToDate(create_time));
            } else {
                order.setCreate_time(DateUtil.longToDate(Long.parseLong(create_time)));
            }
        } // 创建时间
        if (!Util.isEmpty(modify_time)) {
            if(modify_time.contains("-")){
                order.setModify_time(DateUtil.strToDate(modify_time));
            }else{
                order.setModify_time(DateUtil.longToDate(Long.parseLong(modify_time)));
            }
        } // 修改时间
        // deliveryType is parsed as an int and defaults to 0, while payWay stays text and defaults
        // to the string "0".
        order.setDelivery_type(Util.isEmpty(deliveryType) ? 0 : Integer.parseInt(deliveryType));
        order.setPayWay(Util.isEmpty(payWay) ? "0" : payWay);
        order.setRealReceive(Util.isEmpty(realReceive) ? 0 : Float.parseFloat(realReceive));
        order.setDiscount(Util.isEmpty(discounts) ? 0 : Float.parseFloat(discounts));
        order.setDebt(Util.isEmpty(debt) ? 0 : Float.parseFloat(debt));
        order.setSalenote(salenote);
        order.setExpressInfo(imageURL);
        return order;
    }
}
