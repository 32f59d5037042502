/*
 * Completes a sale order passed in through intent extras (the order, its goods rows and their
 * batches) and then saves it. The user can pick a customer, turn on delivery with a carrier and
 * tracking number (typed, picked from a filtered list or scanned), and turn on receiving or
 * payment with linked money fields. onCreate runs initView, initEvent and initData in that order,
 * so every listener is attached before initData fills the fields and sets the order. The text
 * watchers act only while their own field has focus, so the setText calls they make on other
 * fields do not set off those fields' watchers. The "完成" title button writes the order, goods and
 * batches through DbManage.manager and closes the activities in Util.activities.
 */
package com.sysazo.inventory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.CompanyAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.ExpressCompanyUtil;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.NoScrollListview;
import com.sysazo.inventory.view.SwitchButton;

import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * Shared state is the order object, which the switches, radio group and activity results all
 * change before it is saved. temp_strs and adapter are also shared by the carrier filter, the scan
 * result and list item clicks.
 */
public class OrderInfoActivity extends BaseActivity {
    private TextView title_bar_name, title_bar_add, tv_custom;
    private ImageView title_bar_back;
    private LinearLayout ll_custom, payment_main;
    private Intent intent;

    private SwitchButton ss_receivables, ss_payment, ss_deliver;
    private CompanyAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Set per company inside the carrier filter loop; true means the first-letter pinyin test
     * already added that company, so the full-pinyin test is skipped for it.
     */
    private boolean flag = false;
    /**
     * The carrier names currently given to the adapter. The text watcher and the scan result
     * rebuild it, and an item click may replace it with the full list.
     */
    private ArrayList<String> temp_strs = new ArrayList<>();

    // 扫描内容的键名
    private final String DECODED_CONTENT_KEY = "codedContent";
    private EditText et_dept, et_discount, et_real_pay, et_total_price, et_express_company, et_express_card;
    private EditText et_freight, et_pay_freight, et_pay_sure, et_pay_debt, et_pay_real, et_pay_total_price;

    // 选中的单选按钮
    private int radioCheckedId = R.id.rb_company;

    private NoScrollListview lv_company_name;
    private ImageView iv_scan;
    private LinearLayout company_dialog, receivable_main, ll_receivable_type;
    private TextView tv_receivable_type;
    /**
     * The last choice returned by ReceivableTypeActivity. Its onlyId is sent back as
     * receivableChooseId so the picker can mark it, and it becomes the order's payWay.
     */
    private TableReceivableType receivableType;

    /**
     * These three come from the "orderGoodses", "batchs" and "order" extras in initData. The
     * saving code, the delivery switch and the totals all expect them to be present.
     */
    private ArrayList<TableOrderGoods> orderGoodses;
    private ArrayList<TableBatch> batches;
    private TableOrder order;
    private float dept = 0;
    private RadioGroup rg_type;
    private RelativeLayout rl_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);

        // The order of these calls matters: initEvent needs the views found by initView, and
        // initData fills fields and the order only once the listeners exist.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The scanner is asked for a single express code. The result comes back to
            // onActivityResult only when both the request and result codes equal INTENT_SCAN_CODE.
            case R.id.iv_scan: {
                Intent intent = new Intent(mContext, QrCodeActivity.class);
                intent.putExtra("isExpress", true);
                intent.putExtra("isOnlyOne", true);
                intent.putExtra("titleName", "扫一扫");
                intent.putExtra("markName", getString(R.string.qr_code_auto_scan_notification));
                startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
                break;
            }
            case R.id.ll_custom:
                // Request code 1 pairs with the resultCode 1 branch in onActivityResult, which
                // reads the "address" extra.
                this.intent = new Intent(mContext, ChooseAddressActivity.class);
                startActivityForResult(this.intent, 1);
                break;
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_add:
                try {
                    // Carrier, tracking number and delivery type are written only when the
                    // delivery switch left is_send at 1. With delivery off, they keep the empty
                    // strings set in initData.
                    if (order.getIs_send() == 1) {
                        order.setCourier_company(et_express_company.getText().toString().trim());
                        order.setCourier_number(et_express_card.getText().toString().trim());
                        if (radioCheckedId == R.id.rb_company) {
                            order.setDelivery_type(1);
                        } else if (radioCheckedId == R.id.rb_oneself) {
                            order.setDelivery_type(3);
                        } else if (radioCheckedId == R.id.rb_visit) {
                            order.setDelivery_type(2);
                        }
                    }
                    // With receiving on, each field is trimmed, an empty field counts as 0, and
                    // the value is parsed, passed through df.format and parsed again before being
                    // stored. For example, real pay "90", discount "10" and debt empty give
                    // realReceive 90, discount 10 and debt 0.
                    if (order.getIs_receivables() == 1) {
                        float real_pay = 0, discount = 0, dept = 0, freight = 0;
                        if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            real_pay = 0;
                        } else {
                            real_pay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }
                        if (Util.isEmpty(et_discount.getText().toString().trim())) {
                            discount = 0;
                        } else {
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                        }
                        if (Util.isEmpty(et_dept.getText().toString().trim())) {
                            dept = 0;
                        } else {
                            dept = Float.parseFloat(df.format(Float.parseFloat(et_dept.getText().toString().trim())));
                        }
                        if (!Util.isEmpty(et_freight.getText().toString().trim())) {
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                        }

                        order.setRealReceive(real_pay);
                        order.setDebt(dept);
                        order.setDiscount(discount);
                    } else {
                        // With receiving off, the order is booked as fully received: realReceive
                        // equals the sales price, debt and discount are 0, and payWay is "0",
                        // whatever receivable type was picked.
                        order.setRealReceive(order.getSales_price());
                        order.setDebt(0);
                        order.setDiscount(0);
                        order.setPayWay("0");
                    }

                    order.setIsBackup(0);

                    // The order row is saved before its goods rows and any batch updates. A
                    // DbException thrown part way through leaves the rows already written in
                    // place.
                    DbManage.manager.save(order);

                    // Each goods row gets isBackup 0 and is saved. Unless the intent carries
                    // isQuick true, the batch with that row's goods_batch_id as onlyId is first
                    // loaded, its stock_number recomputed from the row's number, and written back
                    // with isBackup 0.
                    for (TableOrderGoods ordderGood : orderGoodses) {
                        if (!getIntent().getBooleanExtra("isQuick", false)) {
                            TableBatch tableBatch = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", ordderGood.getGoods_batch_id()).findFirst();
                            tableBatch.setStock_number(tableBatch.getStock_number() + 1 - ordderGood.getNumber());
                            tableBatch.setIsBackup(0);
                            DbManage.manager.saveOrUpdate(tableBatch);
                        }
                        ordderGood.setIsBackup(0);
                        DbManage.manager.save(ordderGood);
                    }

                    Toast.makeText(mContext, "添加卖货记录成功！", Toast.LENGTH_SHORT).show();
                    // After the save, the MainActivity static counters are reset and every
                    // activity registered in Util.activities is finished, then this one, so the
                    // user leaves the whole order flow.
                    MainActivity.type = 0;
                    MainActivity.number = 0;
                    for (Activity activity : Util.activities) {
                        activity.finish();
                    }
                    finish();
                } catch (DbException e) {
                    e.printStackTrace();
                    // A database error only shows its message; the screen stays open with the
                    // order object as it was.
                    Toast.makeText(this, "订单保存错误：" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_receivable_type: {
                // The current choice's onlyId goes along so the picker can show it. The result
                // comes back under RECEIVABLE_TYPE_CODE.
                Intent intent = new Intent(this, ReceivableTypeActivity.class);
                intent.putExtra("title", "收款方式");
                if (receivableType != null) {
                    intent.putExtra("receivableChooseId", receivableType.getOnlyId());
                }
                startActivityForResult(intent, Constant.RECEIVABLE_TYPE_CODE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        ll_custom = (LinearLayout) findViewById(R.id.ll_custom);
        ss_receivables = (SwitchButton) findViewById(R.id.ss_receivables);
        ss_payment = (SwitchButton) findViewById(R.id.ss_payment);
        ss_deliver = (SwitchButton) findViewById(R.id.ss_deliver);
        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        tv_custom = (TextView) findViewById(R.id.tv_custom);
        lv_company_name = (NoScrollListview) findViewById(R.id.lv_company);
        et_express_company = (EditText) findViewById(R.id.et_company);
        et_express_card = (EditText) findViewById(R.id.et_card);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        company_dialog = (LinearLayout) findViewById(R.id.deliver_main);
        ll_receivable_type = (LinearLayout) findViewById(R.id.ll_receivable_type);
        tv_receivable_type = (TextView) findViewById(R.id.tv_receivable_type);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);

        // 收款部分
        receivable_main = (LinearLayout) findViewById(R.id.receivable_main);
        et_freight = (EditText) findViewById(R.id.et_freight);// 运费
        et_total_price = (EditText) findViewById(R.id.et_total_price);// 进货总价
        et_real_pay = (EditText) findViewById(R.id.et_real_pay);// 实付款
        et_discount = (EditText) findViewById(R.id.et_discount);// 优惠
        et_dept = (EditText) findViewById(R.id.et_dept);// 欠款
        et_pay_total_price = (EditText) findViewById(R.id.et_pay_total_price);// 付款总价


        // 付款部分
        payment_main = (LinearLayout) findViewById(R.id.payment_main);
        et_pay_freight = (EditText) findViewById(R.id.et_pay_freight);// 运费
        et_pay_sure = (EditText) findViewById(R.id.et_pay_sure);// 进货总价
        et_pay_freight = (EditText) findViewById(R.id.et_pay_freight);// 运费
        et_pay_total_price = (EditText) findViewById(R.id.et_pay_total_price);// 付款总价
        et_pay_debt = (EditText) findViewById(R.id.et_pay_debt);
        et_pay_real = (EditText) findViewById(R.id.et_pay_real);
    }

    @Override
    protected void initEvent() {
        // All of these go to onClick. et_express_company has no case there, so its clicks reach
        // default; its list is driven by the text and focus listeners below.
        ll_custom.setOnClickListener(this);
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        et_express_company.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        ll_receivable_type.setOnClickListener(this);

        /** 收款部分添加监听器 */
        // 运费输入监听
        et_freight.addTextChangedListener(new TextWatcher() {
            private float temp = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Util.isEmpty(s.toString())) {
                    temp = 0;
                } else {
                    try { temp = Float.parseFloat(s.toString()); } catch (NumberFormatException e) { temp = 0; }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    float freight = 0;
                    float real_pay = 0;
                    if (et_freight.isFocused()) {
                        if (Util.isEmpty(et_freight.getText().toString().trim())) {
                            freight = 0;
                        } else {
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                        }

                        if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            real_pay = 0;
                        } else {
                            real_pay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }
                        et_real_pay.setText(real_pay + freight - temp + "");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		/* 优惠金额监听 */
        et_discount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    float discount = 0;
                    float total_price = 0;
                    float real_pay = 0;
                    float dept = 0;
                    float freight = 0;
                    if (et_discount.isFocused()) {
                        if (Util.isEmpty(et_freight.getText().toString().trim())) {
                            freight = 0;
                        } else {
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                        }
                        total_price = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim()))) + freight;
                        if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            real_pay = 0;
                        } else {
                            real_pay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }

                        if (Util.isEmpty(et_discount.getText().toString().trim())) {
                            discount = 0;
                        } else {
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                        }
                        if (Util.isEmpty(et_discount.getText().toString().trim())) {

                            if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                                real_pay = 0;
                            } else {
                                real_pay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                            }

                            if (Util.isEmpty(et_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                            }

                            if (Util.isEmpty(et_freight.getText().toString().trim())) {
                                freight = 0;
                            } else {
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                            }
                            total_price = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim()))) + freight;

                            if (!Util.isEmpty(et_dept.getText().toString()) && Float.parseFloat(et_dept.getText().toString()) != 0) {

                            } else {
                                et_real_pay.setText(total_price + "");
                                real_pay = total_price;
                            }
                            et_dept.setText(df.format(total_price - real_pay - discount) + "");
                        } else {
                            float temp_real = Float.parseFloat(et_discount.getText().toString().trim());
                            float temp_total_price = Float.parseFloat(et_total_price.getText().toString().trim());
                            if (temp_real > temp_total_price + (Util.isEmpty(et_freight.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim()))))) {
                                // A discount above goods total plus freight is replaced by "0"
                                // with a toast, and debt and real pay are rewritten from the total
                                // before returning. The setText runs while the field is still
                                // focused, so this watcher runs again with "0".
                                et_discount.setText("0");
                                if (Util.isEmpty(et_discount.getText().toString().trim())) {
                                    discount = 0;
                                } else {
                                    discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                                }

                                if (Util.isEmpty(et_freight.getText().toString().trim())) {
                                    freight = 0;
                                } else {
                                    freight = Float.parseFloat(df.format(Float.parseFloat(et_freight.getText().toString().trim())));
                                }
                                total_price = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim()))) + freight;
                                Toast.makeText(mContext, "优惠金额不能超过进货总价", Toast.LENGTH_SHORT).show();
                                et_dept.setText(df.format(total_price - discount) + "");
                                et_real_pay.setText(total_price + "");
                                return;
                            }

                            // With no debt, the discount lowers real pay. For example, total 100,
                            // freight 0 and discount 10 give real pay 90.
                            if (Math.abs(Float.parseFloat(et_dept.getText().toString())) == 0 || Math.abs(Float.parseFloat(et_dept.getText().toString())) == 0d) {
                                et_real_pay.setText(df.format(total_price - discount) + "");
                                return;
                            }

                            // Otherwise debt = total − real pay − discount. If that goes negative,
                            // debt is set to 0 and real pay to total − discount. For example,
                            // total 100, real pay 60 and discount 50 give −10, so debt becomes 0
                            // and real pay 50.
                            if (real_pay == 0) {
                                et_dept.setText(df.format(total_price - real_pay - discount) + "");
                            } else {
                                if (discount <= Float.parseFloat(et_dept.getText().toString()) + discount) {
                                    et_dept.setText(df.format(total_price - real_pay - discount) + "");
                                    if (Float.parseFloat(et_dept.getText().toString()) < 0) {
                                        et_dept.setText("0");
                                        et_real_pay.setText(df.format(total_price - discount) + "");
                                    }
                                } else {

                                    et_dept.setText("0");
                                    et_real_pay.setText(df.format(total_price - discount) + "");

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		/* 实付款监听 */
        et_real_pay.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    float total_price = 0;
                    float real_pay = 0;
                    float discount = 0;
                    if (et_real_pay.isFocused()) {
                        total_price = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                        if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            real_pay = 0;
                        } else {
                            real_pay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }

                        if (Util.isEmpty(et_discount.getText().toString().trim())) {
                            discount = 0;
                        } else {
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                        }


                        if (Util.isEmpty(et_real_pay.getText().toString())) {

                            if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
                                real_pay = 0;
                            } else {
                                real_pay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                            }

                            if (Util.isEmpty(et_discount.getText().toString().trim())) {
                                discount = 0;
                            } else {
                                discount = Float.parseFloat(df.format(Float.parseFloat(et_discount.getText().toString().trim())));
                            }

                            total_price = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                            et_dept.setText(df.format(total_price - real_pay - discount) + "");
                        } else {
                            // Real pay above the total is refused with a toast: real pay is reset
                            // to the total, and debt and discount to 0.
                            if (Float.parseFloat(et_real_pay.getText().toString().trim()) > Float.parseFloat(et_total_price.getText().toString().trim())) {
                                total_price = Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim())));
                                Toast.makeText(mContext, "实付款不能超过商品总售价", Toast.LENGTH_SHORT).show();
                                et_dept.setText("0");
                                et_real_pay.setText(total_price + "");
                                et_discount.setText("0");
                            } else {
                                // When real pay plus discount covers the total, debt becomes 0 and
                                // the discount shrinks to total − real pay. For example, total
                                // 100, discount 10 and real pay 95 give discount 5 and debt 0,
                                // while real pay 80 gives debt 10.
                                if (Float.parseFloat(df.format(total_price - real_pay - discount)) <= 0) {
                                    et_dept.setText("0");
                                    et_discount.setText(df.format(total_price - real_pay) + "");
                                } else {
                                    et_dept.setText(df.format(total_price - real_pay - discount) + "");
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		/* 付款 */
        // 运费和总售价联动
        et_pay_freight.addTextChangedListener(new TextWatcher() {
            private float temp = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Util.isEmpty(s.toString())) {
                    temp = 0;
                } else {
                    try { temp = Float.parseFloat(s.toString()); } catch (NumberFormatException e) { temp = 0; }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (et_pay_freight.isFocused()) {
                        float pay_freight = Util.isEmpty(et_pay_freight.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                        float pay_total_price = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim())));

                        float sum = pay_total_price + pay_freight;
                        et_pay_sure.setText(sum + "");
                        et_pay_real.setText(sum + "");
                        et_pay_debt.setText("");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 付款部分实付联动
        et_pay_real.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (et_pay_real.isFocused()) {
                        float freight = 0;
                        float pay_real = 0;
                        if (Util.isEmpty(et_pay_freight.getText().toString().trim())) {
                            freight = 0;
                        } else {
                            freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                        }
                        float total_price = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim()))) + freight;
                        if (Util.isEmpty(et_pay_real.getText().toString().trim())) {
                            pay_real = 0;
                        } else {
                            pay_real = Float.parseFloat(df.format(Float.parseFloat(et_pay_real.getText().toString().trim())));
                        }


                        if (Util.isEmpty(et_pay_real.getText().toString())) {

                            if (Util.isEmpty(et_pay_real.getText().toString().trim())) {
                                pay_real = 0;
                            } else {
                                pay_real = Float.parseFloat(df.format(Float.parseFloat(et_pay_real.getText().toString().trim())));
                            }

                            if (Util.isEmpty(et_pay_freight.getText().toString().trim())) {
                                freight = 0;
                            } else {
                                freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                            }
                            total_price = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim()))) + freight;
                            et_pay_debt.setText(df.format(total_price - pay_real) + "");
                        } else {
                            float temp_real = Float.parseFloat(et_pay_real.getText().toString().trim());
                            float temp_total_price = Float.parseFloat(et_pay_total_price.getText().toString().trim());
                            if (temp_real > temp_total_price + (Util.isEmpty(et_pay_freight.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim()))))) {
                                if (Util.isEmpty(et_pay_freight.getText().toString().trim())) {
                                    freight = 0;
                                } else {
                                    freight = Float.parseFloat(df.format(Float.parseFloat(et_pay_freight.getText().toString().trim())));
                                }
                                total_price = Float.parseFloat(df.format(Float.parseFloat(et_pay_total_price.getText().toString().trim()))) + freight;
                                Toast.makeText(mContext, "实付款不能超过进货总价", Toast.LENGTH_SHORT).show();
                                et_pay_debt.setText("0");
                                et_pay_real.setText(total_price + "");
                                return;
                            }

                            if (Float.parseFloat(df.format(total_price - pay_real)) <= 0) {
                                et_pay_debt.setText("0");
                            } else {
                                et_pay_debt.setText(df.format(total_price - pay_real) + "");
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		/* 快递公司选择 */
        et_express_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is rebuilt on every keystroke. Input under 6 characters is matched
                // against each company's first-letter pinyin; a company that misses is tried by
                // full pinyin.
                temp_strs.clear();
                for (String str : ExpressCompanyUtil.getExpressCompany(mContext)) {
                    flag = false;
                    if (et_express_company.getText().toString().trim().length() < 6 && Util.getFirstPinYin(str).contains(Util.getFullPinYin(et_express_company.getText().toString().trim()))) {
                        temp_strs.add(str);
                        flag = true;
                    }
                    if (!flag) {
                        if (Util.getFullPinYin(str).contains(Util.getFullPinYin(et_express_company.getText().toString().trim()))) {
                            temp_strs.add(str);
                        }
                    }

                }
                // With no match the list is hidden. Even so, a saved carrier is still put back
                // into temp_strs below when the field is empty.
                if (temp_strs.size() == 0) {
                    lv_company_name.setVisibility(View.GONE);
                } else {
                    lv_company_name.setVisibility(View.VISIBLE);
                }

                // When the field is empty, the carrier last saved under the "快递公司" preference is
                // moved to the front. remove then add(0) keeps it from being listed twice.
                if (Util.isEmpty(et_express_company.getText().toString().trim())) {
                    if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
                        temp_strs.remove(SPUtils.get(mContext, "快递公司", ""));
                        temp_strs.add(0, (String) SPUtils.get(mContext, "快递公司", ""));
                    }
                }

                adapter.refush(temp_strs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		/*
         * 快递公司输入框获得焦点时显示公司列表，失去焦点时隐藏
		 */
        et_express_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lv_company_name.setVisibility(View.VISIBLE);
                } else {
                    lv_company_name.setVisibility(View.GONE);
                }
            }
        });

        // 发货
        ss_deliver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (TableBatch table : batches) {
                        if (table.getStock_number() < 0) {
                            Toast.makeText(OrderInfoActivity.this, "您当前选择的卖出的商品中存在库存不足的商品，暂不能发货。", Toast.LENGTH_SHORT).show();
                            ss_deliver.setChecked(false);
                            return;
                        }
                    }

                    if (Util.isEmpty(order.getCustom_id())) {
                        Toast.makeText(OrderInfoActivity.this, "请选择收货人信息", Toast.LENGTH_SHORT).show();
                        ss_deliver.setChecked(false);
                        return;
                    }

                    company_dialog.setVisibility(View.VISIBLE);
                    order.setIs_send(1);
                } else {
                    company_dialog.setVisibility(View.GONE);
                    order.setIs_send(0);
                }
            }
        });

        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The id is kept for the save. The carrier row is shown only for rb_company, but the
            // carrier fields are still saved for the other types.
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                radioCheckedId = checkedId;
                if (checkedId == R.id.rb_company) {
                    rl_company.setVisibility(View.VISIBLE);
                } else {
                    rl_company.setVisibility(View.GONE);
                }
            }
        });

        // 收款
        ss_receivables.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    receivable_main.setVisibility(View.VISIBLE);
                    order.setIs_receivables(1);
                } else {
                    receivable_main.setVisibility(View.GONE);
                    order.setIs_receivables(0);
                }
            }
        });

        // 付款
        ss_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    order.setIs_payment(1);
                } else {
                    order.setIs_payment(0);
                }
            }
        });

        lv_company_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (temp_strs != null && temp_strs.size() == 0) {
                    temp_strs = ExpressCompanyUtil.getExpressCompany(mContext);
                    if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
                        temp_strs.remove(SPUtils.get(mContext, "快递公司", ""));
                        temp_strs.add(0, (String) SPUtils.get(mContext, "快递公司", ""));
                    }
                }

                String currCompanyName = adapter.getItem(position) + "";
                et_express_company.setText(currCompanyName);
                // The list is hidden after setText, because setText runs the filter watcher, which
                // shows the list whenever names match. The chosen name is saved so later lists put
                // it first.
                lv_company_name.setVisibility(View.GONE);
                SPUtils.put(mContext, "快递公司", currCompanyName);
            }
        });

    }

    @Override
    protected void initData() {
        characterParser = CharacterParser.getInstance();

        // The casts expect the extras to hold these serialized types. All later code relies on
        // order, orderGoodses and batches being set here.
        orderGoodses = (ArrayList<TableOrderGoods>) getIntent().getSerializableExtra("orderGoodses");

        order = (TableOrder) getIntent().getSerializableExtra("order");
        batches = (ArrayList<TableBatch>) getIntent().getSerializableExtra("batchs");

        title_bar_name.setText("订单信息");
        title_bar_add.setText("完成");

        /** 收款部分 */
        ss_deliver.setChecked(false);
        ss_payment.setChecked(false);
        ss_receivables.setChecked(false);

        // Receiving starts as fully paid: total and real pay both show the sales price, and debt
        // shows 0.
        et_total_price.setText(order.getSales_price() + "");
        et_real_pay.setText(order.getSales_price() + "");
        et_dept.setText("0");

        /** 付款部分 */
        float pay_total_price = 0;
        for (TableOrderGoods orderGoods : orderGoodses) {
            pay_total_price += orderGoods.getGood_cost();
        }
        et_pay_total_price.setText(pay_total_price + "");// 付款总价
        et_pay_sure.setText(pay_total_price + order.getFreight() + "");
        et_pay_debt.setText("0");
        et_pay_real.setText("0");
        et_freight.setText(order.getFreight() + "");

        /** 订单信息数据 */
        // 是否收款
        order.setIs_payment(0);
        order.setIs_receivables(0);
        order.setIs_send(0);

        // 快递公司
        order.setCourier_company("");
        order.setCourier_number("");

        // The initial list is every carrier, with the saved choice moved to the front, the same
        // ordering the filter and scan paths use.
        ArrayList<String> temp = ExpressCompanyUtil.getExpressCompany(mContext);
        if (!Util.isEmpty((String) SPUtils.get(this, "快递公司", ""))) {
            temp.remove(SPUtils.get(this, "快递公司", ""));
            temp.add(0, (String) SPUtils.get(this, "快递公司", ""));
        }

        adapter = new CompanyAdapter(mContext, temp);
        lv_company_name.setAdapter(adapter);

    }

    // 处理收货人、扫码和收款方式选择返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen address gives the customer name shown, plus the customer id and address id
        // stored on the order. A custom_id is what lets the delivery switch be turned on.
        if (resultCode == 1 && requestCode == 1) {
            TableAddress address = (TableAddress) data.getSerializableExtra("address");
            tv_custom.setText(address.getName());
            order.setCustom_id(address.getCustomId());
            order.setCustom_address_id(address.getOnlyId());
        } else if (resultCode == Constant.INTENT_SCAN_CODE && requestCode == Constant.INTENT_SCAN_CODE) {
            temp_strs.clear();
            ArrayList<String> data1 = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
            if (data1 != null && data1.size() > 0) {
                String resultString = data1.get(0);
                et_express_card.setText(resultString);
                // 12-character codes go by prefix to one carrier, or to a three-name shortlist
                // when no prefix matches.
                if (resultString.length() == 12) {
                    if (resultString.startsWith("268") || resultString.startsWith("368") || resultString.startsWith("58")) {
                        temp_strs.add("申通快递");
                    } else if (resultString.startsWith("2008") || resultString.startsWith("6") || resultString.startsWith("010")) {// 12位单号，2008/6/010开头的归为中通快递
                        temp_strs.add("中通快递");
                    } else {
                        temp_strs.add("顺丰快递");
                        temp_strs.add("申通快递");
                        temp_strs.add("中通快递");
                    }
                } else if (resultString.length() == 10 && (resultString.startsWith("1") || resultString.startsWith("2") || resultString.startsWith("6") || resultString.startsWith("8") || resultString.startsWith("D") || resultString.startsWith("V"))) {
                    temp_strs.add("圆通快递");
                } else if (resultString.length() == 13 && (resultString.startsWith("10") || resultString.startsWith("12") || resultString.startsWith("19"))) {
                    temp_strs.add("圆通快递");
                } else if (resultString.length() == 14 && (resultString.startsWith("6") || resultString.startsWith("5") || resultString.startsWith("00"))) {
                    temp_strs.add("天天快递");
                } else if (resultString.length() == 13) {
                    if (Util.isEMS(resultString)) {
                        temp_strs.add("EMS");
                    } else {
                        temp_strs = ExpressCompanyUtil.getExpressCompany(this);
                    }
                } else {
                    temp_strs = ExpressCompanyUtil.getExpressCompany(this);
                }
                // The saved carrier is always put first, so a scanned shortlist also includes it
                // even when the prefix rules did not pick it.
                if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
                    temp_strs.remove(SPUtils.get(mContext, "快递公司", ""));
                    temp_strs.add(0, (String) SPUtils.get(mContext, "快递公司", ""));
                }
                lv_company_name.setVisibility(View.VISIBLE);
                adapter.refush(temp_strs);
            }
        } else if (requestCode == Constant.RECEIVABLE_TYPE_CODE && resultCode == Constant.RECEIVABLE_TYPE_CODE) {
            // The returned type's name is shown and its onlyId becomes payWay. The save keeps it
            // only while receiving is on.
            receivableType = (TableReceivableType) data.getSerializableExtra("receivableTypeData");
            tv_receivable_type.setText(receivableType.getReceivableName());
            order.setPayWay(receivableType.getOnlyId());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open carrier list, and only finishes the screen when the
                // list is already hidden.
                if (lv_company_name.getVisibility() == View.VISIBLE) {
                    lv_company_name.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
        }
        return false;
    }
}
