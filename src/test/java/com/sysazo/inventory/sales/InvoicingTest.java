/*
 * Drives the invoicing screen under Robolectric against records seeded in setUp: one supplier, two
 * batches, two sale orders and two receipt types. Tests read the stock, sales and receivables
 * pages through page and wait for summary labels through shows. The expected strings are sums of
 * the seeded quantities and prices, so changing any number in setUp changes them.
 */
package com.sysazo.inventory.sales;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.InvoicingActivity;
import com.sysazo.inventory.fragment.ReceivablesFragment;
import com.sysazo.inventory.fragment.SellInvoicingFragment;
import com.sysazo.inventory.fragment.StockInvoicingFragment;
import android.support.v4.app.Fragment;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The purchase, sales and receivables records. */
@RunWith(RobolectricTestRunner.class)
public class InvoicingTest {

    /**
     * Screen under test; the recreation test swaps in its own controller's instance so the helpers
     * read the live activity.
     */
    private InvoicingActivity records;

    @Before
    public void setUp() throws Exception {
        Sales.start();
        TableSupplier supplier = new TableSupplier();
        supplier.setOnlyId("s-果园");
        supplier.setName("果园");
        supplier.setUid(Sales.UID);
        DbManage.manager.save(supplier);
        // Only the apple batch gets the supplier, by updating just supplier_id; the supplier
        // search test relies on the banana batch having none.
        com.sysazo.inventory.sqlite.TableBatch apple = Sales.batch("苹果", 5, 2, 3);
        apple.setSupplier_id("s-果园");
        DbManage.manager.update(apple, "supplier_id");
        Sales.order("o1", apple, 2, null);
        // o2 is part paid: 3 received through receipt type "2" and 2 owed.
        TableOrder o2 = Sales.order("o2", Sales.batch("香蕉", 3, 4, 5), 1, null);
        o2.setRealReceive(3);
        o2.setDebt(2);
        o2.setPayWay("2");
        DbManage.manager.saveOrUpdate(o2);
        type("1", "现金");
        type("2", "微信");
        records = Sales.open(InvoicingActivity.class, null);
        // Received 9 agrees with o1's 2×3 = 6 plus o2's 3; waiting here lets every test start
        // after loading.
        shows(R.id.receivables_num_view, "收9，欠2");
    }

    private static void type(String id, String name) throws Exception {
        TableReceivableType t = new TableReceivableType();
        t.setOnlyId(id);
        t.setReceivableName(name);
        t.setUId(Sales.UID);
        DbManage.manager.save(t);
    }

    /**
     * Polls for the text, then asserts, so a timeout still fails showing expected and actual text.
     */
    private void shows(int id, String text) throws Exception {
        TextView view = records.findViewById(id);
        TestSupport.waitFor(() -> text.equals(view.getText().toString()));
        assertEquals(text, view.getText().toString());
    }

    /**
     * Switches the pager to index 0 (stock), 1 (sales) or 2 (receivables), idles the main looper
     * so the fragment attaches, and returns that fragment's root view; a fragment without a view
     * is skipped.
     */
    private View page(int index) {
        ((android.support.v4.view.ViewPager) records.findViewById(R.id.vp_invoicing)).setCurrentItem(index);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Class<?> type = new Class<?>[]{StockInvoicingFragment.class, SellInvoicingFragment.class, ReceivablesFragment.class}[index];
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    @Test
    public void totalsAndListsOfStockSalesAndReceipts() throws Exception {
        // 8 worth 22 agrees with 5+3 units and 5×2+3×4 from the batches; 3 worth 11 with 2×3+1×5
        // from the orders.
        shows(R.id.tv_stock_number, "8，共22");
        shows(R.id.tv_sell_number, "3，共11");
        assertEquals(2, ((ListView) page(0).findViewById(R.id.lv_stock_invoicing)).getAdapter().getCount());
        records.findViewById(R.id.ll_sell).performClick();
        assertEquals(2, ((ListView) page(1).findViewById(R.id.lv_stock_invoicing)).getAdapter().getCount());
        ExpandableListView receipts = page(2).findViewById(R.id.receive_listView);
        assertEquals(2, receipts.getExpandableListAdapter().getGroupCount());
        // One group per receipt type: 现金 6 from o1 and 微信 3 from o2.
        String rows = Sales.texts(receipts.getExpandableListAdapter().getGroupView(0, false, null, receipts))
                + Sales.texts(receipts.getExpandableListAdapter().getGroupView(1, false, null, receipts));
        assertEquals("现金 6 微信 3 ", rows);
    }

    @Test
    public void receiptsShowOnceAfterPagingAwayAndBackAndTheScreenSurvivesRecreation() throws Exception {
        // A controller of its own allows recreate; records is reassigned after each step so the
        // helpers read the current activity.
        org.robolectric.android.controller.ActivityController<InvoicingActivity> shown =
                org.robolectric.Robolectric.buildActivity(InvoicingActivity.class).setup();
        records = shown.get();
        shows(R.id.receivables_num_view, "收9，欠2");
        // Paging away and back must not add the receipt groups a second time.
        page(2);
        page(0);
        ExpandableListView receipts = page(2).findViewById(R.id.receive_listView);
        assertEquals(2, receipts.getExpandableListAdapter().getGroupCount());
        records = shown.recreate().get();
        shows(R.id.receivables_num_view, "收9，欠2");
        receipts = page(2).findViewById(R.id.receive_listView);
        assertEquals(2, receipts.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void searchesNarrowStockBySupplierAndSalesByScan() throws Exception {
        View stock = page(0);
        ((TextView) stock.findViewById(R.id.filter_edit)).setText("果园");
        // The supplier filter leaves only the apple batch, 5 units worth 5×2 = 10, and leaves the
        // sales total alone.
        shows(R.id.tv_stock_number, "5，共10");
        assertEquals(1, ((ListView) stock.findViewById(R.id.lv_stock_invoicing)).getAdapter().getCount());
        shows(R.id.tv_sell_number, "3，共11");

        View sell = page(1);
        sell.findViewById(R.id.iv_scan1).performClick();
        Sales.scan(records, "C-香蕉");
        // Only the banana order, 1 unit at 5, matches the scan.
        shows(R.id.tv_sell_number, "1，共5");
        assertEquals(1, ((ListView) sell.findViewById(R.id.lv_stock_invoicing)).getAdapter().getCount());
        shows(R.id.receivables_num_view, "收9，欠2");
    }

    @Test
    public void periodsStopAtTodayAndTheCalendarNeedsADate() throws Exception {
        // The right arrow cannot pass the current period; its dialog is dismissed before going on.
        records.findViewById(R.id.iv_data_right).performClick();
        assertTrue(Sales.dialogText().contains("已到达最后日期！"));
        Sales.clickInDialog("确定");
        records.findViewById(R.id.iv_data_left).performClick();
        // The previous period holds no sales; tapping the month title returns to the current one.
        shows(R.id.tv_sell_number, "0，共0");
        records.findViewById(R.id.tv_title_month).performClick();
        shows(R.id.tv_sell_number, "3，共11");
        records.findViewById(R.id.title_calendar).performClick();
        Sales.find(org.robolectric.Shadows.shadowOf(records.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
    }
}
