/*
 * Seeds the database with rows shaped like those the stock-in and sale screens write, and drives
 * Robolectric screens for the sale tests. Rows get fixed only ids from a prefix and a name (g-,
 * b-, c-, a-, l-), and stock and stored read rows back by those ids. Screens are chained by next,
 * which takes the intent the last screen started, checks its target and opens it from a parcelled
 * copy. giveBack carries a finished screen's result back to the screen that started it. start runs
 * first in each test, since it signs in, opens the database and empties the tables.
 */
package com.sysazo.inventory.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/** Sales test data (rows as the stock-in and sale screens store them) and screen helpers. */
final class Sales {

    /**
     * The user id every seeded row is stored under, matching the sign-in in start.
     */
    static final String UID = "sales";

    private Sales() {
    }

    static void start() throws Exception {
        TestSupport.grantAll();
        // Signs in as UID and opens the database, then clears the static date and main-screen
        // counters an earlier test may have set.
        TestSupport.signIn(UID);
        DbManage.init();
        BaseApplication.baseDate = null;
        MainActivity.type = 0;
        MainActivity.number = 0;
        // the tables the main screen makes on its start
        for (Class<?> table : new Class<?>[]{TableClient.class, TableAddress.class, TableGoods.class,
                TableBatch.class, TableOrder.class, TableOrderGoods.class, TableReceivableType.class}) {
            // Saving a blank row makes the table exist, and deleting by class then empties it.
            DbManage.manager.save(table.newInstance());
            DbManage.manager.delete(table);
        }
    }

    /** One goods with one batch: stock, purchase price, sell price; code doubles as barcode. */
    static TableBatch batch(String name, float stock, float cost, float sell) throws Exception {
        TableGoods g = new TableGoods();
        // The ids are g-name and b-name, so stock(name) finds this batch by the goods name alone.
        g.setOnlyId("g-" + name);
        g.setName(name);
        g.setUid(UID);
        g.setCatalogID("");
        DbManage.manager.save(g);
        TableBatch b = new TableBatch();
        b.setOnlyId("b-" + name);
        b.setGoods_id(g.getOnlyId());
        b.setGoodName(name);
        b.setGoodsCode("C-" + name);
        b.setGoodsBarcode("C-" + name);
        b.setUid(UID);
        b.setSupplier_id("");
        b.setStock_number(stock);
        // The purchased count equals the starting stock, and the purchase total is cost × stock,
        // e.g. 10 × 3 = 30.
        b.setPurchase_number(stock);
        b.setPurchase_price(cost);
        b.setPurchase_totle_price(cost * stock);
        b.setSell_price(sell);
        b.setSubmit_date(new Date());
        b.setCreate_time(new Date());
        // saveBindingId also writes the generated row id back onto b.
        DbManage.manager.saveBindingId(b);
        return b;
    }

    static TableAddress customer(String name) throws Exception {
        TableClient c = new TableClient();
        // The address is tied to the client through customId, and the two ids are c- and a- plus
        // the name.
        c.setOnlyId("c-" + name);
        c.setName(name);
        c.setUid(UID);
        DbManage.manager.save(c);
        TableAddress a = new TableAddress();
        a.setOnlyId("a-" + name);
        a.setCustomId(c.getOnlyId());
        a.setName(name);
        a.setTel("010-1234567");
        a.setAddress("北京路1号");
        a.setSortLetters("z");
        a.setUid(UID);
        DbManage.manager.save(a);
        return a;
    }

    /** An order of qty units of a batch, stock already taken, as a finished sale leaves it. */
    static TableOrder order(String id, TableBatch b, float qty, String customer) throws Exception {
        TableOrder o = new TableOrder();
        o.setOnlyId(id);
        o.setUid(UID);
        // Amounts scale with quantity: a batch listed at 3 and costing 2, sold 2 units, gives
        // sales 6, cost 4, profit 2, all received.
        o.setSales_price(b.getSell_price() * qty);
        o.setCost_price(b.getPurchase_price() * qty);
        o.setProfit(o.getSales_price() - o.getCost_price());
        o.setRealReceive(o.getSales_price());
        o.setCourier_company("");
        o.setCourier_number("");
        o.setSalenote("");
        // Without a customer, the order keeps no client or address id.
        if (customer != null) {
            o.setCustom_id("c-" + customer);
            o.setCustom_address_id("a-" + customer);
        }
        Date now = new Date();
        o.setCreate_time(now);
        o.setSubmit_date(now);
        DbManage.manager.saveBindingId(o);
        TableOrderGoods l = new TableOrderGoods();
        // The line id joins the order id and the batch id.
        l.setOnlyId("l-" + id + b.getOnlyId());
        l.setOrder_id(id);
        l.setGoods_batch_id(b.getOnlyId());
        l.setGoods_id(b.getGoods_id());
        l.setUid(UID);
        l.setNumber(qty);
        l.setGood_cost(b.getPurchase_price() * qty);
        l.setSales_volume(o.getSales_price());
        l.setProfit(o.getProfit());
        l.setCreate_time(now);
        DbManage.manager.save(l);
        // The batch is read again from the database rather than taken from b, so earlier stock
        // changes are kept before qty is taken off.
        TableBatch stored = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", b.getOnlyId()).findFirst();
        stored.setStock_number(stored.getStock_number() - qty);
        DbManage.manager.saveOrUpdate(stored);
        return o;
    }

    static float stock(String name) throws Exception {
        return DbManage.manager.selector(TableBatch.class).where("onlyId", "=", "b-" + name).findFirst().getStock_number();
    }

    static TableOrder stored(String id) throws Exception {
        return DbManage.manager.selector(TableOrder.class).where("onlyId", "=", id).findFirst();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume. Idling the main looper then
        // runs what the screen posted while starting.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off Robolectric's queue of started activities, so each started screen
        // can be opened once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test, naming what was started, when nothing was started or another screen was.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return open(type, parceled(intent));
    }

    /** The intent as the receiving screen gets it on a device: extras copied through a Parcel. */
    static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds the parcel so the intent is read back from the start of what was written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Types a code into the scanner stand-in that from opened and hands the scan back. */
    static void scan(Activity from, String code) {
        Activity scan = next(from, com.com.kaola.qrcodescanner.qrcode.QrCodeActivity.class);
        View root = scan.getWindow().getDecorView();
        ((TextView) find(root, "")).setText(code);
        find(root, "确定").performClick();
        // When 确定 does not finish the scanner, 完成 is pressed as well.
        if (!scan.isFinishing()) {
            find(root, "完成").performClick();
        }
        // The scan result reaches from only through giveBack.
        giveBack(from, scan);
    }

    static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // Takes focus first, so listeners that react only on the focused field see the text as
        // typed.
        e.requestFocus();
        e.setText(text);
    }

    static View row(Activity a, int listId, int position) {
        // Lets pending layout run so the list's shown children exist.
        ShadowLooper.idleMainLooper();
        ListView lv = a.findViewById(listId);
        // position is an adapter position, turned into a child index by subtracting the first
        // visible position. A row that is not shown is built by the adapter instead.
        View shown = lv.getChildAt(position - lv.getFirstVisiblePosition());
        return shown != null ? shown : lv.getAdapter().getView(position, null, lv);
    }

    static void pickRow(AdapterView<?> list, int position) {
        ShadowLooper.idleMainLooper();
        // Passes the child at the same index as the position, so the list is expected to be
        // scrolled to its top; the id is always 0.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /** Ticks the goods named so in ChooseGoodsActivity (a one-batch goods) and confirms. */
    static void tick(Activity choose, String name) {
        ListView lv = choose.findViewById(com.sysazo.inventory.R.id.lv_mian);
        // Every row whose name matches is clicked, not just the first.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(choose, com.sysazo.inventory.R.id.lv_mian, i);
            if (name.equals(((TextView) row.findViewById(com.sysazo.inventory.R.id.tv_name)).getText().toString())) {
                row.findViewById(com.sysazo.inventory.R.id.iv_edit).performClick();
            }
        }
        // Pressing next leaves the started intent for next to open.
        choose.findViewById(com.sysazo.inventory.R.id.tv_next).performClick();
    }

    /** Picks the first listed address in ChooseAddressActivity and hands the result back. */
    static void pickCustomer(Activity from) {
        Activity choose = next(from, com.sysazo.inventory.activity.ChooseAddressActivity.class);
        pickRow((ListView) choose.findViewById(com.sysazo.inventory.R.id.lv_address), 0);
        giveBack(from, choose);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void giveBack(Activity to, Activity finished) {
        // The finished screen's own starting intent tells Robolectric which start-for-result call
        // this answers. A missing result intent stays null; otherwise it is parcelled as it would
        // be on a device.
        shadowOf(to).receiveResult(finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent() == null ? null
                        : parceled(shadowOf(finished).getResultIntent()));
    }

    /** Clicks the view showing text in the latest dialog. */
    static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        // Fails the test when no visible view in the dialog shows the text, rather than clicking
        // nothing.
        if (v == null) {
            throw new AssertionError("no " + text + " in dialog");
        }
        v.performClick();
        // Runs what the click posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    static String dialogText() {
        // The latest dialog's texts joined together, for contains checks.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static View find(View v, String text) {
        // Searches depth first. Only a visible TextView with exactly this text matches, while the
        // children of hidden groups are still searched.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            // Each text ends with a space, so two texts A and B give "A B ".
            return ((TextView) v).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
