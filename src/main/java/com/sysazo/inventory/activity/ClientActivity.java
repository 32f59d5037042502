/*
 * Shows the current user's clients with summary totals and filters them by pinyin as the user
 * types. Each time the activity starts, a background thread reads the clients, a count of orders
 * with no customer, order sums and payback sums, then posts the list and totals to the UI thread.
 * The filter listener reads the shared clients field, rebuilds currentClients and hands it to the
 * adapter. The side bar jumps the list to the first row for a touched letter. Both listeners do
 * nothing useful until the first load has set adapter and clients.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ClientListAdapter;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.PinyinComparator;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.ClearEditText;
import com.sysazo.inventory.view.SideBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 客户管理
 */
public class ClientActivity extends BaseActivity {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView tv_dialog;
    private ClientListAdapter adapter;
    private ClearEditText filter_edit;
    /**
     * Full unfiltered list from the last load; it stays null until the first background load
     * posts, so the filter skips matching before then.
     */
    private List<TableClient> clients;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private Intent intent;
    private TextView title_layout_no_friends;

    private ImageView title_bar_back;
    private TextView title_bar_name;
    private ImageView title_bar_add;
    /**
     * Reused filter result, cleared and refilled on every text change and passed to the adapter
     * rather than replacing clients.
     */
    private List<TableClient> currentClients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);

        // Must exist before any text change, because onTextChanged clears it without a null check.
        currentClients = new ArrayList<>();
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // initView has to run first, because initEvent attaches listeners to the views it looks
        // up.
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate re-reads clients and totals whenever the activity
        // becomes visible again, such as after ClientAddActivity finishes.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_add:
                // Nothing is returned from the add screen; the new client appears through the
                // reload in onStart.
                intent = new Intent(mContext, ClientAddActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(){
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        tv_dialog = (TextView) findViewById(R.id.dialog);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        title_layout_no_friends = (TextView) findViewById(R.id.title_layout_no_friends);
        title_bar_back = (ImageView)findViewById(R.id.title_bar_back);
        title_bar_name = (TextView)findViewById(R.id.title_bar_name);
        title_bar_add = (ImageView)findViewById(R.id.title_bar_add);
        sideBar.setTextView(tv_dialog);

        clientNumView = (TextView) findViewById(R.id.client_num_view);
        totalMoneyView = (TextView) findViewById(R.id.total_money_view);
        payMoneyView = (TextView) findViewById(R.id.pay_money_view);
        debtMoneyView = (TextView) findViewById(R.id.debt_money_view);

    }

    @Override
    protected void initEvent(){
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                Logger.myLog().e(s.charAt(0));
                // 该字母首次出现的位置
                if (adapter == null) {
                    return;
                }
                // The first character of the touched letter is lowercased before the lookup; a
                // result of -1 leaves the list where it is.
                int position = adapter.getPositionForSection(s.toLowerCase()
                        .charAt(0));
                Logger.myLog().e(position);
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        filter_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                currentClients.clear();
                if (clients != null) {

                    for (TableClient user : clients) {
                        // Reset for each client so a match on one client does not skip the
                        // full-pinyin test for the next.
                        flag = false;
                        // Queries shorter than 6 characters are first tested against
                        // Util.getFirstPinYin of the name; longer queries go straight to the
                        // full-pinyin test below.
                        if (filter_edit.getText().toString().trim().length() < 6) {
                            if (Util.getFirstPinYin(user.getName())
                                    .contains(
                                            Util.getFullPinYin(filter_edit
                                                    .getText().toString().trim()))) {
                                currentClients.add(user);
                                flag = true;
                            }
                        }
                        // Runs only when the first test did not add this client, so no client is
                        // added twice.
                        if (!flag) {
                            if (Util.getFullPinYin(user.getName())
                                    .contains(
                                            Util.getFullPinYin(filter_edit
                                                    .getText().toString().trim()))) {
                                currentClients.add(user);
                            }
                        }
                    }
                }
                // Before the first load there is no adapter, so the filtered result is kept but
                // not shown.
                if (adapter != null) {
                    adapter.updateListView(currentClients);
                }
                // The "no match" label appears only when the trimmed query is non-blank and
                // nothing matched; clearing the query always hides it.
                if (currentClients.size() == 0
                        && !Util.isEmpty(filter_edit.getText().toString()
                        .trim())) {
                    title_layout_no_friends.setVisibility(View.VISIBLE);
                } else {
                    title_layout_no_friends.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {

        title_bar_name.setText("客户管理");
        title_bar_add.setVisibility(View.VISIBLE);

        // Database reads run off the main thread; views are touched only inside the runOnUiThread
        // block below.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Selects non-deleted clients whose uid equals the stored user id (default
                    // "100"), ordered by create_time descending; the list is re-sorted by pinyin
                    // on the UI thread.
                    List<TableClient> loadedClients = DbManage.manager.selector(TableClient.class)
                            .where("isDelete", "=", 0)
                            .and("uid", "=", SPUtils.get(mContext, "用户id", "100"))
                            .orderBy("create_time", true)
                            .findAll();
                    // Replaced with an empty list so the placeholder entry can still be appended
                    // and the count shown as 0.
                    if(loadedClients == null){
                        loadedClients = new ArrayList<>();
                    }
                    // The count query returns one row, so the loop adds at most one placeholder:
                    // id -1, sort letter "*", standing for all orders that have no custom_id.
                    String selectSQLOrder = "select count(*) from tb_order where (custom_id = '' or custom_id is null) and isDelete = 0 and uid = '" + SPUtils.get(mContext, "用户id", "100")+ "'";
                    Cursor orderCursor = DbManage.manager.execQuery(selectSQLOrder);
                    while (orderCursor.moveToNext()){
                        if(orderCursor.getInt(0) > 0) {
                            TableClient client = new TableClient();
                            client.setName("未知用户");
                            client.setSortLetters("*");
                            client.setId(-1);
                            loadedClients.add(client);
                        }
                    }
                    orderCursor.close();
                    // These stay 0 when the sum query returns no row.
                    float totalMoney = 0;
                    float realMoney = 0;
                    float totalDiscount = 0;
                    String sql = "select sum(sales_price) as 'totalMoney', sum(realReceive) as 'realMoney' , sum(discount) as 'totalDiscount' from tb_order where isDelete=0 and uid='"+ SPUtils.get(mContext, "用户id", "100") +"'";
                    Cursor cursor = DbManage.manager.execQuery(sql);
                    if (cursor!=null && cursor.moveToFirst()){
                        totalMoney = cursor.getFloat(0) ;
                        realMoney = cursor.getFloat(1)  ;
                        totalDiscount = cursor.getFloat(2);
                    }
                    cursor.close();
                    // Only paybacks with a non-empty customID are summed.
                    sql = "select sum(PayAmount) as 'payAmount' from tb_paybackCustom where  customID not null  and customID!='' and isDelete=0 and uid='"+ SPUtils.get(mContext, "用户id", "100") +"'";
                    Logger.myLog().e("sql:"+sql);
                    cursor = DbManage.manager.execQuery(sql);
                    float  payAmount = 0;
                    if (cursor!=null&&cursor.moveToFirst()){
                        payAmount =cursor.getFloat(0) ;
                    }
                    cursor.close();
                    // totalMoney is reassigned above, so it is copied into an unchanging local
                    // that the anonymous Runnable can capture.
                    float finalTotalMoney = totalMoney;
                    // Received equals realReceive plus paybacks, and debt is the remainder after
                    // discounts, as each order's Debt is. For example, 500 total, 20 discount, 300
                    // realReceive and 120 payback give 420 received and 60 debt.
                    float finalRealMoney = realMoney + payAmount;
                    float finalDebtMoney = finalTotalMoney - totalDiscount - finalRealMoney;
                    // Same capture rule: loadedClients is reassigned when null, so the Runnable
                    // gets this copy.
                    final List<TableClient> finalClients = loadedClients;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the UI thread, so the filter listener, which also runs
                            // there, only ever sees a fully built list.
                            clients = finalClients;
                            adapter = new ClientListAdapter(mContext, clients);
                            sortListView.setAdapter(adapter);
                            // The count includes the placeholder entry, so 3 clients plus
                            // unassigned orders shows 4.
                            clientNumView.setText("客户总数:"+(clients==null?0:clients.size()));
                            // df prints at most two decimals and drops trailing zeros: 420.0 shows
                            // as "420" and 12.3456 as "12.35".
                            totalMoneyView.setText("总消费金额:"+df.format(finalTotalMoney));
                            payMoneyView.setText("已收款:"+df.format(finalRealMoney));
                            debtMoneyView.setText("欠款:"+df.format(finalDebtMoney));
                            Collections.sort(clients, pinyinComparator);
                        }
                    });
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Per-client marker used only inside the filter loop, where it is reset for each client.
     */
    private boolean flag = false; // 用于过滤
    private TextView clientNumView = null;
    private TextView totalMoneyView = null;
    private TextView payMoneyView = null;
    private TextView debtMoneyView = null;
    private DecimalFormat df = new DecimalFormat("#.##");
}
