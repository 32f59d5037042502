/*
 * Drives the supplier screens through Robolectric and checks both what they show and what they
 * store in the local database. Each test enters either through the drawer's supplier list, or
 * through the stock-in supplier picker once Screens.signedIn has set up the tables. Activities
 * started for a result are taken with next, and their results are handed back by hand with
 * receiveResult. Rows are saved straight into DbManage.manager, and Screens.reload or a
 * pause-to-resume cycle then makes the list read them again. The payment test traces how the list,
 * the detail screen and the pay dialog derive debt from batches and earlier paybacks.
 */
package com.sysazo.inventory.clients;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.ChooseSupplierActivity;
import com.sysazo.inventory.activity.SupplierActivity;
import com.sysazo.inventory.activity.SupplierAddActivity;
import com.sysazo.inventory.activity.SupplierDetailActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.sqlite.TableSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.clickInDialog;
import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static com.sysazo.inventory.clients.Screens.row;
import static com.sysazo.inventory.clients.Screens.save;
import static com.sysazo.inventory.clients.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupplierJobsTest {

    @Test
    public void addsASupplierAfterItsChecksThenEditsAndDeletesIt() throws Exception {
        // Drawer row 4 must start SupplierActivity; openList asserts the started class and waits
        // until the list adapter is set.
        ActivityController<SupplierActivity> list = Screens.openList(4, SupplierActivity.class);
        click(list.get(), R.id.title_bar_add);
        SupplierAddActivity add = next(list.get(), SupplierAddActivity.class);
        assertEquals("新建供应商", text(add, R.id.title_bar_name));
        // With every field empty, the first tap is stopped by the check on the supplier name.
        click(add, R.id.tv_next);
        assertEquals("供应商名称不能为空!", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "华联批发");
        // The eleven-digit "12345678901" fails the mobile-number check, and "12-34" then fails the
        // landline check, so "0571-8765432" is the first number that passes.
        type(add, R.id.et_tel, "12345678901");
        click(add, R.id.tv_next);
        assertEquals("您输入的手机号不正确!", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_tel, "12-34");
        click(add, R.id.tv_next);
        assertEquals("您输入的电话不正确！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_tel, "0571-8765432");
        type(add, R.id.et_number, "hl-wx");
        // The text typed into et_total_price is what the supplier row stores as its address, as
        // the assertion below shows.
        type(add, R.id.et_total_price, "批发市场8号");
        click(add, R.id.tv_next);
        assertEquals("添加供应商成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // findFirst is unambiguous here because this is the only supplier in the table.
        TableSupplier saved = DbManage.manager.findFirst(TableSupplier.class);
        assertEquals("0571-8765432", saved.getTel());
        assertEquals("hl-wx", saved.getWeChat());
        assertEquals("批发市场8号", saved.getAddress());

        SupplierDetailActivity detail = openDetail(list, 0);
        assertEquals("供应商详情", text(detail, R.id.title_bar_name));
        assertEquals("华联批发", text(detail, R.id.tv_name));
        // Editing the bank field and then pressing back brings up a confirm dialog, and the edit
        // is saved only after its confirm button is pressed.
        type(detail, R.id.tv_bank, "6222 0000");
        click(detail, R.id.title_bar_back);
        clickInDialog("确定");
        assertTrue(detail.isFinishing());
        assertEquals("6222 0000", DbManage.manager.findFirst(TableSupplier.class).getBank_card());

        detail = openDetail(list, 0);
        assertEquals("6222 0000", text(detail, R.id.tv_bank));
        // On the detail screen the title-bar add button deletes the supplier once confirmed; the
        // row stays in the table with isDelete set to 1, and the reloaded list counts 0 suppliers.
        click(detail, R.id.title_bar_add);
        clickInDialog("确定");
        assertTrue(detail.isFinishing());
        assertEquals(1, DbManage.manager.findFirst(TableSupplier.class).getIsDelete());
        Screens.reload(list);
        assertEquals("供应商总数:0", text(list.get(), R.id.tv_total_num));
    }

    @Test
    public void theStockInPickerAddsEditsAndDeletesSuppliers() throws Exception {
        // signedIn opens the main screen only so the tables exist, because this picker is started
        // with a plain intent rather than from the drawer.
        Screens.signedIn();
        ActivityController<ChooseSupplierActivity> chooser = Robolectric.buildActivity(ChooseSupplierActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseSupplierActivity.class)).setup();
        click(chooser.get(), R.id.title_bar_add);
        SupplierAddActivity add = next(chooser.get(), SupplierAddActivity.class);
        type(add, R.id.et_name, "百货公司");
        click(add, R.id.tv_next);
        // Robolectric does not deliver activity results itself, so the add screen's result is
        // passed to the chooser here; the chooser then finishes with result code 1 and the new
        // supplier under the "supplier" extra.
        shadowOf(chooser.get()).receiveResult(shadowOf(chooser.get()).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(1, shadowOf(chooser.get()).getResultCode());
        TableSupplier chosen = (TableSupplier) shadowOf(chooser.get()).getResultIntent().getSerializableExtra("supplier");
        assertEquals("百货公司", chosen.getName());
        assertTrue(chooser.get().isFinishing());

        // A fresh chooser is built because the first one finished after returning its choice.
        chooser = Robolectric.buildActivity(ChooseSupplierActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseSupplierActivity.class)).setup();
        ListView lv = chooser.get().findViewById(R.id.lv_supplier);
        // The edit icon on a row opens the same add screen in edit mode.
        row(lv, 0).findViewById(R.id.iv_edit).performClick();
        SupplierAddActivity edit = next(chooser.get(), SupplierAddActivity.class);
        assertEquals("编辑供应商", text(edit, R.id.title_bar_name));
        type(edit, R.id.et_name, "百货总店");
        click(edit, R.id.tv_next);
        assertEquals("百货总店", DbManage.manager.findFirst(TableSupplier.class).getName());
        // The edit changed the existing row rather than inserting a second one.
        assertEquals(1, DbManage.manager.selector(TableSupplier.class).count());

        // The activity is not recreated, so lv still refers to the chooser's list, and the restart
        // makes it reload from the database.
        chooser.pause().stop().restart().resume();
        assertEquals("百货总店", text(row(lv, 0), R.id.tv_name));
        row(lv, 0).findViewById(R.id.iv_edit).performClick();
        edit = next(chooser.get(), SupplierAddActivity.class);
        // The title-bar add button on the edit screen deletes the supplier after confirmation,
        // which empties the chooser's list.
        click(edit, R.id.title_bar_add);
        clickInDialog("确定");
        assertTrue(edit.isFinishing());
        chooser.pause().stop().restart().resume();
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void paysASupplierWithinWhatIsOwed() throws Exception {
        ActivityController<SupplierActivity> list = Screens.openList(4, SupplierActivity.class);
        TableSupplier supplier = new TableSupplier();
        supplier.setOnlyId("s-1");
        supplier.setName("华联批发");
        supplier.setUid(Screens.UID);
        save(supplier);
        // The two batches total 500 + 100 = 600 in purchases, with a discount of 20 and 300 + 100
        // = 400 paid at purchase.
        batch(500, 20, 300);
        batch(100, 0, 100);
        TablePaybackSupplier earlier = new TablePaybackSupplier();
        earlier.setOnlyId("ps-1");
        earlier.setSupplierID("s-1");
        earlier.setPayAmount(50);
        earlier.setUId(Screens.UID);
        // With this earlier payback of 50, the paid figure is 400 + 50 = 450 and the debt is 600 -
        // 20 - 450 = 130.
        save(earlier);

        Screens.reload(list);
        assertEquals("总采购金额:600", text(list.get(), R.id.tv_total_money));
        assertEquals("应付款:130", text(list.get(), R.id.tv_sure_pay));
        assertEquals("已付款:450", text(list.get(), R.id.tv_pay));
        assertEquals("应付款:130", text(row(list.get().findViewById(R.id.country_lvcountry), 0), R.id.tv_pay));

        SupplierDetailActivity detail = openDetail(list, 0);
        assertEquals("欠款:130", text(detail, R.id.tv_total_pay));
        click(detail, R.id.tv_payment);
        Dialog pay = ShadowDialog.getLatestDialog();
        TextView amount = pay.findViewById(R.id.tv_pay);
        // The pay dialog opens with the full debt of 130 filled in.
        assertEquals("130", amount.getText().toString());
        // Asking for 130.01, one cent above the debt, is rejected with a toast, and so is an empty
        // amount.
        amount.setText("130.01");
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("您所还金额已超过实际欠款，请重新输入。", ShadowToast.getTextOfLatestToast());
        amount.setText("");
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("您当前没有欠款", ShadowToast.getTextOfLatestToast());

        // Waits until the main screen's sync has stored the cash payment type, so the picker has
        // that row to show.
        Screens.payType("现金");
        pay.findViewById(R.id.payWayLayout).performClick();
        // Opens the pay-type picker from payWayLayout, taps the cash row and hands the picker's
        // result back to the detail screen.
        Screens.pickPayType(detail, "现金");
        amount.setText("30");
        pay.findViewById(R.id.tv_commit).performClick();
        // The new payback is found by excluding the earlier one, "ps-1".
        TablePaybackSupplier paid = DbManage.manager.selector(TablePaybackSupplier.class).where("onlyId", "!=", "ps-1").findFirst();
        assertEquals("s-1", paid.getSupplierID());
        assertEquals(30f, paid.getPayAmount(), 0);
        // The payback stores the chosen type's onlyId as its pay way, not the type's name.
        assertEquals(Screens.payType("现金").getOnlyId(), paid.getPayWay());
        // Paying 30 lowers the debt from 130 to 100.
        assertEquals("应付款: 100", text(detail, R.id.tv_total_pay));

        click(detail, R.id.tv_list_btn_pay);
        ListView records = detail.findViewById(R.id.lv_record);
        // The record list holds both the earlier payback and the new one, and row 0 is the newest.
        assertEquals(2, records.getAdapter().getCount());
        View latest = row(records, 0);
        assertEquals("付款金额:30", text(latest, R.id.tv_real_total));
        assertEquals("付款方式:现金", text(latest, R.id.tv_stock));
        // Deleting the record sets its isDelete flag instead of removing the row, and the debt
        // goes back to 130.
        latest.findViewById(R.id.deleteView).performClick();
        assertEquals("欠款:130", text(detail, R.id.tv_total_pay));
        assertEquals(1, DbManage.manager.selector(TablePaybackSupplier.class).where("isDelete", "=", 1).count());
    }

    @Test
    public void aFilteredListOpensTheSupplierTapped() throws Exception {
        ActivityController<SupplierActivity> list = Screens.openList(4, SupplierActivity.class);
        // Each supplier's onlyId is "s-" followed by its name, so the two ids differ.
        for (String name : new String[]{"华联批发", "百货公司"}) {
            TableSupplier supplier = new TableSupplier();
            supplier.setOnlyId("s-" + name);
            supplier.setName(name);
            supplier.setUid(Screens.UID);
            save(supplier);
        }
        Screens.reload(list);
        // Filtering with "hl" leaves a single row.
        type(list.get(), R.id.filter_edit, "hl");
        ListView lv = list.get().findViewById(R.id.country_lvcountry);
        assertEquals(1, lv.getAdapter().getCount());
        // The tap uses the position in the filtered list, and the detail screen must open the
        // supplier in that row.
        lv.performItemClick(row(lv, 0), 0, 0);
        assertEquals("华联批发", text(next(list.get(), SupplierDetailActivity.class), R.id.tv_name));
    }

    /**
     * Saves a batch for supplier "s-1" with the given purchase total, discount and amount paid;
     * System.nanoTime keeps each onlyId distinct.
     */
    private static void batch(float total, float discount, float paid) throws Exception {
        TableBatch batch = new TableBatch();
        batch.setOnlyId("b-" + System.nanoTime());
        batch.setSupplier_id("s-1");
        batch.setGoodName("苹果");
        batch.setPurchase_totle_price(total);
        batch.setDiscount(discount);
        batch.setRealPayMoney(paid);
        batch.setPurchase_number(10);
        batch.setStock_number(10);
        batch.setUid(Screens.UID);
        save(batch);
    }



    /**
     * Reloads the list before tapping so it shows the rows just saved, then returns the detail
     * screen the tap started.
     */
    private static SupplierDetailActivity openDetail(ActivityController<SupplierActivity> list, int position) throws Exception {
        Screens.reload(list);
        ListView lv = list.get().findViewById(R.id.country_lvcountry);
        lv.performItemClick(row(lv, position), position, 0);
        return next(list.get(), SupplierDetailActivity.class);
    }
}
