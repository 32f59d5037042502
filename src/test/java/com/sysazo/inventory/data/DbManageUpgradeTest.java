/*
 * Builds a version-1 database in the file that DbManage opens, with each table created from a
 * fresh install's columns minus the ones the later upgrade steps add. DbManage.init must then
 * bring every table up to the fresh install's columns and the schema to version 14. A row written
 * before the upgrade must still read and save back under the current field names. ADDED supplies
 * the missing columns, and columns() derives a fresh install's column set from the @Column
 * annotations.
 */
package com.sysazo.inventory.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.sqlite.TableGoodsSpecial;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.sqlite.TableWareHouse;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrderGoods;

import org.junit.Test;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/** A database left by the first app version is brought up to date when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DbManageUpgradeTest {

    /** Each table with the columns that version 1 lacked and the upgrade steps add. */
    private static final Object[][] ADDED = {
            {TableBatch.class, "explains goodsSpeci goodsCode goodsBarcode Othercost realPayMoney discounts PayWay payables"
                    + " Prices1 Prices2 Prices3 Image duedate warehouseID fonlyid produceDate valideDate proCompany receivableType"},
            {TableOrder.class, "delivery_type PayWay realReceive discount Debt salenote expressInfo"},
            {TableGoods.class, "catalogID"},
            {TableSupplier.class, "supplierLevel"},
            {TableClient.class, "customerLevel mobilephone"},
            {TableAddress.class, "mobilephone"},
            {TableConfig.class, "validDay stockNum proCompanay supply produceDate validDate purchase_date isBackup"},
            {TablePaybackCustom.class, "isDelete isBackup"},
            {TablePaybackSupplier.class, "isDelete isBackup"},
            {TableGoodsCatalog.class, "isBackup"},
            {TableGoodsSpecial.class, "isBackup"},
            {TableBarcode.class, "isBackup"},
            {TableWareHouse.class, "isBackup"},
            {TableOrderGoods.class, "paid custom_id sellPrice"},
    };

    private static String name(Object[] table) {
        return ((Class<?>) table[0]).getAnnotation(Table.class).name();
    }

    /** The columns a fresh install creates for the table. */
    private static List<String> columns(Class<?> table) {
        // Reads only the fields declared on the class itself, so a column declared on a superclass
        // would not be counted.
        List<String> columns = new ArrayList<>();
        for (Field field : table.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                columns.add(field.getAnnotation(Column.class).name());
            }
        }
        return columns;
    }

    @Test
    public void aVersionOneDatabaseGetsTheColumnsOfAFreshInstallAndKeepsItsRows() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "com.sysazo.manage");
        dir.mkdirs();
        // Manage.db under "com.sysazo.manage" in external storage is the file DbManage.init opens
        // afterwards.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "Manage.db"), null);
        for (Object[] table : ADDED) {
            List<String> columns = columns((Class<?>) table[0]);
            // A name in ADDED that the class does not declare is simply ignored by removeAll.
            columns.removeAll(Arrays.asList(((String) table[1]).split(" ")));
            // "id" is declared explicitly as the autoincrement key in the CREATE statement, so it
            // is removed from the plain column list.
            columns.remove("id");
            old.execSQL("CREATE TABLE \"" + name(table) + "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"" + TextUtils.join("\", \"", columns) + "\")");
        }
        old.execSQL("INSERT INTO tb_client (onlyId, uid) VALUES ('c1', 'rules')");
        // Version 1 makes DbManage.init run every upgrade step from 1 up to the current version.
        old.setVersion(1);
        old.close();

        DbManage.init();

        for (Object[] table : ADDED) {
            Set<String> columns = new TreeSet<>();
            Cursor cursor = DbManage.manager.execQuery("PRAGMA table_info(\"" + name(table) + "\")");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
            cursor.close();
            assertEquals(name(table), new TreeSet<>(columns((Class<?>) table[0])), columns);
        }
        assertEquals(14, DbManage.manager.getDatabase().getVersion());
        // the old row takes the added values, read back under the names the code uses
        TableClient client = DbManage.manager.selector(TableClient.class).where("onlyId", "=", "c1").findFirst();
        // Saving this pre-upgrade row again and reading it back shows that the added client column
        // works through the field name the code uses.
        client.setPhone("13700000000");
        DbManage.manager.saveOrUpdate(client);
        assertEquals("13700000000", DbManage.manager.selector(TableClient.class).findFirst().getPhone());
        TableOrderGoods line = new TableOrderGoods();
        line.setOnlyId("l1");
        // sellPrice is one of the columns added to the order-goods table, and it must round-trip
        // as the same string.
        line.setSellPrice("2.5");
        DbManage.manager.save(line);
        assertEquals("2.5", DbManage.manager.selector(TableOrderGoods.class).findFirst().getSellPrice());
    }
}
