/*
 * Drives the expense screens through Robolectric from the main screen and its drawer. Checks the
 * toasts they show and the TableExpend rows they store. Tests wait for the category grid's adapter
 * before clicking it, and its last cell opens the category settings. Screens reached by a click or
 * by Screens.drawer are opened from the started intent. Screens.returnTo is called on a screen's
 * controller when a test goes back to it, and the reloaded values are read after that. expense
 * builds rows for today at a given hour and leaves saving to the caller.
 */
package com.sysazo.inventory.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.AddExpendClassifyActivity;
import com.sysazo.inventory.activity.EditExpendActivity;
import com.sysazo.inventory.activity.ExpendActivity;
import com.sysazo.inventory.activity.ExpendListActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.SetActivity;
import com.sysazo.inventory.activity.SetExpendClassifyActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableExpend;
import com.sysazo.inventory.sqlite.TableExpendClassify;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording, browsing, editing and deleting expenses and managing their categories. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

    @Test
    public void anExpenseIsRecordedFromTheMainScreenAfterItsChecks() throws Exception {
        MainActivity main = Screens.main().get();
        // The main screen's expense button opens the recording screen.
        main.findViewById(R.id.tv_expend).performClick();
        ExpendActivity screen = next(main, ExpendActivity.class);
        GridView grid = screen.findViewById(R.id.mGridView);
        // the stand-in's eight starting categories and the trailing settings cell
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9));

        // Saving with no category picked is refused first.
        screen.findViewById(R.id.mOverView).performClick();
        assertEquals("请选择分类图标", ShadowToast.getTextOfLatestToast());
        // Picks grid position 1, the category saved below as 交通 with type id 2.
        grid.performItemClick(null, 1, 1);
        screen.findViewById(R.id.mOverView).performClick();
        assertEquals("请填写支出金额", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote a row.
        assertEquals(0, DbManage.manager.selector(TableExpend.class).count());

        // the date wheels: day 1 of this month
        screen.findViewById(R.id.mDateLayout).performClick();
        // The wheel row is the second child of the dialog's root view, and the day wheel is the
        // third view in it. Clicking the second view of the root's third child confirms.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((WheelView) ((ViewGroup) wheels.getChildAt(1)).getChildAt(2)).setCurrentItem(0);
        ((ViewGroup) wheels.getChildAt(2)).getChildAt(1).performClick();
        // A month pattern with a literal 01 gives the first of this month in the same form as the
        // date field.
        String first = new SimpleDateFormat("yyyy-MM-01").format(new Date());
        assertEquals(first, ((TextView) screen.findViewById(R.id.mDateTextView)).getText().toString());
        ((EditText) screen.findViewById(R.id.mPriceTextView)).setText("12.5");
        ((EditText) screen.findViewById(R.id.mDescTextView)).setText("打车");
        // With category, amount and date set, the save goes through and the screen finishes.
        screen.findViewById(R.id.mOverView).performClick();
        assertTrue(screen.isFinishing());
        TableExpend saved = DbManage.manager.selector(TableExpend.class).findFirst();
        assertEquals("交通", saved.getName());
        assertEquals("2", saved.getTypeid());
        assertEquals(12.5f, saved.getMoney(), 0.001f);
        assertEquals("打车", saved.getRemark());
        // The row belongs to the user id kept in preferences.
        assertEquals(SPUtils.get(main, "用户id", ""), saved.getUid());
        // The stored date keeps the picked day.
        assertEquals(first, new SimpleDateFormat("yyyy-MM-dd").format(saved.getDateStr()));
    }

    @Test
    public void expensesCountInTheProfitOnlyWhileTheSwitchIsOn() throws Exception {
        ActivityController<MainActivity> controller = Screens.main();
        MainActivity main = controller.get();
        // A 30 expense today at 00:00, with no sales.
        DbManage.manager.save(expense(main, "餐饮", 30f, 0));
        TextView profit = main.findViewById(R.id.tv_profit);

        // Drawer entry 9 starts the settings screen.
        Screens.drawer(main, 9);
        SetActivity settings = next(main, SetActivity.class);
        // One click turns the expense switch on in preferences.
        settings.findViewById(R.id.expendLayout).performClick();
        assertEquals(true, SPUtils.get(settings, "expendIsOpen", false));
        // Back on the main screen, profit is 0 sales - 30 expense = -30, and the expense total is
        // shown.
        Screens.returnTo(controller);
        assertEquals("-30", profit.getText().toString());
        assertEquals("支出:30", ((TextView) main.findViewById(R.id.tv_expend_top)).getText().toString());

        // The same settings screen turns the switch off. The main screen then leaves the expense
        // out of the profit and hides its label.
        settings.findViewById(R.id.expendLayout).performClick();
        assertEquals(false, SPUtils.get(settings, "expendIsOpen", true));
        Screens.returnTo(controller);
        assertEquals("0", profit.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_expend_top).getVisibility());
    }

    @Test
    public void expensesAreListedEditedAndDeleted() throws Exception {
        MainActivity main = Screens.main().get();
        // Today's rows are 10 at 08:00 and 5.5 at 09:00, and the 4 row is moved a day back before
        // it is saved.
        DbManage.manager.save(expense(main, "餐饮", 10f, 8));
        DbManage.manager.save(expense(main, "交通", 5.5f, 9));
        TableExpend yesterday = expense(main, "水电", 4f, 9);
        // 24 × 3600 × 1000 ms is one day.
        yesterday.setDateStr(new Date(yesterday.getDateStr().getTime() - 24 * 3600 * 1000L));
        DbManage.manager.save(yesterday);
        Screens.drawer(main, 2);
        ActivityController<ExpendListActivity> controller = Robolectric.buildActivity(ExpendListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ExpendListActivity list = controller.get();
        ListView rows = list.findViewById(R.id.listView);
        TextView total = list.findViewById(R.id.tvAnalysis);
        // Only today's rows count: 10 + 5.5 = 15.5.
        assertEquals("总计花费：15.5元", total.getText().toString());

        // the newest first: the 09:00 交通 row opens for editing
        row(rows, 0).findViewById(R.id.dataLayout).performClick();
        EditExpendActivity edit = next(list, EditExpendActivity.class);
        GridView grid = edit.findViewById(R.id.mGridView);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null));
        EditText price = edit.findViewById(R.id.mPriceTextView);
        // The edit screen opens with the row's amount.
        assertEquals("5.5", price.getText().toString());
        // the settings cell opens the category settings with the list they need
        grid.performItemClick(null, 8, 8);
        SetExpendClassifyActivity classify = next(edit, SetExpendClassifyActivity.class);
        assertEquals(8, ((ListView) classify.findViewById(R.id.listView)).getAdapter().getCount());
        // Position 2 is the category saved as 房租 with type id 3.
        grid.performItemClick(null, 2, 2);
        price.setText("20");
        edit.findViewById(R.id.mOverView).performClick();
        assertTrue(edit.isFinishing());

        // saved under the picked day, so it now lists after the 08:00 row
        Screens.returnTo(controller);
        // After the edit, today is 10 + 20 = 30.
        assertEquals("总计花费：30元", total.getText().toString());
        assertEquals("房租", ((TextView) row(rows, 1).findViewById(R.id.nameView)).getText().toString());
        assertEquals("3", DbManage.manager.selector(TableExpend.class).where("name", "=", "房租").findFirst().getTypeid());

        // Deleting the 餐饮 row marks it isDelete = 1 rather than removing it, and today's total
        // drops to 20.
        row(rows, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals("总计花费：20元", total.getText().toString());
        assertEquals(1, DbManage.manager.selector(TableExpend.class).where("isDelete", "=", 1).and("name", "=", "餐饮").count());

        // the arrow steps back a day
        list.findViewById(R.id.iv_data_left).performClick();
        // Yesterday holds only the 4 row.
        assertEquals("总计花费：4元", total.getText().toString());
        list.findViewById(R.id.title_bar_add).performClick();
        // The add button starts the recording screen.
        next(list, ExpendActivity.class);

        // a calendar range needs a picked date
        list.findViewById(R.id.title_bar_calendar).performClick();
        // Submitting the calendar popup with no date picked is refused.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.submitView).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditKeepsItsTypedPriceAndPickedCategoryAfterTheCategorySettings() throws Exception {
        MainActivity main = Screens.main().get();
        DbManage.manager.save(expense(main, "交通", 5.5f, 9));
        Screens.drawer(main, 2);
        ExpendListActivity list = Robolectric.buildActivity(ExpendListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        row((ListView) list.findViewById(R.id.listView), 0).findViewById(R.id.dataLayout).performClick();
        ActivityController<EditExpendActivity> controller = Robolectric.buildActivity(EditExpendActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        EditExpendActivity edit = controller.get();
        GridView grid = edit.findViewById(R.id.mGridView);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null));
        // The category and price are set before leaving for the category settings.
        grid.performItemClick(null, 2, 2);
        EditText price = edit.findViewById(R.id.mPriceTextView);
        price.setText("20");
        grid.performItemClick(null, 8, 8);
        // Keeps the adapter shown before returning, so the wait below lasts until the grid is
        // rebuilt.
        Object before = grid.getAdapter();
        Screens.returnTo(controller);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != before));
        // The rebuilt grid keeps the typed price and the pick at position 2.
        assertEquals("20", price.getText().toString());
        assertTrue(((TableExpendClassify) grid.getAdapter().getItem(2)).isCheck);
        edit.findViewById(R.id.mOverView).performClick();
        TableExpend saved = DbManage.manager.selector(TableExpend.class).findFirst();
        // Saving stores 20 under 房租.
        assertEquals(20f, saved.getMoney(), 0.001f);
        assertEquals("房租", saved.getName());
    }

    @Test
    public void categoriesAreDeletedAndAddedOnTheBackend() throws Exception {
        MainActivity main = Screens.main().get();
        main.findViewById(R.id.tv_expend).performClick();
        ActivityController<ExpendActivity> controller = Robolectric.buildActivity(ExpendActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GridView grid = controller.get().findViewById(R.id.mGridView);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null));
        // The last of the nine cells opens the category settings.
        grid.performItemClick(null, 8, 8);
        SetExpendClassifyActivity settings = next(controller.get(), SetExpendClassifyActivity.class);
        ListView active = settings.findViewById(R.id.listView);
        ListView deleted = settings.findViewById(R.id.listView1);

        // Deleting the first category moves it from the active list to the deleted one, leaving 7
        // active and 1 deleted.
        row(active, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(7, active.getAdapter().getCount());
        assertEquals(1, deleted.getAdapter().getCount());

        settings.findViewById(R.id.title_bar_add).performClick();
        AddExpendClassifyActivity add = next(settings, AddExpendClassifyActivity.class);
        GridView icons = add.findViewById(R.id.mGridView);
        assertTrue(TestSupport.waitFor(() -> icons.getAdapter().getCount() == 9));
        add.findViewById(R.id.title_bar_add).performClick();
        // Saving checks the name first, then the icon.
        assertEquals("请输入类别名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("快递");
        add.findViewById(R.id.title_bar_add).performClick();
        assertEquals("请选择分类图标", ShadowToast.getTextOfLatestToast());
        icons.performItemClick(null, 6, 6);
        add.findViewById(R.id.title_bar_add).performClick();
        // The test waits for the add screen to finish, which it does with result code 1.
        assertTrue(TestSupport.waitFor(add::isFinishing));
        assertEquals(1, shadowOf(add).getResultCode());
        // Robolectric does not pass the result on by itself, so it is handed to settings, which
        // then lists 7 + 1 = 8.
        shadowOf(settings).receiveResult(add.getIntent(), 1, shadowOf(add).getResultIntent());
        assertEquals(8, active.getAdapter().getCount());

        settings.onBackPressed();
        assertTrue(TestSupport.waitFor(settings::isFinishing));
        // Back on the recording screen, the test waits for the reloaded grid: the new 快递 comes
        // first of nine cells, and 餐饮 is not among the eight categories.
        Screens.returnTo(controller);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 9 && name(grid, 0).equals("快递")));
        for (int i = 0; i < 8; i++) {
            assertFalse("餐饮".equals(name(grid, i)));
        }
    }

    private static String name(GridView grid, int position) {
        // The grid's items are categories, so this reads the name at a position.
        return ((TableExpendClassify) grid.getAdapter().getItem(position)).getName();
    }

    /** An expense of today at the given hour, as ExpendActivity saves it. */
    private static TableExpend expense(MainActivity main, String name, float money, int hour) {
        Calendar at = Calendar.getInstance();
        // Only the hour and minute are set, so the date stays today.
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        TableExpend expend = new TableExpend();
        expend.setUid((String) SPUtils.get(main, "用户id", ""));
        // The id joins the name and the hour, e.g. 餐饮8.
        expend.setExpendId(name + hour);
        expend.setName(name);
        expend.setMoney(money);
        expend.setDateStr(at.getTime());
        // Returned unsaved, so a caller can change the date before saving.
        return expend;
    }
}
