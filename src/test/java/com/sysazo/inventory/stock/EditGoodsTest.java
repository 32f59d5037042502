/*
 * Robolectric tests of the batch edit screen. They cover name validation and saving, renaming a
 * goods item across all its batches, category picking, and the delete rules for returned, sold,
 * partly sold and lone batches. setUp signs in, clears BalanceActivity.goodsChanged and stores the
 * goods item 香蕉 with no category. Each test then adds batches with Stock.batch. The edit screen is
 * opened either from the inventory list or directly with edit().
 */
package com.sysazo.inventory.stock;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.BalanceActivity;
import com.sysazo.inventory.activity.EditGoodsActivity;
import com.sysazo.inventory.activity.InventoryActivity;
import com.sysazo.inventory.activity.OrderListActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrderGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.inDialog;
import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.row;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditGoodsTest {

    /**
     * Stored goods row, recreated by each setUp; the batches the tests add point to it.
     */
    private TableGoods banana;

    @Before
    public void setUp() throws Exception {
        Stock.start();
        BalanceActivity.goodsChanged = null; // no sale screen is open
        banana = Stock.goods("香蕉", "");
    }

    /** The edit screen for a batch, opened as a multi-batch row (isBatch) or a single-batch row opens it. */
    private static EditGoodsActivity edit(String batchId, boolean isBatch) throws Exception {
        // The batch row is read back from the database and passed with batch number "01". The
        // isBatch extra is added only for the multi-batch case.
        Intent intent = new Intent().putExtra("batch", Stock.batchById(batchId)).putExtra("batch_num", "01");
        return Robolectric.buildActivity(EditGoodsActivity.class, isBatch ? intent.putExtra("isBatch", true) : intent).setup().get();
    }

    @Test
    public void editingABatchFromTheInventorySavesItAndRenamesTheGoodsAndItsBatches() throws Exception {
        Stock.batch("b-1", banana, 5, 5, null);
        Stock.batch("b-2", banana, 2, 2, null);
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ListView list = inventory.findViewById(R.id.lv_mian);
        // The goods list gets its adapter after a background load, so the test polls before
        // reading rows.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        ListView batches = row(list, 0).findViewById(R.id.lv_batch);
        View row = row(batches, 0);
        // The test does not fix the order of batch rows, so it picks the id from the shown stock:
        // "库存量:5" means b-1, anything else b-2.
        String batchId = "库存量:5".equals(((TextView) row.findViewById(R.id.tv_inventory)).getText().toString()) ? "b-1" : "b-2";
        row.findViewById(R.id.iv_edit).performClick();
        EditGoodsActivity edit = next(inventory, EditGoodsActivity.class);
        // the supplier row follows the supplier setting, shown by default
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_address).getVisibility());
        // An empty name makes save show a toast and store nothing.
        type(edit, R.id.et_name, "");
        click(edit, R.id.title_over);
        assertEquals("商品名称不能为空!", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_name, "芭蕉");
        float stock = Stock.batchById(batchId).getStock_number();
        // Sets the stock to 3 above the stored value, e.g. 5 → 8. The purchase field follows the
        // stock field as it is typed.
        type(edit, R.id.et_number, String.valueOf((int) stock + 3));
        assertEquals((int) stock + 3 + "", text(edit, R.id.et_purchase));
        click(edit, R.id.title_over);
        assertEquals("修改商品信息成功！", ShadowToast.getTextOfLatestToast());
        TableBatch saved = Stock.batchById(batchId);
        assertEquals(stock + 3, saved.getStock_number(), 0);
        assertEquals(stock + 3, saved.getPurchase_number(), 0);
        // The total is purchase price 2 times the new purchase number, e.g. 2 × 8 = 16.
        assertEquals(2 * (stock + 3), saved.getPurchase_totle_price(), 0);
        assertEquals("芭蕉", DbManage.manager.selector(TableGoods.class).findFirst().getName());
        // Both batches take the new name, not only the edited one.
        assertEquals("芭蕉", Stock.batchById("b-1").getGoodName());
        assertEquals("芭蕉", Stock.batchById("b-2").getGoodName());
    }

    @Test
    public void aChildPickedUnderOneCategoryDoesNotCarryOverToAnotherWithFewerChildren() throws Exception {
        Stock.catalog("c-1", "0", "水果");
        Stock.catalog("c-11", "c-1", "鲜果");
        Stock.catalog("c-12", "c-1", "干果");
        Stock.catalog("c-2", "0", "蔬菜");
        Stock.catalog("c-21", "c-2", "叶菜");
        Stock.batch("b-1", banana, 5, 5, null);
        EditGoodsActivity edit = edit("b-1", false);
        click(edit, R.id.ll_classify);
        Dialog categories = ShadowDialog.getLatestDialog();
        // Picks row 1 of the second list, then row 1 of the first list. The saved category is 叶菜
        // (c-21), the only child of 蔬菜, so the earlier child pick is not reused.
        Stock.pick((ListView) categories.findViewById(R.id.lv_second), 1);
        Stock.pick((ListView) categories.findViewById(R.id.lv_first), 1);
        categories.findViewById(R.id.btn_neg).performClick();
        assertEquals("叶菜", text(edit, R.id.tv_classify));
        click(edit, R.id.title_over);
        assertEquals("c-21", DbManage.manager.selector(TableGoods.class).findFirst().getCatalogID());
    }

    @Test
    public void aReturnedOrSoldBatchCannotBeDeleted() throws Exception {
        // b-1 has 4 purchased and 0 in stock. b-1x is a −2 offsetting batch, linked to b-1 through
        // fonlyid, so b-1 counts as returned.
        Stock.batch("b-1", banana, 4, 0, null);
        Stock.batch("b-1x", banana, -2, -2, null);
        Stock.set("b-1x", "fonlyid", "b-1");
        EditGoodsActivity returned = edit("b-1", true);
        click(returned, R.id.title_delete);
        // inDialog finds a shown dialog containing the text. The warning appears and the ordinary
        // confirmation does not.
        assertNotNull(inDialog("亲，该批次的商品已经退货，无法删除。如果要删除，请先恢复库存。"));
        assertNull(inDialog("您是否确定删除该条记录？"));

        Stock.batch("b-2", banana, 3, 0, null);
        // An order line that references b-2 marks that batch as sold.
        TableOrderGoods sold = new TableOrderGoods();
        sold.setOnlyId("og-1");
        sold.setGoods_batch_id("b-2");
        sold.setUid(Stock.UID);
        DbManage.manager.save(sold);
        EditGoodsActivity soldOut = edit("b-2", true);
        click(soldOut, R.id.title_delete);
        // The sold-batch dialog offers a link that opens the order list.
        inDialog("去订单管理").performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(soldOut).getNextStartedActivity().getComponent().getClassName());
        // Neither batch is deleted: the two isDelete flags sum to 0.
        assertEquals(0, Stock.batchById("b-1").getIsDelete() + Stock.batchById("b-2").getIsDelete());
    }

    @Test
    public void deletingTakesTheRemainingStockOrDeletesTheBatchAndALoneBatchsGoods() throws Exception {
        // Purchased 10 with 4 in stock. Deleting it keeps the batch, sets its stock to 0 and its
        // purchase number to the sold amount, 10 − 4 = 6.
        Stock.batch("b-1", banana, 10, 4, null);
        EditGoodsActivity partlySold = edit("b-1", true);
        click(partlySold, R.id.title_delete);
        inDialog("确定").performClick();
        TableBatch left = Stock.batchById("b-1");
        assertEquals(6f, left.getPurchase_number(), 0);
        assertEquals(0f, left.getStock_number(), 0);
        assertEquals(0, left.getIsDelete());

        // A batch with nothing sold is deleted outright, but the goods row stays because b-1 still
        // belongs to it.
        Stock.batch("b-2", banana, 3, 3, null);
        click(edit("b-2", true), R.id.title_delete);
        inDialog("确定").performClick();
        assertEquals(1, Stock.batchById("b-2").getIsDelete());
        assertEquals(0, DbManage.manager.selector(TableGoods.class).findFirst().getIsDelete());

        // 梨子 has a single batch and is opened as a single-batch row (isBatch false).
        TableGoods pear = Stock.goods("梨子", "");
        Stock.batch("b-3", pear, 3, 3, null);
        EditGoodsActivity alone = edit("b-3", false);
        click(alone, R.id.title_delete);
        // Cancelling the confirmation leaves the batch as it was.
        inDialog("取消").performClick();
        assertEquals(0, Stock.batchById("b-3").getIsDelete());
        click(alone, R.id.title_delete);
        inDialog("确定").performClick();
        assertEquals(1, Stock.batchById("b-3").getIsDelete());
        // Deleting the only batch also marks its goods deleted, and the screen finishes.
        assertEquals(1, DbManage.manager.selector(TableGoods.class).where("onlyId", "=", "g-梨子").findFirst().getIsDelete());
        assertEquals(true, alone.isFinishing());
    }
}
