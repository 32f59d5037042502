/*
 * Maps a sales order to table tb_order through xUtils annotations. It holds the payment type,
 * amount received, discount, debt and note, delivery type and flags, courier and customer ids,
 * freight, cost, sales price, profit and express text. Accessors read and write the fields
 * directly. cloneData fills each of the 26 mapped fields from the current row of an Android Cursor
 * by column name, which lets rows from a raw query become orders without the ORM. Its column
 * strings must therefore stay in step with the @Column names.
 */
package com.sysazo.inventory.sqlite;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tb_order")
public class TableOrder implements Serializable {

    /**
     * Fixed at 1 so Java serialization matches serialized orders by this value.
     */
    private static final long serialVersionUID = 1L;
    // 表id
    @Column(name = "id", isId = true)
    private int id;
    // A sale saved without a chosen payment type counts as "0", as OrderModel restores it.
    @Column(name = "PayWay")
    private String PayWay = "0";

    /**
     * Returns "0" on a new instance; after setPayWay or cloneData it returns whatever they stored.
     */
    public String getPayWay() {
        return PayWay;
    }

    public void setPayWay(String payWay) {
        PayWay = payWay;
    }

    public float getRealReceive() {
        return realReceive;
    }

    public void setRealReceive(float realReceive) {
        this.realReceive = realReceive;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getDebt() {
        return Debt;
    }

    public void setDebt(float debt) {
        Debt = debt;
    }

    public String getSalenote() {
        return salenote;
    }

    public void setSalenote(String salenote) {
        this.salenote = salenote;
    }

    /**
     * realReceive, discount and Debt are primitive floats, so an order that was never given them
     * reads 0.0 rather than null.
     */
    @Column(name = "realReceive")
    private float realReceive;
    @Column(name = "discount")
    private float discount;
    @Column(name = "Debt")
    private float Debt;
    @Column(name = "salenote")
    private String salenote;

    @Column(name = "delivery_type")
    private int delivery_type;

    public int getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    @Column(name = "isDelete")
    private int isDelete;
    @Column(name = "isBackup")
    private int isBackup;
    @Column(name = "uid")
    private String uid;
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

    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "submit_date")
    private Date submit_date;
    /**
     * is_payment, is_receivables and is_send are int flags that start at 0; the setters accept any
     * int.
     */
    @Column(name = "is_payment")
    private int is_payment;

    @Column(name = "is_receivables")
    private int is_receivables;

    @Column(name = "is_send")
    private int is_send;

    @Column(name = "courier_company")
    private String courier_company;

    @Column(name = "courier_number")
    private String courier_number;

    @Column(name = "custom_address_id")
    private String custom_address_id;

    @Column(name = "custom_id")
    private String custom_id;

    /**
     * freight, cost_price, sales_price and profit are stored independently; nothing in this class
     * derives profit from the other amounts.
     */
    @Column(name = "freight")
    private float freight;

    @Column(name = "cost_price")
    private float cost_price;

    @Column(name = "sales_price")
    private float sales_price;

    @Column(name = "profit")
    private float profit;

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

    public Date getSubmit_date() {
        return submit_date;
    }

    public void setSubmit_date(Date submit_date) {
        this.submit_date = submit_date;
    }

    public int getIs_payment() {
        return is_payment;
    }

    public void setIs_payment(int is_payment) {
        this.is_payment = is_payment;
    }

    public int getIs_receivables() {
        return is_receivables;
    }

    public void setIs_receivables(int is_receivables) {
        this.is_receivables = is_receivables;
    }

    public int getIs_send() {
        return is_send;
    }

    public void setIs_send(int is_send) {
        this.is_send = is_send;
    }

    public String getCourier_company() {
        return courier_company;
    }

    public void setCourier_company(String courier_company) {
        this.courier_company = courier_company;
    }

    public String getCourier_number() {
        return courier_number;
    }

    public void setCourier_number(String courier_number) {
        this.courier_number = courier_number;
    }

    public String getCustom_address_id() {
        return custom_address_id;
    }

    public void setCustom_address_id(String custom_address_id) {
        this.custom_address_id = custom_address_id;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    public float getFreight() {
        return freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
    }

    public float getCost_price() {
        return cost_price;
    }

    public void setCost_price(float cost_price) {
        this.cost_price = cost_price;
    }

    public float getSales_price() {
        return sales_price;
    }

    public void setSales_price(float sales_price) {
        this.sales_price = sales_price;
    }

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }


    /**
     * expressInfo is text held apart from courier_company and courier_number, and each of the
     * three is set separately.
     */
    public void setExpressInfo(String expressInfo) {
        this.expressInfo = expressInfo;
    }

    public String getExpressInfo() {
        return expressInfo;
    }

    @Column(name = "expressInfo")
    private String expressInfo;

    /**
     * Copies the cursor's current row into this object, so the cursor must already be positioned
     * on a row, for example after moveToFirst or moveToNext returns true. Each lookup goes through
     * getColumnIndex, which returns -1 for a name the cursor lacks, so the query must include all
     * 26 column names used here.
     */
    public void cloneData(Cursor data) {
        id = data.getInt(data.getColumnIndex("id"));
        onlyId = data.getString(data.getColumnIndex("onlyId"));
        // Dates are read as long milliseconds and wrapped in new Date; for example, 1000 becomes
        // one second after the epoch. The column has to hold epoch milliseconds for the result to
        // be meaningful.
        submit_date = new Date(data.getLong(data.getColumnIndex("submit_date")));
        is_payment = data.getInt(data.getColumnIndex("is_payment"));
        is_receivables = data.getInt(data.getColumnIndex("is_receivables"));
        is_send = data.getInt(data.getColumnIndex("is_send"));
        courier_company = data.getString(data.getColumnIndex("courier_company"));
        courier_number = data.getString(data.getColumnIndex("courier_number"));
        custom_address_id = data.getString(data.getColumnIndex("custom_address_id"));
        custom_id = data.getString(data.getColumnIndex("custom_id"));
        // Amount columns are read with getFloat, so this object keeps them only to float
        // precision, even if the column holds more digits.
        freight = data.getFloat(data.getColumnIndex("freight"));
        cost_price = data.getFloat(data.getColumnIndex("cost_price"));
        sales_price = data.getFloat(data.getColumnIndex("sales_price"));
        profit = data.getFloat(data.getColumnIndex("profit"));
        isDelete = data.getInt(data.getColumnIndex("isDelete"));
        isBackup = data.getInt(data.getColumnIndex("isBackup"));
        uid = data.getString(data.getColumnIndex("uid"));
        // Both timestamp columns go through the same long-to-Date conversion as submit_date, so a
        // stored 0 yields the epoch start, not null.
        create_time = new Date(data.getLong(data.getColumnIndex("create_time")));
        modify_time = new Date(data.getLong(data.getColumnIndex("modify_time")));
        delivery_type = data.getInt(data.getColumnIndex("delivery_type"));

        // Overwrites the "0" set at construction with the row's value, so that default only
        // survives on orders built without cloneData.
        PayWay = data.getString(data.getColumnIndex("PayWay"));
        realReceive = data.getFloat(data.getColumnIndex("realReceive"));
        discount = data.getFloat(data.getColumnIndex("discount"));
        Debt = data.getFloat(data.getColumnIndex("Debt"));
        salenote = data.getString(data.getColumnIndex("salenote"));
        // No fields keep their earlier values, so reusing one TableOrder across several rows
        // leaves only the last row's data.
        expressInfo = data.getString(data.getColumnIndex("expressInfo"));
    }
}
