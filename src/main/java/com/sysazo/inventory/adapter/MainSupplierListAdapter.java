/*
 * Fills a supplier list in which each row shows a supplier's name, remaining stock, total purchase
 * amount and amount still payable. getView sums the amounts live from the database for the current
 * user. A row whose id is -1 stands for goods with no supplier or with a deleted supplier.
 * getSectionForPosition and getPositionForSection map rows to the first letter of getSortLetters
 * for an alphabetical index, and updateListView swaps in a new list and redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

/**
 * 供应商进货adapter
 */
public class MainSupplierListAdapter extends BaseAdapter {

    /**
     * Backing rows; may be null, in which case getCount reports 0 and getItem returns null.
     */
    private List<TableSupplier> list = null;
    private Context mContext;
    /**
     * Shows at most two decimals and no trailing zeros, so 12.0 prints as 12 and 3.456 as 3.46.
     */
    public DecimalFormat df = new DecimalFormat("#.##");

    public MainSupplierListAdapter(Context mContext, List<TableSupplier> list) {
        this.list = list;
        this.mContext = mContext;
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return list == null || list.size() == 0 ? null : list.get(position);
    }

    /**
     * Every row reports id 0, so callers cannot tell rows apart by id.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // The four totals start at 0 and change only when a query row is read, and up to three
        // queries run on each call for this row.
        float total_money = 0;
        float total_real_money = 0;
        float total_repeat = 0;
        float stock_number = 0;
        // A recycled row view is kept; only a slot's first call inflates item_supplier.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_supplier, null);
        }
        TextView tv_name = (TextView) ViewHorldUtil.get(view, R.id.tv_name);
        TextView tv_total_money = (TextView) ViewHorldUtil.get(view, R.id.tv_total_money);
        TextView tv_pay = (TextView) ViewHorldUtil.get(view, R.id.tv_pay);
        TextView tv_stock = (TextView) ViewHorldUtil.get(view, R.id.tv_stock);

        try {
            if(list.get(position).getId()==-1){//供应商为空时计算所有供应商均为空的情况
                SqlInfo sql=new SqlInfo("select sum(purchase_totle_price),sum(realPayMoney),sum(discounts),sum(stock_number) from tb_goods_batch where isDelete = 0 and uid=? and (supplier_id = '' or supplier_id is null)");
                // The user id comes from SPUtils under the key 用户id, falling back to "100" when
                // none is stored.
                sql.addBindArg(new KeyValue("uid", String.valueOf(SPUtils.get(mContext,"用户id","100"))));
                Cursor c = DbManage.manager.execQuery(sql);
                // An aggregate query without GROUP BY returns exactly one row, so this loop
                // assigns once.
                while (c.moveToNext()) {

                    total_money=c.getFloat(0);
                    total_real_money=c.getFloat(1);
                    total_repeat=c.getFloat(2);
                    stock_number =c.getFloat(3);
                }
                c.close();
                // Adds batches that still point to a supplier whose own isDelete is 1, so goods of
                // removed suppliers count under the -1 row too; the join keeps only batches with
                // isDelete=0.
                SqlInfo sql1=new SqlInfo("select sum(tgb.purchase_totle_price),sum(tgb.realPayMoney),sum(tgb.discounts),sum(tgb.stock_number) from   tb_supplier  ts \n" +
                        "inner join tb_goods_batch  tgb on tgb.supplier_id=ts.onlyId  and tgb.isDelete=0\n" +
                        " where ts.uid=?  and   ts.isDelete=1");
                sql1.addBindArg(new KeyValue("uid", String.valueOf(SPUtils.get(mContext,"用户id","100"))));

                Cursor c1 = DbManage.manager.execQuery(sql1);
                while (c1.moveToNext()) {
                    total_money=total_money+c1.getFloat(0);
                    total_real_money=total_real_money+c1.getFloat(1);
                    total_repeat=total_repeat+c1.getFloat(2);
                    stock_number =stock_number+c1.getFloat(3);
                }
                c1.close();
            }else{

                // For a listed supplier only its live batches are summed, matched on its onlyId
                // rather than its id.
                SqlInfo sql=new SqlInfo("select sum(purchase_totle_price),sum(realPayMoney),sum(discounts),sum(stock_number) from tb_goods_batch where isDelete = 0 and uid=? and supplier_id = ?");
                sql.addBindArg(new KeyValue("uid", String.valueOf(SPUtils.get(mContext,"用户id","100"))));
                sql.addBindArg(new KeyValue("supplier_id", String.valueOf(list.get(position).getOnlyId())));
                Cursor c = DbManage.manager.execQuery(sql);
                while (c.moveToNext()) {

                    total_money=c.getFloat(0);
                    total_real_money=c.getFloat(1);
                    total_repeat=c.getFloat(2);
                    stock_number =c.getFloat(3);
                }
                c.close();
                // Repayments to this supplier count as paid: each PayAmount row is added to
                // total_real_money, and records with UId empty or '100' are accepted along with
                // the current user's.
                sql=new SqlInfo("select PayAmount from tb_paybackSupplier where SupplierID = ? and isDelete = 0 and (UId ='' or UId='100' or UId = ?)");
                sql.addBindArg(new KeyValue("SupplierID", String.valueOf(list.get(position).getOnlyId())));
                sql.addBindArg(new KeyValue("UId", String.valueOf(SPUtils.get(mContext,"用户id","100"))));

                c = DbManage.manager.execQuery(sql);
                while (c.moveToNext()) {

                    total_real_money+=c.getFloat(0);
                }
                c.close();
            }
            tv_stock.setText("剩余库存:"+df.format(stock_number));
            tv_total_money.setText("累计进货金额:"+df.format(total_money));
            // Payable is purchases minus discounts minus paid, for example 500 bought, 20 discount
            // and 300 paid gives 180.
            tv_pay.setText("应付款:"+df.format(total_money-total_repeat-total_real_money));

        } catch (DbException e) {
            // The name below is set outside the try, so it still runs after a database error.
            e.printStackTrace();
        }
        // 得到position下标的对象
        tv_name.setText(list.get(position).getName());

        return view;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first char of sortLetters as its int code, for example 66 for a row sorted
        // under B.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan in list order, so the first matching row wins; -1 means no row starts with
        // that letter.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 数据发生变化时更新列表
     *
     * @param list
     */
    public void updateListView(List<TableSupplier> list) {
        // Keeps the caller's list itself rather than a copy, so the adapter then reads whatever
        // that list holds.
        this.list = list;
        notifyDataSetChanged();
    }

}
