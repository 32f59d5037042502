/*
 * Drives the order list, order detail and express editor under Robolectric against orders each
 * test saves through Sales helpers. Most tests open the list with list, which waits until the 全部
 * count shows the expected total, open the first order with detail, change it through its views
 * and then check the stored TableOrder, its lines and batch stock. Changes made on the detail
 * screen reach the store only when title_edit is clicked, so stored values are read after that
 * click. Toasts and dialogs are read as the results of refused input.
 */
package com.sysazo.inventory.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.View;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.ChooseGoodsActivity;
import com.sysazo.inventory.activity.OrderDetailActivity;
import com.sysazo.inventory.activity.OrderEditExpressActivity;
import com.sysazo.inventory.activity.OrderListActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.sysazo.inventory.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing and searching orders, marking them paid, received or shipped, and editing or deleting an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Each test starts from Sales.start and adds its own records, so counts such as 全部(1) depend
     * only on that test.
     */
    @Before
    public void setUp() throws Exception {
        Sales.start();
    }

    /**
     * Opens the list and returns only once the 全部 tab shows allCount, so no test reads the list
     * before loading ends.
     */
    private OrderListActivity list(String allCount) throws Exception {
        final OrderListActivity list = Sales.open(OrderListActivity.class, null);
        waitText(list, R.id.tv_all, allCount);
        return list;
    }

    /**
     * Polls for the text and then asserts, so a timeout fails with both texts shown.
     */
    private static void waitText(OrderListActivity a, int id, String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(text(a, id)));
        assertEquals(text, text(a, id));
    }

    /**
     * Taps the first order row and returns the detail activity it started.
     */
    private OrderDetailActivity detail(OrderListActivity list) {
        Sales.row(list, R.id.lv_main, 0).performClick();
        return Sales.next(list, OrderDetailActivity.class);
    }

    @Test
    public void ordersAreCountedByStateAndFoundByTextOrScan() throws Exception {
        // o1 is stored paid and o2 not, so the tabs read 1 unpaid and 2 not received out of 2.
        TableOrder paid = Sales.order("o1", Sales.batch("苹果", 5, 2, 3), 1, null);
        paid.setIs_payment(1);
        DbManage.manager.saveOrUpdate(paid);
        Sales.order("o2", Sales.batch("香蕉", 5, 2, 3), 1, null);
        OrderListActivity list = list("全部(2)");
        assertEquals("未付款(1)", text(list, R.id.tv_payment));
        assertEquals("未收款(2)", text(list, R.id.tv_receivables));
        // The 未付款 tab filters the list to the one unpaid order.
        list.findViewById(R.id.tv_payment).performClick();
        android.widget.ListView orders = list.findViewById(R.id.lv_main);
        assertTrue(TestSupport.waitFor(() -> orders.getAdapter().getCount() == 1));

        // Typing 苹果 keeps only the paid apple order: 1 in all, 0 unpaid.
        Sales.type(list, R.id.filter_edit, "苹果");
        waitText(list, R.id.tv_payment, "未付款(0)");
        assertEquals("全部(1)", text(list, R.id.tv_all));
        list.findViewById(R.id.iv_scan1).performClick();
        // Scanned text is cut at the full-width comma before it fills the search box, and the
        // banana order it finds is unpaid.
        Sales.scan(list, "C-香蕉，香蕉");
        assertEquals("C-香蕉", text(list, R.id.filter_edit));
        waitText(list, R.id.tv_payment, "未付款(1)");
        assertEquals("全部(1)", text(list, R.id.tv_all));

        // The right arrow stops at the current period with a dialog; the period before holds no
        // orders.
        list.findViewById(R.id.iv_data_right).performClick();
        assertTrue(Sales.dialogText().contains("已到达最后日期！"));
        Sales.clickInDialog("确定");
        list.findViewById(R.id.iv_data_left).performClick();
        waitText(list, R.id.tv_all, "全部(0)");
    }

    @Test
    public void listButtonsMarkPaidReceivedAndShipped() throws Exception {
        Sales.customer("张三");
        Sales.order("o1", Sales.batch("苹果", 5, 2, 3), 1, "张三");
        OrderListActivity list = list("全部(1)");
        // Each row button acts on the order at once, so the tab counts change without opening it.
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_payment).performClick();
        waitText(list, R.id.tv_payment, "未付款(0)");
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_receivables).performClick();
        waitText(list, R.id.tv_receivables, "未收款(0)");
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_send).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.company_dialog).getVisibility());
        // The express dialog checks the company, then the tracking number, refusing each with its
        // own toast.
        list.findViewById(R.id.tv_company_submit).performClick();
        assertEquals("快递公司名称不能为空", ShadowToast.getTextOfLatestToast());
        Sales.type(list, R.id.et_company, "圆通快递");
        list.findViewById(R.id.tv_company_submit).performClick();
        assertEquals("快递单号不能为空", ShadowToast.getTextOfLatestToast());
        Sales.type(list, R.id.et_card, "YT123");
        list.findViewById(R.id.tv_company_submit).performClick();
        // Shipping from the list stores delivery_type 1 with the number, and remembers the company
        // name in preferences under 快递公司.
        waitText(list, R.id.tv_have_delivery, "已发货(1)");
        TableOrder o = Sales.stored("o1");
        assertEquals(1, o.getIs_payment());
        assertEquals(1, o.getIs_receivables());
        assertEquals(1, o.getIs_send());
        assertEquals("YT123", o.getCourier_number());
        assertEquals(1, o.getDelivery_type());
        assertEquals("圆通快递", SPUtils.get(list, "快递公司", ""));
    }

    @Test
    public void shippingFromTheListAsksForTheReceiverAndRefusesShortStock() throws Exception {
        Sales.customer("王五");
        TableBatch b = Sales.batch("苹果", 1, 2, 3);
        Sales.order("o1", b, 1, null);
        OrderListActivity list = list("全部(1)");
        // o1 has no customer, so shipping first asks for the receiver; picking 王五 stores that
        // customer's address id.
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_send).performClick();
        assertTrue(Sales.dialogText().contains("收货人信息未填写，是否立即填写？"));
        Sales.clickInDialog("是");
        Sales.pickCustomer(list);
        assertEquals("a-王五", Sales.stored("o1").getCustom_address_id());

        // o2 asks 2 of a batch made with 1, so shipping is refused and the express dialog stays
        // hidden.
        Sales.order("o2", b, 2, "王五");
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_send).performClick();
        assertEquals("您当前选择的卖出的商品中存在库存不足的商品，暂不能发货。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.company_dialog).getVisibility());
    }

    @Test
    public void detailMarksReceivedPaidAndShippedOnSave() throws Exception {
        Sales.customer("张三");
        Sales.order("o1", Sales.batch("苹果", 5, 2, 10), 2, "张三");
        OrderDetailActivity detail = detail(list("全部(1)"));
        // The receivables panel derives amounts: 2 units at 10 give 20, less discount 2 leaves 18
        // to pay, and paying 12 leaves 6 owed.
        detail.findViewById(R.id.tv_receivables).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.receivable_main).getVisibility());
        Sales.type(detail, R.id.et_discount, "2");
        assertEquals("18", text(detail, R.id.et_real_pay));
        Sales.type(detail, R.id.et_real_pay, "12");
        assertEquals("6", text(detail, R.id.et_dept));
        detail.findViewById(R.id.tv_receivables_submit).performClick();
        detail.findViewById(R.id.tv_payment).performClick();
        detail.findViewById(R.id.tv_send).performClick();
        detail.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写快递公司！", ShadowToast.getTextOfLatestToast());
        Sales.type(detail, R.id.et_company, "韵达快递");
        detail.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写快递单号！", ShadowToast.getTextOfLatestToast());
        Sales.type(detail, R.id.et_card, "YD9");
        detail.findViewById(R.id.tv_submit).performClick();
        // Submitting the panels changes only the screen: is_send is still 0 until title_edit
        // saves, which also stores discount, received, debt and the flags.
        assertEquals(0, Sales.stored("o1").getIs_send());
        detail.findViewById(R.id.title_edit).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        TableOrder o = Sales.stored("o1");
        assertEquals(12f, o.getRealReceive(), 0);
        assertEquals(2f, o.getDiscount(), 0);
        assertEquals(6f, o.getDebt(), 0);
        assertEquals(1, o.getIs_receivables());
        assertEquals(1, o.getIs_payment());
        assertEquals(1, o.getIs_send());
        assertEquals("YD9", o.getCourier_number());
    }

    @Test
    public void expressEditorChecksAndReturnsTheDelivery() throws Exception {
        Sales.customer("张三");
        Sales.order("o1", Sales.batch("苹果", 5, 2, 10), 1, "张三");
        OrderDetailActivity detail = detail(list("全部(1)"));
        // The editor starts with company 无; with both fields cleared, saving refuses first the
        // company, then the tracking number.
        detail.findViewById(R.id.ll_express).performClick();
        OrderEditExpressActivity express = Sales.next(detail, OrderEditExpressActivity.class);
        assertEquals("无", text(express, R.id.et_express_company));
        Sales.type(express, R.id.et_express_company, "");
        Sales.type(express, R.id.et_express_card, "");
        express.findViewById(R.id.title_bar_add).performClick();
        assertEquals("快递公司不能为空!", ShadowToast.getTextOfLatestToast());
        Sales.type(express, R.id.et_express_company, "顺丰快递");
        express.findViewById(R.id.title_bar_add).performClick();
        assertEquals("快递单号不能为空!", ShadowToast.getTextOfLatestToast());
        express.findViewById(R.id.express_view).performClick();
        // The camera result carries a bitmap in "data", which is written to a non-empty file whose
        // path lands in preferences under express_info.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_camera).performClick();
        Intent camera = shadowOf(express).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        shadowOf(express).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        String photo = (String) SPUtils.get(express, "express_info", "");
        assertTrue(new File(photo).length() > 0);
        ((RadioButton) express.findViewById(R.id.rb_visit)).setChecked(true);
        express.findViewById(R.id.title_bar_add).performClick();
        Sales.giveBack(detail, express);
        assertEquals("送货方式:送货上门", text(detail, R.id.tv_express_type));
        // Saving stores delivery_type 2 for doorstep delivery, marks the order sent and keeps the
        // photo path.
        detail.findViewById(R.id.title_edit).performClick();
        TableOrder o = Sales.stored("o1");
        assertEquals(2, o.getDelivery_type());
        assertEquals(1, o.getIs_send());
        assertEquals("顺丰快递", o.getCourier_company());
        assertEquals(photo, o.getExpressInfo());
    }

    @Test
    public void editingQuantityLinesAndCustomerMovesStockAndSums() throws Exception {
        Sales.customer("张三");
        // Apple batch: 10 in stock, bought at 2, sold at 5, with 2 on the order; banana: bought at
        // 1, sold at 4.
        Sales.order("o1", Sales.batch("苹果", 10, 2, 5), 2, null);
        Sales.batch("香蕉", 10, 1, 4);
        OrderDetailActivity detail = detail(list("全部(1)"));
        // Window and field get focus before the text changes, as with typing.
        detail.onWindowFocusChanged(true);
        TextView number = Sales.row(detail, R.id.lv_goods, 0).findViewById(R.id.tv_number);
        number.requestFocus();
        number.setText("5");
        // At 5 units the line sells for 5×5 = 25 against cost 5×2 = 10, so profit is 15.
        assertEquals("25 15", text(detail, R.id.tv_price) + " " + text(detail, R.id.tv_profit));
        // a row built again shows the line's values and takes a second change
        android.widget.ListView lines = detail.findViewById(R.id.lv_goods);
        View again = lines.getAdapter().getView(0, null, lines);
        assertEquals("苹果 5.0 2", Sales.texts(again.findViewById(R.id.tv_name)) + Sales.texts(again.findViewById(R.id.tv_number))
                + Sales.texts(again.findViewById(R.id.tv_purchase)).trim());
        ((TextView) again.findViewById(R.id.tv_sell)).setText("6");
        // Selling at 6 gives 5×6 = 30 and profit 30−10 = 20.
        assertEquals("30 20", text(detail, R.id.tv_price) + " " + text(detail, R.id.tv_profit));
        // Row 1 is the add row after the single line; the chooser adds one banana.
        Sales.row(detail, R.id.lv_goods, 1).findViewById(R.id.tv_add).performClick();
        ChooseGoodsActivity add = Sales.next(detail, ChooseGoodsActivity.class);
        Sales.tick(add, "香蕉");
        Sales.giveBack(detail, add);
        // ll_client opens the customer chooser; the picked customer is stored as custom_id c-张三.
        detail.findViewById(R.id.ll_client).performClick();
        Sales.pickCustomer(detail);
        detail.findViewById(R.id.title_edit).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Stock falls by the saved quantities, 10−5 and 10−1, and the totals add both lines: 30+4
        // sold, 10+1 cost, 23 profit, received in full.
        assertEquals(5f, Sales.stock("苹果"), 0);
        assertEquals(9f, Sales.stock("香蕉"), 0);
        TableOrder o = Sales.stored("o1");
        assertEquals("34.0 11.0 23.0 34.0 c-张三", o.getSales_price() + " " + o.getCost_price() + " " + o.getProfit()
                + " " + o.getRealReceive() + " " + o.getCustom_id());
        assertEquals(2, DbManage.manager.selector(TableOrderGoods.class).where("order_id", "=", "o1").count());
    }

    @Test
    public void quantityAboveStockIsCutWhenNegativeStockIsOff() throws Exception {
        // The batch holds 4; with negativeStock off, a quantity of 9 is refused with a toast and
        // cut to the 4 available, and saving leaves 0 in stock.
        Sales.order("o1", Sales.batch("苹果", 4, 2, 5), 2, null);
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "negativeStock", false);
        OrderDetailActivity detail = detail(list("全部(1)"));
        detail.onWindowFocusChanged(true);
        TextView number = Sales.row(detail, R.id.lv_goods, 0).findViewById(R.id.tv_number);
        number.requestFocus();
        number.setText("9");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("4.0", number.getText().toString());
        detail.findViewById(R.id.title_edit).performClick();
        assertEquals(0f, Sales.stock("苹果"), 0);
    }

    @Test
    public void deletingTheLastLineOrTheOrderGivesStockBack() throws Exception {
        TableBatch b = Sales.batch("苹果", 10, 2, 5);
        Sales.order("o1", b, 3, null);
        OrderDetailActivity detail = detail(list("全部(1)"));
        // Deleting the only line zeroes the total; saving then leaves no order row counted, puts
        // stock back at 10, and marks the line isDelete 1 rather than removing it.
        Sales.row(detail, R.id.lv_goods, 0).findViewById(R.id.deleteView).performClick();
        assertEquals("0", text(detail, R.id.tv_price));
        detail.findViewById(R.id.title_edit).performClick();
        assertEquals(10f, Sales.stock("苹果"), 0);
        assertEquals(0, DbManage.manager.selector(TableOrder.class).count());
        assertEquals(1, DbManage.manager.selector(TableOrderGoods.class).where("isDelete", "=", 1).count());

        Sales.order("o2", b, 2, null);
        detail = detail(list("全部(1)"));
        // Deleting from the title asks for confirmation, closes the screen, returns stock, and
        // keeps o2 marked isDelete 1 with its line marked too, making two deleted lines.
        detail.findViewById(R.id.title_delete).performClick();
        assertTrue(Sales.dialogText().contains("您是否确定删除该条记录？"));
        Sales.clickInDialog("确定");
        assertTrue(detail.isFinishing());
        assertEquals(10f, Sales.stock("苹果"), 0);
        assertEquals(1, Sales.stored("o2").getIsDelete());
        assertEquals(2, DbManage.manager.selector(TableOrderGoods.class).where("isDelete", "=", 1).count());
    }

    @Test
    public void aLineUntickedInTheChooserIsDeletedOnSave() throws Exception {
        Sales.order("o1", Sales.batch("苹果", 10, 2, 5), 2, null);
        Sales.batch("香蕉", 10, 1, 4);
        OrderDetailActivity detail = detail(list("全部(1)"));
        Sales.row(detail, R.id.lv_goods, 1).findViewById(R.id.tv_add).performClick();
        ChooseGoodsActivity add = Sales.next(detail, ChooseGoodsActivity.class);
        // 苹果 comes ticked; unticking it alone is refused at 下一步, then 香蕉 is ticked
        Sales.tick(add, "苹果");
        Sales.tick(add, "香蕉");
        Sales.giveBack(detail, add);
        detail.findViewById(R.id.title_edit).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        TableOrder o = Sales.stored("o1");
        // Only the banana line survives: sold 4, cost 1, profit 3, and the apple units go back to
        // stock.
        assertEquals("4.0 1.0 3.0", o.getSales_price() + " " + o.getCost_price() + " " + o.getProfit());
        assertEquals(1, DbManage.manager.selector(TableOrderGoods.class).where("order_id", "=", "o1").and("isDelete", "=", 0).count());
        assertEquals(10f, Sales.stock("苹果"), 0);
    }

    @Test
    public void anOrderWhoseLinesAreAllReplacedIsKept() throws Exception {
        Sales.order("o1", Sales.batch("苹果", 10, 2, 5), 2, null);
        Sales.batch("香蕉", 10, 1, 4);
        OrderDetailActivity detail = detail(list("全部(1)"));
        // After the only line is deleted, row 0 is the add row.
        Sales.row(detail, R.id.lv_goods, 0).findViewById(R.id.deleteView).performClick();
        Sales.row(detail, R.id.lv_goods, 0).findViewById(R.id.tv_add).performClick();
        ChooseGoodsActivity add = Sales.next(detail, ChooseGoodsActivity.class);
        Sales.tick(add, "香蕉");
        Sales.giveBack(detail, add);
        assertEquals("香蕉 ", Sales.texts(Sales.row(detail, R.id.lv_goods, 0).findViewById(R.id.tv_name)));
        // Replacing every line keeps the order: its total becomes banana's 4, apple stock returns
        // to 10 and banana stock drops to 9.
        detail.findViewById(R.id.title_edit).performClick();
        assertEquals("4.0", "" + Sales.stored("o1").getSales_price());
        assertEquals(10f, Sales.stock("苹果"), 0);
        assertEquals(9f, Sales.stock("香蕉"), 0);
    }
}
