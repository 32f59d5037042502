/*
 * Drives the main screen under Robolectric against seeded local rows and checks what it shows and
 * what it starts. setUp signs in one uid, opens the database and zeroes two static fields of
 * MainActivity, and tearDown zeroes them again so no test leaves them set. The data tests build
 * supplier, goods, client, order and expense rows through seed and order, then compare the summary
 * labels and the three ranking pages. The start-up tests first run the splash screen through
 * splash so backend settings are stored, then check which dialog or activity each MainActivity
 * start produces.
 */
package com.sysazo.inventory.account;

import android.app.Application;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.AboutActivity;
import com.sysazo.inventory.activity.AdviceActivity;
import com.sysazo.inventory.activity.ChooseGoodsActivity;
import com.sysazo.inventory.activity.ClientActivity;
import com.sysazo.inventory.activity.ExpendActivity;
import com.sysazo.inventory.activity.ExpendListActivity;
import com.sysazo.inventory.activity.InventoryActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PersonActivity;
import com.sysazo.inventory.activity.SetActivity;
import com.sysazo.inventory.activity.SplashActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.activity.SupplierActivity;
import com.sysazo.inventory.activity.VipActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableExpend;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.account.Account.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its start: profit summary, rankings, drawer, prompts and gates. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Every seeded row carries this uid, and the start-up test counts payment types by it.
     */
    private static final String UID = "account-dash";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test; seed, the month start and the calendar taps are all derived from it.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn(UID);
        DbManage.init();
        // These static fields outlive one activity and one test, so they are reset before each
        // test and again after it.
        MainActivity.type = 0;
        MainActivity.number = 0;
    }

    @After
    public void tearDown() {
        MainActivity.type = 0;
        MainActivity.number = 0;
    }

    @Test
    public void profitSummaryForADayMonthYearAndPickedRange() throws Exception {
        // Seeds o1 and o2 today and o3 a year ago; o0, added next, falls on the first of this
        // month at midnight with no supplier, goods or client.
        seed();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        // o0 adds 7 to sales and 7 to profit with no cost or freight, so it moves the month, year
        // and range totals, but moves the day total only when today is the first.
        order("o0", null, null, null, first.getTime(), 1, 7, 0, 0);
        TableExpend expend = new TableExpend();
        expend.setUid(UID);
        expend.setMoney(10f);
        // An expense of 10 dated now; with expendIsOpen set it is shown in the header and taken
        // off profit.
        expend.setDateStr(new Date());
        DbManage.manager.save(expend);
        SPUtils.put(app, "expendIsOpen", true);
        // Example: on the 1st, o0 lies in today, so the day totals gain 7; on any other day they
        // gain 0.
        int firstDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 7 : 0;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Day: sales 100 + 50 = 150, cost 90 + 20 = 110, profit 150 - 110 - 5 freight - 10 expense
        // = 25.
        assertSummary(main, 150 + firstDay, 110, 25 + firstDay);
        assertEquals("运费:5", text(main, R.id.tv_freight));
        assertEquals("支出:10", text(main, R.id.tv_expend_top));
        main.findViewById(R.id.tv_title_month).performClick();
        // Month: o0 adds 7 to sales and profit, giving 157, 110 and 157 - 110 - 5 - 10 = 32.
        assertSummary(main, 157, 110, 32);
        main.findViewById(R.id.tv_title_year).performClick();
        // The year view holds the same orders, since o3 lies a full year back.
        assertSummary(main, 157, 110, 32);
        // Stepping forward from the current period is refused with a dialog and the totals stay
        // put.
        main.findViewById(R.id.iv_right).performClick();
        assertTrue(dialogTexts().contains("已到达最后日期！"));
        assertSummary(main, 157, 110, 32);
        // One year back only o3 counts: 30 sales, 10 cost, profit 20 with no freight or expense,
        // and the freight label is hidden.
        main.findViewById(R.id.iv_left).performClick();
        assertEquals(String.valueOf(today.get(Calendar.YEAR) - 1), text(main, R.id.tv_time_up));
        assertSummary(main, 30, 10, 20);
        assertEquals(View.GONE, main.findViewById(R.id.tv_freight).getVisibility());

        main.findViewById(R.id.title_calendar).performClick();
        // The range picker opens as a popup window, reached through the application shadow.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        // Submitting before any day is chosen only toasts a request to pick a date.
        picker.findViewById(R.id.submitView).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        View calendar = picker.findViewById(R.id.calendarView);
        // The popup's calendar is not laid out by the test run, so it is measured and placed at
        // 700 by 700 pixels to give tap real cell coordinates.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 700);
        // Picks the first of the month, then today, as the two ends of the range.
        tap(calendar, first);
        tap(calendar, today);
        picker.findViewById(R.id.submitView).performClick();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The title shows both ends joined by " - ", and the totals match the month view because
        // the range holds o0, o1, o2 and the expense.
        assertEquals(day.format(first.getTime()) + " - " + day.format(today.getTime()), text(main, R.id.tv_time_up));
        assertSummary(main, 157, 110, 32);
    }

    @Test
    public void rankingsBySupplierGoodsAndCustomerSortByTheTappedColumn() throws Exception {
        seed();
        // The three chart pages are fragments in this order: suppliers, goods, customers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        View suppliers = pages.get(0).getView();
        // The default order puts 乙 first; tapping the sales-amount header re-sorts so 甲, with 100
        // against 50, leads.
        assertRanking(suppliers, R.id.lv_custom_main, R.id.tv_supplier_name, "乙", "甲");
        suppliers.findViewById(R.id.ll_sales_money).performClick();
        assertRanking(suppliers, R.id.lv_custom_main, R.id.tv_supplier_name, "甲", "乙");
        ListView list = suppliers.findViewById(R.id.lv_custom_main);
        // The row texts show 100 sales and 10 profit from o1 alone, so o3 from a year ago is
        // outside the ranked period.
        assertEquals("甲|0|1|100|10|", Account.texts(list.getAdapter().getView(0, null, list)));

        // On the goods page the sales-volume header puts 茶 (100) ahead of 酒 (50).
        main.findViewById(R.id.tv_goods_charts).performClick();
        View goods = pages.get(1).getView();
        assertRanking(goods, R.id.lv_goods_main, R.id.tv_googs_name, "酒", "茶");
        goods.findViewById(R.id.ll_sales_volume).performClick();
        assertRanking(goods, R.id.lv_goods_main, R.id.tv_googs_name, "茶", "酒");

        // On the customer page the profit header puts 李 (30) ahead of 张 (10).
        main.findViewById(R.id.tv_custom_charts).performClick();
        View customers = pages.get(2).getView();
        assertRanking(customers, R.id.lv_custom_main, R.id.tv_custom_name, "张", "李");
        customers.findViewById(R.id.ll_profit).performClick();
        assertRanking(customers, R.id.lv_custom_main, R.id.tv_custom_name, "李", "张");
    }

    @Test
    public void theDrawerLeadsToEveryAreaAndExpiredFeaturesOfferRenewal() throws Exception {
        // Stores a past expiry date; the gated drawer rows and the profit panel below are expected
        // to offer renewal rather than open.
        SPUtils.put(app, "到期日期", "2020-01-31");
        SPUtils.put(app, "是否到期", 0);
        // Waits until the splash has stored invoicingEnable as false.
        splash(() -> !(Boolean) SPUtils.get(app, "invoicingEnable", true));
        // Marks the advert as already seen, as the start-up test shows the first start storing
        // this id, so the welcome dialog does not appear here.
        SPUtils.put(app, "advertiseId", "1");
        SPUtils.put(app, "userToVipNotify", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Eleven rows; row 0 is never clicked, and a null entry marks a row expected to show the
        // renewal dialog instead of starting an activity.
        assertEquals(11, drawer.getAdapter().getCount());
        Class<?>[] areas = {null, PersonActivity.class, ExpendListActivity.class, InventoryActivity.class,
                SupplierActivity.class, null, ClientActivity.class, null, AdviceActivity.class, SetActivity.class, AboutActivity.class};
        for (int i = 1; i < areas.length; i++) {
            drawer.performItemClick(null, i, i);
            if (areas[i] != null) {
                assertEquals(areas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertRenewalOffered(main);
            }
        }
        // The profit panel is gated the same way as the null drawer rows.
        main.findViewById(R.id.ll_profit).performClick();
        assertRenewalOffered(main);
        // The three action buttons open their screens even with the expired date.
        int[] buttons = {R.id.tv_stock, R.id.tv_sell, R.id.tv_expend};
        Class<?>[] screens = {StockActivity.class, ChooseGoodsActivity.class, ExpendActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast and keeps the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press straight after finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void theStartPullsPaymentTypesAndShowsTheAdvertOnceThenTheUpgradePromptEveryFewDays() throws Exception {
        // Runs the splash until an advert has been stored.
        splash(() -> !"".equals(SPUtils.get(app, "advertise", "")));
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start shows the welcome advert and stores its id; the second start below shows
        // the upgrade prompt instead.
        assertTrue(dialogTexts().contains("欢迎使用，开通贵宾可备份数据"));
        assertEquals("1", SPUtils.get(app, "advertiseId", ""));
        assertNull(shadowOf(first).getNextStartedService());
        // Payment types are stored in the background, so this polls until exactly 4 rows exist for
        // the uid.
        assertTrue(TestSupport.waitFor(() -> DbManage.manager.selector(TableReceivableType.class).where("uid", "=", UID).count() == 4));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second start shows the upgrade prompt; confirming it opens VipActivity and stores a
        // JSON object under userToVipNodify.
        assertTrue(dialogTexts().contains("升级贵宾即可使用云备份、订单打印等全部功能"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SPUtils.get(app, "userToVipNodify", "").toString().startsWith("{"));

        // A third start straight after shows no dialog, so the upgrade prompt is not repeated at
        // once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", dialogTexts());
    }

    @Test
    public void aVipIsRemindedToRenewNearTheEndAndToBackUpAfterThreeDays() throws Exception {
        // Waits until the splash has stored vipBackNodify.
        splash(() -> !"".equals(SPUtils.get(app, "vipBackNodify", "")));
        SPUtils.put(app, "advertiseId", "1");
        // A VIP whose expiry is 3 days away gets the renewal reminder, and confirming it opens
        // VipActivity.
        SPUtils.put(app, "是否是贵宾", 1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SPUtils.put(app, "到期日期", day.format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dialogTexts().contains("您的贵宾服务即将到期"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Expiry moves 30 days out so the renewal reminder no longer shows; the last backup is set
        // 5 days and one minute back, just past five whole days.
        SPUtils.put(app, "到期日期", day.format(new Date(System.currentTimeMillis() + 30 * 86400000L)));
        SPUtils.put(app, "备份时间", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 5 * 86400000L - 60000)));
        // One saved supplier row is the single record the reminder counts as not backed up.
        TableSupplier supplier = new TableSupplier();
        supplier.setOnlyId("s9");
        supplier.setUid(UID);
        DbManage.manager.save(supplier);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dialogTexts().contains("您已5天没有备份，有1条数据尚未备份"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        // The backup reminder leads to the profile screen.
        assertEquals(PersonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The splash stores the backend's settings; what it opens once its time is up is left unopened. */
    private void splash(TestSupport.Condition stored) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls the given condition until the backend settings have been stored.
        assertTrue(TestSupport.waitFor(stored));
        // Advances the main looper 6 seconds so the splash's delayed step fires.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Drops what the splash launched, so later getNextStartedActivity calls see only what
        // MainActivity starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Today: 甲/茶/张 sells 1 for 100 at cost 90 with freight 5; 乙/酒/李 sells 3 for 50 at cost 20. A year ago: 30 at cost 10. */
    private void seed() throws Exception {
        // Pairs of onlyId and name: rows 0-1 are suppliers, 2-3 goods, 4-5 clients, so pass i
        // builds supplier i, goods i+2 and client i+4.
        String[][] names = {{"s1", "甲"}, {"s2", "乙"}, {"g1", "茶"}, {"g2", "酒"}, {"c1", "张"}, {"c2", "李"}};
        for (int i = 0; i < 2; i++) {
            TableSupplier supplier = new TableSupplier();
            supplier.setOnlyId(names[i][0]);
            supplier.setName(names[i][1]);
            supplier.setUid(UID);
            DbManage.manager.save(supplier);
            TableGoods goods = new TableGoods();
            goods.setOnlyId(names[i + 2][0]);
            goods.setName(names[i + 2][1]);
            goods.setUid(UID);
            DbManage.manager.save(goods);
            TableClient client = new TableClient();
            client.setOnlyId(names[i + 4][0]);
            client.setName(names[i + 4][1]);
            client.setUid(UID);
            DbManage.manager.save(client);
        }
        order("o1", "s1", "g1", "c1", new Date(), 1, 100, 90, 5);
        order("o2", "s2", "g2", "c2", new Date(), 3, 50, 20, 0);
        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        // o3 falls a year back, so only the previous-year view includes it.
        order("o3", "s1", "g1", "c1", lastYear.getTime(), 1, 30, 10, 0);
    }

    /**
     * Saves one order and a single line whose id is the order id plus "-1"; freight sits on the
     * order only, and null ids are saved as given for o0.
     */
    private static void order(String id, String supplier, String goods, String client, Date when,
                              float number, float sales, float cost, float freight) throws Exception {
        TableOrder order = new TableOrder();
        order.setOnlyId(id);
        order.setUid(UID);
        order.setCustom_id(client);
        order.setCreate_time(when);
        order.setFreight(freight);
        order.setSales_price(sales);
        DbManage.manager.save(order);
        TableOrderGoods line = new TableOrderGoods();
        line.setOnlyId(id + "-1");
        line.setOrder_id(id);
        line.setSupplier_id(supplier);
        line.setGoods_id(goods);
        line.setUid(UID);
        line.setCreate_time(when);
        // Sales is a line total, not a unit price: o2 sells 3 units for 50 in all, and the day
        // summary adds 50.
        line.setNumber(number);
        line.setSales_volume(sales);
        line.setGood_cost(cost);
        // Line profit is sales minus cost: o1 gives 10, o2 gives 30, o3 gives 20.
        line.setProfit(sales - cost);
        DbManage.manager.save(line);
    }

    private static void assertSummary(MainActivity main, int sales, int cost, int profit) {
        // The profit label carries no prefix, unlike the sales and cost labels.
        assertEquals("销售额:" + sales, text(main, R.id.tv_sales_volume));
        assertEquals("成本:" + cost, text(main, R.id.tv_cost));
        assertEquals(String.valueOf(profit), text(main, R.id.tv_profit));
    }

    private static void assertRanking(View page, int listId, int nameId, String... names) throws Exception {
        final ListView list = page.findViewById(listId);
        final List<String> expected = Arrays.asList(names);
        // The page fills its list later, so this polls until the name column equals the expected
        // order.
        assertTrue(TestSupport.waitFor(() -> expected.equals(rows(list, nameId))));
    }

    private static List<String> rows(ListView list, int nameId) {
        List<String> rows = new ArrayList<>();
        // A list whose adapter is not yet set yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return rows;
    }

    private void assertRenewalOffered(MainActivity main) {
        // A gated item must start nothing; the renewal dialog appears instead, and its OK button
        // opens VipActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialogTexts().contains("您的贵宾服务已到期，续费后可继续使用此功能"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a day of the month the calendar shows (a 7-column grid under a row of weekday names). */
    private static void tap(View calendar, Calendar date) {
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index counts the blank cells before day 1 from Sunday. Example: a month
        // starting on a Wednesday (DAY_OF_WEEK 4) puts day 10 at 9 + 3 = 12, row 1, column 5.
        int cell = date.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Each cell is a seventh of the view; the first row holds weekday names, so rows shift
        // down by one and the 0.5 centres the tap. For cell 12 at 700 pixels: x = 5.5 × 100 = 550,
        // y = 2.5 × 100 = 250.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7f, y = (cell / 7 + 1.5f) * calendar.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, so the calendar reads a tap and not a
        // drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
