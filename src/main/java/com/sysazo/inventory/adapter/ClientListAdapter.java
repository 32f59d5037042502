/*
 * Lists stored clients in letter groups, each row showing the client name plus total sales and
 * outstanding debt computed live from the order tables. A row with an empty onlyId stands for
 * orders with no client, and also absorbs the sales of clients marked isDelete 1. Section headers
 * come from the first character of sortLetters: a row shows its letter only if it is the first row
 * with that letter, so grouping relies on the list being ordered by sortLetters. Tapping a row
 * opens ClientDetailActivity with that client.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.ClientDetailActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

public class ClientListAdapter extends BaseAdapter {

    private List<TableClient> list;
    private Context mContext;
    public DecimalFormat df = new DecimalFormat("#.##");

    public ClientListAdapter(Context context, List<TableClient> goodses) {
        this.list = goodses;
        this.mContext = context;
        // The list is never left null here or in updateListView, so getView and the section
        // methods index it without checks.
        if (list == null) {
            list = new ArrayList<TableClient>();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        if (list == null || list.size() == 0)
            return null;
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.client_list_item, null);
        }
        TextView tv_name = (TextView) ViewHorldUtil.get(convertView, R.id.tv_name);
        TextView tv_tel = (TextView) ViewHorldUtil.get(convertView, R.id.tv_tel);
        TextView tv_dialog = (TextView) ViewHorldUtil.get(convertView, R.id.catalog);
        TextView tv_money = (TextView) ViewHorldUtil.get(convertView, R.id.tv_money);
        TextView tv_arrears = (TextView) ViewHorldUtil.get(convertView, R.id.tv_arrears);

        tv_name.setText(list.get(i).getName());
        tv_tel.setText(list.get(i).getTel());
        // The phone number is still set but its view is hidden, so a row shows only the name and
        // the two totals.
        tv_tel.setVisibility(View.GONE);

        try {
            String sql = "";
            float money = 0;
            float arrears = 0;
            //执行查询消费金额查询
            if (Util.isEmpty(list.get(i).getOnlyId())) {
                sql = "select sum(tog.sales_volume) from tb_order_goods tog inner join tb_order tod on tod.onlyId = tog.order_id and tog.isDelete = 0 " +
                        "where (tod.custom_id is null or tod.custom_id = '') and  tod.isDelete = 0  and tod.uid = ?";
                Cursor cursor = query(sql, SPUtils.get(mContext, "用户id", "100"));
                while (cursor.moveToNext()) {
                    money = cursor.getFloat(0);
                }
                cursor.close();

                // 已删除客户的消费金额，计入未关联客户
                sql = "select sum(tog.sales_volume) " +
                        "   from    tb_client     tc " +
                        "inner join  tb_order  tod  " +
                        "     on      tc.onlyId=tod.custom_id and tod.isDelete=0 " +
                        "inner join  tb_order_goods tog  " +
                        "    on      tod.onlyId = tog.order_id and    tog.isDelete=0 " +
                        "where tc.uid=? and tc.isDelete=1";
                // This adds rather than assigns: money becomes unlinked-order sales plus the sales
                // of deleted clients.
                cursor = query(sql, SPUtils.get(mContext, "用户id", "100"));
                while (cursor.moveToNext()) {
                    money += cursor.getFloat(0);
                }
                cursor.close();

                sql = "select sum(Debt) from tb_order where (custom_id is null or custom_id = '') and isDelete = 0 and uid = ?";
                cursor = query(sql, SPUtils.get(mContext, "用户id", "100"));
                while (cursor.moveToNext()) {
                    arrears = cursor.getFloat(0);
                }
                cursor.close();
            } else {
                sql = "select sum(tog.sales_volume) from tb_order_goods tog inner join tb_order tod on tod.onlyId = tog.order_id and tog.isDelete = 0 " +
                        "where tod.custom_id = ? and  tod.isDelete = 0 and tod.uid = ?";
                // Bind arguments follow the order of the ? marks: the client's onlyId first, then
                // the user id.
                Cursor cursor = query(sql, list.get(i).getOnlyId(), SPUtils.get(mContext, "用户id", "100"));
                while (cursor.moveToNext()) {
                    money = cursor.getFloat(0);
                }
                cursor.close();

                sql = "select sum(Debt) from tb_order where custom_id = ? and isDelete = 0 and uid = ?";
                cursor = query(sql, list.get(i).getOnlyId(), SPUtils.get(mContext, "用户id", "100"));
                while (cursor.moveToNext()) {
                    arrears = cursor.getFloat(0);
                }
                cursor.close();

                sql = "select sum(PayAmount) from tb_paybackCustom where customID = ? and isDelete = 0";
                cursor = query(sql, list.get(i).getOnlyId());
                while (cursor.moveToNext()) {
                    // Arrears is order debt minus recorded paybacks, e.g. debts of 300 and
                    // paybacks of 120 show 180; it goes negative if paybacks exceed debt.
                    arrears = arrears - cursor.getFloat(0);
                }
                cursor.close();
            }

            // "#.##" keeps at most two decimals and drops trailing zeros, so 30.0 shows as 30 and
            // 12.5 as 12.5.
            tv_money.setText("消费金额:" + df.format(money));
            tv_arrears.setText("欠款:" + df.format(arrears));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // id 为 -1 的记录不打开详情
                    if (list.get(i).getId() != -1) {
                        Intent clientDetailIntent = new Intent(mContext, ClientDetailActivity.class);
                        // TableClient must be Serializable for this cast to succeed; the client
                        // travels under the extra key "client".
                        clientDetailIntent.putExtra("client", (Serializable) list.get(i));
                        mContext.startActivity(clientDetailIntent);
                    }

                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Example with sortLetters a, a, b: row 0 shows A, row 1 hides its header, row 2 shows B.
        // The header is set back to GONE because a recycled row may still show a letter.
        int section = getSectionForPosition(i);

        if (i == getPositionForSection(section)) {
            tv_dialog.setVisibility(View.VISIBLE);
            tv_dialog.setText(list.get(i).getSortLetters().toUpperCase());
        } else {
            tv_dialog.setVisibility(View.GONE);
        }
        return convertView;

    }

    // 以绑定参数执行查询
    private Cursor query(String sql, Object... args) throws DbException {
        // Each argument is bound positionally in its String.valueOf form with a null key, so
        // values never become part of the SQL text.
        SqlInfo sqlInfo = new SqlInfo(sql);
        for (Object arg : args) {
            sqlInfo.addBindArg(new KeyValue(null, String.valueOf(arg)));
        }
        return DbManage.manager.execQuery(sqlInfo);
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter, e.g. 'a' gives 97; sortLetters must be
        // non-empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    /***
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first matching row wins; -1 means no row starts with
        // that code, which getView never meets because it asks only for codes taken from existing
        // rows.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public void updateListView(List<TableClient> list) {
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<TableClient>();
        }
        notifyDataSetChanged();
    }
}
