/*
 * Shows a stock screen that hosts one goods-inventory fragment in a pager and filters it two ways:
 * by stock state, through a dropdown list, and by a two-level catalog, through a dialog. onCreate
 * runs the setup steps in a fixed order: views, listeners, config-driven filter labels, pager,
 * catalog dialog, then dropdown. Both filters push the current inventoryType and chooseIds into
 * the fragment through refreshData. In onStart, a background thread sums the stock count and
 * tied-up money and posts them to the summary text. Scan results arrive in onActivityResult, which
 * inserts goods and batch rows off the UI thread and sets isResult so one onStart skips the
 * recount.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseFragmentActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.MyFragmentPagerAdapter;
import com.sysazo.inventory.adapter.StockClassifyAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.fragment.GoodsInventoryFragment;
import com.sysazo.inventory.model.GoodsModel;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.CustomViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

/**
 * Activity whose click handling is routed through the single onClick below, for title bar, tab and
 * dialog views alike.
 */
public class InventoryActivity extends BaseFragmentActivity {

    private TextView tv_inventory, tv_classify, tv_inventory_num;

    private CustomViewPager vp_inventory;

    private ImageView title_bar_back, title_bar_add, title_bar_calendar, title_bar_quick;
    private TextView title_bar_name;

    private List<TableGoodsCatalog> firstCatalog;
    private List<TableGoodsCatalog> secondCatalog;
    private StockClassifyAdapter firstAdapter, secondAdapter;
    private ListView lv_first, lv_second;

    private CalendarView cv_main;

    private ArrayList<Fragment> fragmentList;

    private MyFragmentPagerAdapter adapter;

    private AlertDialog classiifyDialog;

    /**
     * Read only in setAllInventoryNum; while it is true, only the summary text is updated and the
     * pager adapter is not notified.
     */
    private boolean isFirst = true;

    /**
     * Shows at most two decimals and drops trailing zeros: 3.456 prints "3.46", 12.50 prints
     * "12.5", 7.0 prints "7".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Written on the worker thread in setAllInventoryNum and read on the UI thread in its posted
     * Runnable.
     */
    private float haveStockNum;
    private float stockPrice;
    /**
     * Default labels; initData replaces this array before inventoryPop hands it to the list, and a
     * row's position becomes inventoryType.
     */
    private String[] invens = {"全部库存", "有库存", "无库存", "临缺商品", "临期商品"};

    /**
     * Index into invens sent to the fragment as its stock filter; 0 is the first label.
     */
    private int inventoryType = 0;
    private TableConfig tableConfig = null;

    /**
     * Set when a scan result is handled, so the next onStart skips one recount and then clears it.
     */
    private boolean isResult = false;

    private List<TableGoods> goods;
    /**
     * -1 means no row was tapped since the dialog opened; the confirm handler treats it as 0.
     */
    private int chooseFirstPosition = -1;
    private int chooseSecondPosition = -1;
    private String chooseId;
    /**
     * Catalog ids last sent to refreshData; null until the dialog is first confirmed, so the
     * dropdown sends null before that.
     */
    private String chooseIds;

    /**
     * When non-null, initClassifyDialog highlights this catalog (and its parent, if it has one)
     * instead of the first rows.
     */
    private TableGoodsCatalog catalog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory);

        initView();
        initEvent();
        initData();
        initViewPager();
        initClassifyDialog();
        inventoryPop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.myLog().e("----onStart");
        if (!isResult) {
            setAllInventoryNum();
        }
        isResult = false;
    }

    /**
     * Built once in inventoryPop and shown as a dropdown under the stock-state tab.
     */
    PopupWindow popWnd;

    /**
     * The adapter gets the invens array at this moment, so the labels chosen in initData are the
     * ones listed. A tap stores the position as inventoryType, closes the popup, refreshes
     * fragment 0 with the current chooseIds, and copies the label into the tab.
     */
    private void inventoryPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        popWnd = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_main);
        listView.setAdapter(new ArrayAdapter(this, R.layout.adapter_invens, invens));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inventoryType = position;
                popWnd.dismiss();
                ((GoodsInventoryFragment) fragmentList.get(0)).refreshData(inventoryType, chooseIds);
                tv_inventory.setText(invens[position]);
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_inventory:
                popWnd.showAsDropDown(tv_inventory);
                break;
            case R.id.tv_classify:
                // Resetting both positions on open means confirming without a tap selects row 0 of
                // each list, which is the synthetic "-1" entry whenever one was added.
                chooseFirstPosition = -1;
                chooseSecondPosition = -1;
                classiifyDialog.show();
                break;

            case R.id.title_bar_back:
                finish();
                break;

            case R.id.title_bar_add:
                intent = new Intent(mContext, StockActivity.class);
                // Tells StockActivity it was opened from this screen.
                intent.putExtra("isInven", true);
                startActivity(intent);
                break;

            case R.id.btn_neg:
                // When the second list has entries, it always wins over the first. Example: the
                // user taps a top-level row that has children, so the second list is refilled with
                // "-1" at row 0. With no second-list tap, position 0 gives chooseId "-1", and the
                // loop below joins every real child id with a trailing comma, as in "a,b,".
                boolean isCatalogParent = false;
                if (chooseFirstPosition == -1) {
                    chooseFirstPosition = 0;
                }
                if (chooseSecondPosition == -1) {
                    chooseSecondPosition = 0;
                }
                // If the tapped top-level catalog has no children, secondCatalog was cleared, so
                // the first list's row supplies the id and isCatalogParent is set.
                if (secondCatalog != null && secondCatalog.size() > 0) {
                    chooseId = secondCatalog.get(chooseSecondPosition).getOnlyId();
                    tv_classify.setText(secondCatalog.get(chooseSecondPosition).getName());
                } else if (firstCatalog != null && firstCatalog.size() > 0) {
                    isCatalogParent = true;
                    chooseId = firstCatalog.get(chooseFirstPosition).getOnlyId();
                    tv_classify.setText(firstCatalog.get(chooseFirstPosition).getName());
                }
                // The first list's "-1" row stands for every catalog, and it is sent as an empty
                // id string.
                if (chooseId.equals("-1") && isCatalogParent) {
                    chooseId = "";
                }
                if (fragmentList != null && fragmentList.size() > 0) {
                    // Starts as the single chosen id; it is rebuilt only for the second list's
                    // "-1" row.
                    StringBuffer tempIDs = new StringBuffer(chooseId);
                    if (chooseId.equals("-1") && !isCatalogParent) {
                        tempIDs.delete(0, tempIDs.length());
                        for (TableGoodsCatalog catalog : secondCatalog) {
                            if (!catalog.getOnlyId().equals("-1")) {
                                tempIDs.append(catalog.getOnlyId() + ",");
                            }
                        }
                    }
                    chooseIds = tempIDs.toString();
                    ((GoodsInventoryFragment) fragmentList.get(0)).refreshData(inventoryType, chooseIds);
                }
                classiifyDialog.dismiss();
                break;

            case R.id.tv_classify_edit:
                intent = new Intent(mContext, ClassifyActivity.class);
                // Request code 4 is matched in onActivityResult together with result code 4 to
                // reload the catalog lists.
                startActivityForResult(intent, 4);
                break;
            case R.id.title_bar_calendar:
                // 扫码添加
                intent = new Intent(mContext, QrCodeActivity.class);
                intent.putExtra("titleName", "扫码添加");
                intent.putExtra("markName", getResources().getString(R.string.qr_code_auto_scan_notification));
                // The result is handled in onActivityResult only when both request and result code
                // equal Constant.INTENT_SCAN_CODE.
                startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
                break;
            case R.id.title_bar_quick:
                intent = new Intent(mContext, ChooseGoodsActivity.class);
                // Opens goods selection in its quick-stock mode.
                intent.putExtra("isQuiteStock", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        tv_inventory = (TextView) findViewById(R.id.tv_inventory);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        tv_inventory_num = (TextView) findViewById(R.id.tv_inventory_num);

        vp_inventory = (CustomViewPager) findViewById(R.id.vp_inventory);

        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
        title_bar_calendar = (ImageView) findViewById(R.id.title_bar_calendar);
        title_bar_quick = (ImageView) findViewById(R.id.title_bar_quick);

        title_bar_calendar.setImageResource(R.drawable.icon_img_good_add);
        title_bar_quick.setImageResource(R.drawable.icon_img_white_fast);

        title_bar_quick.setVisibility(View.VISIBLE);

        vp_inventory.setViewTouchMode(false);

        title_bar_calendar.setVisibility(View.VISIBLE);

    }

    /**
     * Holds a single fragment; every refreshData call casts fragmentList.get(0), so index 0 must
     * stay the GoodsInventoryFragment. The optional "goodsId" extra is passed straight to it.
     */
    private void initViewPager() {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(GoodsInventoryFragment.getInstance(getIntent().getStringExtra("goodsId")));
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        vp_inventory.setAdapter(adapter);
        vp_inventory.setCurrentItem(0);
    }

    @Override
    protected void initEvent() {
        tv_inventory.setOnClickListener(this);
        tv_classify.setOnClickListener(this);
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        title_bar_calendar.setOnClickListener(this);
        title_bar_quick.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText("库存管理");
        title_bar_add.setVisibility(View.VISIBLE);
        try {
            tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", "" + SPUtils.get(this, "用户id", "")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (tableConfig == null) {
            tableConfig = new TableConfig();
        }

        SystemSetModel model = new SystemSetModel();
        // FieldState is built from the config's valid-date value; isOpen 0 drops the fifth label,
        // so inventoryType can only range 0..3 in that case and 0..4 otherwise.
        SystemSetModel.FieldState fieldState = model.new FieldState(tableConfig.getValidDate());

        if (fieldState.isOpen == 0) {
            invens = new String[]{"全部库存", "有库存", "无库存", "临缺货商品"};
        } else {
            invens = new String[]{"全部库存", "有库存", "无库存", "临缺货商品", "临期商品"};
        }
    }

    /**
     * Runs the aggregate query on a new thread and posts the UI update back with runOnUiThread.
     */
    public void setAllInventoryNum() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Reset first, so a DbException or an empty result leaves 0 on screen instead
                    // of the previous totals.
                    haveStockNum =0f;
                    stockPrice=0f;
                    // The WHERE filter on tgb.isDelete discards goods rows that have no batch, so
                    // only non-deleted batches of non-deleted goods for this user are summed.
                    // Example: batches of 10 at 2.5 and 4 at 1.2 give 14 and 29.8.
                    String sql = "select sum(tgb.stock_number),sum(tgb.purchase_price * tgb.stock_number) from tb_goods tb left join tb_goods_batch tgb on tgb.goods_id = tb.onlyId " +
                            "where tb.isDelete = 0 and tb.uid = ? and tgb.isDelete = 0";
                    Logger.myLog().e(sql);
                    SqlInfo sqlInfo = new SqlInfo(sql);
                    sqlInfo.addBindArg(new KeyValue("uid", "" + SPUtils.get(mContext, "用户id", "")));
                    Cursor cursor = DbManage.manager.execQuery(sqlInfo);
                    try {
                        // An aggregate without GROUP BY yields a single row, so this loop reads it
                        // once.
                        while (cursor.moveToNext()) {
                            haveStockNum = cursor.getFloat(0);
                            stockPrice = cursor.getFloat(1);
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFirst) {
                            adapter.notifyDataSetChanged();
                        }
                        // Example: 14 and 29.8 render as "剩余库存:14，占用资金:29.8".
                        tv_inventory_num.setText("剩余库存:" + df.format(haveStockNum) + "，占用资金:" + df.format(stockPrice));
                    }
                });
            }
        }.start();

    }

    /**
     * Sets both filter tabs back to the grey #969696 text colour.
     */
    private void cleanTobView() {
        tv_inventory.setTextColor(Color.parseColor("#969696"));
        tv_classify.setTextColor(Color.parseColor("#969696"));
    }

    /**
     * Builds the catalog dialog's two lists. The first holds the user's active top-level catalogs
     * (fatherID "0", status 1) with a synthetic "-1" row inserted at index 0. Any DbException
     * aborts the rest of the setup and is only printed.
     */
    protected void initClassifyDialog() {
        try {
            firstCatalog = DbManage.manager.selector(TableGoodsCatalog.class).where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                    .and("status", "=", 1).and("fatherID", "=", "0").findAll();
            if (firstCatalog != null && firstCatalog.size() > 0) {
                TableGoodsCatalog goodsCatalog;
                goodsCatalog = new TableGoodsCatalog();
                goodsCatalog.setName("全部分类");
                goodsCatalog.setOnlyId("-1");
                firstCatalog.add(0, goodsCatalog);

                // The synthetic row is already at index 0, so this query matches catalogs whose
                // fatherID equals "-1".
                secondCatalog = DbManage.manager.selector(TableGoodsCatalog.class).where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                        .and("status", "=", 1).and("fatherID", "=", firstCatalog.get(0).getOnlyId()).findAll();
                if (secondCatalog != null && secondCatalog.size() > 0) {
                    goodsCatalog = new TableGoodsCatalog();
                    goodsCatalog.setName("全部子类");
                    goodsCatalog.setOnlyId("-1");
                    secondCatalog.add(0, goodsCatalog);
                }
            } else {
                firstCatalog = new ArrayList<>();
                TableGoodsCatalog goodsCatalog;
                goodsCatalog = new TableGoodsCatalog();
                goodsCatalog.setName("全部分类");
                goodsCatalog.setOnlyId("-1");
                firstCatalog.add(0, goodsCatalog);
            }
            classiifyDialog = new AlertDialog(this).builder(R.layout.dialog_choose_classify);
            classiifyDialog.getLayoutView().findViewById(R.id.btn_neg).setOnClickListener(this);
            lv_first = (ListView) classiifyDialog.getLayoutView().findViewById(R.id.lv_first);
            lv_second = (ListView) classiifyDialog.getLayoutView().findViewById(R.id.lv_second);

            // Guarantees a non-null list, which the item click handler later clears and refills in
            // place.
            if (secondCatalog == null) {
                secondCatalog = new ArrayList<>();
            }
            if (catalog != null) {
                chooseFirstPosition = -1;
                chooseSecondPosition = -1;
                // A top-level catalog is highlighted directly. A child catalog triggers a lookup
                // of its parent by onlyId so the parent is highlighted in the first list and the
                // child in the second.
                if (catalog.getFatherID().equals("0")) {
                    firstAdapter = new StockClassifyAdapter(this, firstCatalog, catalog.getOnlyId());
                    secondAdapter = new StockClassifyAdapter(this, secondCatalog, "0");
                } else {
                    TableGoodsCatalog temp = DbManage.manager.selector(TableGoodsCatalog.class).where("onlyId", "=", catalog.getFatherID())
                            .and("status", "=", 1).findFirst();

                    firstAdapter = new StockClassifyAdapter(this, firstCatalog, temp.getOnlyId());
                    secondAdapter = new StockClassifyAdapter(this, secondCatalog, catalog.getOnlyId());
                }
            } else {
                // With no preset catalog, the row-0 ids are highlighted, and "0" is used when a
                // list is empty.
                firstAdapter = new StockClassifyAdapter(this, firstCatalog, firstCatalog != null && firstCatalog.size() > 0 ? firstCatalog.get(0).getOnlyId() : "0");
                secondAdapter = new StockClassifyAdapter(this, secondCatalog, secondCatalog != null && secondCatalog.size() > 0 ? secondCatalog.get(0)
                        .getOnlyId() : "0");
            }

            lv_first.setAdapter(firstAdapter);
            lv_second.setAdapter(secondAdapter);

            // Tapping a top-level row highlights it and resets the child choice. Its active
            // children are then loaded into the same secondCatalog object the second adapter was
            // built with, so it is mutated in place rather than replaced.
            lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        chooseFirstPosition = position;
                        chooseSecondPosition = -1;
                        firstAdapter.setChooseId(firstCatalog.get(position).getOnlyId());
                        firstAdapter.notifyDataSetChanged();
                        List<TableGoodsCatalog> tempCatalog;
                        tempCatalog = DbManage.manager.selector(TableGoodsCatalog.class)
                                .where("UId", "=", SPUtils.get(mContext, "用户id", "100")).and("status", "=", 1)
                                .and("fatherID", "=", firstCatalog.get(position).getOnlyId()).findAll();
                        if (secondCatalog != null) {
                            secondCatalog.clear();
                        }

                        // "全部子类" is added only when children exist; with none, the second list
                        // stays empty and confirm falls back to the first list.
                        if (tempCatalog != null && tempCatalog.size() > 0) {
                            secondCatalog.addAll(tempCatalog);
                            TableGoodsCatalog goodsCatalog;
                            goodsCatalog = new TableGoodsCatalog();
                            goodsCatalog.setName("全部子类");
                            goodsCatalog.setOnlyId("-1");
                            secondCatalog.add(0, goodsCatalog);
                        }
                        secondAdapter.setChooseId(secondCatalog != null && secondCatalog.size() > 0 ? secondCatalog.get(0).getOnlyId() : "0");
                        secondAdapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only records and highlights the tapped child; nothing is sent to the fragment until
            // confirm.
            lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chooseSecondPosition = position;
                    secondAdapter.setChooseId(secondCatalog.get(position).getOnlyId());
                    secondAdapter.notifyDataSetChanged();
                }
            });

            classiifyDialog.getLayoutView().findViewById(R.id.tv_classify_edit).setOnClickListener(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4 && requestCode == 4) {
            secondCatalog.clear();
            firstCatalog.clear();
            chooseFirstPosition = -1;
            chooseSecondPosition = -1;
            try {
                List<TableGoodsCatalog> temp = DbManage.manager.selector(TableGoodsCatalog.class).where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                        .and("status", "=", 1).and("fatherID", "=", "0").findAll();
                if (temp != null && temp.size() > 0) {
                    firstCatalog.addAll(temp);
                    // chooseFirstPosition was just set to -1, so this branch is taken whenever
                    // top-level catalogs exist.
                    if (chooseFirstPosition == -1) {
                        chooseFirstPosition = 1;

                        // The synthetic row has not been added yet, so index 0 here is the first
                        // real top-level catalog and its children are loaded.
                        List<TableGoodsCatalog> temp1 = DbManage.manager.selector(TableGoodsCatalog.class).where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                                .and("status", "=", 1).and("fatherID", "=", firstCatalog.get(0).getOnlyId()).findAll();
                        if (temp1 != null && temp1.size() > 0) {
                            secondCatalog.addAll(temp1);
                            TableGoodsCatalog goodsCatalog = new TableGoodsCatalog();
                            goodsCatalog.setName("全部子类");
                            goodsCatalog.setOnlyId("-1");
                            secondCatalog.add(0, goodsCatalog);
                            secondAdapter.setChooseId(secondCatalog.get(0).getOnlyId());
                        }
                        firstAdapter.setChooseId(firstCatalog.get(0).getOnlyId());

                    }
                }
                TableGoodsCatalog goodsCatalog;
                goodsCatalog = new TableGoodsCatalog();
                goodsCatalog.setName("全部分类");
                goodsCatalog.setOnlyId("-1");
                // Adding "全部分类" now shifts that first real catalog to index 1, which matches
                // chooseFirstPosition 1 and the highlight set above.
                firstCatalog.add(0, goodsCatalog);
                firstAdapter.notifyDataSetChanged();
                secondAdapter.notifyDataSetChanged();
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constant.INTENT_SCAN_CODE && resultCode == Constant.INTENT_SCAN_CODE) {
            isResult = true;
            // The two extras are parallel lists: entry i of codes belongs to entry i of
            // goodsModels, and the loop is bounded by the size of codes.
            if (!data.getBooleanExtra("isSearch", false)) {
                final ArrayList<GoodsModel> goodsModels = (ArrayList<GoodsModel>) data.getSerializableExtra("SCAN_CODE_GOODS_RESULT");
                final ArrayList<String> codes = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
                // Database inserts run off the UI thread, and only the adapter refresh is posted
                // back.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        for (int position = 0; position < codes.size(); position++) {
                            addGoods(goodsModels.get(position), codes.get(position));
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Inserts the scanned goods row only when goodsModel.isExist is false, then always adds a
     * batch with zero prices and quantities. A DbException from either save ends the method, so a
     * failed goods insert also skips its batch.
     */
    public void addGoods(GoodsModel goodsModel, String code) {

        try {
            String[] goodsInfo = null;
            String explain = "";
            String proCompany = null;
            // The scanned text is split on the full-width comma "，". Example: "a，b，c，d，e" gives
            // explain "c,e" and company "d". With exactly four parts, explain stays "" and only
            // the company is set.
            if (code != null && code.contains("，")) {
                goodsInfo = code.split("，");
                if (goodsInfo.length > 4) {
                    explain = goodsInfo[2] + ',' + goodsInfo[4];
                    proCompany = goodsInfo[3];
                }
            }

            if (!goodsModel.isExist) {
                TableGoods good = new TableGoods();
                good.setOnlyId(goodsModel.onlyID);
                good.setName(goodsModel == null ? "" : goodsModel.name);
                good.setCatalogID(goodsModel == null ? "" : goodsModel.catalogID);
                good.setIsBackup(0);
                good.setIsDelete(0);
                good.setCreate_time(getCurrentTime());
                good.setModify_time(getCurrentTime());
                good.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                DbManage.manager.save(good);
            }

            TableBatch batch = new TableBatch();
            // The batch id concatenates the current time in milliseconds, the value of getRandom()
            // and str_imei.
            batch.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
            batch.setGoods_id(goodsModel.onlyID);
            batch.setGoodName(goodsModel.name);
            batch.setPurchase_price(0f);
            batch.setSell_price(0f);
            batch.setPurchase_totle_price(0f);
            batch.setPurchase_number(0f);
            batch.setStock_number(0f);
            batch.setExplain(explain);
            batch.setSubmit_date(getCurrentTime());
            // Stored as "0" for every scanned batch.
            batch.setFonlyid("0");
            batch.setSubmit_date(new Date());
            // Part four is kept as the company for the setProCompany call further down.
            if (goodsInfo != null && goodsInfo.length > 3) {
                proCompany = goodsInfo[3];
            }
            batch.setIsBackup(0);
            batch.setIsDelete(0);
            batch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
            batch.setCreate_time(getCurrentTime());
            batch.setModify_time(getCurrentTime());

            batch.setProCompany(proCompany);
            batch.setRealPayMoney(0f);
            batch.setDiscount(0f);
            batch.setPayables(0f);
            batch.setGoodsBarcode(goodsModel.goods_code);

            DbManage.manager.save(batch);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
