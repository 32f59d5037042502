/*
 * Shared fixtures and screen helpers for the stock tests. start() signs in and opens the database;
 * goods, batch and catalog write rows owned by UID through DbManage.manager; set and batchById
 * patch and read batches. open() and back() work as a pair through the static request field. open
 * records the intent the caller started for a result and builds that activity, and back delivers
 * the picked activity's result code and intent against that same intent, so each back must follow
 * its matching open.
 */
package com.sysazo.inventory.stock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;

import org.robolectric.Robolectric;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

import java.util.Date;

import static com.sysazo.inventory.TestSupport.find;
import static com.sysazo.inventory.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

/** Stock test data (rows as the stock-in screens store them) and screen helpers. */
final class Stock {

    /**
     * The signed-in user id, also stored on every row these helpers write.
     */
    static final String UID = "stock";
    /**
     * Intent from the latest open(), overwritten by each call and used by back().
     */
    private static Intent request;

    private Stock() {
    }

    /**
     * Permissions are granted and the user signed in before DbManage.init opens the database.
     */
    static void start() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn(UID);
        DbManage.init();
    }

    static TableGoods goods(String name, String catalogId) throws Exception {
        TableGoods g = new TableGoods();
        // The id is "g-" plus the name, so names must be unique within a test. Tests query ids
        // such as "g-香蕉".
        g.setOnlyId("g-" + name);
        g.setName(name);
        g.setUid(UID);
        g.setCatalogID(catalogId);
        g.setCreate_time(new Date());
        DbManage.manager.save(g);
        return g;
    }

    /** A batch of a goods item: purchased and in stock, purchase price 2, sell price 3. */
    static TableBatch batch(String id, TableGoods g, float purchased, float stock, Date validTo) throws Exception {
        TableBatch b = new TableBatch();
        b.setOnlyId(id);
        b.setGoods_id(g.getOnlyId());
        b.setGoodName(g.getName());
        b.setGoodsBarcode("");
        b.setExplain("");
        // fonlyid "0" links the batch to no other batch. Tests link an offsetting batch by setting
        // this column to the parent's id.
        b.setFonlyid("0");
        b.setUid(UID);
        b.setPurchase_number(purchased);
        b.setStock_number(stock);
        b.setPurchase_price(2);
        // The total is purchase price times purchased, e.g. 4 purchased gives 8.
        b.setPurchase_totle_price(2 * purchased);
        b.setSell_price(3);
        b.setValideDate(validTo);
        b.setSubmit_date(new Date());
        b.setCreate_time(new Date());
        DbManage.manager.save(b);
        return b;
    }

    static TableGoodsCatalog catalog(String id, String father, String name) throws Exception {
        TableGoodsCatalog c = new TableGoodsCatalog();
        c.setOnlyId(id);
        c.setFatherID(father);
        c.setName(name);
        // New categories get status 1; ClassifyTest sees deleted ones at 2.
        c.setStatus(1);
        c.setUId(UID);
        DbManage.manager.save(c);
        return c;
    }

    /** Sets one column of a stored batch. */
    static void set(String batchId, String column, Object value) throws Exception {
        // The column is named as stored in the table, e.g. "fonlyid" or "goodsBarcode", and is
        // updated only on the row with this onlyId.
        DbManage.manager.update(TableBatch.class, WhereBuilder.b("onlyId", "=", batchId), new KeyValue(column, value));
    }

    static TableBatch batchById(String id) throws Exception {
        return DbManage.manager.selector(TableBatch.class).where("onlyId", "=", id).findFirst();
    }

    /** The activity the caller started for a result; back() hands its result to the caller. */
    static <T extends Activity> T open(Activity caller, Class<T> type) {
        // Takes the caller's next activity started for a result and fails if it is a different
        // class.
        request = shadowOf(caller).getNextStartedActivityForResult().intent;
        if (!type.getName().equals(request.getComponent().getClassName())) {
            throw new AssertionError("started " + request.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, request).setup().get();
    }

    static void back(Activity caller, Activity picked) {
        // Passes the picked activity's result code and intent to the caller as the reply to the
        // request recorded by open().
        shadowOf(caller).receiveResult(request, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
    }

    static void pick(ListView list, int position) {
        // The row view is passed along so item listeners that read the clicked view receive it.
        list.performItemClick(row(list, position), position, 0);
    }

    /** Names (tv_name) of a list's rows, comma-joined. */
    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) row(list, i).findViewById(R.id.tv_name)).getText());
        }
        return sb.toString();
    }

    /** Types a code into the scanner stand-in (in place of the camera) and confirms it. */
    static void scan(Activity scanner, String code) {
        View root = scanner.getWindow().getDecorView();
        // Uses the focused EditText, otherwise the first EditText found depth-first.
        View input = root.findFocus();
        ((EditText) (input instanceof EditText ? input : firstEdit(root))).setText(code);
        // The "确定" button confirms the typed code.
        find(root, "确定").performClick();
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The loop runs only for ViewGroups. The search returns null when the tree has no
        // EditText.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
