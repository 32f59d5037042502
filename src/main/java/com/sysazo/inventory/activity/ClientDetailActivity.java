/*
 * Shows one client's details screen: editable contact fields, the client's addresses, and a record
 * list that switches between the client's orders and repayments, with totals computed from both.
 * The client arrives as a serialized intent extra. onCreate wires the views, the repayment dialog
 * and the listeners, and every onStart reloads addresses, orders and repayments from the database
 * and recomputes the totals in setData. A repayment entered in the dialog is saved, then folded
 * into the running totals without a reload. Leaving by the title back icon or the back key
 * compares the fields with the stored client and offers to save changes, while the title bar's
 * second icon soft-deletes the client and its addresses.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ClientAddressAdapter;
import com.sysazo.inventory.adapter.ClientOrderAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.NoScrollListview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.ex.DbException;

/**
 * The totals fields below are shared state. setData rebuilds them from zero, while a committed
 * repayment adjusts them in place, so both paths must keep the same signs: a repayment adds to the
 * received total and subtracts from the debt.
 */
public class ClientDetailActivity extends BaseActivity {

    private TextView title_bar_name;
    private EditText tv_name,tv_tel,tv_weChat,tv_alipay;
    private ImageView title_bar_back,title_bar_add;
    private NoScrollListview lv_address,lv_record;
    private LinearLayout ll_add_address,ll_record;
    private TextView tv_total_money,tv_total_num,tv_buy,tv_repayment,tv_repayment_btn,tv_pay,tv_no_pay,tv_freight,tv_discount,tv_phone;
    /**
     * Read once in onCreate. Saved edits are copied onto this same object, so the back checks
     * always compare against the last saved values.
     */
    private TableClient client;
    private List<TableAddress> addresses;
    private List<TableOrder> orders;
    /**
     * Repayments for this client. The list is replaced on each initData, and the adapter's delete
     * callback removes entries from it by position.
     */
    private List<TablePaybackCustom> paybackCustoms;
    private ClientOrderAdapter adapter;//客户记录adapter
    private AlertDialog dialog;
    private EditText tv_dialog_pay;
    private TextView dialog_date;
    private TextView tv_cancel,tv_commit;
    private InputFilter.LengthFilter[] lengthFilter = new InputFilter.LengthFilter[1];
    /**
     * Payment method picked in ReceivableTypeActivity. It stays null until a pick is returned, and
     * in that case saved repayments carry no pay way. A pick is kept for later repayments made on
     * this screen.
     */
    private TableReceivableType receivableType;
    private TextView payWayView;
    private LinearLayout payWayLayout;

    float totalMoney = 0;//总消费金额
    float totalNum = 0;//商品数量
    float totalDiscount = 0;//优惠
    float totalRealReceive = 0;//累计还款总额
    /**
     * Sum of order debts minus repayments, forced to 0 when the client has no orders.
     */
    float totalDebt = 0;//累计欠款总额
    float totalFreight = 0;//运费



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_detail);
        // The rest of the screen uses client without null checks, so the caller must pass this
        // extra.
        client = (TableClient) getIntent().getSerializableExtra("client");
        initView();
        // The dialog must exist before onStart runs initData, because setData writes into the
        // dialog's payment field.
        initDialog();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start picks up addresses added or edited in ClientAddressAddActivity.
        // The text fields are filled from the stored client values only on the first load.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_back:
                // When every stored contact field is empty, the screen closes without comparing,
                // so text typed into a blank client is not saved.
                if(Util.isEmpty(client.getName()) &&
                        Util.isEmpty(client.getTel()) &&
                        Util.isEmpty(client.getAlipay()) &&
                        Util.isEmpty(client.getWeChat()) &&
                        Util.isEmpty(client.getPhone())){
                    finish();
                }else if(tv_name.getText().toString().trim().equals(client.getName()) && tv_tel.getText().toString().trim().equals(client.getTel())
                    && tv_phone.getText().toString().trim().equals(client.getPhone())
                    && tv_alipay.getText().toString().trim().equals(client.getAlipay()) && tv_weChat.getText().toString().trim().equals(client.getWeChat())){
                    finish();
                }else {
                    // Cancel leaves without saving. Confirm copies all five fields onto client,
                    // stamps the modify time, sets isBackup to 0 and saves. On a database error a
                    // toast shows and the screen stays open so the user can retry.
                    new AlertDialog(mContext).builder()
                            .setMsg("本条记录已被修改，是否立即保存？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                client.setName(tv_name.getText().toString().trim());
                                client.setTel(tv_tel.getText().toString().trim());
                                client.setAlipay(tv_alipay.getText().toString().trim());
                                client.setWeChat(tv_weChat.getText().toString().trim());
                                client.setModify_time(getCurrentTime());
                                client.setPhone(tv_phone.getText().toString().trim());
                                client.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(client);
                                Toast.makeText(mContext, "修改客户信息成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (DbException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "保存客户信息失败，请重试。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
                break;
            case R.id.title_bar_add:
                // Deletion is soft. All addresses with this client's id, including ones already
                // flagged, and then the client get isDelete 1, a new modify time and isBackup 0,
                // each saved separately. Orders and repayments are left as they are. A failure is
                // only logged, the screen stays open, and any addresses saved before it stay
                // flagged.
                new AlertDialog(mContext).builder()
                        .setMsg("您是否确定删除该条记录？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            List<TableAddress> addressList = DbManage.manager.selector(TableAddress.class)
                                    .where("customId","=",client.getOnlyId()).findAll();
                            for (TableAddress tableAddress: addressList){
                                tableAddress.setIsDelete(1);
                                tableAddress.setModify_time(getCurrentTime());
                                tableAddress.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(tableAddress);
                            }
                            client.setIsDelete(1);
                            client.setModify_time(getCurrentTime());
                            client.setIsBackup(0);
                            DbManage.manager.saveOrUpdate(client);
                            finish();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
                break;
            case R.id.ll_add_address:
                Intent intent = new Intent(mContext, ClientAddressAddActivity.class);
                // The address screen links a new address by this id. The list shows it after
                // onStart reloads on return.
                intent.putExtra("customId",client.getOnlyId());
                startActivity(intent);
                break;
            case R.id.tv_buy:
                // Black marks the active tab and grey the other. The same adapter is refreshed
                // with either list, with true for orders and false for repayments.
                tv_buy.setTextColor(Color.parseColor("#000000"));
                tv_repayment.setTextColor(Color.parseColor("#999999"));
                adapter.refresh(true,orders);
                break;
            case R.id.tv_repayment:
                tv_buy.setTextColor(Color.parseColor("#999999"));
                tv_repayment.setTextColor(Color.parseColor("#000000"));
                adapter.refresh(false,paybackCustoms);
                break;
            case R.id.tv_repayment_btn:
                dialog.show();
                //设置还款日期时间为当前日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                String currentDate = sdf.format(new Date());
                dialog_date.setText("还款日期:"+currentDate);
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_commit:
                // Empty input, or text that is not a number, counts as 0 and is then rejected by
                // the zero check.
                float f;
                try {
                    f = Util.isEmpty(tv_dialog_pay.getText().toString().trim()) ? 0 : Float.parseFloat(tv_dialog_pay.getText().toString().trim());
                } catch (NumberFormatException e) {
                    f = 0;
                }
                // Formatting through df and parsing back keeps the amount that is compared and
                // saved at the precision the screen shows.
                float format = Float.parseFloat(df.format(Float.parseFloat((f+""))));
                // The cap is the absolute value of the debt shown, freight included. Only the
                // size of the amount is compared. For example, with a debt of 60, 70 is rejected,
                // while 60 and -20 both pass.
                if(Math.abs(format) > Float.parseFloat(df.format(Math.abs(totalDebt)))){
                    Toast.makeText(this, "您所还金额已超过实际欠款，请重新输入。", Toast.LENGTH_SHORT).show();
                }else {
                    // An amount that is zero after rounding through df is rejected here.
                    if(format == 0){
                        Toast.makeText(this, "还款金额为空", Toast.LENGTH_SHORT).show();
                    }else {
                        TablePaybackCustom paybackCustom=new TablePaybackCustom();
                        paybackCustom.setCreate_time(getCurrentTime());
                        // The id joins, as text, the current time in milliseconds, getRandom() and
                        // str_imei.
                        paybackCustom.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
                        // The user id is read from preferences under the key shown, with "100"
                        // passed as the default.
                        paybackCustom.setUId((String) SPUtils.get(mContext, "用户id","100"));
                        paybackCustom.setCustomID(client.getOnlyId());
                        paybackCustom.setPayAmount(format);
                        if(receivableType !=  null){
                            paybackCustom.setPayWay(receivableType.getOnlyId());
                        }
                        paybackCustom.setIsDelete(0);
                        // The totals and list below are updated only when this save succeeds.
                        try {
                            DbManage.manager.saveOrUpdate(paybackCustom);
                        } catch (DbException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "还款保存失败，请重试。", Toast.LENGTH_SHORT).show();
                            // break leaves the switch with the dialog still open and the totals
                            // unchanged.
                            break;
                        }

                        // The totals are updated in place rather than through setData, and the
                        // dialog field is set directly. For example, a debt of 80 and a payment of
                        // 30 leave a debt of 50, and 50 is prefilled for the next payment.
                        totalRealReceive += paybackCustom.getPayAmount();
                        totalDebt -= paybackCustom.getPayAmount();
                        if(paybackCustoms == null){
                            paybackCustoms = new ArrayList<>();
                        }
                        // Index 0 keeps the list newest-first, matching the create-time ordering
                        // of the query in initData.
                        paybackCustoms.add(0,paybackCustom);
                        tv_pay.setText("已还款: "+ totalRealReceive);
                        tv_no_pay.setText("欠款: "+ df.format(totalDebt));
                        tv_dialog_pay.setText(""+ df.format(totalDebt));
                        tv_dialog_pay.setSelection(tv_dialog_pay.getText().length());
                        tv_dialog_pay.clearFocus();
                        adapter.notifyDataSetChanged();
                        // The check compares the rounded value, so a float remainder that rounds
                        // to zero in df also hides the button.
                        if(Float.parseFloat(df.format(totalDebt)) == 0){
                            tv_repayment_btn.setVisibility(View.GONE);
                        }else {
                            tv_repayment_btn.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }

                }
                break;
            default:
                break;
        }
    }

    private void initDialog() {
        // The dialog is not cancelable, so it closes only through the cancel and commit buttons.
        // Both are routed to this activity's onClick.
        dialog = new AlertDialog(mContext).builder(R.layout.payment_dialog);
        dialog.setCancelable(false);
        dialog_date = (TextView) dialog.getLayoutView().findViewById(R.id.tv_date);
        tv_cancel = (TextView) dialog.getLayoutView().findViewById(R.id.tv_cancel);
        tv_commit = (TextView) dialog.getLayoutView().findViewById(R.id.tv_commit);
        tv_dialog_pay = (EditText) dialog.getLayoutView().findViewById(R.id.tv_pay);//本次付款
        payWayLayout = (LinearLayout) dialog.getLayoutView().findViewById(R.id.payWayLayout);
        payWayView = (TextView) dialog.getLayoutView().findViewById(R.id.payWayView);
        payWayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current choice is passed along so the picker receives it. The pick comes
                // back through onActivityResult.
                Intent intent = new Intent(mContext,ReceivableTypeActivity.class);
                intent.putExtra("title","付款方式");
                if(receivableType != null){
                    intent.putExtra("receivableChooseId",receivableType.getOnlyId());
                }
                startActivityForResult(intent,Constant.RECEIVABLE_TYPE_CODE);
            }
        });
        tv_cancel.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal RECEIVABLE_TYPE_CODE. Any other
        // result keeps the previous choice.
        if(requestCode == Constant.RECEIVABLE_TYPE_CODE && resultCode == Constant.RECEIVABLE_TYPE_CODE){
            receivableType= (TableReceivableType) data.getSerializableExtra("receivableTypeData");
            payWayView.setText(receivableType.getReceivableName());
        }
    }

    @Override
    protected void initView() {
        // Only looks up the views. Listeners are attached in initEvent and content is filled in
        // initData.
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
        tv_name = (EditText) findViewById(R.id.tv_name);
        tv_tel = (EditText) findViewById(R.id.tv_tel);
        tv_weChat = (EditText) findViewById(R.id.tv_weChat);
        tv_alipay = (EditText) findViewById(R.id.tv_alipay);

        lv_address = (NoScrollListview) findViewById(R.id.lv_address);
        ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);

        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        lv_record = (NoScrollListview) findViewById(R.id.lv_record);

        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_repayment = (TextView) findViewById(R.id.tv_repayment);
        tv_repayment_btn = (TextView) findViewById(R.id.tv_repayment_btn);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_no_pay = (TextView) findViewById(R.id.tv_no_pay);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        tv_discount = (TextView) findViewById(R.id.tv_discount);

        tv_phone = (TextView)findViewById(R.id.tv_phone);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        ll_add_address.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        tv_repayment.setOnClickListener(this);
        tv_repayment_btn.setOnClickListener(this);
        //点击地址列表
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // addresses is the same list handed to the address adapter in the latest initData,
                // so positions line up with the rows shown. The edited address shows after the
                // next onStart reload.
                Intent intent = new Intent(mContext,ClientAddressAddActivity.class);
                intent.putExtra("address",addresses.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        try {
            title_bar_name.setText("客户详情");
            title_bar_add.setImageResource(R.drawable.icon_img_white_delete);
            title_bar_add.setVisibility(View.VISIBLE);
            // adapter is null only before the first initData, so later starts keep unsaved edits
            // in the fields instead of overwriting them.
            if(adapter == null){
                tv_name.setText(client.getName());
                tv_tel.setText(client.getTel());
                tv_weChat.setText(client.getWeChat());
                tv_alipay.setText(client.getAlipay());
                tv_phone.setText(client.getPhone());
            }

            // Each of the three queries keeps only rows with isDelete 0 and sorts them by create
            // time, newest first.
            addresses = DbManage.manager.selector(TableAddress.class)
                    .where("isDelete","=",0).and("customId","=",client.getOnlyId()).orderBy("create_time",true).findAll();
            orders = DbManage.manager.selector(TableOrder.class)
                    .where("custom_id","=",client.getOnlyId()).and("isDelete","=",0).orderBy("create_time",true).findAll();
            paybackCustoms = DbManage.manager.selector(TablePaybackCustom.class)
                    .where("customID","=",client.getOnlyId()).and("isDelete","=",0).orderBy("Create_time",true).findAll();

            if(addresses == null || addresses.size() == 0){
                lv_address.setVisibility(View.GONE);
            }else {
                lv_address.setVisibility(View.VISIBLE);
            }
            // A new address adapter is set every time, even when the list is empty and hidden.
            lv_address.setAdapter(new ClientAddressAdapter(mContext,addresses));
            // Each start replaces the record adapter with a new one showing the freshly loaded
            // orders.
            adapter = new ClientOrderAdapter(mContext,orders,true);
            adapter.setOnDeleteClickListener(new ClientOrderAdapter.DeleteClickListener() {
                @Override
                public void onDelete(int position) {
                    // Removes the repayment at that position from the in-memory list only, then
                    // recomputes the totals. A failure in setData is only logged.
                    paybackCustoms.remove(position);
                    adapter.notifyDataSetChanged();
                    try {
                        setData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lv_record.setAdapter(adapter);

            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes every total from orders and paybackCustoms and writes the totals into the views.
     * Order amounts are summed first, then each repayment adds to the received total and subtracts
     * from the debt. For example, orders with debts of 100 and 30 and one repayment of 50 give a
     * debt of 80. It runs one goods query per order and passes any query failure to the caller.
     */
    private void setData() throws Exception {
        totalMoney = 0;
        totalNum = 0;
        totalDiscount = 0;
        totalRealReceive = 0;
        totalDebt = 0;
        totalFreight = 0;
        // A null order list counts as empty, so every total stays 0.
        for (TableOrder order: orders == null ? new ArrayList<TableOrder>() : orders){
            totalMoney += order.getSales_price();
            totalDiscount += order.getDiscount();
            totalRealReceive += order.getRealReceive();
            totalDebt += order.getDebt();
            totalFreight += order.getFreight();

            List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class)
                    .where("order_id","=",order.getOnlyId()).and("isDelete","=",0).orderBy("create_time",true).findAll();
            // Item counts come from the order goods rows, only those with isDelete 0, not from the
            // order row.
            for (TableOrderGoods orderGoods:orderGoodses){
                totalNum += orderGoods.getNumber();
            }
        }
        if(paybackCustoms != null){
            for (TablePaybackCustom paybackCustom:paybackCustoms){
                totalRealReceive += paybackCustom.getPayAmount();
                totalDebt -= paybackCustom.getPayAmount();
            }
        }
        // With no orders the debt shows 0 even if repayments exist, while those repayments still
        // count toward the received total.
        if(orders == null || orders.size() == 0){
            //没有订单时欠款置为0
            totalDebt = 0;
        }
        tv_total_money.setText("总消费金额:"+df.format(totalMoney));
        tv_total_num.setText("商品数量:"+totalNum);
        tv_pay.setText("已还款:"+ df.format(totalRealReceive));
        tv_no_pay.setText("欠款:"+df.format(totalDebt));
        // The payment field is prefilled with the current debt, unless the payment dialog is open.
        if(!tv_dialog_pay.isShown()){
            tv_dialog_pay.setText(""+ df.format(totalDebt));
        }
        tv_discount.setText("-优惠:"+df.format(totalDiscount));
        tv_freight.setText("运费:"+df.format(totalFreight));

        // Moves the cursor to the end of the prefilled amount.
        tv_dialog_pay.setSelection(tv_dialog_pay.getText().length());
        // The same rounded zero test as after a commit decides whether the repayment button shows.
        if(Float.parseFloat(df.format(totalDebt)) == 0){
            tv_repayment_btn.setVisibility(View.GONE);
        }else {
            tv_repayment_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the title back icon, with the same save prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(Util.isEmpty(client.getName()) &&
                    Util.isEmpty(client.getTel()) &&
                    Util.isEmpty(client.getAlipay()) &&
                    Util.isEmpty(client.getWeChat()) &&
                    Util.isEmpty(client.getPhone())){
                finish();
            }else {
                if(tv_name.getText().toString().trim().equals(client.getName()) && tv_tel.getText().toString().trim().equals(client.getTel())
                        && tv_alipay.getText().toString().trim().equals(client.getAlipay()) && tv_phone.getText().toString().trim().equals(client.getPhone())
                        && tv_weChat.getText().toString().trim().equals(client.getWeChat())){
                    finish();
                }else {
                    new AlertDialog(mContext).builder()
                            .setMsg("本条记录已被修改，是否立即保存？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                client.setName(tv_name.getText().toString().trim());
                                client.setTel(tv_tel.getText().toString().trim());
                                client.setAlipay(tv_alipay.getText().toString().trim());
                                client.setWeChat(tv_weChat.getText().toString().trim());
                                client.setModify_time(getCurrentTime());
                                client.setPhone(tv_phone.getText().toString().trim());
                                client.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(client);
                                Toast.makeText(mContext, "修改客户信息成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (DbException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "保存客户信息失败，请重试。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
            }
        }
        // True is returned for the back key; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
