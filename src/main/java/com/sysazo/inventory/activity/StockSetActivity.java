/*
 * Lets the current user choose which fields of the purchase entry screen are switched on, and
 * stores that choice as one TableConfig row per user. initData loads the row whose uid matches the
 * stored user id, or builds a new row in memory, and parses each field's stored string into a
 * SystemSetModel.FieldState. A field whose isModify is 1 is hidden; every other field shows an
 * open or closed flag icon. onClick flips isOpen for the tapped flag, redraws its icon and writes
 * the FieldState back into the same tableConfig, so changes stay in memory until the save button
 * reads the two number boxes and calls saveOrUpdate. initView must run before initData, and
 * initData must set tableConfig before any flag is tapped.
 */
package com.sysazo.inventory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;

import java.util.Date;

import org.xutils.ex.DbException;

/**
 * Screen controller for one user's field switches; it relies on BaseActivity for the init hooks,
 * the View.OnClickListener that setOnClickListener(this) needs, gson, getCurrentTime and
 * getRandom.
 */
public class StockSetActivity extends BaseActivity {
    private TextView titleView;
    private TextView rightView;
    private int pageId = 0;
    /**
     * Used only as the enclosing instance for setModel.new FieldState(...); each FieldState is
     * built fresh from a tableConfig string and dropped after use.
     */
    private SystemSetModel setModel = new SystemSetModel();
    /**
     * The single settings row shared by initData and onClick; every toggle edits it in place, and
     * only the save button persists it, so finishing through the back button discards all changes
     * made on this screen.
     */
    private TableConfig tableConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_set);

        // initView must come first because initData writes into titleView and rightView; initEvent
        // only registers listeners, so its position between the two does not matter.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_bar_name);
        rightView = (TextView) findViewById(R.id.title_bar_add);
    }

    @Override
    protected void initEvent() {
        // The two title-bar buttons and every flag view send clicks to this activity's onClick,
        // which dispatches on the view id.
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.title_bar_add).setOnClickListener(this);
        findViewById(R.id.good_name_view).setOnClickListener(this);
        findViewById(R.id.good_catalog_view).setOnClickListener(this);
        findViewById(R.id.good_code_view).setOnClickListener(this);
        findViewById(R.id.good_bar_code_view).setOnClickListener(this);
        findViewById(R.id.purchase_price_view).setOnClickListener(this);
        findViewById(R.id.purchase_number_view).setOnClickListener(this);
        findViewById(R.id.other_cost_view).setOnClickListener(this);
        findViewById(R.id.purchase_totle_price_view).setOnClickListener(this);
        findViewById(R.id.realPayMoney_view).setOnClickListener(this);
        findViewById(R.id.discount_view).setOnClickListener(this);
        findViewById(R.id.payables_view).setOnClickListener(this);
        findViewById(R.id.explain_view).setOnClickListener(this);
        findViewById(R.id.goodsSpeci_view).setOnClickListener(this);
        findViewById(R.id.goodsColor_view).setOnClickListener(this);
        findViewById(R.id.sell_price_view).setOnClickListener(this);
        findViewById(R.id.purchase_date_view).setOnClickListener(this);
        findViewById(R.id.good_image_view).setOnClickListener(this);
        findViewById(R.id.supply_view).setOnClickListener(this);
        findViewById(R.id.pro_produce_view).setOnClickListener(this);
        findViewById(R.id.pro_valid_view).setOnClickListener(this);
        findViewById(R.id.pro_compay_view).setOnClickListener(this);
        findViewById(R.id.warehouseID_view).setOnClickListener(this);
        findViewById(R.id.payWay_view).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("进货界面设置");
        rightView.setText("保存");

        try {
            // Finds the first row whose uid equals the user id read through SPUtils; the "" +
            // concatenation turns whatever SPUtils returns into a String, both here and in setUid
            // below.
            tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", "" + SPUtils.get(this, "用户id", "")).findFirst();
            // No row exists yet for this user, so one is built in memory only; nothing is written
            // to the database until save, so opening and leaving the screen creates no row.
            if (tableConfig == null) {
                tableConfig = new TableConfig();
                tableConfig.setCreate_time(new Date());
                tableConfig.setUid("" + SPUtils.get(this, "用户id", ""));
                // onlyID is the current time in milliseconds followed by getRandom's value, joined
                // as text; for example, a time of 1700 and a random value of 42 give "170042".
                tableConfig.setOnlyID(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()));
            }
            // Each block below repeats one pattern per field: parse the column string into a
            // FieldState, then hide that field's row when isModify is 1, or otherwise set the flag
            // icon from isOpen. A field with isModify 1 never gets its icon set and cannot be
            // reached for toggling.
            SystemSetModel.FieldState fieldState;
            ImageView tview;
            fieldState = setModel.new FieldState(tableConfig.getGoods_name());
            if (fieldState.isModify == 1) {
                findViewById(R.id.good_name_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.good_name_view));
                // Only an isOpen of exactly 1 shows the open icon; 0 or any other value shows the
                // closed one.
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getGoods_catalog());
            if (fieldState.isModify == 1) {
                findViewById(R.id.good_catalog_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.good_catalog_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getGoodscode());
            if (fieldState.isModify == 1) {
                findViewById(R.id.good_code_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.good_code_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getGoodsbarcode());
            if (fieldState.isModify == 1) {
                findViewById(R.id.good_bar_code_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.good_bar_code_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            // Purchase price, quantity, other cost and total price are each loaded on their own;
            // none of their flags depends on another.
            fieldState = setModel.new FieldState(tableConfig.getPurchase_price());
            if (fieldState.isModify == 1) {
                findViewById(R.id.purchase_price_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.purchase_price_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getPurchase_number());
            if (fieldState.isModify == 1) {
                findViewById(R.id.purchase_number_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.purchase_number_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getOthercost());
            if (fieldState.isModify == 1) {
                findViewById(R.id.other_cost_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.other_cost_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getPurchase_totle_price());
            if (fieldState.isModify == 1) {
                findViewById(R.id.purchase_totle_price_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.purchase_totle_price_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getRealPayMoney());
            if (fieldState.isModify == 1) {
                findViewById(R.id.realPayMoney_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.realPayMoney_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getDiscount());
            if (fieldState.isModify == 1) {
                findViewById(R.id.discount_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.discount_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            // onClick keeps the payables and realPayMoney flags equal, but here each icon is drawn
            // only from its own stored string.
            fieldState = setModel.new FieldState(tableConfig.getPayables());
            if (fieldState.isModify == 1) {
                findViewById(R.id.payables_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.payables_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getExplain());
            if (fieldState.isModify == 1) {
                findViewById(R.id.explain_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.explain_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getGoodsSpeci());
            if (fieldState.isModify == 1) {
                findViewById(R.id.goodsSpeci_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.goodsSpeci_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getGoodsColor());
            if (fieldState.isModify == 1) {
                findViewById(R.id.goodsColor_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.goodsColor_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getSell_price());
            if (fieldState.isModify == 1) {
                findViewById(R.id.sell_price_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.sell_price_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getImage());
            if (fieldState.isModify == 1) {
                findViewById(R.id.good_image_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.good_image_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getWarehouseID());
            if (fieldState.isModify == 1) {
                findViewById(R.id.warehouseID_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.warehouseID_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getSupply());
            if (fieldState.isModify == 1) {
                findViewById(R.id.supply_view).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.supply_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getProduceDate());
            if (fieldState.isModify == 1) {
                findViewById(R.id.pro_produce_view).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.pro_produce_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getValidDate());
            if (fieldState.isModify == 1) {
                findViewById(R.id.pro_valid_view).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.pro_valid_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
                // The valid-day input row follows the valid-date flag and is visible only when
                // isOpen is 1. When isModify is 1 this line is skipped, and the row keeps the
                // visibility the layout gives it.
                findViewById(R.id.delay_day_layout).setVisibility(fieldState.isOpen == 1 ? View.VISIBLE : View.GONE);
            }
            fieldState = setModel.new FieldState(tableConfig.getProCompanay());
            if (fieldState.isModify == 1) {
                findViewById(R.id.pro_compay_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.pro_compay_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getPayway());
            if (fieldState.isModify == 1) {
                findViewById(R.id.payWay_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.payWay_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            fieldState = setModel.new FieldState(tableConfig.getPurchaseDate());
            if (fieldState.isModify == 1) {
                findViewById(R.id.purchase_date_layout).setVisibility(View.GONE);
            } else {
                tview = ((ImageView) findViewById(R.id.purchase_date_view));
                tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            }
            // The two numeric settings are shown as plain text, and onClick parses them back on
            // save, so the text here must stay an integer or the save is abandoned.
            TextView numView = (TextView) findViewById(R.id.stock_num_view);
            // The "" + makes the argument a CharSequence, so the number is displayed instead of
            // going to the setText(int) overload, which treats an int as a string resource id.
            numView.setText("" + tableConfig.getStockNum());
            TextView valideDayView = (TextView) findViewById(R.id.delay_day_view);
            valideDayView.setText("" + tableConfig.getValidDay());

        } catch (DbException e) {
            // A database error only prints the stack trace; every block after the failing call is
            // skipped, and those views keep their layout state.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // tview stays null for non-image views such as the title-bar buttons; every flag id that
        // uses it below is also cast to ImageView in initData.
        ImageView tview = null;
        if (v instanceof ImageView) {
            tview = (ImageView) v;
        }
        if (v.getId() == R.id.title_bar_back) {
            // Back closes the screen without touching the database.
            finish();
        } else if (v.getId() == R.id.title_bar_add) {
            try {
                // Values are copied into tableConfig one at a time before the write. If the second
                // number fails to parse, modify_time and stockNum have already changed in memory,
                // but nothing is saved and the screen stays open.
                tableConfig.setModify_time(new Date());
                TextView numView = (TextView) findViewById(R.id.stock_num_view);
                // Blank input stores 0, and " 15 " trims to "15" and stores 15. Text such as
                // "1.5", "abc" or a value beyond int range such as "99999999999" throws
                // NumberFormatException, which is caught below.
                if (numView.getText().toString().trim().isEmpty()) {
                    tableConfig.setStockNum(0);
                } else {
                    int num = Integer.parseInt(numView.getText().toString().trim());
                    tableConfig.setStockNum(num);
                }
                TextView valideDayView = (TextView) findViewById(R.id.delay_day_view);
                if (valideDayView.getText().toString().trim().isEmpty()) {
                    tableConfig.setValidDay(0);
                } else {
                    // Parsed the same way as the stock number, and read even when the valid-date
                    // flag is off and its row is hidden.
                    int num = Integer.parseInt(valideDayView.getText().toString().trim());
                    tableConfig.setValidDay(num);
                }
                Logger.myLog("tableConfig").e(gson.toJson(tableConfig));
                // A row loaded from the database may lack an onlyID, so one is generated here with
                // the same time-plus-random scheme that initData uses for new rows.
                if (tableConfig.getOnlyID() == null || tableConfig.getOnlyID().isEmpty())
                    tableConfig.setOnlyID(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()));
                // Every save resets isBackup to 0, whatever its earlier value.
                tableConfig.setIsBackup(0);
                // xUtils saveOrUpdate inserts the row when it is new and updates it otherwise;
                // finish runs only if the call returns without throwing.
                DbManage.manager.saveOrUpdate(tableConfig);
                finish();
            } catch (DbException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // A non-integer in either box ends up here: the error is only printed, the
                // activity stays open and this code shows the user no message.
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.good_name_view) {
            // Toggle pattern used by every flag branch: re-parse the current column string, flip
            // isOpen, redraw the tapped icon and store the FieldState string back. The flip turns
            // 1 into 0 and any other value into 1, so both 0 and 2 become 1; only isOpen is
            // changed before toString.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getGoods_name());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setGoods_name(fieldState.toString());
        } else if (v.getId() == R.id.good_catalog_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getGoods_catalog());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setGoods_catalog(fieldState.toString());
        } else if (v.getId() == R.id.good_code_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getGoodscode());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setGoodscode(fieldState.toString());
        } else if (v.getId() == R.id.good_bar_code_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getGoodsbarcode());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setGoodsbarcode(fieldState.toString());
        } else if (v.getId() == R.id.purchase_price_view) {
            // Each of these four flags toggles on its own; unlike realPayMoney and payables, no
            // branch links them.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getPurchase_price());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPurchase_price(fieldState.toString());
        } else if (v.getId() == R.id.purchase_number_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getPurchase_number());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPurchase_number(fieldState.toString());
        } else if (v.getId() == R.id.other_cost_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getOthercost());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setOthercost(fieldState.toString());
        } else if (v.getId() == R.id.purchase_totle_price_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getPurchase_totle_price());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPurchase_totle_price(fieldState.toString());
        } else if (v.getId() == R.id.realPayMoney_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getRealPayMoney());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setRealPayMoney(fieldState.toString());
            // payables always follows the real payment flag
            int isOpen = fieldState.isOpen;
            // Only isOpen is copied across; the payables FieldState is re-parsed from its own
            // stored string, so its other parts are written back as they were parsed.
            fieldState = setModel.new FieldState(tableConfig.getPayables());
            fieldState.isOpen = isOpen;
            ((ImageView) findViewById(R.id.payables_view)).setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPayables(fieldState.toString());
        } else if (v.getId() == R.id.payables_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getPayables());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPayables(fieldState.toString());
            // real payment always follows the payables flag
            int isOpen = fieldState.isOpen;
            // Mirror of the realPayMoney branch. Tapping either flag sets both to the same isOpen,
            // so after any tap on this pair they agree, for example both 1 or both 0.
            fieldState = setModel.new FieldState(tableConfig.getRealPayMoney());
            fieldState.isOpen = isOpen;
            ((ImageView) findViewById(R.id.realPayMoney_view)).setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setRealPayMoney(fieldState.toString());
        } else if (v.getId() == R.id.discount_view) {
            // Discount, explain, spec and color each toggle alone, with no other field tied to
            // them.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getDiscount());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setDiscount(fieldState.toString());
        } else if (v.getId() == R.id.explain_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getExplain());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setExplain(fieldState.toString());
        } else if (v.getId() == R.id.goodsSpeci_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getGoodsSpeci());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setGoodsSpeci(fieldState.toString());
        } else if (v.getId() == R.id.goodsColor_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getGoodsColor());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setGoodsColor(fieldState.toString());
        } else if (v.getId() == R.id.sell_price_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getSell_price());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setSell_price(fieldState.toString());
        } else if (v.getId() == R.id.good_image_view) {
            // The image flag follows the same pattern; its new state reaches the database only
            // through the save button.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getImage());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setImage(fieldState.toString());
        } else if (v.getId() == R.id.warehouseID_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getWarehouseID());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setWarehouseID(fieldState.toString());
        } else if (v.getId() == R.id.supply_view) {
            // Supply, production date and valid date are toggled like the rest, and their ids are
            // the flag views themselves.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getSupply());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setSupply(fieldState.toString());
        } else if (v.getId() == R.id.pro_produce_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getProduceDate());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setProduceDate(fieldState.toString());
        } else if (v.getId() == R.id.pro_valid_view) {
            // Valid date is the only branch that also changes another row's visibility.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getValidDate());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setValidDate(fieldState.toString());
            // Turning the valid date off hides the valid-day input row and turning it on shows it,
            // the same rule initData applies on load; the typed day count is still saved either
            // way.
            findViewById(R.id.delay_day_layout).setVisibility(fieldState.isOpen == 0 ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.pro_compay_view) {
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getProCompanay());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setProCompanay(fieldState.toString());
        } else if (v.getId() == R.id.payWay_view) {
            // Pay way toggles independently, like the warehouse and company flags above it.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getPayway());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPayway(fieldState.toString());
        } else if (v.getId() == R.id.purchase_date_view) {
            // Purchase date is the last branch; a click from any view not matched above passes
            // every test and changes nothing.
            SystemSetModel.FieldState fieldState = setModel.new FieldState(tableConfig.getPurchaseDate());
            fieldState.isOpen = fieldState.isOpen == 1 ? 0 : 1;
            tview.setImageResource(fieldState.isOpen == 1 ? R.drawable.icon_flag_open : R.drawable.icon_flag_closed);
            tableConfig.setPurchaseDate(fieldState.toString());
        }
    }
}
