/*
 * Lists sold order lines, one row per TableOrderGoods, and reuses the stock_invoicing_list_item
 * layout. For each row getView queries the batch, the goods and the parent order by their onlyId
 * values, and then queries the client through that order's custom_id. It derives per-unit cost and
 * price and sets the name, client, image, send and payment icons, and explanation. Rows are
 * recycled through convertView, so each bind sets visible state explicitly instead of relying on
 * layout defaults.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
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
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.ex.DbException;

public class SellInvoicingAdapter extends BaseAdapter {
    private DecimalFormat df = new DecimalFormat("#.##");
    private List<TableOrderGoods> orderGoodses;
    private Context mContext;

    public SellInvoicingAdapter(Context mContext,
                                List<TableOrderGoods> orderGoodses) {
        this.orderGoodses = orderGoodses;
        this.mContext = mContext;
    }

    /**
     * Stores the given list by reference; notifyDataSetChanged makes the list view call getCount
     * and getView again.
     */
    public void refresh(List<TableOrderGoods> orderGoodses) {
        this.orderGoodses = orderGoodses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data is loaded.
        return orderGoodses != null ? orderGoodses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orderGoodses != null ? orderGoodses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.stock_invoicing_list_item, null);
        }
        try {
            TableBatch batch = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", orderGoodses.get(position).getGoods_batch_id()).findFirst();
            List<TableGoods> goods = DbManage.manager.selector(TableGoods.class).
                    where("onlyId", "=", orderGoodses.get(position).getGoods_id()).findAll();
            List<TableOrder> orders = DbManage.manager.selector(TableOrder.class).
                    where("onlyId", "=", orderGoodses.get(position).getOrder_id()).findAll();
            // The client is reached through the order, using the custom_id of the first matching
            // order.
            List<TableClient> clients = DbManage.manager.selector(TableClient.class)
                    .where("onlyId", "=", orders.get(0).getCustom_id()).findAll();

            TextView tv_time = ViewHorldUtil.get(convertView, R.id.tv_time);
            TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
            TextView tv_paid = ViewHorldUtil.get(convertView, R.id.tv_paid);
            TextView tv_price = ViewHorldUtil.get(convertView, R.id.tv_price);
            TextView tv_number = ViewHorldUtil.get(convertView, R.id.tv_number);
            TextView tv_explains = ViewHorldUtil.get(convertView, R.id.tv_explains);
            TextView tv_client = ViewHorldUtil.get(convertView, R.id.tv_client);
            ImageView batchView = ViewHorldUtil.get(convertView, R.id.batchView);
            ImageView is_send = ViewHorldUtil.get(convertView, R.id.iv_is_send);
            ImageView is_receivables = ViewHorldUtil.get(convertView, R.id.iv_receivables);
            // Date only, in the default locale; a new formatter is built on every bind.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            tv_time.setText(sdf.format(orderGoodses.get(position).getCreate_time()));
            // Both figures are per unit: the line totals good_cost and sales_volume are each
            // divided by the line's number before formatting.
            tv_paid.setText("进价:" + df.format(orderGoodses.get(position).getGood_cost() / orderGoodses.get(position).getNumber()));
            tv_price.setText("售价:" + df.format(orderGoodses.get(position).getSales_volume() / orderGoodses.get(position).getNumber()));
            tv_number.setText("数量:" + df.format(orderGoodses.get(position).getNumber()) + "");

            if (goods.size() > 0) {
                tv_name.setText(goods.get(0).getName());
            } else {
                tv_name.setText("");
            }
            if (batch.getImage() != null && !Util.isEmpty(batch.getImage())) {
                batchView.setVisibility(View.VISIBLE);
                if (batch.getImage().contains("http://") || batch.getImage().contains("https://")) {
                    Glide.with(mContext).load(batch.getImage()).into(batchView);
                } else {
                    File file = new File(batch.getImage());
                    if (file.exists() && file.isFile()) {
                        Glide.with(mContext).load(file).into(batchView);
                    } else {
                        batchView.setVisibility(View.GONE);
                    }
                }
            } else {
                batchView.setVisibility(View.GONE);
            }
            // Both icons are made visible on every bind, which undoes hiding left on a recycled
            // row. The sent and paid drawables are then picked from the order's flags, where 1
            // means set.
            is_send.setVisibility(View.VISIBLE);
            is_receivables.setVisibility(View.VISIBLE);
            if (orders != null && orders.size() > 0) {
                is_send.setImageResource(orders.get(0).getIs_send() == 1 ? R.drawable.icon_img_send : R.drawable.icon_img_un_send);
                is_receivables.setImageResource(orders.get(0).getIs_payment() == 1 ? R.drawable.icon_img_payed : R.drawable.icon_img_unpay);
            }
            // The client label needs a matching client with a non-empty name; otherwise the text
            // is cleared and hidden but keeps its space.
            if (clients != null && clients.size() > 0) {
                if (clients.get(0).getName() != null && !clients.get(0).getName().isEmpty()) {
                    tv_client.setVisibility(View.VISIBLE);
                    tv_client.setText("客户名:" + clients.get(0).getName());
                } else {
                    tv_client.setVisibility(View.INVISIBLE);
                    tv_client.setText("");
                }
            } else {
                tv_client.setVisibility(View.INVISIBLE);
                tv_client.setText("");
            }


            if (batch != null) {
                if (!Util.isEmpty(batch.getExplain())) {
                    tv_explains.setText("产品说明:" + batch.getExplain());
                } else {
                    tv_explains.setText("产品说明:无");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
