/*
 * Robolectric tests of the stock settings screen (StockSetActivity) and of the two places that
 * follow it: the rows the stock form shows and the stock-state filters of InventoryActivity. Saved
 * settings are read back as the TableConfig row for Stock.UID. The form and the inventory are
 * checked only through their views, after the form is brought back to the front or the inventory
 * is rebuilt.
 */
package com.sysazo.inventory.stock;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.InventoryActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.activity.StockSetActivity;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StockSetTest {

    @Before
    public void setUp() throws Exception {
        Stock.start();
    }

    /**
     * Turns a stored field-state string into its isOpen flag through SystemSetModel.FieldState, so
     * the checks do not depend on the string's layout; FieldState is an inner class, so it needs a
     * SystemSetModel to be built.
     */
    private static int open(String state) {
        return new SystemSetModel().new FieldState(state).isOpen;
    }

    @Test
    public void theStockFormShowsTheRowsChosenInItsSettings() throws Exception {
        ActivityController<StockActivity> form = Robolectric.buildActivity(StockActivity.class).setup();
        StockActivity s = form.get();
        // By the end of setup the form has stored "1" under isStockSetVisable; without it the "0"
        // default would come back.
        assertEquals("1", SPUtils.get(s, "isStockSetVisable", "0"));
        // Defaults: the catalogue row is shown, and the validity and debt rows are hidden.
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_classify).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.valide_layout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_debt).getVisibility());

        click(s, R.id.title_bar_calendar);
        StockSetActivity set = next(s, StockSetActivity.class);
        assertEquals("进货界面设置", text(set, R.id.title_bar_name));
        // The delay-day row appears only once validity is switched on.
        assertEquals(View.GONE, set.findViewById(R.id.delay_day_layout).getVisibility());
        // Each click flips one switch: catalogue off, validity on, real pay on.
        click(set, R.id.good_catalog_view);
        click(set, R.id.pro_valid_view);
        assertEquals(View.VISIBLE, set.findViewById(R.id.delay_day_layout).getVisibility());
        click(set, R.id.realPayMoney_view);
        type(set, R.id.stock_num_view, "6");
        type(set, R.id.delay_day_view, "5");
        click(set, R.id.title_bar_add);

        TableConfig config = DbManage.manager.selector(TableConfig.class).where("uid", "=", Stock.UID).findFirst();
        assertEquals(0, open(config.getGoods_catalog()));
        assertEquals(1, open(config.getValidDate()));
        assertEquals(1, open(config.getRealPayMoney()));
        // Payables is stored as open even though only realPayMoney_view was clicked, so switching
        // real pay on also opens payables.
        assertEquals(1, open(config.getPayables()));
        assertEquals(6, config.getStockNum());
        assertEquals(5, config.getValidDay());
        // The form is not rebuilt: going through pause and stop and back to resume must be enough
        // for it to apply the new settings, including the debt row that now shows along with real
        // pay.
        form.pause().stop().restart().start().resume();
        assertEquals(View.GONE, s.findViewById(R.id.ll_classify).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.valide_layout).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_real_pay).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_debt).getVisibility());
    }

    /** Picks a stock-state option; the list reloads on a worker thread. */
    private static void expect(InventoryActivity inventory, ListView list, int option, String shown) throws Exception {
        click(inventory, R.id.tv_inventory);
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_main);
        // The adapter is captured before the click so the wait can tell the reloaded list from the
        // old one. shown is the filter label, a colon and the comma-joined names, and the final
        // assert checks the label as well.
        ListAdapter before = list.getAdapter();
        options.performItemClick(null, option, 0);
        TestSupport.waitFor(() -> list.getAdapter() != before && shown.endsWith(":" + Stock.names(list)));
        assertEquals(shown, text(inventory, R.id.tv_inventory) + ":" + Stock.names(list));
    }

    private static int optionCount(InventoryActivity inventory) {
        click(inventory, R.id.tv_inventory);
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_main);
        // The popup is dismissed so the next click opens a new one, which getLatestPopupWindow
        // then returns; the list taken from it still has its adapter when counted.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return options.getAdapter().getCount();
    }

    @Test
    public void theNearStockOutAndNearExpiryFiltersFollowTheSettings() throws Exception {
        // One day in milliseconds, 86,400,000.
        long day = 24 * 3600 * 1000L;
        // Stock and expiry: 苹果 has 5 units and expires in 3 days, 香蕉 30 in 90 days, 梨子 8 with no
        // date, and 桃子 20 in 200 days.
        Stock.batch("b-1", Stock.goods("苹果", ""), 5, 5, new Date(System.currentTimeMillis() + 3 * day));
        Stock.batch("b-2", Stock.goods("香蕉", ""), 30, 30, new Date(System.currentTimeMillis() + 90 * day));
        Stock.batch("b-3", Stock.goods("梨子", ""), 8, 8, null);
        Stock.batch("b-4", Stock.goods("桃子", ""), 20, 20, new Date(System.currentTimeMillis() + 200 * day));
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ListView list = inventory.findViewById(R.id.lv_mian);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // With validity off the menu has 4 options, and option 3, near stock-out, lists the low
        // stocks 5 and 8 but not 20 or 30.
        assertEquals(4, optionCount(inventory));
        expect(inventory, list, 3, "临缺货商品:苹果,梨子");

        StockSetActivity set = Robolectric.buildActivity(StockSetActivity.class).setup().get();
        // Validity is switched on, with a stock threshold of 6 and a 100-day window.
        click(set, R.id.pro_valid_view);
        type(set, R.id.stock_num_view, "6");
        type(set, R.id.delay_day_view, "100");
        click(set, R.id.title_bar_add);
        inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ListView again = inventory.findViewById(R.id.lv_mian);
        TestSupport.waitFor(() -> again.getAdapter() != null);
        // The near-expiry option is offered only when validity is on, which makes 5 options.
        assertEquals(5, optionCount(inventory));
        // At threshold 6 only 苹果 (5) is near stock-out; 梨子 (8) no longer is.
        expect(inventory, again, 3, "临缺货商品:苹果");
        // 苹果 (3 days) and 香蕉 (90 days) fall within 100 days; 桃子 (200 days) is outside, and 梨子 has
        // no date.
        expect(inventory, again, 4, "临期商品:苹果,香蕉");
    }
}
