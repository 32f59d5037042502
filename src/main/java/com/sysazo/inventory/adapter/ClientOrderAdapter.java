/*
 * Binds one list row per entry to a single layout that serves either customer orders or customer
 * repayment records, switched by the isBuy flag set in the constructor or in refresh. For orders,
 * getView queries the xUtils database for the delivery address, the order's goods lines, each
 * line's batch and the payment type, and inflates a sub-row for each goods line. For repayments it
 * hides the order sections and shows the amount and payment type. It also shows a delete button
 * that reports the position to a registered DeleteClickListener and then marks the record deleted
 * in the database.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 客户订单和还款记录的adapter
 *
 */
public class ClientOrderAdapter extends BaseAdapter {
    /**
     * Context used to inflate the row and goods layouts, and passed to Glide and Util.dip2px.
     */
    private Context mContext;
    /**
     * Chooses how every row is bound: true means the list holds TableOrder entries and false means
     * TablePaybackCustom entries; a mismatch makes the cast in getView fail.
     */
    private boolean isBuy = true;
    /**
     * Element type is unchecked and must agree with isBuy, which is why refresh replaces both
     * together.
     */
    private List<?> objects;
    /**
     * Optional; while it is null the delete button does nothing at all, including the database
     * update.
     */
    private DeleteClickListener deleteClickListener;

    public ClientOrderAdapter(Context mContext, List<?> objects, boolean isBuy) {
        this.mContext = mContext;
        this.objects = objects;
        this.isBuy = isBuy;
    }

    /**
     * Swaps mode and data in one call and redraws, so the list and the flag stay in step when
     * switching between orders and repayments.
     */
    public void refresh(boolean isBuy, List<?> objects) {
        this.isBuy = isBuy;
        this.objects = objects;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty view instead of failing.
        return objects != null ? objects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers needing the clicked record must index their own list with the
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused across positions and across both modes, so each view touched below has
        // its visibility and text set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.client_order_item, null);
        }
        // A DbException from the address, goods or batch queries ends binding early, and the row
        // is returned with whatever was set before the failure.
        try {
            TextView tv_time = ViewHorldUtil.get(convertView, R.id.tv_time);
            TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
            TextView tv_price = ViewHorldUtil.get(convertView, R.id.tv_price);
            LinearLayout ll_order_goods = ViewHorldUtil.get(convertView, R.id.ll_order_goods);
            LinearLayout ll_bottom = ViewHorldUtil.get(convertView, R.id.ll_bottom);
            TextView tv_pay = ViewHorldUtil.get(convertView, R.id.tv_pay);
            TextView tv_no_pay = ViewHorldUtil.get(convertView, R.id.tv_no_pay);
            TextView tv_pay_type = ViewHorldUtil.get(convertView, R.id.tv_pay_type);
            TextView tv_feirght = ViewHorldUtil.get(convertView, R.id.tv_feirght);
            LinearLayout ll_price = ViewHorldUtil.get(convertView, R.id.ll_price);
            TextView tv_discount = ViewHorldUtil.get(convertView, R.id.tv_discount);
            TextView tv_real = ViewHorldUtil.get(convertView, R.id.tv_real);
            LinearLayout ll_price1 = ViewHorldUtil.get(convertView, R.id.ll_price1);
            FrameLayout fl_delete = ViewHorldUtil.get(convertView, R.id.fl_delete);
            TextView deleteView = ViewHorldUtil.get(convertView, R.id.deleteView);


            // Formats submit and create times to minute precision, year first.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Clears goods sub-rows left from the previous use of a recycled row; without it,
            // lines from another order would pile up here.
            ll_order_goods.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Leaves a 5 dp gap under each goods sub-row, converted to pixels for the screen
            // density.
            params.bottomMargin = Util.dip2px(mContext, 5);

            // Order mode shows the goods list, price blocks and bottom block, and hides the delete
            // button that only repayments use.
            if (isBuy) {//订单
                ll_order_goods.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);
                ll_price1.setVisibility(View.VISIBLE);
                fl_delete.setVisibility(View.GONE);

                TableOrder order = (TableOrder) objects.get(position);

                // Address matched by its onlyId against the order's custom_address_id; only the
                // first match supplies the receiver name, and none leaves it blank.
                List<TableAddress> addresses = DbManage.manager.selector(TableAddress.class)
                        .where("onlyId", "=", order.getCustom_address_id()).findAll();

                // All goods lines whose order_id equals this order's onlyId; an empty result adds
                // no sub-rows.
                List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class)
                        .where("order_id", "=", order.getOnlyId()).findAll();

                tv_time.setText(format.format(order.getSubmit_date()));

                if (orderGoodses != null && orderGoodses.size() > 0) {
                    for (TableOrderGoods orderGoods : orderGoodses) {
                        // Batch holding the goods name and image, looked up by the line's
                        // goods_batch_id; only the first result is used, and an empty result
                        // leaves the name blank and the image hidden.
                        List<TableBatch> batchs = DbManage.manager.selector(TableBatch.class).where("onlyId", "=",
                                orderGoods.getGoods_batch_id()).findAll();
                        View view = LayoutInflater.from(mContext).inflate(R.layout.client_order_goods, null);
                        view.setLayoutParams(params);
                        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
                        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
                        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
                        // Shows the quantity, then a per-unit value made by dividing the line's
                        // sales volume by its quantity; for example, quantity 3 with sales volume
                        // 30 gives a per-unit 10.
                        tv_info.setText("" + orderGoods.getNumber() + " * " + orderGoods.getSales_volume() / orderGoods.getNumber());
                        tv_goods_name.setText(batchs.size() > 0 ? batchs.get(0).getGoodName() : "");

                        // Hides the image when there is no batch or its image is null or empty;
                        // the null test comes first so the later calls on the image never see
                        // null.
                        if (batchs.size() == 0 || batchs.get(0).getImage() == null || Util.isEmpty(batchs.get(0).getImage())) {
                            iv_img.setVisibility(View.GONE);
                        } else {
                            iv_img.setVisibility(View.VISIBLE);
                            // A string containing an http or https scheme loads as a remote URL;
                            // anything else is treated as a local file path.
                            if (batchs.get(0).getImage().contains("http://") || batchs.get(0).getImage().contains("https://")) {
                                Glide.with(mContext).load(batchs.get(0).getImage()).into(iv_img);
                            } else {
                                File file = new File(batchs.get(0).getImage());
                                // A local path loads only if it names an existing regular file.
                                if (file.exists() && file.isFile()) {
                                    Glide.with(mContext).load(file).into(iv_img);
                                }
                            }
                        }

                        ll_order_goods.addView(view);
                    }
                }

                ll_order_goods.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);

                tv_name.setText("收货人:" + (addresses != null && addresses.size() > 0 ? addresses.get(0).getName() : ""));
                // The "总计" and "应收" labels both show the order's sales price; paid, debt, freight
                // and discount come straight from the order.
                tv_price.setText("总计:" + order.getSales_price());
                tv_pay.setText("实付:" + order.getRealReceive());
                tv_no_pay.setText("欠款:" + order.getDebt());
                tv_feirght.setText("运费:" + order.getFreight());
                tv_discount.setText("优惠:" + order.getDiscount());
                tv_real.setText("应收:" + order.getSales_price());

                try {
                    // Payment type found by matching the order's payWay to a TableReceivableType
                    // onlyId, with "无" when nothing matches; this lookup is caught locally, so a
                    // failure only leaves the payment label unchanged.
                    TableReceivableType receivableType = DbManage.manager.selector(TableReceivableType.class).where("onlyId", "=", order.getPayWay()).findFirst();
                    if (receivableType != null)
                        tv_pay_type.setText("付款方式:" + receivableType.getReceivableName());
                    else
                        tv_pay_type.setText("付款方式:无");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {//还款记录
                // Repayment mode shows only the time, payment type, amount and the delete button.
                final TablePaybackCustom paybackCustom = (TablePaybackCustom) objects.get(position);

                ll_order_goods.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                ll_price.setVisibility(View.GONE);
                ll_price1.setVisibility(View.GONE);
                fl_delete.setVisibility(View.VISIBLE);

                tv_time.setText(format.format(paybackCustom.getCreate_time()));
                try {
                    TableReceivableType receivableType = DbManage.manager.selector(TableReceivableType.class).where("onlyId", "=", paybackCustom.getPayWay()).findFirst();
                    if (receivableType != null)
                        tv_pay_type.setText("付款方式:" + receivableType.getReceivableName());
                    else
                        tv_pay_type.setText("付款方式:无");
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // In this mode the name field is reused for the repayment amount.
                tv_name.setText("还款金额:" + paybackCustom.getPayAmount());

                // The listener is replaced on each bind so it always captures this row's position
                // and record.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no registered listener the click does nothing; with one, the
                        // listener gets the position first, then the record is soft-deleted by
                        // setting isDelete to 1 and isBackup to 0 and saving it, rather than being
                        // removed from the table.
                        if (deleteClickListener != null) {
                            deleteClickListener.onDelete(position);
                            try {
                                paybackCustom.setIsDelete(1);
                                paybackCustom.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(paybackCustom);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Must be set for repayment delete clicks to take any effect.
     */
    public void setOnDeleteClickListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Callback receiving the adapter position of the repayment whose delete button was clicked; it
     * runs before the database update.
     */
    public interface DeleteClickListener {
        void onDelete(int position);
    }
}
