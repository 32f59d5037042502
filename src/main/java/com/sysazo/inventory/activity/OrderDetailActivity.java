/*
 * Shows one order taken from the launching intent and lets the user edit its customer, delivery,
 * time, amounts and goods lines. initData loads the address, the order's non-deleted lines and the
 * payment-type name through DbManage.manager. onCreate must run initData before initEvent, because
 * initEvent hooks a listener onto the adapter that initData builds. Clicks, text watchers and
 * child-screen results only change the in-memory order and the on-screen text. The title edit
 * button writes the order, its lines and batch stock; the title delete button soft-deletes them
 * and returns stock. Each amount watcher acts only while its own field has focus, so text set by
 * code into other fields does not start another recalculation.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.CompanyAdapter;
import com.sysazo.inventory.adapter.OrderDetailGoodsAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.ExpressCompanyUtil;
import com.sysazo.inventory.util.ImageLoadUtil;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.sysazo.inventory.view.NoScrollListview;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 订单详情 和订单编辑 页面
 */
public class OrderDetailActivity extends BaseActivity {

    private TextView title_bar_name;//标题名称
    private ImageView title_bar_back,expressInfoView;//返回图标
    private TextView tv_name,tv_tel,tv_address,tv_express,tv_express_card,tv_price,tv_cost,tv_profit,tv_time,tv_submit,tv_cancle,tv_express_type;//下单时间
    private TextView tv_payment;//设置已支付
    private LinearLayout payment_main;//支付中心
    private TextView tv_payment_cancel;//设置支付取消
        private TextView tv_payment_submit;//设置支付完成

    private TextView tv_send;//设置已发货
    private TextView tv_receivables;//设置已收款
    private LinearLayout receivable_main;//收款中心
    private TextView tv_receivables_cancle;//设置收款取消
        private TextView tv_receivables_submit;//设置收款完成

    private LinearLayout fl_dialog;//物流dialog
    private EditText et_card,et_company;//快递单号
    private ListView lv_company;//快递公司
    private CompanyAdapter companyAdapter;
    /**
     * Filtered company names that lv_company shows while the user types in et_company. It stays
     * empty until the first keystroke, so the item-click handler reloads the full list when it is
     * empty; that keeps click positions matching the unfiltered list the adapter starts with.
     */
    private ArrayList<String> temp_names=new ArrayList<>();//格式化后的快递公司
    /**
     * Per-name marker used in the company text watcher, so a name already added by the initials
     * match is not added a second time by the full-spelling match.
     */
    private boolean flag = false;//记录


    private TableOrder order;//订单
    private TableAddress address;//地址
    private NoScrollListview lv_goods;//货物列表

    private TextView title_delete,title_edit;
    private OrderDetailGoodsAdapter adapter;//货物列表adapter
    private LinearLayout ll_client,ll_express;
    private EditText tv_real,tv_debt,tv_discount,tv_freight;//实际收款
    private EditText tv_salenote;//销售备注

    private RadioGroup rg_type;
    private RelativeLayout rl_company;

    /**
     * Rounds to at most two decimals and drops trailing zeros, e.g. 3.14159 gives "3.14" and 5.0
     * gives "5"; amounts are often formatted with it and parsed back with Float.parseFloat to
     * store a rounded value.
     */
    private DecimalFormat df=new DecimalFormat("#.##");//格式化
    /**
     * Tracks the checked delivery radio button and is updated by the rg_type listener. It defaults
     * to the express option, so the company and tracking-number checks in tv_submit apply unless
     * the user picks another mode.
     */
    private int radioCheckedId = R.id.rb_company;
    private LinearLayout ll_receivable_type;
    private TextView tv_receivable_type,receviableTypeView;
    private LinearLayout receviableTypeLayout;
    /**
     * Set only when the receivable-type picker returns, and cleared by the receivables cancel
     * button. When it is non-null, its onlyId becomes the order's pay way on receivables submit
     * and on edit save; when it is null, the order keeps its stored pay way.
     */
    private TableReceivableType receivableType;
    private EditText et_freight,et_total_price,et_real_pay,et_discount,et_dept;
    private EditText et_pay_freight,et_pay_total_price,et_pay_debt,et_pay_real,et_pay_sure;
    /**
     * Created in onCreate before initData, which uses it to show the order's submit date in the
     * same pattern that edit save parses back.
     */
    private SimpleDateFormat format;
    private Intent intent;
    /**
     * The order's live lines, loaded in initData and handed to the adapter. The goods-chooser
     * result replaces this with a new list; addGoods and findOrderGoodsByBatch read from it.
     */
    private List<TableOrderGoods> orderGoodses;

    /**
     * Lines dropped on this screen. On save, each one returns its formerNumber to its batch and is
     * marked isDelete. Callers remove before adding, so a line appears at most once, as judged by
     * equals.
     */
    private ArrayList<TableOrderGoods> deleteOrderGoods=new ArrayList<>();//需要删除的order_goods数据
    /**
     * Batches of the current lines, built once by addGoods and then kept in step by deleteGoods
     * and the chooser result. It stays null until the first add, and the chooser result (request
     * code 3) is only reachable after addGoods has filled it.
     */
    private ArrayList<TableBatch> batches=null;

    /**
     * initView must come first because the other two read the view fields. initData must precede
     * initEvent because initEvent calls adapter.setOnAddGoodsListener on the adapter that initData
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        // Single handler for every view registered in initEvent; each case changes only screen
        // state and the in-memory order, except the delete confirmation and title_edit, which
        // write to the database.
        switch (v.getId()){
            // Both views open the receivable-type picker. The current choice's id is passed so the
            // picker can show it, and the result comes back under RECEIVABLE_TYPE_CODE.
            case R.id.receviableTypeLayout:
            case R.id.ll_receivable_type:
                Intent receivableIntent = new Intent(mContext,ReceivableTypeActivity.class);
                receivableIntent.putExtra("title", "收款方式");
                if (receivableType != null)receivableIntent.putExtra("receivableChooseId",receivableType.getOnlyId());
                startActivityForResult(receivableIntent, Constant.RECEIVABLE_TYPE_CODE);
                break;
            case R.id.et_company:
                lv_company.setVisibility(View.VISIBLE);
                break;
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.ll_express:
                intent = new Intent(mContext, OrderEditExpressActivity.class);
                // The labels hold a prefix, a colon and a value, so the text after the first ':'
                // is sent on; e.g. a label ending ":ABC" passes "ABC", and an order with no
                // company passes the placeholder that initData shows.
                intent.putExtra("name", tv_express.getText().toString().substring(tv_express.getText().toString().indexOf(":") + 1, tv_express.getText().toString().length()));
                intent.putExtra("card", tv_express_card.getText().toString().substring(tv_express_card.getText().toString().indexOf(":") + 1, tv_express_card.getText().toString().length()));
                intent.putExtra("type", order.getDelivery_type());
                intent.putExtra("expressInfo", order.getExpressInfo());
                // Request code 2; onActivityResult applies the result only when the result code is
                // also 2.
                startActivityForResult(intent, 2);
                break;
            case R.id.ll_client:
                intent=new Intent(mContext,ChooseAddressActivity.class);
                // Request code 1; onActivityResult reads an "address" extra when the result code
                // is also 1.
                startActivityForResult(intent,1);
                break;
            case R.id.title_delete:
                // The negative button does nothing but close the dialog; only the positive button
                // touches the database.
                new AlertDialog(mContext).builder().setMsg("您是否确定删除该条记录？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Lines go first: deleteOrderGoods finds them by the order's id and
                            // returns their stock, then deleteOrder flags the order. If either
                            // throws, the stack trace is printed and the screen stays open, with
                            // whatever had already been written kept.
                            deleteOrderGoods();
                            deleteOrder();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).show();

                break;
            case R.id.title_edit:
                // The order's fields are parsed first; then batches and order lines are written
                // one by one before the order. If a parse throws, the catch shows a message, the
                // screen stays open, and nothing has been written yet.
                try {
                    // The price, cost, profit and debt fields must hold numbers; an empty
                    // real-received or discount field counts as 0. Each value is rounded through
                    // df before it is stored.
                    order.setSales_price(Float.parseFloat(df.format(Float.parseFloat(tv_price.getText().toString().trim()))));
                    order.setCost_price(Float.parseFloat(df.format(Float.parseFloat(tv_cost.getText().toString().trim()))));
                    order.setProfit(Float.parseFloat(df.format(Float.parseFloat(tv_profit.getText().toString().trim()))));
                    order.setRealReceive(Float.parseFloat(df.format(Float.parseFloat(Util.isEmpty(tv_real.getText().toString().trim()) ? "0" : tv_real.getText().toString().trim()))));
                    order.setDiscount(Float.parseFloat(df.format(Float.parseFloat(Util.isEmpty(tv_discount.getText().toString().trim()) ? "0" : tv_discount.getText().toString().trim()))));
                    order.setDebt(Float.parseFloat(df.format(Float.parseFloat(tv_debt.getText().toString().trim()))));
                    order.setSalenote(tv_salenote.getText().toString().trim());
                    order.setIsBackup(0);
                    // The single tv_time text sets modify, create and submit time alike, so
                    // changing the time on this screen moves the order's creation time too.
                    order.setModify_time(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((tv_time.getText().toString())));
                    order.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((tv_time.getText().toString())));//编辑时间就是下单时间
                    order.setSubmit_date(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((tv_time.getText().toString())));
                    if (receivableType!=null)order.setPayWay(receivableType.getOnlyId());
                    // The adapter's list holds every line shown, including ones added by the
                    // chooser on this screen and ones whose quantity was edited.
                    ArrayList<TableOrderGoods> tempOrderGoods=adapter.getOrderGoodsList();
                    for (TableOrderGoods orderGoods:tempOrderGoods){
                        TableBatch batch = (TableBatch) DbManage.manager.selector(TableBatch.class).where("onlyId", "=", orderGoods.getGoods_batch_id()).findFirst();
                        if (batch!=null){
                            // The batch gets back what the line held before and gives up what it
                            // holds now; e.g. stock 10, former quantity 3, new quantity 5 gives 10
                            // + 3 - 5 = 8. Lines whose batch is not found are still saved.
                            batch.setStock_number(batch.getStock_number()+orderGoods.getFormerNumber()-orderGoods.getNumber());
                            batch.setIsBackup(0);
                            DbManage.manager.saveOrUpdate(batch);
                        }
                        orderGoods.setIsBackup(0);
                        DbManage.manager.saveOrUpdate(orderGoods);
                    }
                    // The order row is written after its lines and their batches.
                    DbManage.manager.saveOrUpdate(order);
                    //对于删除的订单，保存订单商品表中的isDelete，返回对应批次商品表
                    for (TableOrderGoods orderGoods:deleteOrderGoods){
                        TableBatch batch = (TableBatch) DbManage.manager.selector(TableBatch.class).where("onlyId", "=", orderGoods.getGoods_batch_id()).findFirst();
                        // The whole former quantity goes back to the batch; e.g. stock 8 with
                        // formerNumber 3 becomes 11. The line is only flagged isDelete, not
                        // removed.
                        batch.setStock_number(batch.getStock_number() + orderGoods.getFormerNumber());
                        batch.setIsBackup(0);
                        DbManage.manager.saveOrUpdate(batch);
                        orderGoods.setIsDelete(1);
                        orderGoods.setIsBackup(0);
                        orderGoods.setModify_time(getCurrentTime());
                        DbManage.manager.saveOrUpdate(orderGoods);
                    }
                    //判断是否所有所有的商品都要被删除。若是，则删除订单
                    if (deleteOrderGoods.containsAll(tempOrderGoods)){
                        // When every shown line is also in the deleted list, the order row itself
                        // is removed, not flagged. Because containsAll on an empty list is true,
                        // an order with no shown lines is removed as well.
                        DbManage.manager.delete(order);
                    }
                    // Reached only when every write above has finished; the screen closes after
                    // the message.
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_send:
                // Before shipping, each line's goods must not have negative total stock across its
                // non-deleted batches. A DbException for one line is printed, and the loop moves
                // on to the next line.
                for (TableOrderGoods orderGoods:orderGoodses){//物品数量是否大于零
                    try {
                        // Sums stock_number over every live batch of the line's goods, not just
                        // the batch the line uses.
                        String sql="select sum(stock_number) from tb_goods_batch where isDelete = 0 and goods_id = '"+orderGoods.getGoods_id()+"'";
                        Cursor cursor = DbManage.manager.execQuery(sql);
                        while (cursor.moveToNext()){
                            float number=cursor.getFloat(0);
                            // Only a negative sum blocks shipping; a sum of exactly 0 passes. The
                            // cursor is closed before returning so it is not left open.
                            if (number<0){
                                Toast.makeText(this,"您当前选择的卖出的商品中存在库存不足的商品，暂不能发货。",Toast.LENGTH_SHORT).show();
                                cursor.close();
                                return;
                            }
                        }
                        cursor.close();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // With no consignee, the user is offered the address chooser (request code 1)
                // instead of the shipping panel; answering no leaves everything unchanged.
                if (address==null){//收货人信息
                    new AlertDialog(mContext).builder().setMsg("收货人信息未填写，是否立即填写？")
                            .setPositiveButton("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    intent=new Intent(mContext,ChooseAddressActivity.class);
                                    startActivityForResult(intent,1);


                                }
                            }).setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }else {
                    // Opens the shipping panel whose submit and cancel buttons are handled by the
                    // tv_submit and tv_cancle cases.
                    fl_dialog.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_cancle:
                fl_dialog.setVisibility(View.GONE);
                break;
            case R.id.tv_submit:

                // Company and tracking number are required only for express delivery; a break here
                // leaves the panel open so the user can fill them in. Self pickup and home
                // delivery skip both checks.
                if (radioCheckedId==R.id.rb_company){//快递公司
                    if (Util.isEmpty(et_company.getText().toString().trim())){
                        Toast.makeText(mContext,"请填写快递公司！",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (Util.isEmpty(et_card.getText().toString().trim())){
                        Toast.makeText(mContext,"请填写快递单号！",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                // The labels are written from the panel fields even when those fields are empty
                // for a non-express mode.
                tv_express.setText("快递公司:"+et_company.getText().toString().trim());
                tv_express_card.setText("快递单号:"+et_card.getText().toString().trim());
                tv_send.setVisibility(View.GONE);
                // Shipping is recorded only in the in-memory order; it reaches the database when
                // title_edit saves.
                order.setIs_send(1);
                order.setIsBackup(0);
                order.setCourier_company(et_company.getText().toString().trim());//快递公司
                order.setCourier_number(et_card.getText().toString().trim());//快递单号
                // Delivery codes are 1 for express, 2 for home delivery and 3 for self pickup, the
                // same mapping initData uses to build the label. If no known radio is checked, the
                // order keeps its old code.
                if (radioCheckedId==R.id.rb_company){//快递公司
                    order.setDelivery_type(1);
                    tv_express_type.setText("送货方式:快递邮寄");
                }else if (radioCheckedId==R.id.rb_oneself){//自取
                    order.setDelivery_type(3);
                    tv_express_type.setText("送货方式:自取");
                }else if (radioCheckedId==R.id.rb_visit){//上门
                    order.setDelivery_type(2);
                    tv_express_type.setText("送货方式:送货上门");
                }else {
                    tv_express_type.setText("送货方式:无");
                }
                // Hides the panel only after the order and labels are updated; the validation
                // breaks above exit before reaching this.
                fl_dialog.setVisibility(View.GONE);//设置自动delivery_type
                break;
            case R.id.tv_payment:
                // Marks the order paid in memory and hides the button; nothing is saved until
                // title_edit.
                tv_payment.setVisibility(View.GONE);
                order.setIs_payment(1);
                order.setIsBackup(0);
                break;
            case R.id.tv_receivables:
                // Opens the receivables panel; its fields were prefilled in initData and are kept
                // consistent by their own watchers.
                receivable_main.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_time:
                // The picked text goes straight into tv_time; on save it is parsed with the
                // "yyyy-MM-dd HH:mm" pattern, so a text in another shape makes the save fail.
                DateChooseWheelViewDialog endDateChooseDialog = new DateChooseWheelViewDialog(this,  new DateChooseWheelViewDialog.DateChooseInterface() {

                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        tv_time.setText(time);
                    }
                }, true);
                endDateChooseDialog.setTimePickerGone(false);
                endDateChooseDialog.setDateDialogTitle("选择时间");
                endDateChooseDialog.showDateChooseDialog();

                break;

            case R.id.tv_payment_cancle:
                payment_main.setVisibility(View.GONE);
                break;
            case R.id.tv_payment_submit:
                // Same in-memory effect as the tv_payment case.
                tv_payment.setVisibility(View.GONE);
                order.setIs_payment(1);
                order.setIsBackup(0);
                break;

            case R.id.tv_receivables_cancle:
                // Cancelling also drops any picked receivable type, so a later save keeps the
                // stored pay way.
                receivable_main.setVisibility(View.GONE);
                receivableType=null;
                tv_receivable_type.setText("");
                break;
            case R.id.tv_receivables_submit:
                //确定后保存收款数据，隐藏dialog，订单变为已收款
                float realPay;
                // Empty fields count as 0, and others are rounded through df; a non-numeric entry
                // throws out of onClick.
                if (Util.isEmpty(et_real_pay.getText().toString().trim()))
                    realPay=0;
                else realPay=Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                float discount;
                if (Util.isEmpty(et_discount.getText().toString().trim()))
                    discount=0;
                else discount=Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                float f = Util.isEmpty(et_dept.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_dept.getText().toString().trim())));
                // Payment data goes into the in-memory order and the order is marked received;
                // nothing is saved until title_edit.
                order.setRealReceive(realPay);
                order.setDebt(f);
                order.setDiscount(discount);
                if (receivableType!=null)
                    order.setPayWay(receivableType.getOnlyId());
                receivable_main.setVisibility(View.GONE);
                tv_receivables.setVisibility(View.GONE);
                order.setIsBackup(0);
                order.setIs_receivables(1);
                // The main screen's fields are refreshed from the order. They are not focused at
                // this point, so their watchers do not recalculate.
                tv_real.setText(""+df.format(order.getRealReceive()));
                tv_debt.setText(""+df.format(order.getDebt()));
                tv_discount.setText(""+df.format(order.getDiscount()));
                break;
        }
    }

    @Override
    protected void initView() {
        // Finds every view this screen uses; initData and initEvent rely on these fields being
        // set.
        tv_send=(TextView)findViewById(R.id.tv_send);
        tv_payment=(TextView)findViewById(R.id.tv_payment);
        tv_receivables=(TextView)findViewById(R.id.tv_receivables);

        title_bar_name=(TextView)findViewById(R.id.title_bar_name);
        title_bar_back=(ImageView)findViewById(R.id.title_bar_back);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_tel=(TextView)findViewById(R.id.tv_tel);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_express=(TextView)findViewById(R.id.tv_express);
        tv_express_card=(TextView)findViewById(R.id.tv_express_card);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_cost=(TextView)findViewById(R.id.tv_cost);
        tv_freight=(EditText)findViewById(R.id.tv_freight);
        tv_profit=(TextView)findViewById(R.id.tv_profit);
        tv_time=(TextView)findViewById(R.id.tv_time);
        lv_goods=(NoScrollListview) findViewById(R.id.lv_goods);

        fl_dialog=(LinearLayout) findViewById(R.id.fl_dialog);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_cancle=(TextView)findViewById(R.id.tv_cancle);
        et_card=(EditText) findViewById(R.id.et_card);
        et_company=(EditText) findViewById(R.id.et_company);
        lv_company=(ListView) findViewById(R.id.lv_company);

        title_delete=(TextView)findViewById(R.id.title_delete);
        ll_client=(LinearLayout)findViewById(R.id.ll_client);
        ll_express=(LinearLayout)findViewById(R.id.ll_express);
        tv_express_type=(TextView)findViewById(R.id.tv_express_type);
        title_edit=(TextView)findViewById(R.id.title_edit);
        tv_real=(EditText)findViewById(R.id.tv_real);
        tv_debt=(EditText)findViewById(R.id.tv_debt);
        tv_discount=(EditText)findViewById(R.id.tv_discount);

        payment_main=(LinearLayout)findViewById(R.id.payment_main);
        tv_payment_cancel=(TextView)findViewById(R.id.tv_payment_cancle);
        tv_payment_submit=(TextView)findViewById(R.id.tv_payment_submit);

        receivable_main=(LinearLayout)findViewById(R.id.receivable_main);
        tv_receivables_cancle=(TextView)findViewById(R.id.tv_receivables_cancle);
        tv_receivables_submit=(TextView)findViewById(R.id.tv_receivables_submit);
        ll_receivable_type=(LinearLayout)findViewById(R.id.ll_receivable_type);
        receviableTypeLayout=(LinearLayout)findViewById(R.id.receviableTypeLayout);
        receviableTypeView=(TextView)findViewById(R.id.receviableTypeView);
        tv_receivable_type=(TextView)findViewById(R.id.tv_receivable_type);
        expressInfoView=(ImageView)findViewById(R.id.expressInfo_view);

        et_freight=(EditText)findViewById(R.id.et_freight);
        et_total_price=(EditText)findViewById(R.id.et_total_price);
        et_real_pay=(EditText)findViewById(R.id.et_real_pay);
        et_discount=(EditText)findViewById(R.id.et_discount);
        et_dept=(EditText)findViewById(R.id.et_dept);

        et_pay_total_price=(EditText)findViewById(R.id.et_pay_total_price);
        payment_main=(LinearLayout)findViewById(R.id.payment_main);
        et_pay_sure=(EditText)findViewById(R.id.et_pay_sure);
        et_pay_freight=(EditText)findViewById(R.id.et_pay_freight);
        et_pay_total_price=(EditText)findViewById(R.id.et_pay_total_price);
        et_pay_debt=(EditText)findViewById(R.id.et_pay_debt);
        et_pay_real=(EditText)findViewById(R.id.et_pay_real);

        rg_type=(RadioGroup)findViewById(R.id.rg_type);
        rl_company=(RelativeLayout)findViewById(R.id.rl_company);

        tv_salenote=(EditText)findViewById(R.id.tv_salenote);


        // The suggestion list starts with the full company list; the et_company watcher later
        // swaps in filtered lists.
        companyAdapter = new CompanyAdapter(mContext, ExpressCompanyUtil.getExpressCompany(mContext));
        lv_company.setAdapter(companyAdapter);

    }

    @Override
    protected void initEvent() {
        // All of these go to onClick; the amount fields below get their own text watchers instead.
        title_bar_back.setOnClickListener(this);
        tv_payment.setOnClickListener(this);
        tv_receivables.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        et_company.setOnClickListener(this);
        title_delete.setOnClickListener(this);
        ll_client.setOnClickListener(this);
        ll_express.setOnClickListener(this);
        title_edit.setOnClickListener(this);
        tv_payment_cancel.setOnClickListener(this);
        tv_payment_submit.setOnClickListener(this);
        tv_receivables_cancle.setOnClickListener(this);
        tv_receivables_submit.setOnClickListener(this);
        receviableTypeLayout.setOnClickListener(this);
        ll_receivable_type.setOnClickListener(this);
        tv_time.setOnClickListener(this);


        // The suggestion list is visible only while the company field has focus.
        et_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    lv_company.setVisibility(View.VISIBLE);
                } else {
                    lv_company.setVisibility(View.GONE);
                }
            }
        });

        // Keeps radioCheckedId in step for tv_submit and shows the company and number row only for
        // express delivery.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                radioCheckedId=i;
                if (i==R.id.rb_company){
                    rl_company.setVisibility(View.VISIBLE);
                }else {
                    rl_company.setVisibility(View.GONE);
                }

            }
        });

        lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While temp_names is empty the adapter still holds the full list, so reloading
                // the full list keeps position i pointing at the tapped name.
                if (temp_names.size()==0)
                    temp_names=ExpressCompanyUtil.getExpressCompany(mContext);
                // Setting the text fires the company watcher below, which filters the list down to
                // names matching the chosen one.
                et_company.setText(temp_names.get(i));
                lv_company.setVisibility(View.GONE);
                Editable etable = et_company.getText();
                // Moves the cursor to the end of the newly set name.
                Selection.setSelection(etable, et_company.getText().length());
            }
        });

        et_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The match list is rebuilt from the full company list on every change.
                temp_names.clear();
                for (String strTemp : ExpressCompanyUtil.getExpressCompany(mContext)) {

                    // For input shorter than 6 characters, a name whose initials contain the typed
                    // spelling is added; otherwise its full spelling is tested.
                    flag = false;
                    if (et_company.getText().toString().trim().length() < 6 && Util.getFirstPinYin(strTemp).contains(Util.getFullPinYin(et_company.getText().toString().trim()))) {

                        temp_names.add(strTemp);//有符合条件的，优先显示有序列
                        flag = true;

                    }

                    // Skipped when the initials match already added this name, so each name is
                    // listed at most once.
                    if (!flag)
                        if (Util.getFullPinYin(strTemp).contains(Util.getFullPinYin(et_company.getText().toString().trim())))

                            temp_names.add(strTemp);
                }

                // With no matches the list is hidden, and the adapter still receives the empty
                // list.
                if (temp_names.size() == 0) {

                    lv_company.setVisibility(View.GONE);

                } else {

                    lv_company.setVisibility(View.VISIBLE);

                }
                // The adapter gets the same list the item-click handler indexes, so positions line
                // up.
                companyAdapter.refush(temp_names);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_freight.addTextChangedListener(new TextWatcher() {
            // Freight value before the current edit, read in beforeTextChanged; empty or
            // unparsable text counts as 0.
            private float temp=0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Util.isEmpty(s.toString())){
                    temp=0;
                }else
                    try { temp=Float.parseFloat(s.toString()); } catch (NumberFormatException e) { temp=0; }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only user typing in et_freight adjusts real pay. This field is enabled only
                    // for orders with zero freight, as set in initData.
                    if (et_freight.isFocused()){
                        float freight;
                        if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                        float realPay;
                        if (Util.isEmpty(et_real_pay.getText().toString().trim()))
                            realPay=0;
                        else realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        // Real pay moves by the change in freight; e.g. real pay 100 with freight
                        // going from 5 to 8 gives 100 + 8 - 5 = 103. Errors are swallowed and
                        // leave real pay unchanged.
                        et_real_pay.setText(""+(realPay+freight-temp));//设置实收款
                    }

                }catch (Exception e){
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        tv_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Recomputes debt and real received from the discount typed on the main
                    // screen, against a total of price plus the order's freight.
                    if (tv_discount.isFocused()) {
                        float freight = order.getFreight();
                        float totalPrice = Float.parseFloat(tv_price.getText().toString().trim());
                        totalPrice += freight;

                        float realPay;

                        if (Util.isEmpty(tv_real.getText().toString().trim()))
                            realPay = 0;
                        else realPay = Float.parseFloat(df.format(Float.parseFloat(tv_real.getText().toString().trim())));
                        float discount;
                        if (Util.isEmpty(tv_discount.getText().toString().trim()))
                            discount = 0;
                        else
                            discount = Float.parseFloat(df.format(Float.parseFloat(tv_discount.getText().toString().trim())));

                        // An emptied discount counts as 0. When debt is empty or 0, real received
                        // becomes the full total, so the debt stays at total - real = 0.
                        if (Util.isEmpty(tv_discount.getText().toString().trim())) {
                            //设置总价
                            if (Util.isEmpty(tv_real.getText().toString().trim())) {
                                realPay = 0;
                            } else {
                                realPay = Float.parseFloat(df.format(Float.parseFloat(tv_real.getText().toString().trim())));
                            }

                            if (Util.isEmpty(tv_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(tv_discount.getText().toString().trim())));
                            }
                            freight = order.getFreight();
                            totalPrice = Float.parseFloat(tv_price.getText().toString().trim());
                            totalPrice += freight;


                            if (
                                    Util.isEmpty(tv_debt.getText().toString())
                                            ||
                                            Float.parseFloat(tv_debt.getText().toString()) == 0)
                            {
                                tv_real.setText("" + totalPrice);
                                realPay = totalPrice;
                            }
                            // E.g. total 100, debt 20 and real 80 give a debt of 100 - 80 - 0 =
                            // 20.
                            tv_debt.setText(""+df.format(totalPrice - realPay - discount));
                        }
                        else
                            if(Float.parseFloat(tv_discount.getText().toString().trim())>(Float.parseFloat(tv_price.getText().toString().trim())+order.getFreight()))
                        {
                            // Reached when the discount exceeds price plus freight. The discount
                            // is reset to "0" (this re-enters the watcher, since the field still
                            // has focus), a message is shown, and debt and real received are
                            // rewritten from the total.
                            tv_discount.setText("0");
                            if (Util.isEmpty(tv_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(tv_discount.getText().toString().trim())));
                            }
                            freight = order.getFreight();
                            totalPrice = Float.parseFloat(tv_price.getText().toString().trim());
                            totalPrice += freight;
                            Toast.makeText(mContext,"优惠金额不能超过进货总价",Toast.LENGTH_SHORT).show();

                            tv_debt.setText(""+df.format((totalPrice-discount)));
                            tv_real.setText("" + totalPrice);

                        }else {
                            // When there is no debt, the discount comes off real received; e.g.
                            // total 100 and discount 10 give real 90.
                            if (Math.abs(Float.parseFloat(tv_debt.getText().toString())) == 0 || Math.abs(Float.parseFloat(tv_debt.getText().toString())) == 0.00 ) {
                                tv_real.setText("" + df.format((totalPrice-discount)));
                            } else if (realPay == 0) {
                                tv_debt.setText(""+df.format(totalPrice - realPay - discount));
                            } else if (discount <= Float.parseFloat(tv_debt.getText().toString()) + discount) {
                                //此时折扣金额不超过总价，设置欠款金额
                                tv_debt.setText(""+df.format(totalPrice - realPay - discount));
                                // A negative result means real plus discount exceeds the total;
                                // debt is clamped to 0 and real becomes total - discount. E.g.
                                // total 100, real 95 and discount 10 give -5, then debt 0 and real
                                // 90.
                                if (Float.parseFloat(tv_debt.getText().toString()) < 0) {
                                    tv_debt.setText("0");//防止欠款出现负数
                                    tv_real.setText(df.format(totalPrice - discount));
                                }
                            } else {
                                // Reached only when the current debt text is negative; debt is set
                                // to 0 and real becomes total - discount.
                                tv_debt.setText("0");
                                tv_real.setText(df.format(totalPrice - discount));
                            }
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same rules as the tv_discount watcher, applied to the receivables panel. The
                    // total is et_total_price plus et_freight, with an empty freight counting as
                    // 0; e.g. total 100, real 70 and discount 10 give a debt of 20.
                    if (et_discount.isFocused()){
                        float freight;
                        if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                        float totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                        totalPrice += freight;

                        float realPay;

                        if (Util.isEmpty(et_real_pay.getText().toString().trim()))
                            realPay = 0;
                        else realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        float discount;
                        if (Util.isEmpty(et_discount.getText().toString().trim()))
                            discount = 0;
                        else
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));

                        // An emptied discount counts as 0, and with no debt, real pay becomes the
                        // whole total.
                        if (Util.isEmpty(et_discount.getText().toString().trim())) {
                            //设置总价
                            if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                                realPay = 0;
                            } else {
                                realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                            }

                            if (Util.isEmpty(et_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                            }
                            if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                            totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                            totalPrice += freight;


                            if (
                                    Util.isEmpty(et_dept.getText().toString())
                                            ||
                                            Float.parseFloat(et_dept.getText().toString()) == 0)
                            {
                                et_real_pay.setText("" + totalPrice);
                                realPay = totalPrice;
                            }
                            et_dept.setText(""+df.format(totalPrice - realPay - discount));
                        }
                        else
                        if(Float.parseFloat(et_discount.getText().toString().trim())>(Util.isEmpty(et_freight.getText().toString().trim())?0:Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim()))))+Float.parseFloat(et_total_price.getText().toString().trim()))
                        {
                            // A discount above total plus freight is reset to "0" (re-entering
                            // this watcher), a message is shown, and debt and real pay are
                            // rewritten from the total.
                            et_discount.setText("0");
                            if (Util.isEmpty(et_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                            }
                            if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                            totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                            totalPrice += freight;
                            Toast.makeText(mContext,"优惠金额不能超过进货总价",Toast.LENGTH_SHORT).show();
                            et_dept.setText(""+df.format((totalPrice-discount)));
                            et_real_pay.setText("" + totalPrice);

                        }else {
                            // No debt: the discount comes off real pay. Real pay 0: the whole
                            // total minus discount becomes debt. Otherwise debt is recomputed and
                            // clamped at 0, as on the main screen.
                            if (Math.abs(Float.parseFloat(et_dept.getText().toString())) == 0 || Math.abs(Float.parseFloat(et_dept.getText().toString())) == 0.00 ) {
                                et_real_pay.setText("" + df.format((totalPrice-discount)));
                            } else if (realPay == 0) {
                                et_dept.setText(""+df.format(totalPrice - realPay - discount));
                            } else if (discount <= Float.parseFloat(et_dept.getText().toString()) + discount) {
                                //此时折扣金额不超过总价，设置欠款金额
                                et_dept.setText(""+df.format(totalPrice - realPay - discount));
                                if (Float.parseFloat(et_dept.getText().toString()) < 0) {
                                    et_dept.setText("0");//防止欠款出现负数
                                    et_real_pay.setText(df.format(totalPrice - discount));
                                }
                            } else {
                                et_dept.setText("0");
                                et_real_pay.setText(df.format(totalPrice - discount));
                            }
                        }
                    }




                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //实收款文本编辑框改变事件
        tv_real.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Recomputes debt, or adjusts discount, when the user types real received on
                    // the main screen. Here the total is the price alone, without freight.
                    if (tv_real.isFocused()) {
                        //都是当前订单原来的数据。参照原来的数据去对比。订单价单不会发生改变，但欠款、实收时有可能会改变
                        float freight = order.getFreight();
                        float totalPrice = Float.parseFloat(tv_price.getText().toString().trim());

                        float realPay;
                        if (Util.isEmpty(tv_real.getText().toString().trim())) {
                            //若是实收款被设为空了
                            realPay = 0;
                        } else {
                            realPay = Float.parseFloat(df.format(Float.parseFloat(tv_real.getText().toString().trim())));
                        }
                        float discount;
                        if (Util.isEmpty(tv_discount.getText().toString().trim())) {
                            discount = 0;
                        } else
                            discount = Float.parseFloat(df.format(Float.parseFloat(tv_discount.getText().toString().trim())));


                        // An emptied real counts as 0, so the debt becomes price minus discount;
                        // e.g. price 100 and discount 10 give a debt of 90.
                        if (Util.isEmpty(tv_real.getText().toString())) {
                            //设置实收款
                            if (Util.isEmpty(tv_real.getText().toString().trim())) {
                                realPay = 0;
                            } else {
                                realPay = Float.parseFloat(df.format(Float.parseFloat(tv_real.getText().toString().trim())));
                            }

                            if (Util.isEmpty(tv_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(tv_discount.getText().toString().trim())));
                            }
                            freight = order.getFreight();
                            totalPrice = Float.parseFloat(tv_price.getText().toString().trim());

                            tv_debt.setText(df.format(totalPrice - realPay - discount));
                        } else if (Float.parseFloat(tv_real.getText().toString().trim()) > (order.getFreight() + Float.parseFloat(tv_price.getText().toString().trim()))) {
                            //判断实收款(包括运费)是否大于总价
                            freight = order.getFreight();
                            // Reached when real exceeds freight plus price. Debt and discount are
                            // zeroed and real is reset to the price without freight, printed as a
                            // float such as "100.0".
                            totalPrice = Float.parseFloat(tv_price.getText().toString().trim());
                            Toast.makeText(mContext, "实付款不能超过进货总价", Toast.LENGTH_SHORT).show();
                            tv_debt.setText("0");//欠款为0
                            tv_real.setText("" + totalPrice);//实收款与进货总价相等
                            tv_discount.setText("0");//优惠为0

                        } else if (Float.parseFloat(df.format(totalPrice - realPay - discount)) <= 0) {//实收款+优惠=总价，自动改优惠
                            // When real plus discount reaches the price, the discount absorbs the
                            // difference; e.g. price 100, discount 10 and real 95 give debt 0 and
                            // discount 5.
                            tv_debt.setText("0");
                            tv_discount.setText(totalPrice-realPay+"");
                        } else {
                            // E.g. price 100, real 60 and discount 10 give a debt of 30.
                            tv_debt.setText(df.format(totalPrice - realPay - discount));
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_real_pay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Receivables-panel version of the tv_real watcher; here the total is
                    // et_total_price plus et_freight. Errors are swallowed silently.
                    if (et_real_pay.isFocused()) {
                        //都是当前订单原来的数据。参照原来的数据去对比。订单价单不会发生改变，但欠款、实收时有可能会改变
                        float freight;
                        if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                        float totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                        totalPrice += freight;

                        float realPay;
                        if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            //若是实收款被设为空了
                            realPay = 0;
                        } else {
                            realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }
                        float discount;
                        if (Util.isEmpty(et_discount.getText().toString().trim())) {
                            discount = 0;
                        } else
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));


                        if (Util.isEmpty(et_real_pay.getText().toString())) {
                            //设置实收款
                            if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                                realPay = 0;
                            } else {
                                realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                            }

                            if (Util.isEmpty(et_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                            }
                            if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                            totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                            totalPrice += freight;

                            // Emptied real pay: debt becomes the total minus the discount.
                            et_dept.setText(df.format(totalPrice - realPay - discount));
                        } else if (Float.parseFloat(et_real_pay.getText().toString().trim()) > (Util.isEmpty(et_freight.getText().toString().trim())?0:Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())))) + Float.parseFloat(et_total_price.getText().toString().trim())) {
                            //判断实收款(包括运费)是否大于总价
                            if (Util.isEmpty(et_freight.getText().toString().trim())){freight=0;}else
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                            // Real pay above total plus freight is capped at that sum, with debt
                            // and discount reset to 0.
                            totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                            totalPrice += freight;
                            Toast.makeText(mContext, "实付款不能超过进货总价", Toast.LENGTH_SHORT).show();
                            et_dept.setText("0");//欠款为0
                            et_real_pay.setText("" + totalPrice);//实收款与（进货总价+运费）的和相等
                            et_discount.setText("0");//优惠为0

                        } else if (Float.parseFloat(df.format(totalPrice - realPay - discount)) <= 0) {//实收款+优惠=总价，自动改优惠
                            // Real pay plus discount at or above the total: debt 0, and the
                            // discount becomes whatever remains, total - real.
                            et_dept.setText("0");
                            et_discount.setText(totalPrice-realPay+"");
                        } else {
                            et_dept.setText(df.format(totalPrice - realPay - discount));
                        }
                    }



                } catch (Exception e) {
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_pay_freight.addTextChangedListener(new TextWatcher() {
            private float temp=0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Util.isEmpty(s.toString())){
                    temp=0;
                }else
                    try { temp=Float.parseFloat(s.toString()); } catch (NumberFormatException e) { temp=0; }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Editing freight on the payment panel resets it to full payment of cost plus
                    // freight; this field is enabled only for orders with non-zero freight.
                    if (et_pay_freight.isFocused()){
                        float freight;
                        if (Util.isEmpty(et_pay_freight.getText().toString().trim())){freight=0;}else
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                        float totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim())));
                        totalPrice += freight;

                        // E.g. total cost 50 and freight 5 put 55.0 in both the confirm and real
                        // fields, and the debt field is cleared.
                        et_pay_sure.setText(""+totalPrice);
                        et_pay_real.setText(""+totalPrice);
                        et_pay_debt.setText("");//欠款
                    }

                }catch (Exception e){
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_pay_real.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The payment panel has no discount, so debt is simply total cost plus freight
                    // minus real.
                    if (et_pay_real.isFocused()) {
                        //都是当前订单原来的数据。参照原来的数据去对比。订单价单不会发生改变，但欠款、实收时有可能会改变
                        float freight;
                        if (Util.isEmpty(et_pay_freight.getText().toString().trim())){freight=0;}else
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                        float totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim())));
                        totalPrice += freight;

                        float realPay;
                        if (Util.isEmpty(et_pay_real.getText().toString().trim())) {
                            //若是实收款被设为空了
                            realPay = 0;
                        } else {
                            realPay = Float.parseFloat(df.format(Float.parseFloat(et_pay_real.getText().toString().trim())));
                        }


                        if (Util.isEmpty(et_pay_real.getText().toString())) {
                            //设置实收款
                            if (Util.isEmpty(et_pay_real.getText().toString().trim())) {
                                realPay = 0;
                            } else {
                                realPay = Float.parseFloat(df.format(Float.parseFloat(et_pay_real.getText().toString().trim())));
                            }


                            if (Util.isEmpty(et_pay_freight.getText().toString().trim())){freight=0;}else
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                            totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim())));
                            totalPrice += freight;

                            // Emptied real counts as 0, so the whole total becomes debt.
                            et_pay_debt.setText(df.format(totalPrice - realPay));
                        } else if (Float.parseFloat(et_pay_real.getText().toString().trim()) > (Util.isEmpty(et_pay_freight.getText().toString().trim())?0:Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())))) + Float.parseFloat(et_pay_total_price.getText().toString().trim())) {
                            //判断实收款(包括运费)是否大于总价
                            if (Util.isEmpty(et_pay_freight.getText().toString().trim())){freight=0;}else
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                            totalPrice = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim())));
                            totalPrice += freight;
                            Toast.makeText(mContext, "实付款不能超过进货总价", Toast.LENGTH_SHORT).show();
                            // Real above cost plus freight is capped at that sum and the debt is
                            // zeroed.
                            et_pay_debt.setText("0");//欠款为0
                            et_pay_real.setText("" + totalPrice);//实收款与（进货总价+运费）的和相等

                        } else if (Float.parseFloat(df.format(totalPrice - realPay)) <= 0) {//实收款不小于总价，欠款为0
                            et_pay_debt.setText("0");
                        } else {
                            // E.g. total 55 and real 40 give a debt of 15.
                            et_pay_debt.setText(df.format(totalPrice - realPay));
                        }
                    }



                } catch (Exception e) {
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tv_freight.addTextChangedListener(new TextWatcher() {//运费编辑事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                // Only user typing here changes the freight. Profit is recomputed from the price
                // and cost labels, and both freight and profit go straight into the in-memory
                // order.
                if (tv_freight.isFocused()) {
                    float totalPrice = Float.parseFloat(df.format(Float.parseFloat(tv_price.getText().toString().trim())));//总价
                    float totalCost = Float.parseFloat(df.format(Float.parseFloat(tv_cost.getText().toString().trim())));//总成本
                    float freight;//运费
                    if (Util.isEmpty(tv_freight.getText().toString())) {
                        freight = 0;
                        order.setFreight(0);
                    } else {
                        freight = Float.parseFloat(df.format(Float.parseFloat(tv_freight.getText().toString().trim())));
                        order.setFreight(Float.parseFloat(df.format(Float.parseFloat(tv_freight.getText().toString().trim()))));//设置运费
                    }
                    // E.g. price 120, cost 80 and freight 10 give a profit of 30. An emptied field
                    // counts as freight 0 and also stores 0 in the order.
                    tv_profit.setText("" + (totalPrice - totalCost - freight));
                    order.setProfit(Float.parseFloat(df.format(Float.parseFloat(tv_profit.getText().toString().trim()))));//设置总利润

                }
                } catch (Exception e) {
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 货物单品调整
         */
        adapter.setOnAddGoodsListener(new OrderDetailGoodsAdapter.AddGoodsListener() {

            @Override
            public void addGoods() {
                // The batch list is built once from the current lines; later adds reuse it, with
                // deleteGoods and the chooser result keeping it in step.
                if(batches==null){
                    if (orderGoodses.size()>0){
                        StringBuffer sb = new StringBuffer("");
                        for(TableOrderGoods orderGoods:orderGoodses){
                            // Builds an OR filter such as " onlyId = 'A' or onlyId = 'B' or"; the
                            // trailing " or" is cut below.
                            sb.append(" onlyId = '"+orderGoods.getGoods_batch_id()+"' or");
                        }
                        // Removes the last three characters, the final " or", leaving a valid
                        // expression.
                        sb.delete(sb.length()-3, sb.length());
                        try {
                            batches=  (ArrayList<TableBatch>) DbManage.manager.selector(TableBatch.class)
                                    .expr(sb.toString()).findAll();
                        } catch (DbException e) {
                            e.printStackTrace();
                            // A failed query falls back to an empty list, so the chooser opens
                            // with nothing preselected.
                            batches=new ArrayList<>();
                        }
                    }else batches=new ArrayList<>();
                }

                // The chooser gets the already chosen batches and returns the whole new selection
                // under request and result code 3.
                Intent intent=new Intent(mContext,ChooseGoodsActivity.class);
                intent.putExtra("isAdd",true);
                intent.putExtra("addBatchs",batches);
                startActivityForResult(intent,3);
            }
        });

    }

    @Override
    protected void initData() {
        title_bar_name.setText("订单详情");

        // The launching intent must carry a non-null "order"; nearly every method here
        // dereferences it.
        order = (TableOrder) getIntent().getSerializableExtra("order");
        try {
            //查询收货人信息
            address = (TableAddress) DbManage.manager.selector(TableAddress.class).where("onlyId", "=", order.getCustom_address_id()).findFirst();
            //查询商品信息
            orderGoodses = DbManage.manager.selector(TableOrderGoods.class).where("order_id", "=", order.getOnlyId()).and("isDelete","=",0).findAll();
            // This lookup fills a local variable, used only to show the type name; the
            // receivableType field stays null until the picker returns.
            TableReceivableType receivableType = (TableReceivableType) DbManage.manager.selector(TableReceivableType.class).where("onlyId", "=", order.getPayWay()).findFirst();
            if (receivableType!=null)tv_receivable_type.setText(receivableType.getReceivableName());

        } catch (DbException e) {
            e.printStackTrace();
        }


        // Each missing or empty part of the consignee shows the "none" placeholder.
        if (address != null) {//如果有这个客户，则客户名字
            if (address.getName()==null||address.getName().isEmpty()){
                tv_name.setText("收货人:无");
            }else tv_name.setText("收货人:" + address.getName());
            if (address.getTel()==null||address.getTel().isEmpty()){
                tv_tel.setText("电话:无");
            }else tv_tel.setText("电话:" + address.getTel());
            if (address.getAddress()==null||address.getAddress().isEmpty()){
                tv_address.setText("地址:无");
            }else tv_address.setText("地址:" + address.getAddress());

        } else{
            tv_name.setText("收货人:无");
            tv_tel.setText("电话:无");
            tv_address.setText("地址:无");
        }
        // Maps the stored delivery codes 1, 2 and 3 to labels; any other code shows "none".
        if (order.getDelivery_type() == 1) {
            tv_express_type.setText("送货方式:快递邮寄");
        } else if (order.getDelivery_type() == 2) {
            tv_express_type.setText("送货方式:送货上门");
        } else if (order.getDelivery_type() == 3) {
            tv_express_type.setText("送货方式:自取");
        } else {
            tv_express_type.setText("送货方式:无");
        }
        // These labels use the "prefix:value" shape that the ll_express case splits on its first
        // colon.
        tv_express.setText("快递公司:" + (Util.isEmpty(order.getCourier_company()) ? "无" : order.getCourier_company()));
        tv_express_card.setText("快递单号:"
                + (Util.isEmpty(order.getCourier_number()) ? "无" : order.getCourier_number()));
        // Uses the same pattern that edit save parses, so an unchanged time round-trips.
        tv_time.setText(format.format((order.getSubmit_date())));
        tv_price.setText(""+df.format(order.getSales_price()));
        tv_cost.setText(""+df.format(order.getCost_price()));

        tv_freight.setText("" + df.format(order.getFreight()));//快递费
        tv_profit.setText(""+df.format(order.getProfit()));

        if (order.getExpressInfo()!=null&&!order.getExpressInfo().isEmpty()){
            if (order.getExpressInfo().contains("http://") || order.getExpressInfo().contains("https://")){
                x.image().bind(expressInfoView, order.getExpressInfo());
            }else {
                expressInfoView.setImageURI(Uri.fromFile(new File(order.getExpressInfo())));
            }
        }
        tv_real.setText(df.format(order.getRealReceive()));
        tv_debt.setText(df.format(order.getDebt()));
        tv_discount.setText(df.format(order.getDiscount()));
        tv_salenote.setText(order.getSalenote());
        // Each status flag of 1 hides the button that would set it.
        if (order.getIs_payment()==1){//如果order.getIs_payment()=1，已支付掉。设为不可见
            tv_payment.setVisibility(View.GONE);
        }
        if (order.getIs_receivables() == 1) {//如果order.getIs_receivables()=1，已收款。设为不可见
            tv_receivables.setVisibility(View.GONE);
        }
        if (order.getIs_send() == 1) {//如果order.getIs_send()=1，已发货掉。设为不可见
            tv_send.setVisibility(View.GONE);
        }

        // Prefills both panels. The receivables panel starts as fully paid at the sales price with
        // no debt, and the payment panel starts with nothing paid.
        et_pay_freight.setText(""+order.getFreight());

        et_total_price.setText(""+order.getSales_price());
        et_real_pay.setText(""+order.getSales_price());
        et_dept.setText("0");
        // The payment total is the sum of the lines' costs; e.g. line costs 30 and 20 give 50, and
        // with freight 5 the confirm field shows 55.0.
        float total=0;
        for (TableOrderGoods good:orderGoodses){
            total+=good.getGood_cost();
        }
        et_pay_total_price.setText(""+total);
        et_pay_sure.setText(""+(order.getFreight()+total));
        et_pay_debt.setText("0");
        et_pay_real.setText("0");
        // Orders with zero freight allow freight entry only on the receivables panel; orders with
        // freight allow it only on the payment panel.
        if ((order.getFreight()==0.0&&order.getFreight()==0)){
            et_freight.setEnabled(true);
            et_pay_freight.setEnabled(false);
        }else {
            et_freight.setEnabled(false);
            et_pay_freight.setEnabled(true);
        }


        // The adapter shares the lines list and the order; initEvent later registers addGoods on
        // it.
        adapter = new OrderDetailGoodsAdapter(mContext, orderGoodses,order);
        lv_goods.setAdapter(adapter);

        adapter.setUpdateGoodsInfoListener(new OrderDetailGoodsAdapter.UpdateGoodsInfoListener() {

            @Override
            public void updateInfo(float number, float sellPrice, float purchasePrice, TableOrderGoods orderGoods) {
                // Takes the line's old contribution out of each total and adds the new one; e.g.
                // order cost 200, a line cost of 30 and a new quantity of 5 at purchase price 10
                // give 200 - 30 + 50 = 220.
                tv_cost.setText(df.format(order.getCost_price()-orderGoods.getGood_cost()+purchasePrice*number));
                tv_profit.setText(df.format(order.getProfit()-(orderGoods.getSales_volume()-orderGoods.getGood_cost())+(sellPrice*number-purchasePrice*number)));
                tv_price.setText(df.format(order.getSales_price()-orderGoods.getSales_volume()+sellPrice*number));
                // Real received is reset to price minus the current debt.
                tv_real.setText(df.format(Float.parseFloat(tv_price.getText().toString().trim())-Float.parseFloat(tv_debt.getText().toString().trim() )));

                // The line is updated only after the totals above, which need its old cost and
                // sales values.
                orderGoods.setNumber(number);
                //总售价
                orderGoods.setSales_volume(sellPrice*number);
                //总成本
                orderGoods.setGood_cost(purchasePrice*number);
                // Order totals are taken from the rounded label text, not from the raw float sums.
                order.setCost_price(Float.parseFloat(tv_cost.getText().toString().trim()));
                order.setProfit(Float.parseFloat(tv_profit.getText().toString().trim() ));
                order.setSales_price(Float.parseFloat(tv_price.getText().toString().trim() ));
                orderGoods.setProfit(orderGoods.getSales_volume()-orderGoods.getGood_cost());
            }

            /**
             * 删除商品
             */
            @Override
            public void deleteGoods(TableOrderGoods ed_number) {
                // Removing before adding keeps the line listed once, even if delete fires twice
                // for it.
                deleteOrderGoods.remove(ed_number);
                deleteOrderGoods.add(ed_number);
                // Its batch is no longer offered to the chooser as already chosen.
                if (batches != null) {
                    for (TableBatch batch : batches) {
                        if (batch.getOnlyId().equals(ed_number.getGoods_batch_id())) { batches.remove(batch); break; }
                    }
                }

                // Subtracts the whole line's cost, profit and sales from the order; real received
                // is then reset to price minus debt.
                tv_cost.setText(df.format(order.getCost_price()-ed_number.getGood_cost()));
                tv_profit.setText(df.format(order.getProfit()-ed_number.getProfit()));
                tv_price.setText(df.format(order.getSales_price()-ed_number.getSales_volume()));
                tv_real.setText(df.format(Float.parseFloat(tv_price.getText().toString().trim())-Float.parseFloat(tv_debt.getText().toString().trim() )));
                order.setCost_price(Float.parseFloat(tv_cost.getText().toString().trim()));
                order.setProfit(Float.parseFloat(tv_profit.getText().toString().trim() ));
                order.setSales_price(Float.parseFloat(tv_price.getText().toString().trim() ));

            }
        });
    }


    /**
     * 删除订单
     *
     * @throws DbException
     */
    private void deleteOrder() throws DbException {
        // Soft delete: the row stays, flagged isDelete, with the current time as its modify time.
        order.setIsDelete(1);
        order.setIsBackup(0);
        order.setModify_time(getCurrentTime());
        DbManage.manager.saveOrUpdate(order);
    }

    /**
     * 删除订单中商品
     *
     * @throws DbException
     */
    private void deleteOrderGoods() throws DbException {
        // Re-reads the live lines from the database rather than the on-screen list, so the stock
        // returned is each line's saved quantity, not an unsaved edit.
        List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class)
                .where("order_id", "=",order.getOnlyId()).and("isDelete","=",0).findAll();
        for(TableOrderGoods orderGoods:orderGoodses){
            orderGoods.setIsDelete(1);
            orderGoods.setIsBackup(0);
            orderGoods.setModify_time(getCurrentTime());
            DbManage.manager.saveOrUpdate(orderGoods);
            //退仓库存----
            TableBatch batch = (TableBatch) DbManage.manager.selector(TableBatch.class).where("onlyId", "=", orderGoods.getGoods_batch_id()).findFirst();
            if (batch!=null) {
                // Each line's stored quantity goes back to its batch; lines whose batch is not
                // found are still flagged deleted.
                batch.setStock_number(batch.getStock_number() + orderGoods.getNumber());
                batch.setIsBackup(0);
                DbManage.manager.saveOrUpdate(batch);
            }
            //退仓库存end----
        }
    }

    private TableOrderGoods findOrderGoodsByBatch(String batchId) {
        // Returns the first current line using the given batch, or null when none does.
        for (TableOrderGoods orderGoods : this.orderGoodses) {
            if (batchId.equals(orderGoods.getGoods_batch_id())) return orderGoods;
        }
        return null;
    }

    /**
     * 接收选择客户传过来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must answer with the same code as the request; both the panel label and the
        // main-screen label show the chosen name.
        if (requestCode==Constant.RECEIVABLE_TYPE_CODE && resultCode==Constant.RECEIVABLE_TYPE_CODE)//收款方式选择返回的值
        {
            receivableType = (TableReceivableType) data.getSerializableExtra("receivableTypeData");
            receviableTypeView.setText(receivableType.getReceivableName());
            tv_receivable_type.setText(receivableType.getReceivableName());
        }

         else if (resultCode == 1 && requestCode == 1) {
            // Copies the chosen address's id and customer id into the in-memory order and
            // refreshes the consignee labels.
            address = (TableAddress) data.getSerializableExtra("address");
            tv_name.setText("收货人:" + address.getName());
            tv_tel.setText("电话:" + address.getTel());
            tv_address.setText("地址:" + address.getAddress());
            if (address != null) {
                order.setCustom_address_id(address.getOnlyId());
                order.setCustom_id(address.getCustomId());
            }

        } else if (resultCode == 2 && requestCode==2) {

            order.setCourier_company(data.getStringExtra("company"));
            order.setCourier_number(data.getStringExtra("card"));
            // The express screen returns the checked radio view's id, which is mapped to the same
            // 1, 2 and 3 codes that tv_submit uses.
            int deliveryType=data.getIntExtra("type", 0);
            if (deliveryType==R.id.rb_company){//快递公司
                order.setDelivery_type(1);
                tv_express_type.setText("送货方式:快递邮寄");
            }else if (deliveryType==R.id.rb_oneself){//自取
                order.setDelivery_type(3);
                tv_express_type.setText("送货方式:自取");
            }else if (deliveryType==R.id.rb_visit){//上门
                order.setDelivery_type(2);
                tv_express_type.setText("送货方式:送货上门");
            }else {
                tv_express_type.setText("送货方式:无");
            }
            tv_express.setText("快递公司:" +data.getStringExtra("company"));
            tv_express_card.setText("快递单号:"+data.getStringExtra("card"));
            String expressInfo=data.getStringExtra("expressInfo");
            if (expressInfo!=null&&!expressInfo.isEmpty()){
                ImageLoadUtil.loadImage(expressInfoView,(expressInfo.contains("://") ? "" : "file:///") +expressInfo);
            }
            order.setExpressInfo(expressInfo);
            // Returning from the express screen also counts as shipped, in memory only.
            tv_send.setVisibility(View.GONE);
            order.setIs_send(1);
            order.setIsBackup(0);

        }  else if (requestCode==3 && resultCode==3) {//返回调整
            //批次改变的集合
            ArrayList<Integer> positions=new ArrayList<>();
            //新批次集合
            ArrayList<TableBatch> temps=new ArrayList<>();
            // Compares the chooser's full selection with the previous batches. E.g. old [A, B] and
            // returned [B, C]: B's index 1 goes to positions, C gets a new line, and A's line is
            // removed.
            ArrayList<TableBatch> batchs= (ArrayList<TableBatch>) data.getSerializableExtra("batchs");
            //新orderGoods
            ArrayList<TableOrderGoods> orderGoodses=new ArrayList<>();
            // Works on a copy so this.orderGoodses, which findOrderGoodsByBatch searches, stays
            // unchanged until the end.
            orderGoodses.addAll(this.orderGoodses);
            //batch添加之前数据
            temps.addAll(batches);
            //找出新增的，做新增操作
            for(TableBatch temp:batchs){
                boolean isHave=false;
                for (int i=0;i<batches.size();i++){
                    if (temp.getOnlyId().equals(batches.get(i).getOnlyId())){
                        isHave=true;
                        positions.add(i);
                        break;
                    }
                }
                if (!isHave){
                    temps.add(temp);
                    //orderGoods做新增操作
                    TableOrderGoods orderGoods=new TableOrderGoods();
                    // Id made from the current time in milliseconds, a random part and the
                    // inherited str_imei.
                    orderGoods.setOnlyId(getCurrentTime().getTime() + "" + getRandom() + str_imei);
                    orderGoods.setOrder_id(order.getOnlyId());
                    orderGoods.setSupplier_id(temp.getSupplier_id());
                    orderGoods.setGoods_batch_id(temp.getOnlyId());
                    orderGoods.setGoods_id(temp.getGoods_id());
                    orderGoods.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                    orderGoods.setGood_cost(temp.getPurchase_price());
                    orderGoods.setSales_volume(temp.getSell_price());
                    // A new line starts at quantity 1, so its cost and sales are the batch's unit
                    // prices.
                    orderGoods.setNumber(1);
                    orderGoods.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                    orderGoods.setProfit(Float.parseFloat(df.format(orderGoods.getSales_volume()-orderGoods.getGood_cost())));
                    orderGoods.setIsBackup(0);
                    orderGoods.setIsDelete(0);
                    orderGoods.setSubmit_date(getCurrentTime());
                    orderGoods.setCreate_time(getCurrentTime());
                    orderGoods.setModify_time(getCurrentTime());
                    orderGoodses.add(orderGoods);
                    //订单数据存储变化
                    tv_cost.setText(df.format(Float.parseFloat(tv_cost.getText().toString())+orderGoods.getGood_cost()*orderGoods.getNumber()));
                    tv_profit.setText(df.format(Float.parseFloat(tv_profit.getText().toString())+orderGoods.getSales_volume()-orderGoods.getGood_cost()));
                    tv_price.setText(df.format(Float.parseFloat(tv_price.getText().toString())+orderGoods.getSales_volume()));
                    tv_real.setText(df.format(Float.parseFloat(tv_real.getText().toString())+orderGoods.getSales_volume()));
                    order.setCost_price(Float.parseFloat(tv_cost.getText().toString()));
                    order.setProfit(Float.parseFloat(tv_profit.getText().toString() ));
                    order.setSales_price(Float.parseFloat(tv_price.getText().toString() ));
                }
            }
            //删除已删除的
            for (int i=0;i<batches.size();i++){
                boolean isHave=false;
                for (int position:positions){
                    if (i==position){
                        isHave=true;
                        break;
                    }
                }
                if (!isHave){
                    temps.remove(batches.get(i));
                    // The line matching the batch is removed from the copy and listed for deletion
                    // on save; the reads below still see it.
                    TableOrderGoods removed = findOrderGoodsByBatch(batches.get(i).getOnlyId());
                    orderGoodses.remove(removed);
                    deleteOrderGoods.remove(removed);
                    deleteOrderGoods.add(removed);
                    // The chooser's untick has already put one unit back in the batch.
                    removed.setFormerNumber(removed.getFormerNumber() - 1);
                    // The removed line's whole cost, sales and profit come off the labels and the
                    // order; real received drops by its sales.
                    tv_cost.setText(df.format(Float.parseFloat(tv_cost.getText().toString())-removed.getGood_cost()));
                    tv_profit.setText(df.format(Float.parseFloat(tv_profit.getText().toString())-removed.getSales_volume()+removed.getGood_cost()));
                    tv_price.setText(df.format(Float.parseFloat(tv_price.getText().toString())-removed.getSales_volume()));
                    tv_real.setText(df.format(Float.parseFloat(tv_real.getText().toString())-removed.getSales_volume()));
                    order.setCost_price(Float.parseFloat(tv_cost.getText().toString()));
                    order.setProfit(Float.parseFloat(tv_profit.getText().toString() ));
                    order.setSales_price(Float.parseFloat(tv_price.getText().toString() ));
                }
            }
            // The new batch list and lines replace the old ones before the adapter is refreshed.
            batches=temps;
            this.orderGoodses=orderGoodses;
            adapter.refresh(this.orderGoodses);
        }
        // Runs after every result, including cancelled or unmatched ones.
        order.setIsBackup(0);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window regains focus, such as after a child screen or dialog closes,
        // and then calls the adapter's setSureEdit(true).
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            adapter.setSureEdit(true);
    }
}
