/*
 * Maps one row of table tb_user_config to a Serializable Java object through xUtils @Table and
 * @Column annotations, mostly String fields for a goods entry plus two Date and three int columns.
 * Most String getters do not hand back null or an empty value: when the field holds either, they
 * return a fixed text made of a prefix, a "#" and a small number. getUid, getOnlyID, the three
 * prices getters and the two Date getters return the field as stored. New instances start with
 * validDay 30 and stockNum 10, and every setter stores its argument unchanged.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tb_user_config")
public class TableConfig implements Serializable {

	/**
	 * Fixed at 1 so Java serialization matches streams by this value rather than by one computed
	 * from the class members.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 表id
	 */
	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "uid")
	private String uid;

	@Column(name = "onlyID")
	private String onlyID;

	@Column(name = "goods_name")
	private String goods_name;

	@Column(name = "goods_catalog")
	private String goods_catalog;

	@Column(name = "goodscode")
	private String goodscode;

	@Column(name = "goodsbarcode")
	private String goodsbarcode;
	@Column(name = "purchase_price")
	private String purchase_price;

	@Column(name = "purchase_number")
	private String purchase_number;

	@Column(name = "othercost")
	private String othercost;

	@Column(name = "purchase_totle_price")
	private String purchase_totle_price;
	@Column(name = "realPayMoney")
	private String realPayMoney;
	@Column(name = "discounts ")
	private String discount;
	@Column(name = "payables")
	private String payables;

	@Column(name = "explains")
	private String explain;

	@Column(name = "goodsSpeci")
	private String goodsSpeci;

	@Column(name = "goodsColor")
	private String goodsColor;

	@Column(name = "sell_price")
	private String Sell_price;
	@Column(name = "prices1")
	private String prices1;

	@Column(name = " prices2")
	private String prices2;

	@Column(name = "prices3")
	private String prices3;

	@Column(name = "goods_image")
	private String Image;

	@Column(name = "duedate")
	private String duedate;

	@Column(name = "warehouseID")
	private String warehouseID;

	@Column(name = "payway")
	private String payway;

	@Column(name = "supply")
	private String supply;
	@Column(name = "produceDate")
	private String produceDate;
	@Column(name = "validDate")
	private String validDate;

	@Column(name = "create_time")
	private Date create_time;

	@Column(name = "update_time")
	private Date modify_time;
	@Column(name = "isBackup")
	private int isBackup;

	/**
	 * A new instance holds 30 until setValidDay replaces it.
	 */
	@Column(name = "validDay")
	private int validDay = 30;

	/**
	 * A new instance holds 10 until setStockNum replaces it.
	 */
	@Column(name = "stockNum")
	private int stockNum = 10;

	@Column(name = "proCompanay")
	private String proCompanay;

	@Column(name = "purchase_date")
	private String purchaseDate;

	/**
	 * isBackup is a plain int with no fallback, so an instance whose flag was never set reports 0.
	 */
	public void setIsBackup(int isBackup) {
		this.isBackup = isBackup;
	}

	public int getIsBackup() {
		return isBackup;
	}

	/**
	 * Static accessor for the constant above, so it returns 1 whichever instance is involved.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOnlyID() {
		return onlyID;
	}

	public void setOnlyID(String onlyID) {
		this.onlyID = onlyID;
	}

	/**
	 * Returns goods_name when it is non-null and has at least one character; otherwise it returns
	 * the literal "111100#" joined with 1, that is "111100#1". A name made of a single space is
	 * not empty, so it is returned as it is.
	 */
	public String getGoods_name() {
		if (null != goods_name && !goods_name.isEmpty())
			return goods_name;
		return "111100#" + 1;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	/**
	 * Same rule as getGoods_name; a null or empty catalog gives "011100#2".
	 */
	public String getGoods_catalog() {
		if (null != goods_catalog && !goods_catalog.isEmpty())
			return goods_catalog;
		return "011100#" + 2;
	}

	public void setGoods_catalog(String goods_catalog) {
		this.goods_catalog = goods_catalog;
	}

	/**
	 * A null or empty code gives "001100#3"; the barcode getter below uses the same prefix with 4.
	 */
	public String getGoodscode() {
		if (null != goodscode && !goodscode.isEmpty())
			return goodscode;
		return "001100#" + 3;
	}

	public void setGoodscode(String goodscode) {
		this.goodscode = goodscode;
	}

	public String getGoodsbarcode() {
		if (null != goodsbarcode && !goodsbarcode.isEmpty())
			return goodsbarcode;
		return "001100#" + 4;
	}

	public void setGoodsbarcode(String goodsbarcode) {
		this.goodsbarcode = goodsbarcode;
	}

	/**
	 * Prices, quantities and totals are kept as text, so a missing purchase price reads back as
	 * "111100#5". Float.parseFloat on that result throws NumberFormatException, so check for the
	 * fallback before parsing.
	 */
	public String getPurchase_price() {
		if (null != purchase_price && !purchase_price.isEmpty())
			return purchase_price;
		return "111100#" + 5;
	}

	public void setPurchase_price(String purchase_price) {
		this.purchase_price = purchase_price;
	}

	/**
	 * A null or empty quantity gives "111100#6".
	 */
	public String getPurchase_number() {
		if (null != purchase_number && !purchase_number.isEmpty())
			return purchase_number;
		return "111100#" + 6;
	}

	public void setPurchase_number(String purchase_number) {
		this.purchase_number = purchase_number;
	}

	public String getOthercost() {
		if (null != othercost && !othercost.isEmpty())
			return othercost;
		return "001100#" + 7;
	}

	public void setOthercost(String othercost) {
		this.othercost = othercost;
	}

	/**
	 * The fallback is "111100#8"; this getter does not recompute the total from price and
	 * quantity.
	 */
	public String getPurchase_totle_price() {
		if (null != purchase_totle_price && !purchase_totle_price.isEmpty())
			return purchase_totle_price;
		return "111100#" + 8;
	}

	public void setPurchase_totle_price(String purchase_totle_price) {
		this.purchase_totle_price = purchase_totle_price;
	}

	public String getRealPayMoney() {
		if (null != realPayMoney && !realPayMoney.isEmpty())
			return realPayMoney;
		return "001100#" + 9;
	}

	public void setRealPayMoney(String realPayMoney) {
		this.realPayMoney = realPayMoney;
	}

	public String getDiscount() {
		if (null != discount && !discount.isEmpty())
			return discount;
		return "001100#" + 10;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPayables() {
		if (null != payables && !payables.isEmpty())
			return payables;
		return "001100#" + 11;
	}

	public void setPayables(String payables) {
		this.payables = payables;
	}

	public String getExplain() {
		if (null != explain && !explain.isEmpty())
			return explain;
		return "011100#" + 12;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getGoodsSpeci() {
		if (null != goodsSpeci && !goodsSpeci.isEmpty())
			return goodsSpeci;
		return "001100#" + 13;
	}

	public void setGoodsSpeci(String goodsSpeci) {
		this.goodsSpeci = goodsSpeci;
	}

	public String getGoodsColor() {
		if (null != goodsColor && !goodsColor.isEmpty())
			return goodsColor;
		return "001100#" + 14;
	}

	public void setGoodsColor(String goodsColor) {
		this.goodsColor = goodsColor;
	}

	/**
	 * The field is named Sell_price with a capital S, so its setter assigns it without this. The
	 * fallback is "111100#15".
	 */
	public String getSell_price() {
		if (null != Sell_price && !Sell_price.isEmpty())
			return Sell_price;
		return "111100#" + 15;
	}

	public void setSell_price(String sell_price) {
		Sell_price = sell_price;
	}

	/**
	 * Unlike the getters around them, the prices1, prices2 and prices3 getters have no fallback,
	 * so these three can return null or an empty string.
	 */
	public String getPrices1() {
		return prices1;
	}

	public void setPrices1(String prices1) {
		this.prices1 = prices1;
	}

	public String getPrices2() {
		return prices2;
	}

	public void setPrices2(String prices2) {
		this.prices2 = prices2;
	}

	public String getPrices3() {
		return prices3;
	}

	public void setPrices3(String prices3) {
		this.prices3 = prices3;
	}

	/**
	 * A null or empty image value gives "011100#19".
	 */
	public String getImage() {
		if (null != Image && !Image.isEmpty())
			return Image;
		return "011100#" + 19;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getDuedate() {
		if (null != duedate && !duedate.isEmpty())
			return duedate;
		return "001100#" + 20;
	}

	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}

	public String getWarehouseID() {
		if (null != warehouseID && !warehouseID.isEmpty())
			return warehouseID;
		return "001100#" + 21;
	}

	public void setWarehouseID(String warehouseID) {
		this.warehouseID = warehouseID;
	}

	public String getPayway() {
		if (null != payway && !payway.isEmpty())
			return payway;
		return "011100#" + 22;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	/**
	 * A null or empty supply gives "011100#22".
	 */
	public String getSupply() {
		if (null != supply && !supply.isEmpty())
			return supply;
		return "011100#" + 22;
	}

	public void setSupply(String supply) {
		this.supply = supply;
	}

	public String getProduceDate() {
		if (null != produceDate && !produceDate.isEmpty())
			return produceDate;
		return "001100#" + 22;
	}

	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}

	public String getValidDate() {
		if (null != validDate && !validDate.isEmpty())
			return validDate;
		return "001100#" + 22;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	/**
	 * Both Date getters return the held Date object itself with no fallback, so they return null
	 * on an instance whose time was never set.
	 */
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

	public int getValidDay() {
		return validDay;
	}

	public void setValidDay(int validDay) {
		this.validDay = validDay;
	}

	public int getStockNum() {
		return stockNum;
	}

	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}

	public String getProCompanay() {
		if (null != proCompanay && !proCompanay.isEmpty())
			return proCompanay;
		return "001100#" + 22;
	}

	public void setProCompanay(String proCompanay) {
		this.proCompanay = proCompanay;
	}

	/**
	 * A null or empty purchase date gives "001100#23".
	 */
	public String getPurchaseDate() {
		if (null != purchaseDate && !purchaseDate.isEmpty())
			return purchaseDate;
		return "001100#" + 23;
	}

	/**
	 * Setters store the argument as given, so null or "" is accepted here. Only the getter's
	 * fallback changes what callers read.
	 */
	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}
