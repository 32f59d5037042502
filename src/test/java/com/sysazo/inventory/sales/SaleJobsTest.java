/*
 * Robolectric tests of selling. Goods are picked in ChooseGoodsActivity, priced in BalanceActivity
 * and optionally detailed in OrderInfoActivity. Each test then reads back the TableOrder,
 * TableOrderGoods and TableBatch rows the screens wrote. Tests seed goods and customers through
 * Sales, which gives each row an id made of a prefix and the name (b-苹果, c-张三). The tests and the
 * checks below use those ids to find the rows again. Screens are chained by opening the intent the
 * previous screen started, and picker results are handed back by hand. The last group drives
 * QuickSellActivity, which creates its goods batch and order in one step.
 */
package com.sysazo.inventory.sales;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.BalanceActivity;
import com.sysazo.inventory.activity.ChooseGoodsActivity;
import com.sysazo.inventory.activity.ClassifyActivity;
import com.sysazo.inventory.activity.OrderInfoActivity;
import com.sysazo.inventory.activity.QuickSellActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.sysazo.inventory.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sale from stock (ticked or scanned) and quick sale. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    /**
     * Runs before each test, so every test starts signed in, with empty sale tables and the static
     * screen state reset.
     */
    @Before
    public void setUp() throws Exception {
        Sales.start();
    }

    /**
     * Runs after each test even when it fails, so a later test's BalanceActivity does not start
     * from a leftover value.
     */
    @After
    public void tearDown() {
        // what destroying the finished sale screen does; the host here does not destroy them
        BalanceActivity.goodsChanged = null;
    }

    private ChooseGoodsActivity choose() {
        // Opens the goods list with no intent extras and returns it after the main looper has run
        // what it posted.
        return Sales.open(ChooseGoodsActivity.class, null);
    }

    /** Opens the goods list from the main screen's sell button, ticks the goods and goes on. */
    private BalanceActivity sell(String goods) {
        ChooseGoodsActivity choose = choose();
        // Clicks the edit icon on each row with this name, which picks one unit of its batch, then
        // presses next.
        Sales.tick(choose, goods);
        // Fails unless next started BalanceActivity, then opens that screen from a parcelled copy
        // of the intent.
        return Sales.next(choose, BalanceActivity.class);
    }

    private static TextView line(BalanceActivity balance, int position, int id) {
        // Rows that are not shown are built fresh by the adapter, so they carry its data but are
        // not the views on screen.
        return Sales.row(balance, R.id.lv_goods, position).findViewById(id);
    }

    private static TableOrder order() throws Exception {
        // setUp empties the tables, so the first stored order is the one this test's sale wrote.
        return DbManage.manager.findFirst(TableOrder.class);
    }

    @Test
    public void saleFromStockSavesOrderLinesAndStock() throws Exception {
        // A batch of 10 units costing 3 each and listed at 5, plus one customer with one address
        // for the picker.
        Sales.batch("苹果", 10, 3, 5);
        Sales.customer("张三");
        BalanceActivity balance = sell("苹果");
        // Ticking takes one unit out of stock at once: 10 - 1 = 9, before any order exists.
        assertEquals(9f, Sales.stock("苹果"), 0);
        line(balance, 0, R.id.et_num).setText("4");
        line(balance, 0, R.id.tv_sell).setText("6");
        // The total follows the edited line: 4 units × 6 = 24, replacing the list price of 5.
        assertEquals("24", text(balance, R.id.tv_total));
        // The postage switch shows the freight field, and the freight typed there is added to the
        // order.
        balance.findViewById(R.id.ss_postage).performClick();
        Sales.type(balance, R.id.et_freight, "2");
        balance.findViewById(R.id.ll_custom).performClick();
        Sales.pickCustomer(balance);
        assertEquals("张三", text(balance, R.id.tv_custom));
        balance.findViewById(R.id.tv_next).performClick();

        OrderInfoActivity info = Sales.next(balance, OrderInfoActivity.class);
        // Turning receivables on shows the discount and paid fields; the debt is 24 - 4 discount -
        // 15 paid = 5.
        info.findViewById(R.id.ss_receivables).performClick();
        Sales.type(info, R.id.et_discount, "4");
        Sales.type(info, R.id.et_real_pay, "15");
        assertEquals("5", text(info, R.id.et_dept));
        info.findViewById(R.id.ss_deliver).performClick();
        // Row 2 of the courier list is the company the checks below expect, 中通快递.
        Sales.pickRow((ListView) info.findViewById(R.id.lv_company), 2);
        Sales.type(info, R.id.et_card, "SF1001");
        info.findViewById(R.id.title_bar_add).performClick();

        assertEquals("添加卖货记录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing() && balance.isFinishing());
        TableOrder o = order();
        float[] sums = {o.getSales_price(), o.getCost_price(), o.getFreight(), o.getProfit(), o.getRealReceive(), o.getDiscount(), o.getDebt()};
        // Cost is 4 × 3 = 12. Profit takes off cost and freight but not the discount: 24 - 12 - 2
        // = 10.
        assertEquals("[24.0, 12.0, 2.0, 10.0, 15.0, 4.0, 5.0]", java.util.Arrays.toString(sums));
        assertEquals("c-张三", o.getCustom_id());
        // The flags as the switches left them: receivables on, deliver on, delivery type 1.
        assertEquals("1 0 1 1", o.getIs_receivables() + " " + o.getIs_payment() + " " + o.getIs_send() + " " + o.getDelivery_type());
        assertEquals("中通快递/SF1001", o.getCourier_company() + "/" + o.getCourier_number());
        // The chosen courier is also remembered in preferences under 快递公司.
        assertEquals("中通快递", SPUtils.get(info, "快递公司", ""));
        TableOrderGoods l = DbManage.manager.findFirst(TableOrderGoods.class);
        // The line's profit has no freight in it: 24 - 12 = 12.
        assertEquals(o.getOnlyId() + " 4.0 24.0 12.0", l.getOrder_id() + " " + l.getNumber() + " " + l.getSales_volume() + " " + l.getProfit());
        // Stock ends at 10 - 4 = 6, so the unit held at ticking counts as one of the four sold,
        // not a fifth.
        assertEquals(6f, Sales.stock("苹果"), 0);
    }

    @Test
    public void finishingAtBalanceWithAddedLineAndOtherDaySavesAFullyReceivedOrder() throws Exception {
        // 梨 sells at 3 and costs 2. 桃, made after the balance screen opens, sells at 4 and costs
        // 1.
        Sales.batch("梨", 5, 2, 3);
        BalanceActivity balance = sell("梨");
        Sales.batch("桃", 5, 1, 4);
        add(balance, "桃");
        // Fetching a row idles the main looper, so the total below is read after pending list
        // updates have run.
        line(balance, 0, R.id.tv_name);
        // One unit of each at list price: 3 + 4 = 7.
        assertEquals("7", text(balance, R.id.tv_total));

        balance.findViewById(R.id.tv_date).performClick();
        // Picks day 1, or day 2 when today is the 1st, so the order's day always differs from
        // today.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        // The wheel row is the second child of the dialog's root view, and the day wheel is the
        // third view in it. The wheel's items count from 0, hence day - 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((WheelView) ((ViewGroup) root.getChildAt(1)).getChildAt(2)).setCurrentItem(day - 1);
        Sales.clickInDialog("确定");
        // Confirming writes the picked date both to BaseApplication.baseDate and to the date
        // field.
        assertEquals(BaseApplication.baseDate, text(balance, R.id.tv_date));
        // tv_over saves straight from the balance screen, without going through order info.
        balance.findViewById(R.id.tv_over).performClick();
        // Profit is 7 - (2 + 1) cost = 4, and with receivables off the whole 7 counts as received.
        TableOrder o = order();
        // no payment type chosen: counted under 现金 ("0")
        assertEquals("7.0 4.0 7.0 0 0", o.getSales_price() + " " + o.getProfit() + " " + o.getRealReceive() + " " + o.getIs_receivables()
                + " " + o.getPayWay());
        Calendar created = Calendar.getInstance();
        created.setTime(o.getCreate_time());
        // The create time carries the picked day, not today's.
        assertEquals(day, created.get(Calendar.DAY_OF_MONTH));
        assertEquals(2, DbManage.manager.selector(TableOrderGoods.class).count());
        // Each batch of 5 lost one unit.
        assertEquals(4f + 4f, Sales.stock("梨") + Sales.stock("桃"), 0);
    }

    @Test
    public void goodsAddedAfterGoingOnToOrderInfoAreSoldToo() throws Exception {
        Sales.batch("李", 5, 2, 3);
        BalanceActivity balance = sell("李");
        // Order info opens on top of the balance screen, which stays usable for adding lines.
        balance.findViewById(R.id.tv_next).performClick();
        Sales.next(balance, OrderInfoActivity.class);
        Sales.batch("杏", 5, 1, 4);
        add(balance, "杏");
        line(balance, 0, R.id.tv_name);
        // Saving from balance includes the line added after order info was opened: 3 + 4 = 7.
        balance.findViewById(R.id.tv_over).performClick();
        assertEquals(2, DbManage.manager.selector(TableOrderGoods.class).count());
        assertEquals(7f, order().getSales_price(), 0);
        assertEquals(4f + 4f, Sales.stock("李") + Sales.stock("杏"), 0);
    }

    @Test
    public void goodsDeletedAfterGoingOnToOrderInfoAreNotSold() throws Exception {
        Sales.batch("柿", 5, 2, 3);
        BalanceActivity balance = sell("柿");
        Sales.batch("梅", 5, 1, 4);
        add(balance, "梅");
        // Three units of 梅 are set on its line before going on.
        line(balance, 1, R.id.et_num).setText("3");
        balance.findViewById(R.id.tv_next).performClick();
        Sales.next(balance, OrderInfoActivity.class);
        // The 梅 line is deleted on the balance screen while order info is open.
        line(balance, 1, R.id.tv_delete).performClick();
        line(balance, 0, R.id.tv_name);
        balance.findViewById(R.id.tv_over).performClick();
        assertEquals(1, DbManage.manager.selector(TableOrderGoods.class).count());
        assertEquals("b-柿", DbManage.manager.findFirst(TableOrderGoods.class).getGoods_batch_id());
        // 梅 is back to its full 5 although three units were set on its line, so a deleted line
        // returns all it held.
        assertEquals(5f, Sales.stock("梅"), 0);
    }

    /** Taps the add row under the lines and ticks the goods in the list it opens. */
    private static void add(BalanceActivity balance, String goods) {
        ListView lines = balance.findViewById(R.id.lv_goods);
        // The add row is the last adapter item, after every goods line.
        Sales.row(balance, R.id.lv_goods, lines.getAdapter().getCount() - 1).findViewById(R.id.tv_add).performClick();
        // The goods list was started from balance for a result, so giveBack passes the ticked
        // goods back to it.
        ChooseGoodsActivity add = Sales.next(balance, ChooseGoodsActivity.class);
        Sales.tick(add, goods);
        Sales.giveBack(balance, add);
    }

    @Test
    public void aDeletedLineLeavesTheOtherLinesTheirPricesWhenGoodsAreAdded() throws Exception {
        Sales.batch("梨", 5, 2, 3);
        Sales.batch("桃", 5, 1, 4);
        Sales.batch("枣", 5, 1, 6);
        BalanceActivity balance = sell("梨");
        add(balance, "桃");
        // Removes 梨, the first line, before a third goods is added.
        line(balance, 0, R.id.tv_delete).performClick();
        add(balance, "枣");
        // After the list is rebuilt, the remaining lines keep their own list prices of 4 and 6,
        // for a total of 4 + 6 = 10.
        assertEquals("桃 4.0", line(balance, 0, R.id.tv_name).getText() + " " + line(balance, 0, R.id.tv_sell).getText());
        assertEquals("枣 6.0", line(balance, 1, R.id.tv_name).getText() + " " + line(balance, 1, R.id.tv_sell).getText());
        assertEquals("10", text(balance, R.id.tv_total));
    }

    @Test
    public void leavingBalanceGivesTheReservedUnitBack() throws Exception {
        Sales.batch("桃", 5, 2, 3);
        BalanceActivity balance = sell("桃");
        // One of the 5 units is held as soon as the goods is ticked.
        assertEquals(4f, Sales.stock("桃"), 0);
        // Going back writes no order and returns the held unit.
        balance.findViewById(R.id.title_bar_back).performClick();
        assertEquals(5f, Sales.stock("桃"), 0);
        assertEquals(0, DbManage.manager.selector(TableOrder.class).count());
    }

    @Test
    public void scanToSellTakesTheScannedBatch() throws Exception {
        Sales.batch("橙", 5, 2, 3);
        ChooseGoodsActivity choose = choose();
        // In the goods list the title bar's calendar button starts the scanner.
        choose.findViewById(R.id.title_bar_calendar).performClick();
        // The scanned text is the batch's goods code, and it picks that batch.
        Sales.scan(choose, "C-橙");
        BalanceActivity balance = Sales.next(choose, BalanceActivity.class);
        line(balance, 0, R.id.et_num).setText("2");
        balance.findViewById(R.id.iv_scan).performClick();
        // Scanning on balance with full-width commas leaves only the part before the first comma,
        // C-橙, in the sale note.
        Sales.scan(balance, "C-橙，橙，a，b，c");
        assertEquals("C-橙", text(balance, R.id.et_salenote));
        balance.findViewById(R.id.tv_over).performClick();
        // 2 units × list price 3 = 6, and the note is stored on the order.
        assertEquals("6.0 C-橙", order().getSales_price() + " " + order().getSalenote());
        // 5 - 2 = 3 left.
        assertEquals(3f, Sales.stock("橙"), 0);
    }

    @Test
    public void noStockBatchIsRefusedUnlessNegativeStockIsAllowed() throws Exception {
        Sales.batch("空", 0, 2, 3);
        // With negative stock off, picking a batch that has nothing left brings up a refusal
        // dialog.
        SPUtils.put(RuntimeEnvironment.getApplication(), "negativeStock", false);
        ChooseGoodsActivity choose = choose();
        Sales.row(choose, R.id.lv_mian, 0).findViewById(R.id.iv_edit).performClick();
        assertTrue(Sales.dialogText().contains("对不起，该商品已没有库存！"));
        Sales.clickInDialog("取消");
        // The refused pick leaves nothing chosen, so next stops with a toast.
        choose.findViewById(R.id.tv_next).performClick();
        assertEquals("对不起，您暂未选择商品！", ShadowToast.getTextOfLatestToast());

        // With negative stock on, the same goods can be sold.
        SPUtils.put(choose, "negativeStock", true);
        BalanceActivity balance = sell("空");
        balance.findViewById(R.id.tv_next).performClick();
        OrderInfoActivity info = Sales.next(balance, OrderInfoActivity.class);
        // Delivery is refused while any sold goods is short of stock, and the deliver section
        // stays hidden.
        info.findViewById(R.id.ss_deliver).performClick();
        assertEquals("您当前选择的卖出的商品中存在库存不足的商品，暂不能发货。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.findViewById(R.id.deliver_main).getVisibility());
        info.findViewById(R.id.title_bar_add).performClick();
        // Saving still goes through, leaving 0 - 1 = -1.
        assertEquals(-1f, Sales.stock("空"), 0);
    }

    @Test
    public void aBatchPickedToItsLastUnitCanBeUnpicked() throws Exception {
        // one goods with two batches of one unit each
        TableBatch second = Sales.batch("双", 1, 2, 3);
        second.setOnlyId("b-双2");
        DbManage.manager.save(second);
        // With negative stock off, each batch can give only its single unit.
        SPUtils.put(RuntimeEnvironment.getApplication(), "negativeStock", false);
        ChooseGoodsActivity choose = choose();
        ListView batches = Sales.row(choose, R.id.lv_mian, 0).findViewById(R.id.lv_batch);
        // Batches are a nested list in each goods row, so the adapter builds the first batch's row
        // to reach its edit icon.
        View edit = batches.getAdapter().getView(0, null, batches).findViewById(R.id.iv_edit);
        // The first click picks the batch's last unit. The second click unpicks it instead of
        // being refused.
        edit.performClick();
        edit.performClick();
        choose.findViewById(R.id.tv_next).performClick();
        assertEquals("对不起，您暂未选择商品！", ShadowToast.getTextOfLatestToast());
        // The unpicked unit is back in b-双.
        assertEquals(1f, Sales.stock("双"), 0);
    }

    @Test
    public void balanceChecksStopTheSale() throws Exception {
        // 3 in stock, costing 2, listed at 3.
        Sales.batch("瓜", 3, 2, 3);
        SPUtils.put(RuntimeEnvironment.getApplication(), "negativeStock", false);
        BalanceActivity balance = sell("瓜");
        TextView num = line(balance, 0, R.id.et_num);
        // Asking for 5 of 3 shows the max-stock dialog, and the quantity is held at 3 or less.
        num.setText("5");
        assertTrue(Sales.dialogText().contains("商品已达到最大库存"));
        assertTrue(Float.parseFloat(num.getText().toString()) <= 3);
        // An empty quantity counts as 0: next shows a toast and starts nothing.
        num.setText("");
        balance.findViewById(R.id.tv_next).performClick();
        assertEquals("对不起，商品销售数量不能为0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(balance).getNextStartedActivity());
        num.setText("2");
        // Postage on with an empty freight blocks the save, so no order is written.
        balance.findViewById(R.id.ss_postage).performClick();
        balance.findViewById(R.id.tv_over).performClick();
        assertEquals("运费不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbManage.manager.selector(TableOrder.class).count());
        Sales.type(balance, R.id.et_freight, "1");
        balance.findViewById(R.id.tv_over).performClick();
        // Profit is 2 × 3 - 2 × 2 - 1 freight = 1, and stock is 3 - 2 = 1.
        assertEquals(1f, order().getProfit(), 0);
        assertEquals(1f, Sales.stock("瓜"), 0);
    }

    @Test
    public void deliveryNeedsACustomerPickedInOrderInfo() throws Exception {
        Sales.batch("枣", 3, 2, 3);
        // The customer exists, but none is picked on the balance screen.
        Sales.customer("李四");
        BalanceActivity balance = sell("枣");
        balance.findViewById(R.id.tv_next).performClick();
        OrderInfoActivity info = Sales.next(balance, OrderInfoActivity.class);
        // Delivery needs a receiver, so turning it on with none picked only shows a toast.
        info.findViewById(R.id.ss_deliver).performClick();
        assertEquals("请选择收货人信息", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.ll_custom).performClick();
        Sales.pickCustomer(info);
        info.findViewById(R.id.ss_deliver).performClick();
        info.findViewById(R.id.iv_scan).performClick();
        // A scanned courier number puts 申通快递 first in the company list.
        Sales.scan(info, "268123456789");
        assertEquals("申通快递", ((ListView) info.findViewById(R.id.lv_company)).getAdapter().getItem(0));
        ((RadioButton) info.findViewById(R.id.rb_oneself)).setChecked(true);
        // Self-pickup is stored as delivery type 3, with the scanned number and the address picked
        // in order info.
        info.findViewById(R.id.title_bar_add).performClick();
        TableOrder o = order();
        assertEquals("a-李四 3 268123456789", o.getCustom_address_id() + " " + o.getDelivery_type() + " " + o.getCourier_number());
    }

    @Test
    public void stockPopupAndCategoryDialogFilterTheGoods() throws Exception {
        Sales.batch("有货", 3, 2, 3);
        Sales.batch("没货", 0, 2, 3);
        ChooseGoodsActivity choose = choose();
        ListView list = choose.findViewById(R.id.lv_mian);
        // Both goods are listed before filtering, with stock or without.
        assertEquals(2, list.getAdapter().getCount());
        // Row 2 of the stock popup is the no-stock filter, and picking it leaves one goods.
        choose.findViewById(R.id.tv_inventory).performClick();
        Sales.pickRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_main), 2);
        assertEquals("无库存", text(choose, R.id.tv_inventory));
        assertEquals(1, list.getAdapter().getCount());

        // The category dialog's edit entry starts ClassifyActivity.
        choose.findViewById(R.id.tv_classify).performClick();
        Sales.clickInDialog("编辑分类");
        assertEquals(ClassifyActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickSaleChecksThenSavesGoodsBatchAndOrder() throws Exception {
        QuickSellActivity quick = Sales.open(QuickSellActivity.class, null);
        // The checks run in order: the name first, then the quantity.
        quick.findViewById(R.id.tv_over).performClick();
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
        Sales.type(quick, R.id.et_name, "手工皂");
        quick.findViewById(R.id.tv_over).performClick();
        assertEquals("商品销售数量不能为0", ShadowToast.getTextOfLatestToast());
        Sales.type(quick, R.id.tv_number, "3");
        Sales.type(quick, R.id.tv_purchase, "4");
        Sales.type(quick, R.id.tv_sell, "10");
        // 3 × 10 = 30.0.
        assertEquals("30.0", text(quick, R.id.tv_total));
        quick.findViewById(R.id.ss_postage).performClick();
        Sales.type(quick, R.id.et_freight, "2");
        // With freight 2, cost is 3 × 4 = 12 and profit is 30 - 12 - 2 = 16, with all 30 received.
        quick.findViewById(R.id.tv_over).performClick();
        assertTrue(quick.isFinishing());
        TableOrder o = order();
        assertEquals("30.0 12.0 16.0 30.0", o.getSales_price() + " " + o.getCost_price() + " " + o.getProfit() + " " + o.getRealReceive());
        TableBatch b = DbManage.manager.findFirst(TableBatch.class);
        // The quick sale also writes a batch bought as 3 and sold out at once, so its stock is 0.
        assertEquals("手工皂 3.0 0.0", b.getGoodName() + " " + b.getPurchase_number() + " " + b.getStock_number());
        assertEquals(3f, DbManage.manager.findFirst(TableOrderGoods.class).getNumber(), 0);
    }

    @Test
    public void quickSaleWithPostageSwitchedOffAddsNoFreight() throws Exception {
        QuickSellActivity quick = Sales.open(QuickSellActivity.class, null);
        Sales.type(quick, R.id.et_name, "手工皂");
        Sales.type(quick, R.id.tv_number, "3");
        Sales.type(quick, R.id.tv_purchase, "4");
        Sales.type(quick, R.id.tv_sell, "10");
        quick.findViewById(R.id.ss_postage).performClick();
        Sales.type(quick, R.id.et_freight, "2");
        // Switching postage off again drops the typed freight: profit is 30 - 12 = 18.
        quick.findViewById(R.id.ss_postage).performClick();
        quick.findViewById(R.id.tv_over).performClick();
        TableOrder o = order();
        assertEquals("0.0 18.0", o.getFreight() + " " + o.getProfit());
    }

    @Test
    public void quickSaleTakesAShortCommaScanAsTheBarcode() throws Exception {
        QuickSellActivity quick = Sales.open(QuickSellActivity.class, null);
        quick.findViewById(R.id.iv_scan).performClick();
        // The whole scanned text, comma included, goes into the barcode field.
        Sales.scan(quick, "6901，手工皂");
        assertEquals("6901，手工皂", text(quick, R.id.et_barcode));
    }

    @Test
    public void quickSaleGoesOnToOrderInfoWithoutStockChange() throws Exception {
        QuickSellActivity quick = Sales.open(QuickSellActivity.class, null);
        Sales.type(quick, R.id.et_name, "礼盒");
        Sales.type(quick, R.id.tv_number, "2");
        // No purchase price is typed.
        Sales.type(quick, R.id.tv_sell, "8");
        quick.findViewById(R.id.tv_next).performClick();
        // Saving from order info writes the single order, received 2 × 8 = 16.
        Sales.next(quick, OrderInfoActivity.class).findViewById(R.id.title_bar_add).performClick();
        assertEquals(1, DbManage.manager.selector(TableOrder.class).count());
        assertEquals(16f, order().getRealReceive(), 0);
        assertEquals(0f, DbManage.manager.findFirst(TableBatch.class).getStock_number(), 0);
        // Saving from order info also finishes the quick sale screen under it.
        assertTrue(quick.isFinishing());
    }
}
