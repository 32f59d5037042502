/*
 * Feeds an expandable list in which each group is a ReceivablesModel showing its name and price.
 * Each child is one entry of that model's objects list, and an entry is either an order or a
 * payback record. Child rows are filled by synchronous queries through DbManage.manager for the
 * client, the order lines and their batches. Group and child views are inflated fresh on every
 * call and never recycled.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.model.ReceivablesModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.ex.DbException;

public class ReceiveAbleAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<ReceivablesModel> receivablesModels;
    /**
     * Formats to at most two decimals and drops trailing zeros: 12.50 becomes "12.5", 3.0 becomes
     * "3" and 1.234 becomes "1.23".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Minute-precision timestamps in the device's default locale, used for both order submit dates
     * and payback create times.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public ReceiveAbleAdapter(Context context, ArrayList<ReceivablesModel> receivablesModels) {
        this.context = context;
        this.receivablesModels = receivablesModels;
    }

    @Override
    public int getGroupCount() {
        return receivablesModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count follows the group's objects list, which may mix TableOrder and
        // TablePaybackCustom entries.
        return receivablesModels.get(groupPosition).objects.size();
    }

    /**
     * Returns null; the view methods read items straight from receivablesModels by position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new header is inflated on each call; a price of 250.0 shows
        // as "250".
        View view = LinearLayout.inflate(context, R.layout.receive_header_item, null);
        TextView nameView = ViewHorldUtil.get(view, R.id.nameView);
        TextView priceView = ViewHorldUtil.get(view, R.id.priceView);
        nameView.setText(receivablesModels.get(groupPosition).name);
        priceView.setText(df.format(receivablesModels.get(groupPosition).price));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LinearLayout.inflate(context, R.layout.receive_child_item, null);
        TextView receive_view = ViewHorldUtil.get(view, R.id.receive_view);
        TextView debt_view = ViewHorldUtil.get(view, R.id.debt_view);
        TextView clientView = ViewHorldUtil.get(view, R.id.clientView);
        TextView timeView = ViewHorldUtil.get(view, R.id.timeView);
        TextView priceView = ViewHorldUtil.get(view, R.id.priceView);
        LinearLayout goodsLayout = ViewHorldUtil.get(view, R.id.goodsLayout);
        // This single LayoutParams, with a bottom margin from Util.dip2px(context, 5), is shared
        // by every goods row added below, so changing it changes the spacing of all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Util.dip2px(context, 5);
        View bottomLine = ViewHorldUtil.get(view, R.id.bottomLine);
        TextView tagView = ViewHorldUtil.get(view, R.id.tagView);
        ViewHorldUtil.get(view, R.id.line1);
        try {
            // Entries are dispatched by their runtime type; an entry of any other type leaves the
            // layout's defaults as they are.
            if (receivablesModels.get(groupPosition).objects.get(childPosition) instanceof TableOrder) {
                TableOrder order = (TableOrder) receivablesModels.get(groupPosition).objects.get(childPosition);
                TableClient client = DbManage.manager.selector(TableClient.class).where("onlyId", "=", order.getCustom_id()).findFirst();
                // The debt label is hidden when the debt formats to "0", so a debt of 0.004 also
                // counts as none; INVISIBLE keeps its space in the row.
                String debt = df.format(order.getDebt());
                if (debt.equals("0") || Util.isEmpty(debt)) {
                    debt_view.setVisibility(View.INVISIBLE);
                } else {
                    debt_view.setVisibility(View.VISIBLE);
                    debt_view.setText("欠款:" + df.format(order.getDebt()));
                }
                tagView.setText("卖");
                receive_view.setText("实收:" + df.format(order.getRealReceive()));
                priceView.setText("¥ " + df.format(order.getSales_price()));
                timeView.setText(format.format(order.getSubmit_date()));

                // The client label shows only when a client row matches the order's custom_id and
                // has a non-empty name; otherwise it is hidden but keeps its space.
                if (client != null) {
                    clientView.setVisibility(View.VISIBLE);
                    if (Util.isEmpty(client.getName())) {
                        clientView.setVisibility(View.INVISIBLE);
                    } else {
                        clientView.setText("客户:" + client.getName());
                    }
                } else {
                    clientView.setVisibility(View.INVISIBLE);
                }

                // Each line of this order becomes one receive_goods row appended to goodsLayout;
                // rows do not pile up only because the child view was freshly inflated above.
                List<TableOrderGoods> orderGoodsList = DbManage.manager.selector(TableOrderGoods.class)
                        .where("order_id", "=", order.getOnlyId()).findAll();
                if (orderGoodsList.size() > 0) {
                    for (TableOrderGoods orderGoods : orderGoodsList) {

                        View layout = LayoutInflater.from(context).inflate(R.layout.receive_goods, null);
                        layout.setLayoutParams(params);
                        // The batch is looked up per line just for the goods name; a missing batch
                        // leaves the name blank.
                        TableBatch batch = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", orderGoods.getGoods_batch_id()).findFirst();
                        TextView goodsName = ViewHorldUtil.get(layout, R.id.goodName);
                        goodsName.setText(batch != null ? batch.getGoodName() : "");
                        TextView goodsPrice = ViewHorldUtil.get(layout, R.id.goodPrice);
                        // Shows the count times a per-unit price, which is the line's sales volume
                        // divided by its count.
                        goodsPrice.setText(orderGoods.getNumber() + " * "
                                + df.format(orderGoods.getSales_volume() / orderGoods.getNumber()));
                        TextView goodsTotalPrice = ViewHorldUtil.get(layout, R.id.goodTotalPrice);
                        goodsTotalPrice.setText(df.format(orderGoods.getSales_volume()));
                        goodsLayout.addView(layout);
                    }
                }
            } else if (receivablesModels.get(groupPosition).objects.get(childPosition) instanceof TablePaybackCustom) {
                TablePaybackCustom paybackCustom = (TablePaybackCustom) receivablesModels.get(groupPosition).objects.get(childPosition);
                TableClient client = DbManage.manager.selector(TableClient.class).where("onlyId", "=", paybackCustom.getCustomID()).findFirst();
                clientView.setText("客户:" + client.getName());
                timeView.setText(format.format(paybackCustom.getCreate_time()));
                priceView.setText("¥ " + df.format(paybackCustom.getPayAmount()));
                tagView.setText("还");
                receive_view.setVisibility(View.INVISIBLE);
                debt_view.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
