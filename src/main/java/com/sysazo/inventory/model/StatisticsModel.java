/*
 * Totals a user's stock and expected sales by running a raw SQL join of goods with their batches
 * and summing the cursor rows into public fields. isUpdate then says whether a cursor came back.
 */
package com.sysazo.inventory.model;

import android.database.Cursor;

import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.util.Logger;

public class StatisticsModel {
    public int purchaseNum=0;  //采购品种
    public float purchaseMoney=0;  //采购金额
    public float stockNum=0;  //库存数
    public int sellerNum=0;  //销售品种
    public float sellerMoney=0;  //预计销售金额
    public boolean isUpdate=false;  //是否更新
    public String uid;

    public void getModel(String uid) {
        this.uid = uid;
        // quotes are doubled so the uid stays inside the SQL string literal
        String safeUid = uid == null ? null : uid.replace("'", "''");
        // The cursor column indexes follow this select list: 4 is sell_price, 5 purchase_number, 6
        // stock_number and 7 purchase_totle_price. Reordering the columns changes every sum.
        String sql=" select tg.id,tg.name, tgb.goodName, tgb.purchase_price,tgb.sell_price,tgb.purchase_number,tgb.stock_number,tgb.purchase_totle_price " +
                " from tb_goods tg " +
                " left join tb_goods_batch tgb on tgb.goods_id = tg.onlyId " +
                " where tg.uid='"+safeUid+"' and tg.isDelete=0 order by tg.id asc ";
        Logger.myLog().e(sql);
        try {
            Cursor cursor = DbManage.manager.execQuery(sql);
            if (cursor != null) {
                // Each joined row adds to the totals, so a good with two batches counts twice in
                // purchaseNum. A batch with sell_price 2, purchase_number 3 and stock_number 5
                // adds 2 × (3 + 5) = 16 to sellerMoney. The totals add onto current values, so a
                // reused instance keeps growing.
                while (cursor.moveToNext()){
                    purchaseNum+=1;
                    purchaseMoney+=cursor.getFloat(7);
                    stockNum+=cursor.getFloat(6);
                    sellerMoney+=cursor.getFloat(4)*(cursor.getFloat(5)+cursor.getFloat(6));
                }
                cursor.close();
                // sellerNum is a separate count of TableGoods rows whose uid matches, with no
                // isDelete filter.
                sellerNum= (int) DbManage.manager.selector(TableGoods.class).where("uid", "=", uid).count();
                isUpdate=true;
            } else {
                isUpdate=false;
            }
            Logger.myLog().e("purchaseNum="+purchaseNum+" purchaseMoney="+purchaseMoney+"  stockNum="+stockNum +"   sellerNum="+sellerNum+"   sellerMoney="+sellerMoney);
        } catch (Exception e) {
            Logger.myLog().e("purchaseNum="+purchaseNum+" purchaseMoney="+purchaseMoney+"  stockNum="+stockNum +"   sellerNum="+sellerNum+"   sellerMoney="+sellerMoney);
            isUpdate=false;
        }
    }
}
