/*
 * Builds one row per goods item in an inventory list, showing the stock batches of that item that
 * match the current filter type and search terms. For each row, getView queries the batch table
 * with hand-built SQL and then renders one of three layouts: full details with action buttons for
 * a single batch, summed and averaged figures with a nested expandable batch list for several
 * batches, or a bare row for none. The action buttons open stock, edit and supplier screens, write
 * an offsetting batch record, or forward image taps to a listener. Refresh requests from the
 * buttons and from the nested BatchListAdapter come back through notifyDataSetChanged and the
 * hosting InventoryActivity's inventory total, so the host context must be that activity. The
 * per-user TableConfig loaded in the constructor supplies the day window used for the expiry
 * checks.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.EditGoodsActivity;
import com.sysazo.inventory.activity.InventoryActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.activity.SupplierDetailActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.NoScrollListview;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;

public class GoodsInvenListAdapter extends BaseAdapter {
    /**
     * Selects the batch filter in getView: 0 all, 1 stock above zero, 2 stock at or below zero, 3
     * stock at or above zero, 4 stock at or above zero and expiring within the configured window;
     * any other value runs no query and gives every row the empty-batch layout.
     */
    private int type;
    private List<TableGoods> goods;
    /**
     * Formats with at most two decimals and no trailing zeros, so 2.50 prints as "2.5" and 3.456
     * as "3.46".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private Context mContext;
    /**
     * Semicolon-separated search terms; each term is matched against barcode, name and explanation
     * of the batches.
     */
    private String searchStr;

    /**
     * Device id appended to generated batch ids; it is empty rather than null when the device
     * reports none.
     */
    private String str_imei;
    /**
     * Never null once the constructor ends; its valid-day count drives both the case-4 query and
     * the expiry label.
     */
    private TableConfig tableConfig = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Lock taken only by refush when it swaps the goods list.
     */
    private final Object object = new Object();
    /**
     * Second-precision pattern used both for the submit-time label and by getCurrentTime to drop
     * milliseconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ImageOptions imageOptions;

    /**
     * Receives image taps from single-batch rows and, forwarded, from the nested batch lists.
     */
    private ClickItemImageViewListener clickItemImageViewListener;

    public GoodsInvenListAdapter(Context mContext, List<TableGoods> goods, int type, String searchStr) {
        this.mContext = mContext;
        this.goods = goods;
        this.type = type;
        this.searchStr = searchStr;
        // TextUtils.isEmpty covers both null and "", so str_imei always ends up a string.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        str_imei = tm.getDeviceId();
        if (TextUtils.isEmpty(str_imei)) {
            str_imei = "";
        }
        imageOptions = BaseApplication.getImageOptions(R.drawable.img_defualt);
        // Loads the config row of the user id stored in preferences, with an empty string when
        // none is stored; a DbException is printed and swallowed.
        try {
            tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", SPUtils.get(mContext, "用户id", "")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A default TableConfig stands in when the lookup failed or found nothing, so later
        // getValidDay calls have an object to work on.
        if (tableConfig == null) {
            tableConfig = new TableConfig();
        }
    }

    public void setOnClickItemImageViewListener(ClickItemImageViewListener listener) {
        clickItemImageViewListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no visibility,
        // tag or listener carries over from an earlier row; every view starts in its layout's
        // default state.
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.goods_inven_list_item, null);
        TextView tv_name = ViewHorldUtil.get(itemView, R.id.tv_name);
        TextView tv_purchas_price = ViewHorldUtil.get(itemView, R.id.tv_purchas_price);
        TextView tv_inventory = ViewHorldUtil.get(itemView, R.id.tv_inventory);
        TextView tv_price = ViewHorldUtil.get(itemView, R.id.tv_price);
        final TextView tv_supplier = ViewHorldUtil.get(itemView, R.id.tv_supplier);
        final TextView tv_explain = ViewHorldUtil.get(itemView, R.id.tv_explain);
        NoScrollListview lv_batch = ViewHorldUtil.get(itemView, R.id.lv_batch);
        LinearLayout ll_batch = ViewHorldUtil.get(itemView, R.id.ll_batch);
        final ImageView iv_down = ViewHorldUtil.get(itemView, R.id.iv_down);
        LinearLayout ll_main = ViewHorldUtil.get(itemView, R.id.ll_main);
        TextView iv_edit = ViewHorldUtil.get(itemView, R.id.iv_edit);
        TextView tv_cover = ViewHorldUtil.get(itemView, R.id.tv_cover);
        TextView tv_delete = ViewHorldUtil.get(itemView, R.id.tv_delete);
        final ImageView iv_img = ViewHorldUtil.get(itemView, R.id.iv_img);
        final ImageView iv_dept = ViewHorldUtil.get(itemView, R.id.iv_dept);
        final TextView tv_cost = ViewHorldUtil.get(itemView, R.id.tv_cost);
        final TextView tv_time = ViewHorldUtil.get(itemView, R.id.tv_time);
        final TextView valideView = ViewHorldUtil.get(itemView, R.id.valideDate_view);

        tv_name.setText(goods.get(position).getName());
        List<TableBatch> batchs = new ArrayList<TableBatch>();
        // Same list object as batchs, so the click listeners created below read the batches that
        // the switch adds to it.
        final List<TableBatch> finalBatchs = batchs;
        try {
            switch (type) {
                case 0:
                    StringBuffer sb = new StringBuffer();
                    // Case 0 keeps every non-deleted batch of this goods item that matches any
                    // search term, newest submit date first.
                    sb.append("select * from tb_goods_batch" +
                            " where goods_id = '" + goods.get(position).getOnlyId() + "' and isDelete = 0 and (");
                    // Each term adds three LIKE clauses joined by "or"; "ab;cd" gives six. An
                    // empty searchStr splits into one empty term, giving '%%' patterns. A null
                    // searchStr throws here, which the outer catch turns into a row with only the
                    // name filled in.
                    for (String str : searchStr.split(";")) {
                        // quotes doubled so the term stays inside the SQL string literal
                        String code = str.replace("'", "''");
                        sb.append(" goodsBarcode like '%" + code + "%' or goodName like '%" + code + "%' or explains like '%" + code + "%' or ");
                    }
                    // drop the trailing "or "
                    sb.delete(sb.length() - 3, sb.length());
                    sb.append(") order by submit_date desc");
                    Cursor cursor = DbManage.manager.execQuery(sb.toString());
                    if (cursor.moveToFirst()) {
                        do {
                            TableBatch tableBatch = new TableBatch();
                            tableBatch.cloneData(cursor);
                            batchs.add(tableBatch);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    break;
                case 1:
                    // Case 1 is case 0 with stock_number above zero.
                    StringBuffer sb_2 = new StringBuffer();
                    sb_2.append("select * from tb_goods_batch" +
                            " where goods_id = '" + goods.get(position).getOnlyId() + "' and isDelete = 0 and stock_number > 0 " +
                            " and (");
                    for (String str : searchStr.split(";")) {
                        String code = str.replace("'", "''");
                        sb_2.append(" goodsBarcode like '%" + code + "%' or goodName like '%" + code + "%' or explains like '%" + code + "%' or ");
                    }
                    sb_2.delete(sb_2.length() - 3, sb_2.length());
                    sb_2.append(") order by submit_date desc ");
                    Cursor cursor1 = DbManage.manager.execQuery(sb_2.toString());
                    if (cursor1.moveToFirst()) {
                        do {
                            TableBatch tableBatch = new TableBatch();
                            tableBatch.cloneData(cursor1);
                            batchs.add(tableBatch);
                        } while (cursor1.moveToNext());
                    }
                    cursor1.close();
                    break;
                case 2:
                    // Case 2 is case 0 with stock_number at or below zero.
                    StringBuffer sb_3 = new StringBuffer();
                    sb_3.append("select * from tb_goods_batch" +
                            " where goods_id = '" + goods.get(position).getOnlyId() + "' and isDelete = 0 and stock_number <= 0 " +
                            " and (");
                    for (String str : searchStr.split(";")) {
                        String code = str.replace("'", "''");
                        sb_3.append(" goodsBarcode like '%" + code + "%' or goodName like '%" + code + "%' or explains like '%" + code + "%' or ");
                    }
                    sb_3.delete(sb_3.length() - 3, sb_3.length());
                    sb_3.append(") order by submit_date desc ");
                    Cursor cursor2 = DbManage.manager.execQuery(sb_3.toString());
                    if (cursor2.moveToFirst()) {
                        do {
                            TableBatch tableBatch = new TableBatch();
                            tableBatch.cloneData(cursor2);
                            batchs.add(tableBatch);
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                    break;
                case 3:
                    // Case 3 is case 0 with stock_number at or above zero.
                    StringBuffer sb_5 = new StringBuffer();
                    sb_5.append("select * from tb_goods_batch" +
                            " where goods_id = '" + goods.get(position).getOnlyId() + "' and isDelete = 0 and stock_number >= 0 " +
                            " and (");
                    for (String str : searchStr.split(";")) {
                        String code = str.replace("'", "''");
                        sb_5.append(" goodsBarcode like '%" + code + "%' or goodName like '%" + code + "%' or explains like '%" + code + "%' or ");
                    }
                    sb_5.delete(sb_5.length() - 3, sb_5.length());
                    sb_5.append(") order by submit_date desc ");
                    Cursor cursor4 = DbManage.manager.execQuery(sb_5.toString());
                    if (cursor4.moveToFirst()) {
                        do {
                            TableBatch tableBatch = new TableBatch();
                            tableBatch.cloneData(cursor4);
                            batchs.add(tableBatch);
                        } while (cursor4.moveToNext());
                    }
                    cursor4.close();
                    break;
                case 4:
                    // Case 4 cutoff is local midnight at the start of today plus validDay days:
                    // with validDay 7 and a current time of 15:30 on the 10th, the query keeps
                    // batches whose valideDate is at or before 00:00:00 on the 17th.
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(System.currentTimeMillis());
                    instance.add(Calendar.DATE, tableConfig.getValidDay());
                    instance.set(Calendar.HOUR_OF_DAY, 0);
                    instance.set(Calendar.MINUTE, 0);
                    instance.set(Calendar.SECOND, 0);

                    StringBuffer sb_6 = new StringBuffer();
                    // valideDate is compared against the cutoff as epoch milliseconds taken from
                    // the Calendar.
                    sb_6.append("select * from tb_goods_batch" +
                            " where goods_id = '" + goods.get(position).getOnlyId() + "' and isDelete = 0 and stock_number >= 0 " +
                            " and valideDate <=" + instance.getTime().getTime() + " and (");
                    for (String str : searchStr.split(";")) {
                        String code = str.replace("'", "''");
                        sb_6.append(" goodsBarcode like '%" + code + "%' or goodName like '%" + code + "%' or explains like '%" + code + "%' or ");
                    }
                    sb_6.delete(sb_6.length() - 3, sb_6.length());
                    sb_6.append(") order by submit_date desc ");
                    Cursor cursor6 = DbManage.manager.execQuery(sb_6.toString());
                    if (cursor6.moveToFirst()) {
                        do {
                            TableBatch tableBatch = new TableBatch();
                            tableBatch.cloneData(cursor6);
                            batchs.add(tableBatch);
                        } while (cursor6.moveToNext());
                    }
                    cursor6.close();
                    break;
            }

            // A single matching batch gets the full detail layout and the cover, edit and image
            // actions.
            if (batchs.size() == 1) {
                iv_img.setVisibility(View.VISIBLE);
                tv_purchas_price.setText("进价:" + df.format(batchs.get(0).getPurchase_price()));
                tv_inventory.setText("库存量:" + df.format(batchs.get(0).getStock_number()));
                tv_price.setText("售价:" + df.format(batchs.get(0).getSell_price()));
                // Cost here is purchased quantity times purchase price: 10 units at 2.5 show
                // "成本:25".
                tv_cost.setText("成本:" + df.format(batchs.get(0).getPurchase_number() * batchs.get(0).getPurchase_price()));
                // The payable marker shows only when the batch has a nonzero payable amount.
                if (batchs.get(0).getPayables() == 0 && batchs.get(0).getPayables() == 0) {
                    iv_dept.setVisibility(View.GONE);
                } else {
                    iv_dept.setVisibility(View.VISIBLE);
                }
                if (batchs.get(0).getImage() != null && !Util.isEmpty(batchs.get(0).getImage())) {
                    iv_img.setVisibility(View.VISIBLE);
                    if (batchs.get(0).getImage().contains("http://") || batchs.get(0).getImage().contains("https://")) {
                        Glide.with(mContext).load(batchs.get(0).getImage()).into(iv_img);
                    } else {
                        File file = new File(batchs.get(0).getImage());
                        if (file.exists() && file.isFile()) {
                            Glide.with(mContext).load(file).into(iv_img);
                        }
                    }
                } else {
                    iv_img.setVisibility(View.GONE);
                }
                if (!Util.isEmpty(batchs.get(0).getExplain())) {
                    tv_explain.setText("产品说明:" + batchs.get(0).getExplain());
                    tv_explain.setVisibility(View.VISIBLE);
                } else {
                    tv_explain.setVisibility(View.GONE);
                    tv_explain.setText("产品说明:");
                }
                // The expiry label compares against now plus validDay days at the current time of
                // day, not the midnight cutoff used by the case-4 query.
                if (batchs.get(0).getValideDate() != null) {
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(System.currentTimeMillis());
                    instance.add(Calendar.DATE, tableConfig.getValidDay());
                    if (batchs.get(0).getValideDate().compareTo(instance.getTime()) <= 0) {
                        valideView.setText("过期日期：" + dateFormat.format(batchs.get(0).getValideDate()));
                        valideView.setVisibility(View.VISIBLE);
                    } else {
                        valideView.setVisibility(View.GONE);
                    }
                } else {
                    valideView.setVisibility(View.GONE);
                }
                // Supplier looked up by the batch's supplier_id; only the first match is used by
                // the label and the click actions.
                final List<TableSupplier> suppliers = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", batchs.get(0).getSupplier_id()).findAll();
                if (suppliers != null && suppliers.size() > 0) {
                    if (!Util.isEmpty(suppliers.get(0).getName())) {
                        tv_supplier.setText("供应商:" + suppliers.get(0).getName());
                        tv_supplier.setVisibility(View.VISIBLE);
                    } else {
                        tv_supplier.setText("供应商:无");
                        tv_supplier.setVisibility(View.GONE);
                    }
                    // Opens the supplier detail screen with the first matching supplier as the
                    // "client" extra.
                    tv_supplier.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SupplierDetailActivity.class);
                            intent.putExtra("client", suppliers.get(0));
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    tv_supplier.setText("供应商:无");
                    tv_supplier.setVisibility(View.GONE);
                }
                // Collapses the batch-list controls for this layout and makes the supplier label
                // visible, overriding the GONE chosen in the supplier branch above.
                iv_down.setVisibility(View.GONE);
                ll_batch.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                tv_cover.setVisibility(View.VISIBLE);
                iv_edit.setVisibility(View.VISIBLE);
                tv_supplier.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.VISIBLE);
                // Shows the batch submit date to the second.
                tv_time.setText(sdf.format(batchs.get(0).getSubmit_date()));
                // Copies the goods name onto the batch so the screens opened below and the
                // offsetting record receive it.
                finalBatchs.get(0).setGoodName(goods.get(position).getName());
                // Opens StockActivity for this batch in inventory mode, adding the supplier only
                // when one was found.
                tv_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, StockActivity.class);
                        intent.putExtra("batch", finalBatchs.get(0));
                        intent.putExtra("isInven", true);
                        if (suppliers != null && suppliers.size() > 0) {
                            intent.putExtra("supplier", suppliers.get(0));
                        }
                        mContext.startActivity(intent);
                    }
                });
                // Opens EditGoodsActivity for this batch with batch_num "01" and, if found, the
                // supplier.
                iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_edit = new Intent(mContext, EditGoodsActivity.class);
                        intent_edit.putExtra("batch", finalBatchs.get(0));
                        intent_edit.putExtra("batch_num", "01");
                        if (suppliers != null && suppliers.size() > 0) {
                            intent_edit.putExtra("supplier", suppliers.get(0));
                        }
                        mContext.startActivity(intent_edit);
                    }
                });

                if (batchs.get(0).getStock_number() == 0) {
                    tv_delete.setVisibility(View.GONE);
                } else {
                    tv_delete.setVisibility(View.GONE);
                }

                // Zeroes the batch's stock by saving a new offsetting batch record that copies the
                // original fields with negated quantities, then setting the original's stock to 0
                // and saving it.
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            TableBatch tableBatch = new TableBatch();
                            // New id is the second-precision current time in milliseconds, a
                            // five-digit random number and the device id concatenated.
                            tableBatch.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
                            tableBatch.setFonlyid(finalBatchs.get(0).getOnlyId());
                            tableBatch.setGoods_id(finalBatchs.get(0).getGoods_id());
                            tableBatch.setSupplier_id(finalBatchs.get(0).getSupplier_id());
                            tableBatch.setPurchase_price(finalBatchs.get(0).getPurchase_price());
                            tableBatch.setSell_price(finalBatchs.get(0).getSell_price());
                            // Purchase and stock quantities are both negated stock: a batch
                            // holding 4 gets a record of -4.
                            tableBatch.setPurchase_number(-finalBatchs.get(0).getStock_number());
                            tableBatch.setStock_number(-finalBatchs.get(0).getStock_number());
                            // Total price is negated stock times purchase price, rounded through
                            // df: 4 units at 2.5 store -10.0.
                            tableBatch.setPurchase_totle_price(Float.parseFloat(df.format(-finalBatchs.get(0).getStock_number() * finalBatchs.get(0).getPurchase_price())));
                            tableBatch.setGoodName(finalBatchs.get(0).getGoodName());
                            tableBatch.setExplain(finalBatchs.get(0).getExplain());
                            tableBatch.setSubmit_date(getCurrentTime());
                            tableBatch.setIsBackup(0);
                            tableBatch.setIsDelete(0);
                            //保存用户id
                            tableBatch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                            tableBatch.setCreate_time(getCurrentTime());
                            tableBatch.setModify_time(getCurrentTime());
                            tableBatch.setImage(finalBatchs.get(0).getImage());
                            tableBatch.setGoodsCode(finalBatchs.get(0).getGoodsCode());
                            tableBatch.setGoodsBarcode(finalBatchs.get(0).getGoodsBarcode());
                            tableBatch.setGoodsSpeci(finalBatchs.get(0).getGoodsSpeci());
                            tableBatch.setOthercost(finalBatchs.get(0).getOthercost());
                            tableBatch.setDiscount(finalBatchs.get(0).getDiscount());
                            tableBatch.setRealPayMoney(finalBatchs.get(0).getRealPayMoney());
                            tableBatch.setPayWay(finalBatchs.get(0).getPayWay());
                            tableBatch.setPayables(finalBatchs.get(0).getPayables());
                            tableBatch.setPrices1(finalBatchs.get(0).getPrices1());
                            tableBatch.setPrices2(finalBatchs.get(0).getPrices2());
                            tableBatch.setPrices3(finalBatchs.get(0).getPrices3());
                            tableBatch.setDuedate(finalBatchs.get(0).getDuedate());
                            tableBatch.setWarehouseID(finalBatchs.get(0).getWarehouseID());
                            // The offsetting record is saved before the original is changed; a
                            // DbException from either save is swallowed, so the original may keep
                            // its stock.
                            DbManage.manager.save(tableBatch);

                            //更新数据
                            finalBatchs.get(0).setStock_number(0);
                            finalBatchs.get(0).setIsBackup(0);
                            //更新数据到数据库中
                            DbManage.manager.saveOrUpdate(finalBatchs.get(0));
                        } catch (DbException e) {
                        }
                        // Runs whether or not the saves succeeded; the cast requires the adapter's
                        // context to be an InventoryActivity.
                        notifyDataSetChanged();
                        ((InventoryActivity) mContext).setAllInventoryNum();
                    }
                });

                // Forwards the goods row position and this batch's image path.
                iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != clickItemImageViewListener) {
                            clickItemImageViewListener.clickItem(position, finalBatchs.get(0).getImage());
                        }
                    }
                });
            } else if (batchs.size() > 1) {
                // Several batches get a summary row that expands into a nested list; per-batch
                // actions live in that nested list.
                iv_down.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
                tv_cover.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                tv_supplier.setVisibility(View.GONE);
                tv_explain.setVisibility(View.GONE);
                iv_dept.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
                // A Boolean tag on iv_down records the state: true means collapsed, so the next
                // tap expands. It is seeded from ll_batch's layout visibility and is set only in
                // this branch, the only one where iv_down is visible.
                if (ll_batch.getVisibility() == View.VISIBLE) {
                    iv_down.setTag(false);
                    iv_down.setImageResource(R.drawable.top);
                } else {
                    iv_down.setTag(true);
                    iv_down.setImageResource(R.drawable.down);
                }

                // Quantity and stock are summed over all batches, but price and cost sums include
                // only batches with nonzero stock.
                float totle_number = 0, totle_stock = 0, totle_purchas_price = 0, totle_sell_price = 0, total_cost = 0;
                for (TableBatch tb : batchs) {
                    totle_number += tb.getPurchase_number();
                    totle_stock += tb.getStock_number();
                    // Worked example: A purchased 10, stock 5, price 2.5, total 25, sell 4; B
                    // purchased 5, stock 0. Stock 5, cost 12.5, purchase average 25/15 = 1.67,
                    // sell average 40/15 = 2.67.
                    if (tb.getStock_number() != 0) {
                        totle_purchas_price += tb.getPurchase_totle_price();
                        total_cost += tb.getStock_number() * tb.getPurchase_price();
                        totle_sell_price += tb.getSell_price() * tb.getPurchase_number();
                    }
                }
                tv_inventory.setText("库存量:" + df.format(totle_stock));
                tv_cost.setText("成本:" + df.format(total_cost));
                // Either sum being zero prints 0 instead of dividing.
                if (totle_purchas_price != 0 && totle_number != 0) {
                    tv_purchas_price.setText("进价均价:" + df.format(totle_purchas_price / totle_number));
                } else {
                    tv_purchas_price.setText("进价均价:0");
                }
                if (totle_sell_price != 0 && totle_number != 0) {
                    tv_price.setText("售价均价:" + df.format(totle_sell_price / totle_number));
                } else {
                    tv_price.setText("售价均价:0");
                }

                valideView.setVisibility(View.GONE);
                iv_img.setVisibility(View.GONE);

                // The nested adapter gets the same batch list; its refresh callback rebuilds this
                // adapter's rows and the activity's inventory total.
                final BatchListAdapter adapter = new BatchListAdapter(mContext, batchs);
                lv_batch.setAdapter(adapter);
                adapter.setOnRefreshBatchAdapter(new BatchListAdapter.RefreshBatchAdapter() {
                    @Override
                    public void refresh() {
                        notifyDataSetChanged();
                        ((InventoryActivity) mContext).setAllInventoryNum();
                    }
                });
                // Forwards the index within the nested batch list, not this goods row's position.
                adapter.setOnClickItemImageViewListener(new BatchListAdapter.ClickItemImageViewListener() {
                    @Override
                    public void clickItem(int selIndex, String img) {
                        if (null != clickItemImageViewListener) {
                            clickItemImageViewListener.clickItem(selIndex, img);
                        }
                    }
                });

                // Tapping the row body toggles the nested list exactly as the arrow does, both
                // flipping the same tag.
                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((Boolean) (iv_down.getTag())) {
                            iv_down.setTag(false);
                            iv_down.setImageResource(R.drawable.top);
                            ll_batch.setVisibility(View.VISIBLE);
                        } else {
                            iv_down.setTag(true);
                            iv_down.setImageResource(R.drawable.down);
                            ll_batch.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // No matching batch: action controls are hidden and the price and stock texts keep
                // their layout defaults.
                iv_down.setVisibility(View.GONE);
                ll_batch.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                tv_cover.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                tv_supplier.setVisibility(View.GONE);
                tv_explain.setVisibility(View.GONE);
                iv_dept.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception in querying or binding is printed, and the row keeps whatever was
            // bound before it.
            e.printStackTrace();
        }
        // Attached on every row, but reachable only where iv_down is visible, the multi-batch
        // case, where the tag has been set.
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) (iv_down.getTag())) {
                    iv_down.setTag(false);
                    iv_down.setImageResource(R.drawable.top);
                    ll_batch.setVisibility(View.VISIBLE);
                } else {
                    iv_down.setTag(true);
                    iv_down.setImageResource(R.drawable.down);
                    ll_batch.setVisibility(View.GONE);
                }
            }
        });

        return itemView;
    }

    /**
     * Replaces the goods list and redraws under the lock; the list is used as given.
     */
    public void refush(List<TableGoods> goods) {
        synchronized (object) {
            this.goods = goods;
            notifyDataSetChanged();
        }
    }

    /**
     * Formats now with sdf and parses it back, so the result has the milliseconds set to zero; on
     * a parse failure it returns the unrounded current time.
     */
    public Date getCurrentTime() {
        Date curr_date = new Date();
        Date curr_date_ = null;
        try {
            curr_date_ = sdf.parse(sdf.format(curr_date));
        } catch (ParseException e) {
            e.printStackTrace();
            curr_date_ = new Date();
        }
        return curr_date_;
    }

    /**
     * nextDouble lies in [0, 1), so scaling by 90000 and truncating gives 0 to 89999, and adding
     * 10000 gives a five-digit value from 10000 to 99999.
     */
    public int getRandom() {
        Random random = new Random();
        return (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;
    }

    /**
     * Receives a position and an image path; the position's meaning depends on the caller, goods
     * row or nested batch index.
     */
    public interface ClickItemImageViewListener {
        void clickItem(int position, String img);
    }

}
