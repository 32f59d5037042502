/*
 * Settlement screen for a sale: it receives the chosen stock batches and a draft order through the
 * intent and lists the batches in BalanceGoodsAdapter. It keeps running sale and cost totals,
 * which the adapter's quantity callback and the add-goods result both update. next() turns the
 * current quantities, prices, freight, date and customer into order fields and one TableOrderGoods
 * per batch. tv_next passes that result to OrderInfoActivity, while tv_over saves it and adjusts
 * stock itself. Leaving through either back path adds one unit back to every batch's stock.
 */
package com.sysazo.inventory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.BalanceGoodsAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.sysazo.inventory.view.NoScrollListview;
import com.sysazo.inventory.view.SwitchButton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.ex.DbException;

/**
 * 结算界面
 */
public class BalanceActivity extends BaseActivity {
    private TextView title_bar_name;
    private ImageView title_bar_back;
    private EditText et_freight;
    private TextView tv_total;
    private TextView title_bar_add;
    private TextView tv_next;
    private TextView tv_over;
    private SwitchButton ss_postage;
    private LinearLayout ll_freight;
    private NoScrollListview lv_goods;
    private LinearLayout ll_data;
    private TextView tv_date;
    private BalanceGoodsAdapter adapter;
    private ImageView iv_scan;
    private EditText et_salenote;
    private LinearLayout ll_custom;
    private TextView tv_custom;
    private TableAddress address;

    /**
     * Selected batches, index-aligned with the adapter's nums and sellPrice lists and with
     * orderGoodses after next(); onActivityResult can replace this list with a new one.
     */
    private ArrayList<TableBatch> batchs;
    /**
     * Scratch list that the goods-changed listener refills with fresh database rows before copying
     * them into batchs.
     */
    private ArrayList<TableBatch> temp_batchs = new ArrayList<>();
    /**
     * Running totals: initData seeds them with one unit of each batch, onGoodsNumber recomputes
     * them from quantities, and the add-goods result adds or subtracts one unit per batch.
     */
    private float totla_cost = 0;
    private float sales_price = 0;
    private float profit = 0;

    private TableOrder order;
    /**
     * Stays null until the adapter first reports quantities, so next() then falls back to a
     * quantity of one per batch.
     */
    private ArrayList<Float> nums;
    private ArrayList<TableOrderGoods> orderGoodses = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Set inside next() once the loop passes the end of the existing orderGoodses, so every later
     * line is appended; reset when next() ends.
     */
    private boolean isFirstNull = false;
    private boolean isAllNotZreo = true;
    /**
     * Per-batch selling prices reported by the adapter, used instead of the batch's stored sell
     * price.
     */
    private ArrayList<Float> sellPrice;
    /**
     * Parses the dialog's unpadded output; dateTimeFormat2 rewrites it zero-padded with seconds,
     * so a single-digit hour and minute become two digits each plus ":00".
     */
    private SimpleDateFormat dateTimeFormat1 = new SimpleDateFormat("yyyy-M-d H:m");
    private SimpleDateFormat dateTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //商品属性改变时刷新已选商品
    public static EditGoodsActivity.GoodsChangedListener goodsChanged;

    /**
     * initData must run before initEvent, because initEvent registers listeners on the adapter
     * that initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        Util.setActivity(this);
        initView();
        initData();
        initEvent();
    }

    /**
     * The back key and the title-bar back button both add one unit back to every selected batch
     * and save it before the screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击退回键，商品库存数量+1
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            for (TableBatch batch : batchs) {
                batch.setStock_number(batch.getStock_number() + 1);
                try {
                    DbManage.manager.saveOrUpdate(batch);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan://进入扫码搜索界面
                Intent intent2 = new Intent(mContext, QrCodeActivity.class);
                intent2.putExtra("titleName", "扫码检索");
                intent2.putExtra("markName", "请扫描条码或销售备注中的商品编码");
                intent2.putExtra("isSearch", true);
                // The same request code is checked as the result code in onActivityResult, and the
                // scanned codes then fill the sale note.
                startActivityForResult(intent2, Constant.INTENT_SCAN_CODE);
                break;
            case R.id.ll_custom:
                //添加客户地址
                Intent intent4 = new Intent(mContext, ChooseAddressActivity.class);
                // Request code 2 pairs with result code 1 in onActivityResult, which stores the
                // returned address.
                startActivityForResult(intent4, 2);
                break;
            case R.id.ll_data:
                //选择时间
                DateChooseWheelViewDialog endDateChooseDialog = new DateChooseWheelViewDialog(
                        BalanceActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        // This path shows the dialog text unchanged and does not store it in
                        // BaseApplication.baseDate, unlike the tv_date path.
                        tv_date.setText(time);
                    }
                }, true);
                endDateChooseDialog.setTimePickerGone(false);
                endDateChooseDialog.setDateDialogTitle("选择时间");
                endDateChooseDialog.showDateChooseDialog();
                break;
            case R.id.tv_date: //日期选择，并记住所选日期
                DateChooseWheelViewDialog endDateChooseDialog1 = new DateChooseWheelViewDialog(
                        BalanceActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        try {
                            // If parsing fails, the old text stays and that old text is still
                            // stored as baseDate below.
                            Date tempDate = dateTimeFormat1.parse(time);
                            tv_date.setText(dateTimeFormat2.format(tempDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Stored globally so that initData shows the same date the next time this
                        // screen opens.
                        BaseApplication.baseDate = tv_date.getText().toString();
                    }
                }, true);
                endDateChooseDialog1.setTimePickerGone(false);
                endDateChooseDialog1.setDateDialogTitle("选择时间");
                endDateChooseDialog1.showDateChooseDialog();
                break;
            case R.id.title_bar_back: //返回按钮
                for (TableBatch batch : batchs) {
                    batch.setStock_number(batch.getStock_number() + 1);
                    try {
                        DbManage.manager.saveOrUpdate(batch);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                finish();
                break;
            case R.id.tv_next://下一步
                // The error is shown only as a toast; nothing else runs.
                if (batchs.size() == 0) { //选择的商品为0
                    Toast.makeText(mContext, "请选择卖出商品", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        order.setSalenote(et_salenote.getText().toString().trim());
                        // If next() throws (a zero quantity or an empty freight), the catch below
                        // swallows it and OrderInfoActivity is not started.
                        next();
                        Intent intent = new Intent(mContext,
                                OrderInfoActivity.class);
                        intent.putExtra("order", order);
                        intent.putExtra("orderGoodses", orderGoodses);
                        intent.putExtra("batchs", batchs);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            case R.id.tv_over:
                if (batchs.size() == 0) {
                    Toast.makeText(mContext, "请选择卖出商品", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Fills order totals and orderGoodses first; the fields set below then
                        // overwrite its delivery, payment and time values.
                        next();

                        order.setCourier_company("");
                        order.setCourier_number("");
                        order.setIs_send(0);
                        order.setIs_payment(0);
                        order.setIs_receivables(0);
                        order.setDelivery_type(0);
                        // The amount received defaults to the full sale price that next()
                        // computed, with no discount and no debt.
                        order.setRealReceive(order.getSales_price());
                        order.setDiscount(0f);
                        order.setDebt(0f);

                        // For a date other than today, all three timestamps are pinned to one
                        // second past midnight of the chosen date text.
                        if (getCurrentDate() == getAppointDate(tv_date.getText().toString())) {
                            order.setCreate_time(getCurrentTime());
                            order.setModify_time(getCurrentTime());
                            order.setSubmit_date(getCurrentTime());
                        } else {
                            order.setCreate_time(sdf.parse(tv_date.getText().toString() + " 00:00:01"));
                            order.setModify_time(sdf.parse(tv_date.getText().toString() + " 00:00:01"));
                            order.setSubmit_date(sdf.parse(tv_date.getText().toString() + " 00:00:01"));
                        }
                        //将备注内容赋值，然后保存订单
                        order.setSalenote(et_salenote.getText().toString().trim());
                        // The order row is saved before its goods lines, and each line adjusts the
                        // stock of the batch it references.
                        DbManage.manager.save(order);
                        for (TableOrderGoods orderGoods : orderGoodses) {
                            TableBatch batch = DbManage.manager.selector(TableBatch.class)
                                    .where("onlyId", "=", orderGoods.getGoods_batch_id()).findFirst();
                            // Adds back the one unit that leaving would restore, then takes away
                            // the sold quantity: stock 10 with 3 sold becomes 10 + 1 - 3 = 8.
                            batch.setStock_number(batch.getStock_number() + 1 - orderGoods.getNumber());
                            batch.setIsBackup(0);
                            DbManage.manager.saveOrUpdate(batch);
                            orderGoods.setIsBackup(0);
                            DbManage.manager.save(orderGoods);
                        }

                        Toast.makeText(mContext, "添加卖货记录成功！", Toast.LENGTH_SHORT).show();
                        MainActivity.type = 0;
                        MainActivity.number = 0;

                        // Closes every activity registered in Util.activities, then this one.
                        for (Activity activity : Util.activities) {
                            activity.finish();
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 计算页面价格
     */
    private void next() throws Exception {
        // Throwing makes both callers skip the rest of their block, since they catch the exception
        // and only print it.
        if (!adapter.isAllNotZreo()) {
            Toast.makeText(this, "对不起，商品销售数量不能为0", Toast.LENGTH_SHORT).show();
            throw new Exception("商品销售数量不能为0");
        } else {
            // df keeps at most two decimals, so 10.456 becomes 10.46 before profit is computed.
            float salesPrice = Float.parseFloat(df.format(sales_price));
            float totalCost = Float.parseFloat(df.format(totla_cost));
            if (ll_freight.getVisibility() == View.VISIBLE) { //有运费
                // Freight is required only while its area is visible, so an empty field with the
                // switch off is accepted.
                if (Util.isEmpty(et_freight.getText().toString().trim())) {
                    Toast.makeText(mContext, "运费不能为空!", Toast.LENGTH_SHORT).show();
                    throw new Exception("运费不能为空!");
                }
                float freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText()
                        .toString().trim())));
                //获得利润就是销售价格-成本价格-运费
                profit = salesPrice - totalCost - freight;
                // Profit here is sale minus cost minus freight: 18 - 10 - 3 gives 5.
                order.setFreight(freight);
                order.setCost_price(totalCost);
                order.setSales_price(salesPrice);
                order.setProfit(Float.parseFloat(df.format(profit)));
                // Only the modify time moves on a same-day sale; on another date, the create,
                // modify and submit times all take the parsed date text.
                if (getCurrentDate() == getAppointDate(tv_date.getText().toString())) {
                    order.setModify_time(getCurrentTime());
                } else {
                    order.setModify_time(sdf.parse(tv_date.getText().toString()));
                    order.setCreate_time(sdf.parse(tv_date.getText().toString()));
                    order.setSubmit_date(sdf.parse(tv_date.getText().toString()));
                }
            } else { //无运费时
                profit = salesPrice - totalCost;
                order.setCost_price(totalCost);
                order.setSales_price(salesPrice);
                order.setProfit(Float.parseFloat(df.format(profit)));
                if (getCurrentDate() == getAppointDate(tv_date.getText().toString())) {
                    order.setModify_time(getCurrentTime());
                } else {
                    order.setModify_time(sdf.parse(tv_date.getText().toString()));
                    order.setCreate_time(sdf.parse(tv_date.getText().toString()));
                    order.setSubmit_date(sdf.parse(tv_date.getText().toString()));
                }

            }
            // Without a chosen address, the customer fields on the order keep whatever the
            // incoming order already held.
            if (address != null) {
                order.setCustom_id(address.getCustomId());
                order.setCustom_address_id(address.getOnlyId());
            }
            // Existing lines are reused by index. With 1 old line and 3 batches, index 0 is
            // overwritten, while index 1 sets isFirstNull and it and index 2 are appended.
            for (int i = 0; i < batchs.size(); i++) {
                TableBatch batch = batchs.get(i);
                TableOrderGoods orderGoods;
                if (i >= orderGoodses.size() || isFirstNull) {
                    isFirstNull = true;
                    orderGoods = new TableOrderGoods();
                } else {
                    isFirstNull = false;
                    orderGoods = orderGoodses.get(i);
                }
                // A new id is made on every call, including for lines that were reused.
                orderGoods.setOnlyId(String.valueOf(getCurrentTime().getTime()) + getRandom() + str_imei);
                orderGoods.setOrder_id(order.getOnlyId());
                orderGoods.setSupplier_id(batch.getSupplier_id());
                orderGoods.setGoods_batch_id(batch.getOnlyId());
                orderGoods.setGoods_id(batch.getGoods_id());
                orderGoods.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                // With reported quantities, cost is purchase price times quantity and sales volume
                // is the adapter's price times quantity, rounded to two decimals.
                if (nums != null) {
                    float costPrice = batch.getPurchase_price();
                    orderGoods.setGood_cost(costPrice * nums.get(i));
                    float salePrice = sellPrice.get(i);
                    orderGoods.setSales_volume(Float.parseFloat(df.format(salePrice * nums.get(i))));
                    orderGoods.setNumber(nums.get(i));
                } else {
                    // Before any quantity callback, each line counts as one unit at the batch's
                    // stored prices.
                    orderGoods.setGood_cost(batch.getPurchase_price());
                    orderGoods.setSales_volume(batch.getSell_price());
                    orderGoods.setNumber(1);
                }
                orderGoods.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                // Line profit is sales volume minus cost, for example 10.00 - 6.50 = 3.50.
                orderGoods.setProfit(Float.parseFloat(df.format(orderGoods.getSales_volume() - orderGoods.getGood_cost())));//利润为销售价格-成本价格
                orderGoods.setIsBackup(0);
                orderGoods.setIsDelete(0);
                if (getCurrentDate() == getAppointDate(tv_date.getText().toString())) {
                    orderGoods.setSubmit_date(getCurrentTime());
                    orderGoods.setCreate_time(getCurrentTime());
                    orderGoods.setModify_time(getCurrentTime());
                } else {
                    orderGoods.setSubmit_date(sdf.parse(tv_date.getText().toString() + " 00:00:01"));
                    orderGoods.setCreate_time(sdf.parse(tv_date.getText().toString() + " 00:00:01"));
                    orderGoods.setModify_time(sdf.parse(tv_date.getText().toString() + " 00:00:01"));
                }
                // Adding at i and then removing i + 1 puts the line back in its own slot;
                // appending covers a new line.
                if (orderGoodses.size() == 0 || isFirstNull) {
                    orderGoodses.add(orderGoods);
                } else {
                    orderGoodses.add(i, orderGoods);
                    orderGoodses.remove(i + 1);
                }
            }
            // Drops the leftover lines when fewer batches remain than in a previous call, so a
            // third old line is removed when only 2 batches are left.
            while (orderGoodses.size() > batchs.size()) {
                orderGoodses.remove(orderGoodses.size() - 1);
            }
            isFirstNull = false;
        }
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        et_freight = (EditText) findViewById(R.id.et_freight);
        tv_total = (TextView) findViewById(R.id.tv_total);
        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_over = (TextView) findViewById(R.id.tv_over);
        ss_postage = (SwitchButton) findViewById(R.id.ss_postage);
        ll_freight = (LinearLayout) findViewById(R.id.ll_freight);
        lv_goods = (NoScrollListview) findViewById(R.id.lv_goods);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_salenote = (EditText) findViewById(R.id.et_salenote);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        // The add button in the title bar is hidden on this screen.
        title_bar_add.setVisibility(View.GONE);
        ll_custom = (LinearLayout) findViewById(R.id.ll_custom);
        tv_custom = (TextView) findViewById(R.id.tv_custom);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_over.setOnClickListener(this);
        ll_data.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        ll_custom.setOnClickListener(this);
        // This static listener keeps a reference to this activity until onDestroy clears it.
        goodsChanged = new EditGoodsActivity.GoodsChangedListener() {
            @Override
            public void onGoodsChanger() {
                try {
                    // A failed lookup is swallowed silently and the toast still appears.
                    temp_batchs.clear();
                    for (TableBatch batch : batchs) {
                        TableBatch select_batch = DbManage.manager.selector(TableBatch.class).where("onlyId",
                                "=", batch.getOnlyId()).findFirst();
                        temp_batchs.add(select_batch);
                    }
                    batchs.clear();
                    batchs.addAll(temp_batchs);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                Toast.makeText(mContext, "商品属性改变", Toast.LENGTH_SHORT).show();
            }
        };
        //运费开关状态改变时调用
        ss_postage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { //如果选中运费，显示运费区域
                    ll_freight.setVisibility(View.VISIBLE);
                } else {
                    //没有选择运费的时候，将运费设为0，隐藏运费区域
                    order.setFreight(0f);
                    // Hiding the area also tells next() to skip the freight field.
                    ll_freight.setVisibility(View.GONE);
                }
            }
        });
        // The adapter reports the full quantity and price lists whenever a quantity changes, and
        // the totals are rebuilt from them each time.
        adapter.setOnChangedGoodsNumberListener(new BalanceGoodsAdapter.ChangedGoodsNumberListener() {
            @Override
            public void onGoodsNumber(ArrayList<Float> nums, ArrayList<Float> sellPrice) {
                BalanceActivity.this.nums = nums;
                BalanceActivity.this.sellPrice = sellPrice;
                sales_price = 0;
                totla_cost = 0;
                // With nums [2, 1], prices [5, 8] and purchase prices [3, 4], the sale total is 18
                // and the cost is 10; nums must hold at least batchs.size() entries.
                for (int i = 0; i < batchs.size(); i++) {
                    //算得到物品售价为商品数量*售价，成本为商品数量*购买价格，然后将所有物品相加
                    sales_price = sales_price + nums.get(i) * sellPrice.get(i);
                    totla_cost = totla_cost + nums.get(i) * batchs.get(i).getPurchase_price();
                }
                //如果运费没有填写，直接将卖价-成本
                if (Util.isEmpty(et_freight.getText().toString().trim())) {
                    // This profit is only held in the field; next() recomputes it from the rounded
                    // totals.
                    profit = sales_price - totla_cost;
                } else { //有运费时，卖价-成本-运费
                    float freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText()
                            .toString().trim())));
                    profit = sales_price - totla_cost - freight;
                }
                // Only the sale total is displayed, not the cost or the profit.
                tv_total.setText(df.format(sales_price) + "");
            }
        });
    }

    @Override
    protected void initData() {
        // Both extras come from the screen that opened this one; a missing batchs extra leaves the
        // field null, and the loop below then fails.
        batchs = (ArrayList<TableBatch>) getIntent().getSerializableExtra(
                "batchs");
        order = (TableOrder) getIntent().getSerializableExtra(
                "order");
        title_bar_name.setText("结算");
        if (TextUtils.isEmpty(BaseApplication.baseDate)) {
            //没有已选日期则使用当前时间
            Date orderDate = new Date();
            tv_date.setText(dateTimeFormat2.format(orderDate));
        } else {
            //有的话使用之前的数据
            tv_date.setText(BaseApplication.baseDate);
        }
        // Runs before initEvent attaches the change listener, so the switch ends up unchecked
        // without that listener running.
        ss_postage.setChecked(true);
        ss_postage.setChecked(false);
        // Each batch starts at one unit, at its stored sell price and purchase price.
        for (TableBatch batch : batchs) {
            sales_price += batch.getSell_price();
            totla_cost += batch.getPurchase_price();
        }
        tv_total.setText("" + df.format(sales_price));
        // The adapter receives the same list object, so changes to batchs show up after
        // notifyDataSetChanged.
        adapter = new BalanceGoodsAdapter(mContext, batchs, isAllNotZreo);
        lv_goods.setAdapter(adapter);
        adapter.setOnAddGoodsListener(new BalanceGoodsAdapter.AddGoodsListener() {
            @Override
            public void addGoods() {
                Intent intent = new Intent(BalanceActivity.this, ChooseGoodsActivity.class);
                // The current selection is sent along, and the returned list (result code 3) is
                // merged against it in onActivityResult.
                intent.putExtra("isAdd", true);
                intent.putExtra("addBatchs", batchs);
                //进入选择商品，启动3
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.removeActivity(this);
        // Clearing the static field releases this activity once it is destroyed.
        goodsChanged = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.INTENT_SCAN_CODE && resultCode == Constant.INTENT_SCAN_CODE) { //启动请求是2457，返回时是2457，且进行了搜索动作
            // Only the text before a full-width comma is kept, and the codes are joined with ";":
            // for example "A1，red" and "B2" become "A1;B2".
            ArrayList<String> codes = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
            if (codes != null) {
                StringBuffer strIds = new StringBuffer();
                for (String id : codes) {
                    // 只取全角逗号前的编码
                    if (id.contains("，")) {
                        strIds.append(id.split("，")[0] + ";");
                    } else {
                        strIds.append(id + ";");
                    }
                }
                // Removes the trailing separator; an empty list leaves an empty note.
                if (strIds.toString().endsWith(";")) {
                    strIds.deleteCharAt(strIds.lastIndexOf(";"));
                }
                et_salenote.setText(strIds.toString());
            }
        } else if (requestCode == 2 && resultCode == 1) { //启动请求是2，返回是1，添加客户地址
            // The selected customer also goes to the adapter through setCustomId.
            address = (TableAddress) data.getSerializableExtra("address");
            tv_custom.setText(address.getName());
            adapter.setCustomId(address.getCustomId());
        } else if (requestCode == 3 && resultCode == 3) { //添加商品
            ArrayList<Integer> positions = new ArrayList<Integer>();
            ArrayList<TableBatch> temps = new ArrayList<TableBatch>();
            ArrayList<TableBatch> batchs = (ArrayList<TableBatch>) data.getSerializableExtra("batchs");
            // Merge step: a returned batch whose onlyId is already selected keeps its old object
            // and position, and a new one is appended and adds one unit to the totals.
            temps.addAll(this.batchs);
            // Here batchs is the local list returned by ChooseGoodsActivity; this.batchs is the
            // current selection.
            for (TableBatch temp : batchs) {
                boolean isHave = false;
                for (int position = 0; position < this.batchs.size(); position++) {
                    if (temp.getOnlyId().equals(this.batchs.get(position).getOnlyId())) {
                        isHave = true;
                        positions.add(position);
                        break;
                    }
                }
                if (!isHave) {
                    sales_price += temp.getSell_price();
                    totla_cost += temp.getPurchase_price();
                    temps.add(temp);
                }
            }
            // Any current batch whose position was not matched has been deselected, so it is
            // removed and its one-unit prices are subtracted. For example, [A, B] merged with [B,
            // C] becomes [B, C], adding C and subtracting A.
            for (int position = 0; position < this.batchs.size(); position++) {
                boolean isHave = false;
                for (int temp : positions) {
                    if (position == temp) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    sales_price -= this.batchs.get(position).getSell_price();
                    totla_cost -= this.batchs.get(position).getPurchase_price();
                    // The entry is removed from temps as the same element taken from this.batchs,
                    // since temps was filled from that list.
                    temps.remove(this.batchs.get(position));
                }
            }
            // batchs now refers to a new list, so the adapter is handed it explicitly through
            // refresh.
            this.batchs = temps;
            tv_total.setText("" + df.format(sales_price));
            adapter.refresh(this.batchs);
        }
    }

}
