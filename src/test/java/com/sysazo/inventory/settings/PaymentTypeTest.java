/*
 * Tests the payment-type editor end to end under Robolectric. Each test signs in a fresh user
 * through Screens.main and waits until the main screen has filled the TableReceivableType table
 * from the backend. It then opens ReceivableTypeActivity, either from the settings drawer or
 * directly with the "isSetting" extra, edits rows through their fields and buttons, and submits
 * with tv_submit. Results are polled from the local table with TestSupport.waitFor because the
 * backend answers later. listed() filters by the user id saved in SPUtils, so it relies on the
 * sign-in done by Screens.main.
 */
package com.sysazo.inventory.settings;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.ReceivableTypeActivity;
import com.sysazo.inventory.activity.SetActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment types edited, added and deleted in the settings, through the backend, and picked where money changes hands. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTypeTest {

    @Test
    public void typesEditedInTheSettingsAreListedBackThroughTheBackendAndPicked() throws Exception {
        ActivityController<MainActivity> controller = Screens.main();
        MainActivity main = controller.get();
        // the main screen fills the types from the stand-in's starting four
        assertTrue(TestSupport.waitFor(() -> names(DbManage.manager.selector(TableReceivableType.class).where("isDelete", "=", 0).findAll()).size() == 4));

        // Drawer entry 9 is the settings screen; the settings row then opens the editor in its
        // editing mode.
        Screens.drawer(main, 9);
        SetActivity settings = next(main, SetActivity.class);
        settings.findViewById(R.id.page_receivable_type_view).performClick();
        ReceivableTypeActivity screen = next(settings, ReceivableTypeActivity.class);
        ListView list = screen.findViewById(R.id.receivableTypesView);
        // 8 slots, the saved ones first by name (银行卡 现金 支付宝 微信), then the "添加" row
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("银行卡", name(list, 0).getText().toString());
        // no row offers 选择 here
        assertEquals(android.view.View.GONE, row(list, 0).findViewById(R.id.tv_choose).getVisibility());
        // Slot 3 held 微信 and is renamed, and slot 4 is the first blank slot, so it becomes a new
        // type.
        type(name(list, 3), "微信支付");
        type(name(list, 4), "会员卡");
        row(list, 0).findViewById(R.id.deleteView).performClick();
        row(list, 8).findViewById(R.id.tv_add).performClick();
        row(list, 9).findViewById(R.id.tv_add).performClick();
        type(name(list, 8), "代金券");
        type(name(list, 9), "赊账");
        row(list, 9).findViewById(R.id.deleteView).performClick();
        // Checked before submitting, after the two rows added at positions 8 and 9 and the two
        // deletions above.
        assertEquals(10, list.getAdapter().getCount());
        screen.findViewById(R.id.tv_submit).performClick();
        // Submitting closes the editor at once, while the backend answers arrive afterwards, which
        // is why the table is polled next.
        assertTrue(screen.isFinishing());
        // every change answered: the new rows are kept under the user, 赊账 among them as deleted
        assertTrue(TestSupport.waitFor(() -> DbManage.manager.selector(TableReceivableType.class).count() == 7
                && listed().size() == 5 && listed().contains("微信支付") && !listed().contains("银行卡")));

        // the next start of the main screen takes the list from the stand-in again
        Screens.returnTo(controller);
        // Seven stored rows: the four starting types with 银行卡 flagged deleted, plus 会员卡, 代金券 and
        // 赊账 with 赊账 flagged deleted. listed() drops both flagged rows and leaves five.
        assertTrue(TestSupport.waitFor(() -> DbManage.manager.selector(TableReceivableType.class).count() == 7));
        List<String> fromBackend = listed();
        assertEquals(5, fromBackend.size()); // 赊账 was sent as deleted
        // The three kept starting types come first in this order, while the two new ones are
        // checked as a set because their relative order is not asserted.
        assertEquals("[现金, 微信支付, 支付宝]", fromBackend.subList(0, 3).toString());
        assertTrue(fromBackend.subList(3, 5).containsAll(java.util.Arrays.asList("会员卡", "代金券")));

        // picked from the stock-in screen
        main.findViewById(R.id.tv_stock).performClick();
        // Opened from the stock-in screen without "isSetting", the same activity is a picker: five
        // rows, the live types only, with no blank slots and no add row.
        StockActivity stock = next(main, StockActivity.class);
        stock.findViewById(R.id.ll_receivable_type).performClick();
        ReceivableTypeActivity picker = next(stock, ReceivableTypeActivity.class);
        ListView choices = picker.findViewById(R.id.receivableTypesView);
        assertEquals(5, choices.getAdapter().getCount());
        // Row 1 is 微信支付 in the order checked above; tapping its iv_choose closes the picker with
        // result code 291.
        row(choices, 1).findViewById(R.id.iv_choose).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(291, shadowOf(picker).getResultCode());
        // The picker's result code and intent are passed to the stock screen by hand, which then
        // shows the chosen name in et_receivable_type.
        shadowOf(stock).receiveResult(picker.getIntent(), 291, shadowOf(picker).getResultIntent());
        assertEquals("微信支付", ((TextView) stock.findViewById(R.id.et_receivable_type)).getText().toString());
    }

    @Test
    public void aChangeTheBackendRefusesIsToldAndNotSaved() throws Exception {
        ActivityController<MainActivity> controller = Screens.main();
        // Waiting for the four starting rows makes sure the main screen's own fetch is done before
        // the user id is cleared.
        assertTrue(TestSupport.waitFor(() -> DbManage.manager.selector(TableReceivableType.class).count() == 4));
        // signed out meanwhile: the stand-in answers "请先登录"
        SPUtils.put(controller.get(), "用户id", "");
        ReceivableTypeActivity screen = Robolectric.buildActivity(ReceivableTypeActivity.class,
                new android.content.Intent(controller.get(), ReceivableTypeActivity.class).putExtra("isSetting", true)).setup().get();
        ListView list = screen.findViewById(R.id.receivableTypesView);
        assertEquals(9, list.getAdapter().getCount());
        // Renaming the first type gives the screen one change to send.
        type(name(list, 0), "现金券");
        screen.findViewById(R.id.tv_submit).performClick();
        // The refusal arrives asynchronously, so the latest toast is polled until it shows the
        // backend's message.
        assertTrue(TestSupport.waitFor(() -> "请先登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // A refused change must leave no row with the new name in the local table.
        assertEquals(0, DbManage.manager.selector(TableReceivableType.class).where("receivableName", "=", "现金券").count());
    }

    @Test
    public void aRecycledRowRenamesOnlyTheTypeItShows() throws Exception {
        ActivityController<MainActivity> controller = Screens.main();
        assertTrue(TestSupport.waitFor(() -> DbManage.manager.selector(TableReceivableType.class).count() == 4));
        ReceivableTypeActivity screen = Robolectric.buildActivity(ReceivableTypeActivity.class,
                new android.content.Intent(controller.get(), ReceivableTypeActivity.class).putExtra("isSetting", true)).setup().get();
        ListView list = screen.findViewById(R.id.receivableTypesView);
        // the row that showed 银行卡 is scrolled off and shows 微信 instead
        android.view.View recycled = row(list, 0);
        // Row 0's view is passed as the convert view, so the adapter rebinds it to position 3 as
        // scrolling would; text typed into it afterwards must change only position 3's type.
        list.getAdapter().getView(3, recycled, list);
        type((EditText) recycled.findViewById(R.id.receivableNameView), "微信支付");
        // A fresh view for position 0 still shows 银行卡, so the edit did not reach the type the
        // recycled view showed first.
        assertEquals("银行卡", name(list, 0).getText().toString());
        screen.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestSupport.waitFor(() -> listed().contains("微信支付")));
        // After submitting, both names are listed, so the rename replaced 微信 and not 银行卡.
        assertTrue(listed().contains("银行卡"));
    }

    private static EditText name(ListView list, int position) {
        return row(list, position).findViewById(R.id.receivableNameView);
    }

    /** Types a name as the user does: into the focused field. */
    private static void type(EditText field, String text) {
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        field.setText(text);
    }

    /** The names the picker lists for the signed-in user, in its order. */
    private static List<String> listed() throws Exception {
        // Keeps rows not flagged deleted, with a non-empty name, belonging to the user id saved
        // under "用户id"; the result keeps the query's order, which the first test checks.
        return names(DbManage.manager.selector(TableReceivableType.class).where("isDelete", "=", 0)
                .and("receivableName", "!=", "").and("uid", "=", SPUtils.get(org.robolectric.RuntimeEnvironment.getApplication(), "用户id", "")).findAll());
    }

    private static List<String> names(List<TableReceivableType> rows) {
        List<String> names = new ArrayList<>();
        // A null result from findAll becomes an empty list, so the size checks inside waitFor read
        // zero instead of throwing.
        if (rows != null) {
            for (TableReceivableType row : rows) {
                names.add(row.getReceivableName());
            }
        }
        return names;
    }
}
