/*
 * Builds a per-supplier ranking of sold quantity, sales amount, profit and batch stock for the
 * time window held by MainActivity, and shows it in a list sortable by four columns. initData runs
 * one raw SQL aggregate on a background thread and sorts the rows descending by the column in
 * sort_type. It then posts the new list to the UI thread, where it replaces chartModels and
 * creates or refreshes the adapter. A load starts on creation if the page is already visible, when
 * it becomes visible while attached, on a date change while visible, and on each header tap.
 * Scrolling also updates the shared McoyModel.isTob flag.
 */
package com.sysazo.inventory.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sysazo.inventory.BaseFragment;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.adapter.SupplierListAdapter;
import com.sysazo.inventory.bean.McoyModel;
import com.sysazo.inventory.bean.SupplierChartModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SupplierChartsFragment extends BaseFragment {
    private ListView lv_custom_main;
    private View view;
    /**
     * Touched only on the UI thread; the worker builds a separate list and copies it in here.
     */
    private ArrayList<SupplierChartModel> chartModels = new ArrayList<SupplierChartModel>();//数据集合
    private float profit,sales_money,stock_number;//总毛利，营业额，库存
    private float sales_volume;//总销量
    private List<TableOrderGoods> orderGoodses;
    private List<TableBatch> batches;
    private SupplierListAdapter adapter;
    /**
     * The comparator maps 0 to stock, 1 to sales volume, 2 to sales money and 3 to profit. onClick
     * sets it before starting a reload.
     */
    private int sort_type = 3;//默认按毛利排列
    private ImageView iv_inventory,iv_sales_volume,iv_sales_money,iv_profit;
    private LinearLayout ll_inventory,ll_sales_volume,ll_sales_money,ll_profit;
    private List<TableSupplier> suppliers;
    /**
     * Created in onCreateView and shared by every worker thread, which lock on it while parsing.
     */
    private SimpleDateFormat format;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_supplier_charts,null);
        //格式化时间
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Data comes from setUserVisibleHint, a date change or a sort tap. The first page is
        // made visible before it is attached, so it loads here once attached.
        initView();
        initEvent();
        if (getUserVisibleHint()) {
            initData();
        }

        return view;
    }
    @Override
    protected void initView() {
        lv_custom_main = (ListView) view.findViewById(R.id.lv_custom_main);
        iv_inventory = (ImageView) view.findViewById(R.id.iv_inventory);
        iv_sales_volume = (ImageView) view.findViewById(R.id.iv_sales_volume);
        iv_sales_money = (ImageView) view.findViewById(R.id.iv_sales_money);
        iv_profit = (ImageView) view.findViewById(R.id.iv_profit);

        ll_inventory = (LinearLayout) view.findViewById(R.id.ll_inventory);
        ll_sales_volume = (LinearLayout) view.findViewById(R.id.ll_sales_volume);
        ll_sales_money = (LinearLayout) view.findViewById(R.id.ll_sales_money);
        ll_profit = (LinearLayout) view.findViewById(R.id.ll_profit);


    }

    @Override
    protected void initEvent() {
        ll_inventory.setOnClickListener(this);
        ll_sales_volume.setOnClickListener(this);
        ll_sales_money.setOnClickListener(this);
        ll_profit.setOnClickListener(this);

        lv_custom_main.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, isTob ends up true exactly when the first visible row is
                // position 0, because the later first-row check overwrites the bottom check.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (lv_custom_main.getLastVisiblePosition() ==
                                lv_custom_main.getCount() - 1) {
                            McoyModel.isTob = false;
                        }
                        if (lv_custom_main.getFirstVisiblePosition() == 0) {
                            McoyModel.isTob = true;
                        } else {
                            McoyModel.isTob = false;
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        ((MainActivity)getActivity()).setOnDateChangedListener2(new MainActivity.DateChangedListener() {
            @Override
            public void onDateChanged(String temp_begin_time, String temp_end_time) {
                ((MainActivity)getActivity()).temp_begin_time = temp_begin_time;
                ((MainActivity)getActivity()).temp_end_time = temp_end_time;
                // The new bounds are stored on the activity before the visibility test. A hidden
                // page therefore still loads the new window when setUserVisibleHint later triggers
                // it.
                if (isVisible()){
                    initData();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The worker fills its own list, which replaces chartModels on the UI thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Null once the fragment is detached; the worker then does nothing. Reading it
                // once keeps one activity for the whole run.
                final MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                final ArrayList<SupplierChartModel> models = new ArrayList<SupplierChartModel>();
                try {

                    // This runs off the UI thread; activity was read once above.
                    String uid = String.valueOf(SPUtils.get(activity,"用户id", ""));
                    long begin_time, end_time;
                    // SimpleDateFormat is not thread-safe, and taps or date changes can start
                    // several workers at once, so parsing is serialized. The bounds become epoch
                    // milliseconds to compare with create_time.
                    synchronized (format) {
                        begin_time = format.parse(activity.temp_begin_time).getTime();
                        end_time = format.parse(activity.temp_end_time).getTime();
                    }
                    // The inner query sums number, sales_volume and profit of non-deleted
                    // order-goods lines for the user's non-deleted suppliers within the window,
                    // grouped by supplier. The outer join adds the summed stock_number of that
                    // supplier's non-deleted batches. The WHERE on tog columns drops suppliers
                    // with no sales in the window despite the left join. Doubling single quotes
                    // keeps uid inside one string literal.
                    String sql = "select orderInfo.name,sum(tgb.stock_number), orderInfo.salesNumber , orderInfo.salesVolume , orderInfo.profit from " +
                            "(select ts.name name,ts.onlyId tsonlyid,sum(tog.number) salesNumber,sum(tog.sales_volume) salesVolume,sum(tog.profit) profit from " +
                            "tb_supplier ts left join tb_order_goods tog on ts.onlyId = tog.supplier_id where ts.uid = '"+ uid.replace("'", "''")
                            +"' and tog.isDelete=0 and ts.isDelete=0 and tog.create_time between "
                            +begin_time+" and "+ end_time+" group by tog.supplier_id) orderInfo left join tb_goods_batch tgb on orderInfo.tsonlyid = tgb.supplier_id and tgb.isDelete = 0 group by orderInfo.tsonlyid";

                    Logger.myLog().e("-----"+sql);
                    Cursor rawQuery = DbManage.manager.execQuery(sql);
                    try {
                        while (rawQuery.moveToNext()){
                            SupplierChartModel model = new SupplierChartModel();
                            // Column 3, the summed sales_volume, is stored as sales_money, and
                            // column 2, the summed number, is stored as sales_volume.
                            model.setName(rawQuery.getString(0));
                            model.setProfit(rawQuery.getFloat(4));
                            model.setSales_money(rawQuery.getFloat(3));
                            model.setSales_volume(rawQuery.getFloat(2));
                            model.setStock_number(rawQuery.getFloat(1));
                            models.add(model);
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading a row
                        // throws.
                        rawQuery.close();
                    }

                    // Every case sorts in descending order. Example with sort_type 3 and profits
                    // 5, 12, 8: the order is 12, 8, 5.
                    Collections.sort(models, new Comparator<SupplierChartModel>() {
                        @Override
                        public int compare(SupplierChartModel lhs, SupplierChartModel rhs) {
                            switch (sort_type){
                                case 0:
                                    double stock_number1 = lhs.getStock_number();
                                    double stock_number2 = rhs.getStock_number();
                                    return Double.compare(stock_number2, stock_number1);
                                case 1:
                                    double sales_volume1 = lhs.getSales_volume();
                                    double sales_volume2 = rhs.getSales_volume();
                                    return Double.compare(sales_volume2, sales_volume1);
                                case 2:
                                    double sales_money1 = lhs.getSales_money();
                                    double sales_money2 = rhs.getSales_money();
                                    return Double.compare(sales_money2, sales_money1);
                                case 3:
                                    double profit1 = lhs.getProfit();
                                    double profit2 = rhs.getProfit();
                                    return Double.compare(profit2, profit1);
                            }
                            return -1;
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is created once and reused; later loads refresh it with
                            // the same list instance.
                            chartModels.clear();
                            chartModels.addAll(models);
                            if (adapter ==null){
                                adapter = new SupplierListAdapter(activity,chartModels);
                                lv_custom_main.setAdapter(adapter);
                            }else{
                                adapter.refush(chartModels);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure, whatever rows were read before the exception replace the
                    // display, often none, which empties the list. This happens only if an adapter
                    // already exists, so a failed first load shows nothing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter !=null){
                                chartModels.clear();
                                chartModels.addAll(models);
                                adapter.refush(chartModels);
                            }
                        }
                    });
                }

            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        // Each tap hides every arrow, sets sort_type before initData so the new worker sorts by
        // it, and then shows the tapped column's arrow. The tap reloads from the database rather
        // than re-sorting the current rows.
        switch (v.getId()){
            case R.id.ll_inventory:
                cleanView();
                sort_type = 0;
                initData();
                iv_inventory.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_sales_volume:
                cleanView();
                sort_type = 1;
                initData();
                iv_sales_volume.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_sales_money:
                cleanView();
                sort_type = 2;
                initData();
                iv_sales_money.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_profit:
                cleanView();
                sort_type = 3;
                initData();
                iv_profit.setVisibility(View.VISIBLE);
                break;

        }
    }
    private void cleanView(){
        iv_inventory.setVisibility(View.GONE);
        iv_sales_volume.setVisibility(View.GONE);
        iv_sales_money.setVisibility(View.GONE);
        iv_profit.setVisibility(View.GONE);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before attachment, when getActivity is null. onCreateView
        // covers that case by loading once attached.
        if(isVisibleToUser && isAdded()){
            initData();
        }
    }


}
