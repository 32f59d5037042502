/*
 * Robolectric tests of the inventory screen and the stock-in flows reached from it. They cover
 * list contents and totals, the stock-state filter, text and scanned-code search, the category
 * filter, scanning to add goods, batch stock-in by copying batches, and clearing and restoring a
 * batch's stock through an offsetting batch. setUp seeds 苹果 in category 水果 with b-1 (5 purchased,
 * 5 in stock), 香蕉 with b-2 (4, 3, barcode 690) and b-3 (2, 0), and 梨子 with b-4 (3, 0). The list
 * reloads on a worker thread, so tests go through open() and expect(), which poll with
 * TestSupport.waitFor before asserting.
 */
package com.sysazo.inventory.stock;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.ChooseGoodsActivity;
import com.sysazo.inventory.activity.InventoryActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.QuickStockActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.find;
import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.row;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * Set by open() or by the first test's drawer navigation; expect() and expectOnly() depend on
     * it.
     */
    private InventoryActivity inventory;
    /**
     * The goods list of the current inventory screen, read by expect() and the row lookups.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Stock.start();
        Stock.catalog("c-1", "0", "水果");
        Stock.batch("b-1", Stock.goods("苹果", "c-1"), 5, 5, null);
        TableGoods banana = Stock.goods("香蕉", "");
        Stock.batch("b-2", banana, 4, 3, null);
        Stock.set("b-2", "goodsBarcode", "690");
        Stock.batch("b-3", banana, 2, 0, null);
        Stock.batch("b-4", Stock.goods("梨子", ""), 3, 0, null);
    }

    private void open() throws Exception {
        inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        list = inventory.findViewById(R.id.lv_mian);
        // The adapter is set only after the background load, so the list is empty until this
        // returns.
        TestSupport.waitFor(() -> list.getAdapter() != null);
    }

    /** Runs an action that reloads the goods list (on a worker thread) and checks the list it shows. */
    private void expect(String names, Runnable action) throws Exception {
        // The old adapter is captured so the wait needs a new adapter. A stale list that happens
        // to match the names is not enough.
        ListAdapter before = list.getAdapter();
        action.run();
        // The poll already compares the names; the assert after it gives a readable failure
        // message.
        TestSupport.waitFor(() -> list.getAdapter() != before && names.equals(Stock.names(list)));
        assertEquals(names, Stock.names(list));
    }

    private void expectOnly(int stockState, String names) throws Exception {
        click(inventory, R.id.tv_inventory);
        // The state menu is the application's latest popup window, and the stock state is its list
        // position.
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_main);
        expect(names, () -> states.performItemClick(null, stockState, 0));
    }

    @Test
    public void theInventoryListsSearchesAndFiltersTheGoodsWithTheirTotals() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
        // Drawer item 3 opens the inventory screen.
        inventory = next(main, InventoryActivity.class);
        list = inventory.findViewById(R.id.lv_mian);
        TestSupport.waitFor(() -> list.getAdapter() != null && text(inventory, R.id.tv_inventory_num).length() > 0);
        // Stock is 5 + 3 + 0 + 0 = 8, and money is 8 × purchase price 2 = 16.
        assertEquals("剩余库存:8，占用资金:16", text(inventory, R.id.tv_inventory_num));
        assertEquals("苹果,香蕉,梨子", Stock.names(list));

        // State 1 keeps goods with stock (苹果 5, 香蕉 3). State 2 gives 香蕉 and 梨子, each of which has
        // a batch at 0. State 0 shows all goods.
        expectOnly(1, "苹果,香蕉");
        assertEquals("有库存", text(inventory, R.id.tv_inventory));
        expectOnly(2, "香蕉,梨子");
        expectOnly(0, "苹果,香蕉,梨子");
        // The text filter matches goods names.
        expect("香蕉", () -> type(inventory, R.id.filter_edit, "香"));
        expect("苹果,香蕉,梨子", () -> type(inventory, R.id.filter_edit, ""));

        click(inventory, R.id.tv_classify);
        Dialog categories = ShadowDialog.getLatestDialog();
        // Row 1 of the first list is 水果. Confirming filters the list to 苹果 and labels the filter
        // button.
        Stock.pick((ListView) categories.findViewById(R.id.lv_first), 1);
        expect("苹果", () -> categories.findViewById(R.id.btn_neg).performClick());
        assertEquals("水果", text(inventory, R.id.tv_classify));
        click(inventory, R.id.tv_classify);
        // Opening the picker again and confirming without a pick lists all goods again.
        expect("苹果,香蕉,梨子", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick());

        // a scanned code is searched for
        click(inventory, R.id.iv_scan);
        // The scan icon starts the scanner for a result, and Stock.open checks that it did.
        QrCodeActivity scanner = Stock.open(inventory, QrCodeActivity.class);
        Stock.scan(scanner, "690");
        find(scanner.getWindow().getDecorView(), "完成").performClick();
        // Handing back the scanned 690, b-2's barcode, fills the filter box and searches for it.
        expect("香蕉", () -> Stock.back(inventory, scanner));
        assertEquals("690", text(inventory, R.id.filter_edit));
    }

    @Test
    public void scanningAddsNewGoodsAndEmptyBatchesOfKnownOnes() throws Exception {
        open();
        click(inventory, R.id.title_bar_calendar);
        QrCodeActivity scanner = Stock.open(inventory, QrCodeActivity.class);
        // A code with full-width commas carries several fields. The asserts below show barcode
        // 777, name 花生, explain "500克,袋装" and maker 乡里厂.
        Stock.scan(scanner, "777，花生，500克，乡里厂，袋装");
        // 690 is already known, so it adds an empty batch to 香蕉 rather than a new goods item.
        Stock.scan(scanner, "690");
        find(scanner.getWindow().getDecorView(), "完成").performClick();
        Stock.back(inventory, scanner);
        // Four seeded batches plus two scanned ones make 6; the rows are written in the
        // background.
        TestSupport.waitFor(() -> DbManage.manager.selector(TableBatch.class).count() == 6);

        TableGoods peanut = DbManage.manager.selector(TableGoods.class).where("name", "=", "花生").findFirst();
        TableBatch added = DbManage.manager.selector(TableBatch.class).where("goods_id", "=", peanut.getOnlyId()).findFirst();
        assertEquals("777", added.getGoodsBarcode());
        assertEquals("500克,袋装", added.getExplain());
        assertEquals("乡里厂", added.getProCompany());
        assertEquals(0f, added.getStock_number(), 0);
        assertEquals(1, DbManage.manager.selector(TableGoods.class).where("name", "=", "香蕉").count());
        assertEquals(3, DbManage.manager.selector(TableBatch.class).where("goods_id", "=", "g-香蕉").count());
        // Three seeded goods plus 花生 make 4.
        assertEquals(4, DbManage.manager.selector(TableGoods.class).count());
    }

    @Test
    public void batchStockInCopiesTheChosenBatchesWithTheirNewQuantities() throws Exception {
        open();
        click(inventory, R.id.title_bar_quick);
        ChooseGoodsActivity choose = next(inventory, ChooseGoodsActivity.class);
        click(choose, R.id.tv_next);
        // Next with nothing chosen shows a toast and opens nothing.
        assertEquals("对不起，您暂未选择商品！", ShadowToast.getTextOfLatestToast());
        ListView goods = choose.findViewById(R.id.lv_mian);
        // Chooses row 0, 苹果, through its edit icon.
        row(goods, 0).findViewById(R.id.iv_edit).performClick();
        click(choose, R.id.tv_next);
        QuickStockActivity quick = next(choose, QuickStockActivity.class);
        ListView rows = quick.findViewById(R.id.listView);
        View row = row(rows, 0);
        assertEquals("苹果", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        ((TextView) row.findViewById(R.id.purchase_price)).setText("2.5");
        ((TextView) row.findViewById(R.id.purchase_number)).setText("10");
        // adding goods from the list leaves the chosen batches as they are stored
        row(rows, 1).findViewById(R.id.tv_add).performClick();
        // The add row's button starts the goods chooser again for a result, and row 2 is chosen
        // there.
        ChooseGoodsActivity more = Stock.open(quick, ChooseGoodsActivity.class);
        row((ListView) more.findViewById(R.id.lv_mian), 2).findViewById(R.id.iv_edit).performClick();
        click(more, R.id.tv_next);
        Stock.back(quick, more);
        // The last row of the list is the add row, so the count minus 1 is the number of listed
        // batches.
        assertEquals(2, rows.getAdapter().getCount() - 1);
        // The typed quantity is not stored on b-1 yet.
        assertEquals(5f, Stock.batchById("b-1").getPurchase_number(), 0);
        click(quick, R.id.title_bar_add);

        List<TableBatch> batches = DbManage.manager.selector(TableBatch.class).where("goods_id", "=", "g-苹果").findAll();
        assertEquals(2, batches.size());
        // The original b-1 keeps its 5. The copy gets the typed values, with total 2.5 × 10 = 25,
        // and a new id.
        assertEquals(5f, batches.get(0).getStock_number(), 0);
        TableBatch copy = batches.get(1);
        assertEquals(10f, copy.getStock_number(), 0);
        assertEquals(10f, copy.getPurchase_number(), 0);
        assertEquals(25f, copy.getPurchase_totle_price(), 0);
        assertTrue(!"b-1".equals(copy.getOnlyId()));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void aBatchStockIsClearedByAnOffsettingBatchAndRestored() throws Exception {
        open();
        View banana = row(list, 1);
        // Row 1 is 香蕉, and its batch with stock 3 is b-2, whose action reads "清空库存".
        TextView clear = batchRow(banana, "库存量:3").findViewById(R.id.tv_delete);
        assertEquals("清空库存", clear.getText().toString());
        clear.performClick();
        assertEquals(0f, Stock.batchById("b-2").getStock_number(), 0);
        TableBatch offset = DbManage.manager.selector(TableBatch.class).where("fonlyid", "=", "b-2").findFirst();
        // Clearing writes an offsetting batch that points to b-2 through fonlyid: −3 stock, −3
        // purchased, total −3 × 2 = −6.
        assertEquals(-3f, offset.getStock_number(), 0);
        assertEquals(-3f, offset.getPurchase_number(), 0);
        assertEquals(-6f, offset.getPurchase_totle_price(), 0);

        // The list now shows the offsetting batch, whose action reads "恢复库存".
        TextView restore = batchRow(row(list, 1), "库存量:-3").findViewById(R.id.tv_delete);
        assertEquals("恢复库存", restore.getText().toString());
        restore.performClick();
        assertEquals(3f, Stock.batchById("b-2").getStock_number(), 0);
        // Restoring puts b-2 back to 3 and marks the offsetting batch deleted.
        assertEquals(1, DbManage.manager.selector(TableBatch.class).where("onlyId", "=", offset.getOnlyId()).findFirst().getIsDelete());
    }

    @Test
    public void anotherFirstLevelCategoryWithFewerChildrenConfirmsAllItsChildren() throws Exception {
        // Gives 水果 two children and 蔬菜 one child, with a goods item 白菜 under that one child.
        Stock.catalog("c-1a", "c-1", "苹果类");
        Stock.catalog("c-1b", "c-1", "梨类");
        Stock.catalog("c-2", "0", "蔬菜");
        Stock.catalog("c-2a", "c-2", "叶菜");
        Stock.batch("b-5", Stock.goods("白菜", "c-2a"), 1, 1, null);
        open();
        click(inventory, R.id.tv_classify);
        Dialog categories = ShadowDialog.getLatestDialog();
        // Picks 水果, then its row 2 child, then 蔬菜, which has fewer children. The list shows 白菜 and
        // the label reads "全部子类", so the child index is not carried over.
        Stock.pick((ListView) categories.findViewById(R.id.lv_first), 1);
        Stock.pick((ListView) categories.findViewById(R.id.lv_second), 2);
        Stock.pick((ListView) categories.findViewById(R.id.lv_first), 2);
        expect("白菜", () -> categories.findViewById(R.id.btn_neg).performClick());
        assertEquals("全部子类", text(inventory, R.id.tv_classify));
    }

    /**
     * Returns the batch row of a goods row whose tv_inventory text matches exactly, such as
     * "库存量:3". It throws an AssertionError when no row matches.
     */
    private static View batchRow(View goodsRow, String stock) {
        ListView batches = goodsRow.findViewById(R.id.lv_batch);
        for (int i = 0; i < batches.getAdapter().getCount(); i++) {
            View row = row(batches, i);
            if (stock.equals(((TextView) row.findViewById(R.id.tv_inventory)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no batch row with " + stock);
    }
}
