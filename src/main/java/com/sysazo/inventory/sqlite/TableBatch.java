/*
 * Maps rows of tb_goods_batch, each a goods batch with its prices, quantities, payment fields,
 * dates and stock, to objects through xUtils annotations. It can also fill itself from a raw
 * Cursor through cloneData. Many of its columns were added by DbManage's upgrade steps, so each
 * @Column name must match the name used there, which is not always the field name. cloneData reads
 * each column by that same name and relies on the cursor containing all of them. It turns a stored
 * 0 into null for some date columns but into an epoch Date for others.
 */
package com.sysazo.inventory.sqlite;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 批次表
 */
@Table(name = "tb_goods_batch")
public class TableBatch implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * the class.
     */
    private final static long serialVersionUID = 1L;

    /**
     * isId makes id the key column that xUtils uses to identify the row.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "uid")
    private String uid;
    @Column(name = "supplier_id")
    private String supplier_id;    // 供应商服务端ID
    @Column(name = "goods_id")
    private String goods_id;    // 商品ID
    @Column(name = "goodName")
    private String goodName;
    @Column(name = "purchase_price")
    private float purchase_price;    //  采购价
    @Column(name = "purchase_totle_price")
    private float purchase_totle_price;    //  采购总价
    @Column(name = "sell_price")
    private float sell_price;    //  售价
    @Column(name = "purchase_number")
    private float purchase_number ;
    @Column(name = "stock_number")
    private float stock_number;
    @Column(name = "submit_date")
    private Date submit_date;

    @Column(name = "isDelete")
    private int isDelete;

    @Column(name = "isBackup")
    private int isBackup;

    @Column(name = "create_time")
    private Date create_time;
    @Column(name = "modify_time")
    private Date modify_time;
    @Column(name = "onlyId")
    private String onlyId;
    @Column(name = "explains")//说明
    private String explains;
    @Column(name = "goodsSpeci")//商品规格
    private String goodsSpeci;
    @Column(name = "goodsCode")//商品编码
    private String goodsCode;
    @Column(name = "goodsBarcode")//商品条码
    private String goodsBarcode;
    @Column(name = "Othercost")//其他费用
    private float Othercost;
    @Column(name = "realPayMoney")//实付金额
    private float realPayMoney;
    /**
     * The column is "discounts" but the field is discount. DbManage adds "discounts" and cloneData
     * reads "discounts", so a rename must change all three together.
     */
    @Column(name = "discounts")//折扣
    private float discount;
    @Column(name = "PayWay")//支付方式
    private int PayWay;
    @Column(name = "payables")//应付款
    private float payables;
    @Column(name = "Prices1")//价格s1
    private float Prices1;
    @Column(name = "Prices2")//价格s2
    private float Prices2;
    @Column(name = "Prices3")//价格s3
    private float Prices3;
    @Column(name = "Image")//图片
    private String Image;
    @Column(name = "duedate")//返厂期
    private Date duedate;
    @Column(name = "warehouseID")//仓库ID
    private String warehouseID;
    @Column(name = "fonlyid")
    private String fonlyid;

    /**
     * The column produceDate is stored in the field goodsPD and exposed through getProduceDate and
     * setProduceDate.
     */
    @Column(name = "produceDate")//生产日期
    private Date goodsPD;
    /**
     * The column valideDate is stored in the field goodsGP and exposed through getValideDate and
     * setValideDate.
     */
    @Column(name = "valideDate")//有效期
    private Date goodsGP;
    @Column(name = "proCompany")
    private String proCompany;//生产公司
    @Column(name = "receivableType")
    private String receivableType;

    private boolean isAdd;

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getReceivableType() {
        return receivableType;
    }

    public void setReceivableType(String receivableType) {
        this.receivableType = receivableType;
    }

    public String getFonlyid() {
        return fonlyid;
    }

    public void setFonlyid(String fonlyid) {
        this.fonlyid = fonlyid;
    }


    /**
     * Reads the same explains field as getExplain, so the two accessor pairs always see the same
     * value.
     */
    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public String getGoodsSpeci() {
        return goodsSpeci;
    }

    public void setGoodsSpeci(String goodsSpeci) {
        this.goodsSpeci = goodsSpeci;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsBarcode() {
        return goodsBarcode;
    }

    public void setGoodsBarcode(String goodsBarcode) {
        this.goodsBarcode = goodsBarcode;
    }

    public float getOthercost() {
        return Othercost;
    }

    public void setOthercost(float othercost) {
        Othercost = othercost;
    }

    public float getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(float realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getPayWay() {
        return PayWay;
    }

    public void setPayWay(int payWay) {
        this.PayWay = payWay;
    }

    public float getPayables() {
        return payables;
    }

    public void setPayables(float payables) {
        this.payables = payables;
    }

    public float getPrices1() {
        return Prices1;
    }

    public void setPrices1(float prices1) {
        Prices1 = prices1;
    }

    public float getPrices2() {
        return Prices2;
    }

    public void setPrices2(float prices2) {
        Prices2 = prices2;
    }

    public float getPrices3() {
        return Prices3;
    }

    public void setPrices3(float prices3) {
        Prices3 = prices3;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public Date getDuedate() {
        return duedate;
    }

    public void setDuedate(Date duedate) {
        this.duedate = duedate;
    }

    public String getWarehouseID() {
        return warehouseID;
    }

    public void setWarehouseID(String warehouseID) {
        this.warehouseID = warehouseID;
    }

    /**
     * A second accessor pair for explains; a value set through setExplains is returned here, and
     * the reverse also holds.
     */
    public String getExplain() {
        return explains;
    }

    public void setExplain(String explains) {
        this.explains = explains;
    }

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

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public float getPurchase_price() {
        return purchase_price;
    }

    public void setPurchase_price(float purchase_price) {
        this.purchase_price = purchase_price;
    }

    public float getSell_price() {
        return sell_price;
    }

    public void setSell_price(float sell_price) {
        this.sell_price = sell_price;
    }

    public float getPurchase_number() {
        return purchase_number;
    }

    public void setPurchase_number(float purchase_number) {
        this.purchase_number= purchase_number;
    }

    public float getStock_number() {
        return stock_number;
    }

    public void setStock_number(float stock_number) {
        this.stock_number = stock_number;
    }

    public Date getSubmit_date() {
        return submit_date;
    }

    public void setSubmit_date(Date submit_date) {
        this.submit_date = submit_date;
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

    public float getPurchase_totle_price() {
        return purchase_totle_price;
    }

    public void setPurchase_totle_price(float purchase_totle_price) {
        this.purchase_totle_price = purchase_totle_price;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    /**
     * The accessor name follows the column produceDate, not the field goodsPD.
     */
    public Date getProduceDate() {
        return goodsPD;
    }

    public void setProduceDate(Date produceDate) {
        this.goodsPD = produceDate;
    }

    public Date getValideDate() {
        return goodsGP;
    }

    public void setValideDate(Date valideDate) {
        this.goodsGP = valideDate;
    }

    public String getProCompany() {
        return proCompany;
    }

    public void setProCompany(String proCompany) {
        this.proCompany = proCompany;
    }

    /**
     * Copies the row the cursor is currently on into this object by column name, without moving
     * the cursor, so the caller must first position it on a row. Each value is read with the
     * cursor getter that matches the field's type: getFloat for floats, getInt for ints and
     * getString for strings. Fields not read here, such as isAdd, keep their earlier values.
     */
    public void cloneData(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.onlyId = cursor.getString(cursor.getColumnIndex("onlyId"));
        this.goods_id = cursor.getString(cursor.getColumnIndex("goods_id"));
        this.supplier_id = cursor.getString(cursor.getColumnIndex("supplier_id"));
        this.goodName = cursor.getString(cursor.getColumnIndex("goodName"));
        this.purchase_price = cursor.getFloat(cursor.getColumnIndex("purchase_price"));
        this.purchase_totle_price = cursor.getFloat(cursor.getColumnIndex("purchase_totle_price"));
        this.sell_price = cursor.getFloat(cursor.getColumnIndex("sell_price"));
        this.purchase_number = cursor.getFloat(cursor.getColumnIndex("purchase_number"));
        this.stock_number = cursor.getFloat(cursor.getColumnIndex("stock_number"));
        // Dates are read as a long and passed to new Date, which treats it as milliseconds since
        // the epoch. submit_date, create_time and modify_time are always wrapped, so a stored 0
        // becomes a Date at the epoch rather than null, unlike duedate and the two goods dates
        // below.
        this.submit_date = new Date(cursor.getLong(cursor.getColumnIndex("submit_date")));
        this.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
        this.isBackup = cursor.getInt(cursor.getColumnIndex("isBackup"));
        this.uid = cursor.getString(cursor.getColumnIndex("uid"));
        this.create_time = new Date(cursor.getLong(cursor.getColumnIndex("create_time")));
        this.modify_time = new Date(cursor.getLong(cursor.getColumnIndex("modify_time")));
        this.explains = cursor.getString(cursor.getColumnIndex("explains"));
        this.goodsSpeci = cursor.getString(cursor.getColumnIndex("goodsSpeci"));
        this.goodsCode = cursor.getString(cursor.getColumnIndex("goodsCode"));
        this.goodsBarcode = cursor.getString(cursor.getColumnIndex("goodsBarcode"));
        this.Othercost = cursor.getFloat(cursor.getColumnIndex("Othercost"));
        this.realPayMoney = cursor.getFloat(cursor.getColumnIndex("realPayMoney"));
        // Reads the column "discounts" into the field discount.
        this.discount = cursor.getFloat(cursor.getColumnIndex("discounts"));
        this.PayWay = cursor.getInt(cursor.getColumnIndex("PayWay"));
        this. payables = cursor.getFloat(cursor.getColumnIndex("payables"));
        this. Prices1 = cursor.getFloat(cursor.getColumnIndex("Prices1"));
        this. Prices2 = cursor.getFloat(cursor.getColumnIndex("Prices2"));
        this.Prices3 = cursor.getFloat(cursor.getColumnIndex("Prices3"));
        this. Image = cursor.getString(cursor.getColumnIndex("Image"));
        // A stored 0 yields null; any other value becomes a Date. For example, 0 gives null and
        // 86400000 gives a Date one day after the epoch. The column is read twice, once for the
        // test and once for the Date, and both reads see the same row.
        this.duedate = (cursor.getLong(cursor.getColumnIndex("duedate")) == 0) ? null
                : new Date(cursor.getLong(cursor.getColumnIndex("duedate")));
        this.warehouseID = cursor.getString(cursor.getColumnIndex("warehouseID"));
        // Same zero-to-null rule, applied to produceDate and stored in goodsPD.
        this.goodsPD = (cursor.getLong(cursor.getColumnIndex("produceDate")) == 0) ? null
                : new Date(cursor.getLong(cursor.getColumnIndex("produceDate")));
        // Same zero-to-null rule, applied to valideDate and stored in goodsGP.
        this.goodsGP = (cursor.getLong(cursor.getColumnIndex("valideDate")) == 0) ? null
                : new Date(cursor.getLong(cursor.getColumnIndex("valideDate")));
        this.fonlyid = cursor.getString(cursor.getColumnIndex("fonlyid"));
        // proCompany and receivableType are read as strings like the other text columns.
        this.proCompany=cursor.getString(cursor.getColumnIndex("proCompany"));
        this.receivableType=cursor.getString(cursor.getColumnIndex("receivableType"));
    }
}
