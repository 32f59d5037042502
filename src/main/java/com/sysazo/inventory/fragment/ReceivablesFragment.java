/*
 * Builds a per-payment-method breakdown of one user's orders inside a time window and shows it in
 * an expandable list, with one group per method holding its orders and their summed real receive.
 * The window comes from the two strings given to the two-argument constructor. Those strings are
 * parsed with the "yyyy-MM-dd HH:mm:ss" pattern only when initData runs. onCreateView finds the
 * list and then calls initData, which queries the local database, rebuilds receivablesModels and
 * installs a fresh adapter. Any exception, such as a missing or malformed time that fails to
 * parse, is printed, and the list then gets no new adapter.
 */
package com.sysazo.inventory.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sysazo.inventory.BaseFragment;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ReceiveAbleAdapter;
import com.sysazo.inventory.model.ReceivablesModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReceivablesFragment extends BaseFragment {

    private ExpandableListView expandableListView;
    private ReceiveAbleAdapter adapter;
    /**
     * Reused across loads; initData clears it first so repeated calls do not stack duplicate
     * groups.
     */
    private ArrayList<ReceivablesModel> receivablesModels =
            new ArrayList<ReceivablesModel>();
    /**
     * Both window bounds are parsed with this pattern, so the strings passed in must match it
     * exactly, seconds included.
     */
    private SimpleDateFormat format_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<TableReceivableType> receivableTypes;
    private String temp_begin_time;

    public ReceivablesFragment() {
    }

    /**
     * Only stores the bounds as strings; nothing is validated until initData parses them.
     */
    @SuppressLint("ValidFragment")
    public ReceivablesFragment(String temp_begin_time, String temp_end_time) {
        this.temp_begin_time = temp_begin_time;
        this.temp_end_time = temp_end_time;
    }

    private String temp_end_time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receivables, null);
        expandableListView = (ExpandableListView) view.findViewById(R.id.receive_listView);
        // Must run after the list view is found, because initData ends by setting the adapter on
        // it; initView and initEvent do nothing here.
        initData();
        return view;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        receivablesModels.clear();
        try {
            //查询应收账款基本信息
            receivableTypes = DbManage.manager.selector(TableReceivableType.class).where
                    ("receivableName", "!=","").
                    and("uid", "=", SPUtils.get(getContext(), "用户id", ""))
                    .findAll();
            // Fallback used when the user has no receivable type with a non-empty name. Note that
            // this type lookup defaults the user id to "", while the order queries below default
            // it to "100".
            if (receivableTypes == null || receivableTypes.size() == 0) {
                List<TableOrder> tableOrders = DbManage.manager.selector(TableOrder.class).where("uid", "=", SPUtils.get(getContext(), "用户id", "100")).
                        and("isDelete", "=", "0").and("create_time", ">=", format_day.parse(temp_begin_time)).
                        and("create_time", "<=", format_day.parse(temp_end_time)).and("payWay", "<=", 1).
                        orderBy("create_time", true).findAll();
                // An empty order result adds no cash group, so the list shows no rows at all.
                if (!tableOrders.isEmpty()) {
                    float totalRealReceive = 0;
                    for (TableOrder tableOrder : tableOrders) {
                        totalRealReceive += tableOrder.getRealReceive();
                    }
                    ReceivablesModel receivablesModel_xianjin = new
                            ReceivablesModel();
                    receivablesModel_xianjin.name = "现金";
                    receivablesModel_xianjin.price = totalRealReceive;
                    receivablesModel_xianjin.objects.addAll(tableOrders);
                    receivablesModels.add(receivablesModel_xianjin);
                }

            } else {
                for (TableReceivableType receivableType : receivableTypes) {
                    //查询出此应收款方式的营业额以及订单列表
                    List<TableOrder> tableOrders;
                    // The type whose onlyId is "1" takes every order with payWay up to 1, so a
                    // payWay of 0 is counted with it. Every other type matches its payWay exactly.
                    if (receivableType.getOnlyId().equals("1")) {
                        tableOrders = DbManage.manager.selector(TableOrder.class).where("uid", "=", SPUtils.get
                                (getContext(), "用户id", "100")).and("isDelete", "=", "0").and("create_time", ">=",
                                format_day.parse(temp_begin_time)).
                                and("create_time", "<=", format_day.parse(temp_end_time)).and("payWay",
                                "<=", receivableType.getOnlyId()).
                                orderBy("create_time", true).findAll();

                    } else {
                        tableOrders = DbManage.manager.selector(TableOrder.class).where("uid", "=", SPUtils.get
                                (getContext(), "用户id", "100")).and("isDelete", "=", "0").and("create_time", ">=",
                                format_day.parse(temp_begin_time)).
                                and("create_time", "<=", format_day.parse(temp_end_time)).and("payWay",
                                "==", receivableType.getOnlyId()).
                                orderBy("create_time", true).findAll();
                    }
                    // Orders with no non-deleted goods lines are dropped from both the group and
                    // the total. Example: orders of 10, 20 and 5 where the 20 order has no live
                    // goods give a total of 15 over two orders.
                    float totalRealReceive = 0;
                    List<TableOrder> tempOrders = new ArrayList<TableOrder>();
                    for (TableOrder tableOrder : tableOrders) {
                        List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class).where("order_id", "="
                                , tableOrder.getOnlyId()).and("isDelete", "=", "0").findAll();
                        if (orderGoodses.isEmpty())
                            continue;
                        tempOrders.add(tableOrder);
                        totalRealReceive += tableOrder.getRealReceive();
                    }
                    // Deleted types (isDelete 1) are listed only when they still carry a positive
                    // total in the window. Active types are always listed, even with 0 and no
                    // orders.
                    if (receivableType.getIsDelete() == 1) {
                        if (totalRealReceive > 0) {
                            ReceivablesModel receivablesModel = new ReceivablesModel();
                            receivablesModel.name = receivableType.getReceivableName();
                            receivablesModel.price = totalRealReceive;
                            receivablesModel.objects.addAll(tempOrders);
                            receivablesModels.add(receivablesModel);
                        }
                        continue;
                    }
                    ReceivablesModel receivablesModel = new ReceivablesModel();
                    receivablesModel.name = receivableType.getReceivableName();
                    receivablesModel.price = totalRealReceive;
                    receivablesModel.objects.addAll(tempOrders);
                    receivablesModels.add(receivablesModel);
                }
            }
            // Rows keep the order of receivableTypes.
            adapter = new ReceiveAbleAdapter(getActivity(), receivablesModels);
            expandableListView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

    }
}
