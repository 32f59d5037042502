/*
 * Converts a purchase batch row between TableBatch and a model whose fields are all Strings. clone
 * reads a row and turns numbers into text, dates into formatted text or empty strings, and keeps
 * an image only when it is a web address. cloneTable builds a new TableBatch and parses the
 * strings back. Empty numbers become 0 and empty dates are left unset. A date string with "-" is
 * read as a formatted date, and any other string as epoch milliseconds. toString lists the fields
 * for logging.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Util;

public class BatchModel {
    public String onlyID;
    public String uid;
    public String goods_id;
    public String supplier_id;
    public String purchase_price;
    public String purchase_totle_price;
    public String sell_price;
    public String purchase_number;
    public String stock_number;
    public String submit_date;
    public String isDelete;
    public String isBackup;
    public String create_time;
    public String modify_time;
    public String explains;
    public String goodsSpeci;
    public String goodsCode;
    public String goodsBarcode;
    public String Othercost;
    public String realPayMoney;
    public String discounts;
    public String PayWay;
    public String payables;
    public String Prices1;
    public String Prices2;
    public String Prices3;
    public String imageURL;
    public String duedate;
    public String warehouseID;
    public String fonlyid;
    /**
     * clone always gives Image the same value as imageURL, but cloneTable reads only imageURL.
     */
    public String Image;
    public String productionDate;
    public String begoodTime;
    /**
     * factory is filled from the row's proCompany and written back to it.
     */
    public String factory;
    public String receivableType;
    public String goodName;

    /**
     * Lists each field as name='value', with uid placed after isBackup rather than in declaration
     * order. Null fields print as null.
     */
    @Override
    public String toString() {
        return "BatchModel{" +
                "onlyID='" + onlyID + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", supplier_id='" + supplier_id + '\'' +
                ", purchase_price='" + purchase_price + '\'' +
                ", purchase_totle_price='" + purchase_totle_price + '\'' +
                ", sell_price='" + sell_price + '\'' +
                ", purchase_number='" + purchase_number + '\'' +
                ", stock_number='" + stock_number + '\'' +
                ", submit_date='" + submit_date + '\'' +
                ", isDelete='" + isDelete + '\'' +
                ", isBackup='" + isBackup + '\'' +
                ", uid='" + uid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", explains='" + explains + '\'' +
                ", goodsSpeci='" + goodsSpeci + '\'' +
                ", goodsCode='" + goodsCode + '\'' +
                ", goodsBarcode='" + goodsBarcode + '\'' +
                ", Othercost='" + Othercost + '\'' +
                ", realPayMoney='" + realPayMoney + '\'' +
                ", discounts='" + discounts + '\'' +
                ", PayWay='" + PayWay + '\'' +
                ", payables='" + payables + '\'' +
                ", Prices1='" + Prices1 + '\'' +
                ", Prices2='" + Prices2 + '\'' +
                ", Prices3='" + Prices3 + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", duedate='" + duedate + '\'' +
                ", warehouseID='" + warehouseID + '\'' +
                ", fonlyid='" + fonlyid + '\'' +
                ", Image='" + Image + '\'' +
                ", productionDate='" + productionDate + '\'' +
                ", begoodTime='" + begoodTime + '\'' +
                ", factory='" + factory + '\'' +
                ", receivableType='" + receivableType + '\'' +
                ", goodName='" + goodName + '\'' +
                '}';
    }

    /**
     * Numbers become text by concatenation, so a purchase_price of 2.5f becomes "2.5". Dates go
     * through DateUtil.dateToStr, except the optional dates, which are checked for null first.
     */
    public void clone(TableBatch tableBatch){
        //caigou
        isBackup = tableBatch.getIsBackup()+"";
        isDelete = tableBatch.getIsDelete()+"";
        onlyID = tableBatch.getOnlyId();
        uid = tableBatch.getUid()+"";
        goods_id = tableBatch.getGoods_id();
        purchase_number = tableBatch.getPurchase_number()+"";
        purchase_price = tableBatch.getPurchase_price()+"";
        purchase_totle_price = tableBatch.getPurchase_totle_price()+"";
        sell_price = tableBatch.getSell_price()+"";
        stock_number = tableBatch.getStock_number()+"";
        submit_date = DateUtil.dateToStr(tableBatch.getSubmit_date());
        supplier_id = tableBatch.getSupplier_id();
        create_time = DateUtil.dateToStr(tableBatch.getCreate_time());
        modify_time = DateUtil.dateToStr(tableBatch.getModify_time());
        explains = tableBatch.getExplain();
        goodsSpeci = tableBatch.getGoodsSpeci();
        goodsCode = tableBatch.getGoodsCode();
        goodsBarcode = tableBatch.getGoodsBarcode();
        Othercost = tableBatch.getOthercost()+"";
        realPayMoney = tableBatch.getRealPayMoney()+"";
        discounts = tableBatch.getDiscount()+"";
        PayWay = tableBatch.getPayWay()+"";
        payables = tableBatch.getPayables()+"";
        Prices1 = tableBatch.getPrices1() +"";
        Prices2 = tableBatch.getPrices2()+"";
        Prices3 = tableBatch.getPrices3()+"";
        if(Util.isEmpty(tableBatch.getImage())){
            Image = "";
            imageURL = "";
        }else if(tableBatch.getImage().contains("http://") || tableBatch.getImage().contains("https://")){
            Image  = tableBatch.getImage();
            imageURL = tableBatch.getImage();
        }else{
            Image = "";
            imageURL = "";
        }
        // A missing due date becomes "", which cloneTable treats as unset.
        duedate = tableBatch.getDuedate()!=null?DateUtil.dateToStr(tableBatch.getDuedate()):"";
        warehouseID = tableBatch.getWarehouseID();
        fonlyid = tableBatch.getFonlyid();
        productionDate = tableBatch.getProduceDate()!=null?DateUtil.dateToStr(tableBatch.getProduceDate()):"";
        // A missing validity date becomes null here, not "". cloneTable checks for both, so either
        // value leaves valideDate unset.
        begoodTime = tableBatch.getValideDate()!=null?DateUtil.dateToStr(tableBatch.getValideDate()):null;
        // A null manufacturer becomes "", so cloneTable writes "" back rather than null.
        factory = tableBatch.getProCompany()==null?"":tableBatch.getProCompany();
        receivableType = tableBatch.getReceivableType();
        goodName = tableBatch.getGoodName();
    }

    /**
     * Rebuilds the row from the strings. Each numeric field uses 0 or 0.0f when empty and
     * otherwise must parse, or a NumberFormatException escapes.
     */
    public TableBatch cloneTable(){
        TableBatch tableBatch = new TableBatch();
        tableBatch.setIsBackup(Util.isEmpty(isBackup)?0:Integer.parseInt(isBackup));
        tableBatch.setIsDelete(Util.isEmpty(isDelete)?0:Integer.parseInt(isDelete));
        tableBatch.setOnlyId(onlyID);
        tableBatch.setUid(uid);
        tableBatch.setGoods_id(goods_id);
        // Quantities and prices are floats, so "12.5" becomes 12.5f and "" becomes 0.0f.
        tableBatch.setPurchase_number(Util.isEmpty(purchase_number)?0.0f:Float.parseFloat(purchase_number));
        tableBatch.setPurchase_price(Util.isEmpty(purchase_price)?0.0f:Float.parseFloat(purchase_price));
        tableBatch.setPurchase_totle_price(Util.isEmpty(purchase_totle_price)?0.0f:Float.parseFloat(purchase_totle_price));
        tableBatch.setSell_price(Util.isEmpty(sell_price)?0.0f:Float.parseFloat(sell_price));
        tableBatch.setStock_number(Util.isEmpty(stock_number)?0.0f:Float.parseFloat(stock_number));
        // "-" marks a formatted date for DateUtil.strToDate, and any other text is parsed as epoch
        // milliseconds. An empty submit_date leaves the row's date unset.
        if(!Util.isEmpty(submit_date)) {
            tableBatch.setSubmit_date(submit_date.contains("-") ? DateUtil.strToDate(submit_date) : DateUtil.longToDate(Long.parseLong(submit_date)));
        }
        tableBatch.setSupplier_id(supplier_id);

        if(!Util.isEmpty(create_time)) {
            tableBatch.setCreate_time(create_time.contains("-") ? DateUtil.strToDate(create_time) : DateUtil.longToDate(Long.parseLong(create_time)));
        }
        if(!Util.isEmpty(modify_time)) {
            tableBatch.setModify_time(modify_time.contains("-") ? DateUtil.strToDate(modify_time) : DateUtil.longToDate(Long.parseLong(modify_time)));
        }
        tableBatch.setExplain(explains);
        tableBatch.setGoodsSpeci(goodsSpeci);
        tableBatch.setGoodsCode(goodsCode);
        tableBatch.setGoodsBarcode(goodsBarcode);
        tableBatch.setOthercost(Util.isEmpty(Othercost)?0.0f:Float.parseFloat(Othercost));
        tableBatch.setRealPayMoney(Util.isEmpty(realPayMoney)?0.0f:Float.parseFloat(realPayMoney));
        tableBatch.setDiscount(Util.isEmpty(discounts)?0.0f:Float.parseFloat(discounts));
        // PayWay is an integer column, so a value such as "1.0" would fail Integer.parseInt.
        tableBatch.setPayWay(Util.isEmpty(PayWay)?0:Integer.parseInt(PayWay));
        tableBatch.setPayables(Util.isEmpty(payables)?0.0f:Float.parseFloat(payables));
        tableBatch.setPrices1(Util.isEmpty(Prices1)?0.0f:Float.parseFloat(Prices1));
        tableBatch.setPrices2(Util.isEmpty(Prices2)?0.0f:Float.parseFloat(Prices2));
        tableBatch.setPrices3(Util.isEmpty(Prices3)?0.0f:Float.parseFloat(Prices3));
        // An image cleared by clone is skipped here, so the new row keeps its default image value.
        if(!Util.isEmpty(imageURL)) {
            tableBatch.setImage(imageURL);
        }
        if(!Util.isEmpty(duedate)) {
            tableBatch.setDuedate(duedate.contains("-") ? DateUtil.strToDate(duedate) : DateUtil.longToDate(Long.parseLong(duedate)));
        }
        tableBatch.setWarehouseID(warehouseID);
        tableBatch.setFonlyid(fonlyid);
        tableBatch.setProCompany(factory);
        // These two fields are checked for null as well as emptiness, because clone can set
        // begoodTime to null.
        if (productionDate != null && !productionDate.isEmpty()) {
            tableBatch.setProduceDate(productionDate.contains("-") ? DateUtil.strToDate(productionDate) : DateUtil.longToDate(Long.parseLong(productionDate)));
        }
        if (begoodTime != null && !begoodTime.isEmpty()) {
            tableBatch.setValideDate(begoodTime.contains("-") ? DateUtil.strToDate(begoodTime) : DateUtil.longToDate(Long.parseLong(begoodTime)));
        }
        tableBatch.setReceivableType(receivableType);
        tableBatch.setGoodName(goodName);
        return tableBatch;
    }
}
