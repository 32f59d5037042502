/*
 * Lets a user pick goods from the local database for a sale or stock operation, then passes the
 * chosen batch list on. The goods can be narrowed by stock state, by category and by a pinyin
 * search box. onCreate loads the user's config, builds the stock-state popup and the two-level
 * category dialog, and onStart calls initData, which runs raw SQL through execQuery and feeds
 * ChooseGoodsAdapter. The popup sets inventoryType and the dialog's confirm button sets chooseId,
 * and both rerun initData, while the text watcher filters the last loaded goods list in memory.
 * The next button saves every batch in batchs and moves on to QuickStockActivity, back to the
 * caller, or to BalanceActivity with a new order.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ChooseGoodsAdapter;
import com.sysazo.inventory.adapter.StockClassifyAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

/**
 * Handles clicks from its own views and from the category dialog's buttons in the single onClick
 * below, because initEvent and initClassifyDialog register this activity as their listener.
 */
public class ChooseGoodsActivity extends BaseActivity
{

    private TextView             tv_add_stock;
    private TextView             tv_inventory;
    private TextView             tv_classify;

    private ImageView            title_bar_back;
    private TextView             title_bar_name;
    private ListView             lv_mian;
    private ClearEditText        filter_edit;
    private ImageView            nextView;
    private ImageView            scanView;
    private TextView             title_bar_add;

    /**
     * The batches chosen so far. This same list object is given to ChooseGoodsAdapter on the first
     * initData, and it is what the next button saves and forwards.
     */
    private ArrayList<TableBatch> batchs;
    private ArrayList<TableBatch> addBatchs;
    private ChooseGoodsAdapter adapter;
    /**
     * Result of the last initData run. The search box filters this list, so a search only covers
     * goods that passed the current stock-state and category filters.
     */
    private List<TableGoods>     goods;
    /**
     * One list reused for every keystroke: it is cleared and refilled, then handed to the adapter,
     * so the adapter shows the latest search result.
     */
    private List<TableGoods>     tempGoods         = new ArrayList<TableGoods>();
    /**
     * Set per goods item while filtering, so the full-pinyin check runs only when the first-letter
     * check did not already add that item.
     */
    private boolean              flag              = false;
    private int                  inventoryType     = 0;                                  // 默认为0，选择条件
    /**
     * Labels for the stock-state popup. The index of the tapped label becomes inventoryType, so
     * label order must match cases 0 to 4 in initData.
     */
    private String[]             invens            = null;
    private CharacterParser      characterParser;
    private PopupWindow          popWnd;
    private AlertDialog          classiifyDialog;
    private ListView             lv_first;
    private ListView             lv_second;
    private List<TableGoodsCatalog> firstCatalog;
    private List<TableGoodsCatalog> secondCatalog;
    private StockClassifyAdapter  firstAdapter;
    private StockClassifyAdapter secondAdapter;
    /**
     * Never null after onCreate: it falls back to a blank TableConfig, because initData later
     * reads getStockNum and getValidDay from it without a check.
     */
    private TableConfig          tableConfig       = null;
    private String               uid               = "";
    /**
     * Category filter for initData. An empty value means no filter, a value without a comma means
     * one category id, and a comma-separated list means any of those ids.
     */
    private String               chooseId;
    /**
     * Indexes picked in the two dialog lists. The value -1 means nothing was tapped; the confirm
     * button then treats it as index 0.
     */
    private int chooseFirstPosition=-1;
    private int chooseSecondPosition=-1;
    private TableGoodsCatalog catalog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods);
        Util.setActivity(this);
        // Concatenating with "" turns the stored value into a String, so uid is never null even
        // when no user id is stored. It is bound as the first SQL argument in initData.
        uid = "" + SPUtils.get(this, "用户id", "");
        // The caller can pass batches already chosen, so the selection continues instead of
        // starting over. Without the extra, an empty list is used so that size() and the for loop
        // under tv_next work.
        batchs = (ArrayList<TableBatch>) getIntent().getSerializableExtra("addBatchs");
        if (batchs == null)
        {
            batchs = new ArrayList<TableBatch>();
        }

        try {
            tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", uid).findFirst();
        } catch (DbException e) {
            tableConfig = new TableConfig();
        }

        // findFirst can also return null when this user has no config row, so the same fallback is
        // applied.
        if(tableConfig==null){
            tableConfig = new TableConfig();
        }

        SystemSetModel sysModel = new SystemSetModel();
        // A closed valid-date setting drops the fifth option, so inventoryType 4 (the near-expiry
        // check) can only be chosen when the setting is open.
        SystemSetModel.FieldState quiteWarnState = sysModel.new FieldState(tableConfig.getValidDate());

        if (quiteWarnState.isOpen == 0) {
            invens = new String[]{"全部库存", "有库存", "无库存", "缺货商品"};
        } else {
            invens = new String[]{"全部库存", "有库存", "无库存", "缺货商品", "临期商品"};
        }
        // The order matters: initEvent attaches listeners to views found by initView, and
        // inventoryPop needs invens, which is set above.
        initView();
        initEvent();
        inventoryPop();
        initClassifyDialog();
    }

    /**
     * 数据初始化
     */
    protected void onStart()
    {
        super.onStart();
        // Runs on every return to the screen, so goods changed in other activities are reloaded.
        // On the first run it also creates the adapter.
        initData();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.title_bar_back:
            finish();
            break;
        case R.id.tv_inventory:
            // Opens the stock-state list built in inventoryPop right under its label.
            popWnd.showAsDropDown(tv_inventory);
            break;
        case R.id.title_bar_add:
            Intent intent = new Intent(mContext, QuickSellActivity.class);
            startActivity(intent);
            break;
        case R.id.title_bar_calendar:
            // Opens the scanner with the same request code that onActivityResult checks for, and
            // that branch sends the scanned batches straight to BalanceActivity.
            intent = new Intent(this, QrCodeActivity.class);
            intent.putExtra("titleName", "扫码出货");
            intent.putExtra("markName", "请扫描条码或销售备注中的商品编码");
            intent.putExtra("isSales", true);
            startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
            break;
        case R.id.tv_next:
            if (batchs.size() == 0)
            {
                Toast.makeText(mContext, "对不起，您暂未选择商品！", Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    // The stock each chosen batch reserves is saved before leaving; its other
                    // fields stay as stored. Any exception in this block stops the navigation
                    // and shows a message.
                    for (TableBatch batch : batchs)
                    {
                        // Writes only the stock_number column of each chosen batch, so the amount
                        // set during selection is stored before the next screen reads it.
                        DbManage.manager.update(batch, "stock_number");
                    }

                    // Three exits, picked by the extras of the starting intent: isQuiteStock goes
                    // to QuickStockActivity, isAdd returns the batches to the caller, and
                    // otherwise a new sale order opens in BalanceActivity.
                    if (getIntent().getBooleanExtra("isQuiteStock", false))
                    {
                        intent = new Intent(ChooseGoodsActivity.this, QuickStockActivity.class);
                        intent.putExtra("batchs", batchs);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        if (getIntent().getBooleanExtra("isAdd", false))
                        {
                            Intent in = new Intent();
                            in.putExtra("batchs", batchs);
                            // Result code 3 with the "batchs" extra is what the caller receives
                            // when this screen was opened to add goods to an existing list.
                            setResult(3, in);
                            finish();
                        }
                        else
                        {
                            intent = new Intent(mContext, BalanceActivity.class);
                            intent.putExtra("batchs", batchs);
                            TableOrder order = new TableOrder();
                            // The order id joins the current time in milliseconds, the value of
                            // getRandom() and str_imei into one string.
                            order.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
                            order.setCreate_time(getCurrentTime());
                            order.setModify_time(getCurrentTime());
                            order.setSubmit_date(getCurrentTime());
                            order.setIsBackup(0);
                            order.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                            intent.putExtra("order", order);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.tv_classify_edit:
            intent = new Intent(mContext, ClassifyActivity.class);
            // Request code 4 is matched in onActivityResult, which reloads both category lists
            // when the edit screen returns result code 4.
            startActivityForResult(intent, 4);
            break;
        case R.id.tv_classify:
            // Resetting the positions means that confirming without a tap picks index 0 of each
            // list, which is the "all" entry whenever that list has entries.
            chooseFirstPosition=-1;
            chooseSecondPosition=-1;
            classiifyDialog.show();
            break;
        case R.id.btn_neg:
            if(chooseFirstPosition==-1){
                chooseFirstPosition=0;
            }
            if(chooseSecondPosition==-1){
                chooseSecondPosition=0;
            }
            boolean isCatalogParent=false;
            // The second list wins whenever it has entries, because lv_first's click handler
            // clears it when the tapped category has no children; then the first-level pick is
            // used.
            if(secondCatalog!=null&&secondCatalog.size()>0){
                chooseId=secondCatalog.get(chooseSecondPosition).getOnlyId();
                tv_classify.setText(secondCatalog.get(chooseSecondPosition).getName());
            }else if(firstCatalog!=null&&firstCatalog.size()>0){
                isCatalogParent=true;
                chooseId=firstCatalog.get(chooseFirstPosition).getOnlyId();
                tv_classify.setText(firstCatalog.get(chooseFirstPosition).getName());
            }

            // Picking the first-level "all" entry (id -1) with no subcategories listed clears the
            // filter, so initData loads goods of every category.
            if(chooseId.equals("-1")&&isCatalogParent){
                chooseId="";
            }
            StringBuffer tempIDs=new StringBuffer(chooseId);
            // Picking the second-level "all" entry expands into all real subcategory ids, each
            // followed by a comma. For example, children a and b give "a,b,", and a single child c
            // gives "c,", which still takes the multi-id path in initData.
            if(chooseId.equals("-1")&&!isCatalogParent){
                tempIDs.delete(0,tempIDs.length());
                for(TableGoodsCatalog catalog:secondCatalog){
                    if(!catalog.getOnlyId().equals("-1"))
                        tempIDs.append(catalog.getOnlyId()+",");
                }

            }
            chooseId=tempIDs.toString();
            initData();
            classiifyDialog.dismiss();
            break;
        default:
            break;
        }
    }

    private void inventoryPop()
    {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        // The final true makes the popup focusable, so a touch outside it or the back key closes
        // it.
        popWnd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_main);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.adapter_invens, invens);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is stored before initData runs, because initData reads
                // inventoryType to choose its per-goods check.
                inventoryType = position;
                initData();
                popWnd.dismiss();
                tv_inventory.setText(invens[position]);
            }
        });
    }

    @Override
    protected void initView()
    {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        lv_mian = (ListView) findViewById(R.id.lv_mian);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        // The view with id title_bar_add is used as the quick-sell button, and onClick opens
        // QuickSellActivity for it.
        nextView = (ImageView) findViewById(R.id.title_bar_add);
        scanView = (ImageView) findViewById(R.id.title_bar_calendar);
        tv_add_stock = (TextView) findViewById(R.id.tv_next);
        tv_inventory = (TextView) findViewById(R.id.tv_inventory);
        tv_classify = (TextView) findViewById(R.id.tv_classify);

        nextView.setVisibility(View.VISIBLE);
        nextView.setImageResource(R.drawable.icon_img_white_fast);
        try {
            TableConfig config = DbManage.manager.selector(TableConfig.class).where("uid", "=", "" + SPUtils.get(this, "用户id", "")).findFirst();
            SystemSetModel ssm = new SystemSetModel();
            if(config==null){
                config=new TableConfig();
            }
            // The goods barcode setting decides if the scan button is shown. With no config row, a
            // blank TableConfig is read instead.
            SystemSetModel.FieldState fieldState=ssm.new FieldState(config.getGoodsbarcode());
            if(fieldState.isOpen == 0) {
                scanView.setVisibility(View.GONE);
            } else {
                scanView.setVisibility(View.VISIBLE);
                scanView.setImageResource(R.drawable.icon_img_white_scan);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void initEvent()
    {
        title_bar_back.setOnClickListener(this);
        scanView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        tv_add_stock.setOnClickListener(this);
        tv_inventory.setOnClickListener(this);
        tv_classify.setOnClickListener(this);
        /**
         * 搜索框文字变化监听
         */
        filter_edit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs on every edit and rebuilds the result from goods, so deleting characters
                // widens the match again.
                tempGoods.clear();
                flag = false;
                if (goods != null)
                {
                    for (TableGoods d : goods)
                    {
                        flag = false;
                        // Queries shorter than 6 characters are first tested against the
                        // getFirstPinYin form of each name; longer queries go only to the
                        // full-pinyin test below.
                        if (filter_edit.getText().toString().trim().length() < 6)// 匹配首字汉语拼音。
                        {
                            if (Util.getFirstPinYin(d.getName()).contains(Util.getFullPinYin(filter_edit.getText().toString().trim())))
                            {
                                tempGoods.add(d);
                                flag = true;
                            }
                        }
                        if (!flag)// 如果首字没有找到就按照全拼匹配
                        {
                            if (Util.getFullPinYin(d.getName()).contains(Util.getFullPinYin(filter_edit.getText().toString().trim())))
                            {
                                tempGoods.add(d);
                            }
                        }
                    }
                }
                // With goods still null, the cleared list is shown, so the list appears empty
                // until initData has run.
                adapter.refush(tempGoods);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    protected void initData()
    {
        title_bar_name.setText("选择商品");
        characterParser = CharacterParser.getInstance();
        try
        {
            String sql ;
            // Bind arguments in the order of the "?" placeholders: uid first, then each category
            // id in the order it is appended.
            List<Object> sqlArgs=new ArrayList<Object>();
            sqlArgs.add(uid);
            // Every form of the query returns each goods at most once (distinct) that has at least
            // one non-deleted batch owned by uid. The columns are 0 onlyId, 1 uid, 2 name, 3
            // catalogID.
            if(!Util.isEmpty(chooseId)){
                if(chooseId.contains(",")){
                    StringBuffer tempsql=new StringBuffer("select  distinct tbg.onlyId,tbg.uid,tbg.name,tbg.catalogID  from  tb_goods tbg inner join  tb_goods_batch  tbgb on tbgb.goods_id = tbg.onlyId and tbgb.isDelete=0 where tbgb.uid=? and (");
                    // split drops trailing empty strings, so "a,b," gives two ids and two
                    // placeholders: "tbg.catalogID = ? or tbg.catalogID = ?".
                    String[] catalogIds=chooseId.split(",");
                    for (int i=0;i<catalogIds.length;i++)
                    {
                        if(i==catalogIds.length-1){
                            tempsql.append(" tbg.catalogID = ? ");
                        }else{
                            tempsql.append(" tbg.catalogID = ? or ");
                        }
                        sqlArgs.add(catalogIds[i]);

                    }
                    tempsql.append(")");
                    sql=tempsql.toString();
                }else{
                    sql="select  distinct tbg.onlyId,tbg.uid,tbg.name,tbg.catalogID  from  tb_goods tbg inner join  tb_goods_batch  tbgb on tbgb.goods_id = tbg.onlyId and tbgb.isDelete=0 where tbgb.uid=? and tbg.catalogID = ?";
                    sqlArgs.add(chooseId);
                }
            }else{
                sql="select  distinct tbg.onlyId,tbg.uid,tbg.name,tbg.catalogID  from  tb_goods tbg inner join  tb_goods_batch  tbgb on tbgb.goods_id = tbg.onlyId and tbgb.isDelete=0  where tbgb.uid=?";
            }
            Logger.myLog().e(sql);
            // A new list is built on each call, so the search watcher and the adapter always work
            // on the latest result.
            goods=new ArrayList<TableGoods>();
            Cursor cursor=execQuery(sql, sqlArgs.toArray());
            Logger.myLog().e("====="+cursor.getColumnCount());
           while(cursor.moveToNext()){
                   TableGoods tableGoods=new TableGoods();
               // Case 0 keeps every goods row; the other cases run one more query per goods and
               // keep it only if that check passes.
               switch (inventoryType){
                   case 0:
                       tableGoods.setName(cursor.getString(2));
                       tableGoods.setCatalogID(cursor.getString(3));
                       tableGoods.setOnlyId(cursor.getString(0));
                       goods.add(tableGoods);
                       break;
                   case 1:
                       // In-stock check: the goods stays if any non-deleted batch of this user has
                       // stock above zero.
                       sql="select onlyId from tb_goods_batch where goods_id = ? and isDelete = 0 and uid = ? and stock_number > 0";
                       Logger.myLog().e(sql);
                       Cursor inStockCursor=execQuery(sql, cursor.getString(0), uid);
                       boolean hasInStock=inStockCursor.getCount()>0;
                       inStockCursor.close();
                       if(hasInStock){
                           tableGoods.setName(cursor.getString(2));
                           tableGoods.setCatalogID(cursor.getString(3));
                           tableGoods.setOnlyId(cursor.getString(0));
                           goods.add(tableGoods);
                       }
                       break;
                   case 2:
                       // Out-of-stock check: the goods stays if any non-deleted batch of this user
                       // has exactly zero stock, even when its other batches still hold stock.
                       sql="select onlyId from tb_goods_batch where goods_id = ? and isDelete = 0 and uid = ? and stock_number = 0";
                       Logger.myLog().e(sql);
                       Cursor outStockCursor=execQuery(sql, cursor.getString(0), uid);
                       boolean hasOutStock=outStockCursor.getCount()>0;
                       outStockCursor.close();
                       if(hasOutStock){
                           tableGoods.setName(cursor.getString(2));
                           tableGoods.setCatalogID(cursor.getString(3));
                           tableGoods.setOnlyId(cursor.getString(0));
                           goods.add(tableGoods);
                       }
                       break;
                   case 3:
                       // Low-stock check: the query sums only positive stock, so it returns one
                       // row. The goods stays if that sum is above 0 and at most the configured
                       // stock number; for example, with a limit of 10, batches of 3 and 5 give 8
                       // and stay, while 6 and 7 give 13 and are dropped.
                       sql="select sum(stock_number) from tb_goods_batch where goods_id = ? and isDelete = 0 and uid = ? and stock_number > 0";
                       Cursor batchCursor=execQuery(sql, cursor.getString(0), uid);
                       Logger.myLog().e(sql);

                       while(batchCursor.moveToNext()){
                           if(  (batchCursor.getFloat(0)>0)&&(batchCursor.getFloat(0)<=tableConfig.getStockNum())){
                               tableGoods.setName(cursor.getString(2));
                               tableGoods.setCatalogID(cursor.getString(3));
                               tableGoods.setOnlyId(cursor.getString(0));
                               goods.add(tableGoods);
                           }
                       }
                       batchCursor.close();
                       break;
                   case 4:
                       // Near-expiry cutoff: today plus the configured number of valid days, with
                       // hour, minute and second set to zero. A valid day count of 7 keeps batches
                       // expiring up to the start of the seventh day from now.
                       Calendar calendar = Calendar.getInstance();
                       calendar.setTimeInMillis(System.currentTimeMillis());
                       calendar.add(Calendar.DAY_OF_MONTH, tableConfig.getValidDay());
                       calendar.set(Calendar.HOUR_OF_DAY, 0);
                       calendar.set(Calendar.MINUTE, 0);
                       calendar.set(Calendar.SECOND, 0);

                       //先取出本来有的数据
                       List<TableBatch> batchs = null;
                       // Unlike the other cases this lookup goes through the ORM, filtering on
                       // goods id, positive stock, expiry at or before the cutoff and not deleted.
                       // The local list named batchs hides the field within this case.
                       batchs =  DbManage.manager.selector(TableBatch.class).where("goods_id", "=", cursor.getString(0)).and("stock_number",">","0")
                                       .and("valideDate","<=",calendar.getTime()).and("isDelete","=","0").findAll();
                       if (batchs != null && batchs.size() > 0) {
                           //有批次才加入
                           tableGoods.setName(cursor.getString(2));
                           tableGoods.setCatalogID(cursor.getString(3));
                           tableGoods.setOnlyId(cursor.getString(0));
                           goods.add(tableGoods);
                       }
                       break;
               }
            }
            cursor.close();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        if (adapter == null)
        {
            // The adapter is created once, with the shared batchs list; later calls only pass it
            // the new goods and the current stock state.
            adapter = new ChooseGoodsAdapter(this, goods, batchs);
            lv_mian.setAdapter(adapter);
        }
        else
        {
            adapter.setConditionType(goods,inventoryType);
        }
    }

    private Cursor execQuery(String sql, Object... args) throws DbException
    {
        SqlInfo sqlInfo = new SqlInfo(sql);
        for (Object arg : args)
        {
            // Every argument gets the same key "arg", so binding depends only on order; args must
            // follow the "?" placeholders in the SQL.
            sqlInfo.addBindArg(new KeyValue("arg", arg));
        }
        return DbManage.manager.execQuery(sqlInfo);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with Util.setActivity in onCreate.
        Util.removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==4&&resultCode==4){
            // The lists are cleared and refilled in place, because the two StockClassifyAdapter
            // instances were built with these same list objects before notifyDataSetChanged is
            // called.
            secondCatalog.clear();
            firstCatalog.clear();
            chooseFirstPosition=-1;
            chooseSecondPosition=-1;
            try {
                List<TableGoodsCatalog> temp=DbManage.manager.selector(TableGoodsCatalog.class)
                        .where("UId", "=", SPUtils.get(mContext, "用户id", "100")).and("status", "=", 1).and("fatherID", "=", "0").findAll();
                if(temp!=null&&temp.size()>0){
                    firstCatalog.addAll(temp);
                    if(chooseFirstPosition==-1){
                        chooseFirstPosition=1;
                        // After the edit screen returns, the children of the first real top-level
                        // category are loaded. At this point index 0 is still that category,
                        // because the "all" entry is inserted only further down.
                        List<TableGoodsCatalog> temp1=DbManage.manager.selector(TableGoodsCatalog.class)
                                .where("UId", "=", SPUtils.get(mContext, "用户id", "100")).and("status","=",1).and("fatherID","=",firstCatalog.get(0).getOnlyId()).findAll();
                        if(temp1!=null&&temp1.size()>0){
                            secondCatalog.addAll(temp1);
                            TableGoodsCatalog goodsCatalog=new TableGoodsCatalog();
                            goodsCatalog.setName("全部子类");
                            goodsCatalog.setOnlyId("-1");
                            secondCatalog.add(0,goodsCatalog);
                            secondAdapter.setChooseId(secondCatalog.get(0).getOnlyId());
                        }
                        firstAdapter.setChooseId(firstCatalog.get(0).getOnlyId());
                    }
                }
                // The "all" entry (id -1) is always put back at the top of the first list, even
                // when the user now has no top-level categories.
                TableGoodsCatalog goodsCatalog=new TableGoodsCatalog();
                goodsCatalog.setName("全部分类");
                goodsCatalog.setOnlyId("-1");
                firstCatalog.add(0,goodsCatalog);
                firstAdapter.notifyDataSetChanged();
                secondAdapter.notifyDataSetChanged();

            } catch (DbException e) {
                e.printStackTrace();
            }
        }else if (requestCode == Constant.INTENT_SCAN_CODE && resultCode == Constant.INTENT_SCAN_CODE) {
            // The scanner returns its chosen batches under "SCAN_SELECT_BATCH"; they replace the
            // current selection and go straight to a new sale order in BalanceActivity.
            batchs = (ArrayList<TableBatch>) data.getSerializableExtra("SCAN_SELECT_BATCH");
            Intent intent = new Intent(mContext, BalanceActivity.class);
            intent.putExtra("batchs", batchs);
            TableOrder order = new TableOrder();
            order.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
            order.setCreate_time(getCurrentTime());
            order.setModify_time(getCurrentTime());
            order.setSubmit_date(getCurrentTime());
            order.setUid((String) SPUtils.get(mContext, "用户id", "100"));
            intent.putExtra("order", order);
            startActivity(intent);
            finish();
        }
    }
    protected void initClassifyDialog(){
        try {
            // Top-level categories are active ones (status 1) owned by the current user, with
            // fatherID "0".
            firstCatalog=DbManage.manager.selector(TableGoodsCatalog.class)
                    .where("UId", "=", SPUtils.get(mContext, "用户id", "100")).and("status", "=", 1).and("fatherID", "=", "0").findAll();
            if(firstCatalog!=null&&firstCatalog.size()>0){
                TableGoodsCatalog goodsCatalog=new TableGoodsCatalog();
                goodsCatalog.setName("全部分类");
                goodsCatalog.setOnlyId("-1");
                firstCatalog.add(0,goodsCatalog);
                // The "all" entry was just put at index 0, so this lookup asks for categories
                // whose fatherID is "-1".
                secondCatalog=DbManage.manager.selector(TableGoodsCatalog.class)
                        .where("UId", "=", SPUtils.get(mContext, "用户id", "100")).and("status","=",1).and("fatherID","=",firstCatalog.get(0).getOnlyId()).findAll();
                if(secondCatalog!=null&&secondCatalog.size()>0){
                    TableGoodsCatalog goodsCatalog1=new TableGoodsCatalog();
                    goodsCatalog1.setName("全部子类");
                    goodsCatalog1.setOnlyId("-1");
                    secondCatalog.add(0,goodsCatalog1);
                }

            }else{
                // With no top-level categories, the first list holds only the "all" entry, so
                // confirming the dialog clears the category filter.
                firstCatalog=new ArrayList<TableGoodsCatalog>();
                TableGoodsCatalog goodsCatalog=new TableGoodsCatalog();
                goodsCatalog.setName("全部分类");
                goodsCatalog.setOnlyId("-1");
                firstCatalog.add(0,goodsCatalog);

            }
            classiifyDialog = new AlertDialog(this).builder(R.layout.dialog_choose_classify);

            // The confirm button and the edit link both route to this activity's onClick, where
            // btn_neg applies the choice and tv_classify_edit opens the category editor.
            classiifyDialog.getLayoutView().findViewById(R.id.btn_neg).setOnClickListener(this);
            lv_first= (ListView) classiifyDialog.getLayoutView().findViewById(R.id.lv_first);
            lv_second= (ListView) classiifyDialog.getLayoutView().findViewById(R.id.lv_second);
            // The second list must exist before the adapters are built and before the click
            // handlers clear and refill it.
            if(secondCatalog==null){
                secondCatalog=new ArrayList<TableGoodsCatalog>();
            }
            if(catalog!=null){
                chooseFirstPosition=-1;
                chooseSecondPosition=-1;
                if(catalog.getFatherID().equals("0")){
                    firstAdapter=new StockClassifyAdapter(this,firstCatalog,catalog.getOnlyId());
                    secondAdapter=new StockClassifyAdapter(this,secondCatalog,"0");
                }else{
                    TableGoodsCatalog temp=DbManage.manager.selector(TableGoodsCatalog.class).where("onlyId", "=", catalog.getFatherID()).and("status", "=", 1).findFirst();
                    firstAdapter=new StockClassifyAdapter(this,firstCatalog,temp.getOnlyId());
                    secondAdapter=new StockClassifyAdapter(this,secondCatalog,catalog.getOnlyId());
                }
            }else{
                // Each list starts with its index 0 entry marked as chosen, and "0" is used when
                // the list is empty.
                String choose=firstCatalog!=null&&firstCatalog.size()>0?firstCatalog.get(0).getOnlyId():"0";
                firstAdapter=new StockClassifyAdapter(this,firstCatalog,choose);
                String fChoose=secondCatalog!=null&&secondCatalog.size()>0?secondCatalog.get(0).getOnlyId():"0";
                secondAdapter=new StockClassifyAdapter(this,secondCatalog,fChoose);
            }
            lv_first.setAdapter(firstAdapter);
            lv_second.setAdapter(secondAdapter);
            lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A new first-level pick cancels any earlier second-level pick, so the
                        // confirm button falls back to index 0 of the new child list.
                        chooseFirstPosition=position;
                        chooseSecondPosition=-1;
                        firstAdapter.setChooseId(firstCatalog.get(position).getOnlyId());
                        firstAdapter.notifyDataSetChanged();
                        // Loads the active children of the tapped category. Tapping the "all"
                        // entry looks up fatherID "-1".
                        List<TableGoodsCatalog> tempCatalog=DbManage.manager.selector(TableGoodsCatalog.class)
                                .where("UId", "=",SPUtils.get(mContext, "用户id", "100")).and("status","=",1).and("fatherID","=",firstCatalog.get(position).getOnlyId()).findAll();
                        if(secondCatalog!=null){
                            secondCatalog.clear();}
                        // The "all subcategories" entry is added only when children exist, so an
                        // empty second list makes the confirm button use the first-level pick.
                        if(tempCatalog!=null&&tempCatalog.size()>0){
                            secondCatalog.addAll(tempCatalog);
                            TableGoodsCatalog goodsCatalog=new TableGoodsCatalog();
                            goodsCatalog.setName("全部子类");
                            goodsCatalog.setOnlyId("-1");
                            secondCatalog.add(0,goodsCatalog);
                        }
                        secondAdapter.setChooseId(secondCatalog!=null&&secondCatalog.size()>0?secondCatalog.get(0).getOnlyId():"0");
                        secondAdapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Records the index read by the confirm button and highlights the tapped row.
                    chooseSecondPosition=position;
                    secondAdapter.setChooseId(secondCatalog.get(position).getOnlyId());
                    secondAdapter.notifyDataSetChanged();
                }
            });
            classiifyDialog.getLayoutView().findViewById(R.id.tv_classify_edit).setOnClickListener(this);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
