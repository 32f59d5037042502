/*
 * Lists purchase batches, one row per TableBatch, in the same stock_invoicing_list_item layout the
 * sales list uses. Each bind queries the goods and the supplier by the batch's ids. It then shows
 * the submit date, the purchase and sell prices, the purchased quantity, the image, the supplier
 * and the explanation. The send and payment labels of the shared layout are always hidden, and
 * rows are recycled through convertView.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.ex.DbException;

public class StockInvoicingAdapter extends BaseAdapter {
    private DecimalFormat df = new DecimalFormat("#.##");

    private List<TableBatch> batchs;
    private Context mContext;

    public StockInvoicingAdapter(Context mContext,
                                 List<TableBatch> batchs) {
        this.batchs = batchs;
        this.mContext = mContext;
    }

    /**
     * Stores the new list by reference and asks the list view to redraw.
     */
    public void refresh(List<TableBatch> batchs) {
        this.batchs = batchs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return batchs != null ? batchs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Neither the item nor its id is exposed; both return fixed values.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.stock_invoicing_list_item, null);
        }
        try {
            List<TableGoods> goods = DbManage.manager.selector(TableGoods.class).
                    where("onlyId", "=", batchs.get(position).getGoods_id()).findAll();
            List<TableSupplier> suppliers = DbManage.manager.selector(TableSupplier.class)
                    .where("onlyId", "=", batchs.get(position).getSupplier_id()).findAll();

            TextView tv_time = ViewHorldUtil.get(convertView, R.id.tv_time);
            TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
            TextView tv_paid = ViewHorldUtil.get(convertView, R.id.tv_paid);
            TextView tv_price = ViewHorldUtil.get(convertView, R.id.tv_price);
            TextView tv_number = ViewHorldUtil.get(convertView, R.id.tv_number);
            TextView tv_explains = ViewHorldUtil.get(convertView, R.id.tv_explains);
            TextView tv_is_send = ViewHorldUtil.get(convertView, R.id.tv_is_send);
            TextView is_receivables = ViewHorldUtil.get(convertView, R.id.is_receivables);
            TextView tv_client = ViewHorldUtil.get(convertView, R.id.tv_client);
            ImageView batchView = ViewHorldUtil.get(convertView, R.id.batchView);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            tv_time.setText(sdf.format(batchs.get(position).getSubmit_date()));
            // Prices are shown as stored on the batch, with no division by a count, unlike the
            // sales adapter.
            tv_paid.setText("进价:" + df.format(batchs.get(position).getPurchase_price()));
            tv_price.setText("售价:" + df.format(batchs.get(position).getSell_price()));
            tv_number.setText("数量:" + df.format(batchs.get(position).getPurchase_number()));

            // Same image rule as the sales list: URLs go to Glide, other values must be an
            // existing regular file, and otherwise the view is GONE.
            if (batchs.get(position).getImage() != null && !Util.isEmpty(batchs.get(position).getImage())) {
                batchView.setVisibility(View.VISIBLE);
                if (batchs.get(position).getImage().contains("http://") || batchs.get(position).getImage().contains("https://")) {
                    Glide.with(mContext).load(batchs.get(position).getImage()).into(batchView);
                } else {
                    File file = new File(batchs.get(position).getImage());
                    if(file.exists()&& file.isFile()){
                        Glide.with(mContext).load(file).into(batchView);
                    } else {
                        batchView.setVisibility(View.GONE);
                    }
                }
            } else {
                batchView.setVisibility(View.GONE);
            }

            // The colour follows stock_number while the text shows purchase_number. A stock of 0
            // stays black, and only a negative value such as -3 turns the quantity red.
            if (batchs.get(position).getStock_number() >= 0) {
                tv_number.setTextColor(Color.BLACK);
            } else {
                tv_number.setTextColor(Color.RED);
            }

            if (goods != null && goods.size() > 0) {
                tv_name.setText(goods.get(0).getName());
            } else {
                tv_name.setText("");
            }

            // Set to GONE on every bind, so a recycled row never shows these labels for a batch.
            tv_is_send.setVisibility(View.GONE);
            is_receivables.setVisibility(View.GONE);

            // Falls back to the placeholder when no supplier matches or its name is null; an empty
            // name still shows the bare prefix.
            if (suppliers != null && suppliers.size() > 0) {
                if (suppliers.get(0).getName() != null) {
                    tv_client.setText("供应商:" + suppliers.get(0).getName());
                } else {
                    tv_client.setText("供应商:无");
                }
            } else {
                tv_client.setText("供应商:无");
            }
            // Without an explanation only the label prefix is shown, whereas the sales list shows
            // a placeholder.
            if (!Util.isEmpty(batchs.get(position).getExplain())) {
                tv_explains.setText("产品说明:" + batchs.get(position).getExplain());
            } else {
                tv_explains.setText("产品说明:");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
