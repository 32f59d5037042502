/*
 * Shows the current user's non-deleted suppliers in a pinyin-sorted list, with a letter side bar,
 * a search box and purchase and payment totals. onStart calls initData, which runs the database
 * queries on a background thread. It then posts to the UI thread to build the adapter, fill in the
 * totals and set the row click handler. The search watcher filters the loaded suppliers into
 * currentSuppliers. shownSuppliers is kept pointing at whichever list the adapter was last given,
 * so row positions map to the right supplier. A synthetic row with id -1 stands for batches that
 * have no supplier.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.MainSupplierListAdapter;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.PinyinComparatorSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.ClearEditText;
import com.sysazo.inventory.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

/**
 * 类描述：供应商管理
 */
public class SupplierActivity extends BaseActivity {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView tv_dialog;
    private MainSupplierListAdapter adapter;
    private ClearEditText filter_edit;
    /**
     * Full list from the last load; it stays null until the first load is posted, and the search
     * watcher checks for that.
     */
    private List<TableSupplier> suppliers;
    private TextView title_layout_no_friends;
    private ImageView title_bar_back;
    private TextView title_bar_name;
    private ImageView title_bar_add;
    private Intent intent;
    /**
     * Set for each supplier in the search loop once the first-letter match has added it, so the
     * full-pinyin check does not add the same supplier a second time.
     */
    private boolean flag = false;
    private TextView tv_total_num;
    private TextView tv_total_money;
    private TextView tv_sure_pay;
    private TextView tv_pay;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Search results; created once in onCreate, then cleared and refilled on each text change
     * rather than replaced.
     */
    private List<TableSupplier> currentSuppliers;
    /**
     * List the adapter currently displays, either suppliers or currentSuppliers; the row click
     * handler indexes into it by position.
     */
    private List<TableSupplier> shownSuppliers;
    /**
     * Written by the background load and read by the UI runnable that the load posts afterwards.
     */
    float totalMoney = 0;
    float totalRealPayMoney = 0;
    float totalDiscount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
        currentSuppliers = new ArrayList<TableSupplier>();
        characterParser = CharacterParser.getInstance();
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate reloads the list and totals each time the screen
        // becomes visible again, such as after adding a supplier.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_bar_back:
            this.finish();
            break;
        case R.id.title_bar_add:
            // No extras are passed, so SupplierAddActivity opens in create mode.
            intent = new Intent(mContext, SupplierAddActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    @Override
    protected void initView() {
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        tv_dialog = (TextView) findViewById(R.id.dialog);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        title_layout_no_friends = (TextView) findViewById(R.id.title_layout_no_friends);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_sure_pay = (TextView) findViewById(R.id.tv_sure_pay);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        sideBar.setTextView(tv_dialog);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter touched before the first load finishes is ignored, because the adapter
                // does not exist yet.
                if (adapter == null) {
                    return;
                }
                // The section is looked up by the lowercased first character, so touching "B"
                // looks up 'b'. A result of -1 means no section was found, and the list is left
                // where it is.
                int position = adapter.getPositionForSection(s.toLowerCase().charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        filter_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches are rebuilt from the full list on every change, so deleting characters
                // widens the results again.
                currentSuppliers.clear();
                if (suppliers != null) {
                    flag = false;
                    for (TableSupplier supplier : suppliers) {
                        flag = false;
                        // 输入少于6个字符时，先按首字母匹配
                        if (filter_edit.getText().toString().trim().length() < 6) {
                            if (Util.getFirstPinYin(supplier.getName()).contains(Util.getFullPinYin(filter_edit.getText().toString().trim()))) {
                                currentSuppliers.add(supplier);
                                flag = true;
                            }
                        }

                        // If the first-letter match did not add the supplier, or the query is six
                        // or more characters, the full pinyin of the name is searched for the
                        // query's full pinyin instead.
                        if (!flag) {
                            if (Util.getFullPinYin(supplier.getName()).contains(Util.getFullPinYin(filter_edit.getText().toString().trim()))) {
                                currentSuppliers.add(supplier);
                            }
                        }

                    }
                }

                // Before the first load there is no adapter, so the results are not displayed and
                // shownSuppliers is not changed.
                if (adapter != null) {
                    adapter.updateListView(currentSuppliers);
                    shownSuppliers = currentSuppliers;
                }
                // The no-match label shows only when a non-blank query matched nothing; a blank
                // query hides it.
                if (currentSuppliers.size() == 0 && !Util.isEmpty(filter_edit.getText().toString().trim()))
                    title_layout_no_friends.setVisibility(View.VISIBLE);
                else
                    title_layout_no_friends.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Placeholder handler; initData replaces it once the data is loaded.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void initData() {
        // Reset before every load because totalRealPayMoney is built with += and would otherwise
        // grow with each onStart.
        totalMoney = 0;
        totalRealPayMoney = 0;
        totalDiscount = 0;
        title_bar_name.setText("供应商管理");
        title_bar_add.setVisibility(View.VISIBLE);
        // All queries run on this thread; every change to the views is posted back with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Selects this user's suppliers whose isDelete is 0, using the stored user id
                    // with default "100". The creation-time order is later replaced by the pinyin
                    // sort.
                    List<TableSupplier> loaded = DbManage.manager.selector(TableSupplier.class).where("isDelete", "=", 0).and("uid", "=", SPUtils.get(mContext, "用户id", "100")).orderBy("create_time", true).findAll();
                    if (loaded == null)
                        loaded = new ArrayList<TableSupplier>();
                    // A supplier's sort letter is the first character of the first-letter pinyin
                    // of its name. A blank name gets no sort letter set here.
                    for (TableSupplier supplier : loaded) {
                        if (!Util.isEmpty(supplier.getName()))
                            supplier.setSortLetters(Util.getFirstPinYin(supplier.getName()).substring(0, 1));
                    }
                    // Counts this user's live batches whose supplier id is blank or null. If there
                    // are any, a synthetic "unknown supplier" row with sort letter "*" and id -1
                    // is appended so those purchases have an entry in the list.
                    String sql = "select count(*) from tb_goods_batch where (supplier_id = '' or supplier_id is null) and isDelete = 0 and uid = '" + SPUtils.get(mContext, "用户id", "100") + "'";

                    android.database.Cursor cursor = DbManage.manager.execQuery(sql);
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(0) > 0) {
                            TableSupplier supplier = new TableSupplier();
                            supplier.setName("未知供应商");
                            supplier.setSortLetters("*");
                            supplier.setId(-1);
                            loaded.add(supplier);
                        }
                    }
                    cursor.close();

                    // Of the four sums, only column 3 (purchase_totle_price) and column 1
                    // (realPayMoney) are read: the first becomes totalMoney and the second starts
                    // the paid total.
                    sql = "select sum(purchase_price*purchase_number),sum(realPayMoney),sum(purchase_number),sum(purchase_totle_price)   from tb_goods_batch where uid='" + SPUtils.get(mContext, "用户id", "100") + "' and isDelete=0  ";
                    android.database.Cursor mCursor = DbManage.manager.execQuery(sql);
                    int run = mCursor.getCount();
                    if (run > 0) {
                        while (mCursor.moveToNext()) {
                            totalMoney = mCursor.getFloat(3);
                            totalRealPayMoney += mCursor.getFloat(1);
                        }
                        mCursor.close();
                        // Payments to suppliers are added to the paid total. For the user id, this
                        // query also accepts a blank or "100" UId alongside the current one.
                        sql = "select PayAmount from tb_paybackSupplier where (SupplierID != 'null' and SupplierID != '') and isDelete = 0 and (UId ='' or UId='100' or UId = '" + SPUtils.get(mContext, "用户id", "100") + "')";
                        mCursor = DbManage.manager.execQuery(sql);
                        while (mCursor.moveToNext()) {
                            totalRealPayMoney += mCursor.getFloat(0);
                        }

                    }
                    // Closes whichever cursor mCursor now holds: the payback query if the batch
                    // sums had rows, otherwise the batch sums query.
                    mCursor.close();
                    // 商家优惠，应付款中扣除
                    SqlInfo discountSql = new SqlInfo("select sum(discounts) from tb_goods_batch where uid = ? and isDelete = 0");
                    // This query binds the user id as an argument instead of concatenating it into
                    // the SQL.
                    discountSql.addBindArg(new KeyValue("uid", String.valueOf(SPUtils.get(mContext, "用户id", "100"))));
                    mCursor = DbManage.manager.execQuery(discountSql);
                    // If there is no row, totalDiscount keeps the 0 set at the start of initData.
                    if (mCursor.moveToFirst()) {
                        totalDiscount = mCursor.getFloat(0);
                    }
                    mCursor.close();
                    // Copied to a final local so the UI runnable can capture it.
                    final List<TableSupplier> finalSuppliers = loaded;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // suppliers is assigned only here, on the UI thread, which is where
                            // the search watcher also reads it.
                            suppliers = finalSuppliers;
                            // 根据a-z进行排序源数据
                            adapter = new MainSupplierListAdapter(mContext, suppliers);
                            shownSuppliers = suppliers;
                            sortListView.setAdapter(adapter);
                            // The count includes the unknown-supplier row whenever that row was
                            // added.
                            tv_total_num.setText("供应商总数:" + suppliers.size());
                            tv_total_money.setText("总采购金额:" + df.format(totalMoney));
                            // Payable is purchases minus discounts and paid. For example, 500 in
                            // batch totals, 20 discount, 200 paid on batches and 100 in paybacks
                            // gives 180.
                            tv_sure_pay.setText("应付款:" + df.format(totalMoney - totalDiscount - totalRealPayMoney));
                            tv_pay.setText("已付款:" + df.format(totalRealPayMoney));
                            Collections.sort(suppliers, new PinyinComparatorSupplier());
                            // This listener replaces the empty one set in initEvent. Positions are
                            // read from the list the adapter currently shows.
                            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The synthetic unknown-supplier row (id -1) opens no detail
                                    // screen.
                                    if (shownSuppliers.get(position).getId() != -1) {
                                        Intent intent = new Intent(mContext, SupplierDetailActivity.class);
                                        intent.putExtra("client", (Serializable) shownSuppliers.get(position));
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                } catch (DbException e) {
                    // After a database error nothing is posted to the UI, so the list and totals
                    // keep whatever they showed before.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
