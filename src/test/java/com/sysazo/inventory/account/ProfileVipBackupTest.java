/*
 * Exercises the profile screen, the VIP purchase page, and backup and restore under Robolectric
 * against a backend that keeps files in a folder named by a system property. Each test signs in
 * its own uid, so its rows and backend files stay apart. Where a path is closed to a non-VIP
 * account, the test first shows the refusal, then calls the private method behind the check
 * through reflection and inspects the prefs, tables and backend files that method changes.
 */
package com.sysazo.inventory.account;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PersonActivity;
import com.sysazo.inventory.activity.SplashActivity;
import com.sysazo.inventory.activity.VipActivity;
import com.sysazo.inventory.activity.WebViewActivity;
import com.sysazo.inventory.request.boby.SynchronBody;
import com.sysazo.inventory.service.BackupService;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBackUpTime;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import static com.sysazo.inventory.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile and its web pages, buying VIP, and backup and restore through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileVipBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        DbManage.init();
    }

    @Test
    public void theProfileShowsTheAccountAndOpensItsWebPages() throws Exception {
        TestSupport.signIn("account");
        SPUtils.put(app, "用户昵称", "小店");
        SPUtils.put(app, "到期日期", "2026-01-31");
        // One saved supplier counts as one record not yet backed up.
        supplier("s1", "甲", "account");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals("小店", text(person, R.id.tv_nickname));
        assertEquals("有效期至:2026-01-31", text(person, R.id.tv_vip_time));
        // The upgrade label keeps its surrounding spaces.
        assertEquals("  升级至贵宾  ", text(person, R.id.tv_upgrade_vip));
        assertEquals("您有1条记录未备份！", text(person, R.id.tv_backups_time));
        // five days after the last backup the reminder shows the days
        SPUtils.put(app, "备份时间", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 5 * 86400000L)));
        // A fresh profile reads the backup time when it is created; five days back, the reminder
        // counts days instead of records and its layout shows.
        PersonActivity later = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals("您已经有5天未备份数据！", text(later, R.id.tv_backups_time));
        assertEquals(View.VISIBLE, later.findViewById(R.id.back_notify_layout).getVisibility());

        // Each item opens WebViewActivity with its own page and title, and the loaded URL ends in
        // the signed-in account's token.
        person.findViewById(R.id.wMoney_layout).performClick();
        WebViewActivity account = Robolectric.buildActivity(WebViewActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
        assertEquals("我的账户", text(account, R.id.title_bar_name));
        assertFalse(account.findViewById(R.id.title_bar_add).isShown());
        assertEquals("https://service.example/app/userAcountSkip/token-account", loaded(account));

        // The on-screen list page shows a title button that opens the apply page in another
        // WebViewActivity.
        person.findViewById(R.id.onscreen_layout).performClick();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
        assertEquals("https://service.example/app/userOnScreenList/token-account", loaded(screen));
        assertEquals("申请上屏", text(screen, R.id.title_bar_add));
        screen.findViewById(R.id.title_bar_add).performClick();
        WebViewActivity apply = Robolectric.buildActivity(WebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("申请上屏", text(apply, R.id.title_bar_name));
        assertEquals("https://service.example/app/userOnScreenSkipAdd/token-account", loaded(apply));

        person.findViewById(R.id.tv_upgrade_vip).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingVipGoesThroughWeChatPayAndTheAccountStaysUnpaid() throws Exception {
        TestSupport.signIn("account-unknown");
        // The splash fetches the VIP privileges; it is finished once they are stored.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> !"".equals(SPUtils.get(app, "vipPrivilege", ""))));
        splash.finish();
        VipActivity unknown = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("开通贵宾，尊享全部功能", text(unknown, R.id.title_view));
        assertEquals("贵宾专属功能", text(unknown, R.id.vip_title_view));
        assertEquals(3, ((ListView) unknown.findViewById(R.id.vip_listView)).getAdapter().getCount());
        // Paying for the first price row while signed in as a uid the backend does not know toasts
        // a request to sign in again and leaves the page open.
        pay(unknown, 0);
        assertTrue(TestSupport.waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(unknown.isFinishing());

        // After a phone sign-in, paying for the second row finishes the page and starts the
        // payment entry activity.
        Account.phoneSignIn("13577770002");
        final VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        pay(vip, 1);
        assertTrue(TestSupport.waitFor(vip::isFinishing));
        Intent answer = null;
        // Drains every started activity and keeps the last one aimed at the payment entry, since
        // other launches may be queued with it.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (WXPayEntryActivity.class.getName().equals(next.getComponent().getClassName())) {
                answer = next;
            }
        }
        assertNotNull(answer);
        // The entry closes at once; the account stays non-VIP, and the backend records an unpaid
        // order of 198 under the user id.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(0, SPUtils.get(app, "是否是贵宾", -1));
        String orders = read(SPUtils.get(app, "用户id", "") + "/orders.json");
        assertTrue(orders, orders.contains("\"amount\":\"198\"") && orders.contains("\"paid\":false"));
    }

    @Test
    public void aBackupBehindTheVipCheckComesBackOnRestore() throws Exception {
        TestSupport.signIn("account-backup");
        supplier("s1", "甲", "account-backup");
        TableGoods goods = new TableGoods();
        goods.setOnlyId("g1");
        goods.setName("茶");
        goods.setUid("account-backup");
        DbManage.manager.save(goods);
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        person.findViewById(R.id.ll_backups).performClick();
        assertEquals("只有成为贵宾才可以享用本功能", ShadowToast.getTextOfLatestToast());
        // Resetting the toast shadow keeps the second check from passing on the first toast.
        ShadowToast.reset();
        person.findViewById(R.id.ll_recovery).performClick();
        assertEquals("只有成为贵宾才可以享用本功能", ShadowToast.getTextOfLatestToast());

        // Behind the check: what the button runs for a VIP.
        person.mNotifyManager = (NotificationManager) person.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification fields are filled by hand because backupsHttp is called directly, not
        // through the button.
        person.mBuilder = new NotificationCompat.Builder(person);
        call(person, "backupsHttp");
        assertTrue(TestSupport.waitFor(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast())));
        // After a backup: a time stamped to the minute, isFirstBackup set to 1, a backup-time row
        // for the uid, the supplier marked as backed up, and the backend's table3 file holding it.
        assertTrue(SPUtils.get(app, "备份时间", "").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(1, SPUtils.get(app, "isFirstBackup", 0));
        assertNotNull(DbManage.manager.selector(TableBackUpTime.class).where("uid", "=", "account-backup").findFirst());
        assertEquals(1, DbManage.manager.selector(TableSupplier.class).findFirst().getIsBackup());
        assertTrue(read("account-backup/table3.json").contains("甲"));

        // Clears both tables, then gives synchronHttp a fresh SynchronBody through reflection
        // before restoring from the backend.
        DbManage.manager.delete(TableSupplier.class);
        DbManage.manager.delete(TableGoods.class);
        Field body = PersonActivity.class.getDeclaredField("synchronBody");
        body.setAccessible(true);
        body.set(person, new SynchronBody());
        call(person, "synchronHttp");
        assertTrue(TestSupport.waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast())));
        // The restore brings back both rows, found by onlyId with their names.
        assertEquals("甲", DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", "s1").findFirst().getName());
        assertEquals("茶", DbManage.manager.selector(TableGoods.class).where("onlyId", "=", "g1").findFirst().getName());
    }

    @Test
    public void theMainScreenStartsTheAutomaticBackupWhichSendsTheRowsOfAVip() throws Exception {
        TestSupport.signIn("account-auto");
        // isFirstBackup is 0 and one supplier exists when the main screen starts the backup
        // service.
        SPUtils.put(app, "isFirstBackup", 0);
        supplier("s7", "丙", "account-auto");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(BackupService.class.getName(), start.getComponent().getClassName());
        // Runs the service's start command on the intent the main screen sent.
        Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
        // No stored value marks a finished no-op, so the looper and background work get about two
        // seconds before the check that no backup time was stored.
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals("not a VIP: nothing sent", "", SPUtils.get(app, "备份时间", ""));

        // Behind the check: what the service runs for a VIP.
        Method backup = BackupService.class.getDeclaredMethod("backupsHttp");
        backup.setAccessible(true);
        // The private backupsHttp on a newly created service sends the rows without the VIP check,
        // shown by a stored backup time and 丙 in table3.
        backup.invoke(Robolectric.buildService(BackupService.class, start).create().get());
        assertTrue(TestSupport.waitFor(() -> !"".equals(SPUtils.get(app, "备份时间", ""))));
        assertTrue(read("account-auto/table3.json").contains("丙"));
    }

    private static void supplier(String onlyId, String name, String uid) throws Exception {
        TableSupplier supplier = new TableSupplier();
        supplier.setOnlyId(onlyId);
        supplier.setName(name);
        supplier.setUid(uid);
        DbManage.manager.save(supplier);
    }

    private static String loaded(WebViewActivity page) {
        // The last URL the page's WebView was asked to load.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void pay(VipActivity vip, int item) {
        ListView prices = vip.findViewById(R.id.listView);
        // Clicks the buy button in a row view the adapter builds with no recycled view.
        prices.getAdapter().getView(item, null, prices).findViewById(R.id.btn_view).performClick();
    }

    private static void call(PersonActivity person, String name) throws Exception {
        // Invokes a private no-argument method of the profile by name.
        Method method = PersonActivity.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(person);
    }

    /** A file the backend stand-in keeps under its data folder. */
    private static String read(String path) throws Exception {
        // Resolves the path under the folder named by a system property and decodes its bytes as
        // UTF-8.
        return new String(Files.readAllBytes(new File(System.getProperty("standin.dir"), path).toPath()), "UTF-8");
    }
}
