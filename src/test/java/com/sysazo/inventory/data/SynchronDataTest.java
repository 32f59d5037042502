/*
 * Restores backup content through SynchronData.setSynchronData and checks what ends up in the
 * local tables. setUp signs in, opens MainActivity so the tables exist, and prepares a
 * PersonActivity, the activity handed to every restore. restore turns compact "index=json" replies
 * into the reply models the backend would send. The tests cover replacement by onlyId, stock and
 * order totals rebuilt from live order lines, config handling, a failing restore, and a round trip
 * from BackupsData back through SynchronData.
 */
package com.sysazo.inventory.data;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PersonActivity;
import com.sysazo.inventory.model.SynchronBatchModel;
import com.sysazo.inventory.model.SynchronClientModel;
import com.sysazo.inventory.model.SynchronGoodsModel;
import com.sysazo.inventory.model.SynchronOrderGoodsModel;
import com.sysazo.inventory.model.SynchronOrderModel;
import com.sysazo.inventory.model.SynchronPaybackCustomModel;
import com.sysazo.inventory.model.SynchronPaybackSupplierModel;
import com.sysazo.inventory.model.SynchronUserConfigModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.util.BackupsData;
import com.sysazo.inventory.util.SynchronData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Restoring a backup: the rows the backend sends, as PersonActivity hands them to SynchronData. */
@RunWith(RobolectricTestRunner.class)
public class SynchronDataTest {

    private PersonActivity person;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn("rules");
        Robolectric.buildActivity(MainActivity.class).setup();
        person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // The notification manager and builder are set on the activity directly, so they are not
        // null when the restore runs.
        person.mNotifyManager = (NotificationManager) person.getSystemService(Context.NOTIFICATION_SERVICE);
        person.mBuilder = new NotificationCompat.Builder(person);
    }

    /** Each reply is "n=content", n indexing the reply types below, restored in the order given. */
    private void restore(String... replies) throws Exception {
        Class<?>[] types = {SynchronGoodsModel.class, SynchronBatchModel.class, SynchronClientModel.class,
                SynchronOrderModel.class, SynchronOrderGoodsModel.class, SynchronUserConfigModel.class,
                SynchronPaybackSupplierModel.class, SynchronPaybackCustomModel.class};
        ArrayList<Object> list = new ArrayList<>();
        for (String reply : replies) {
            // The limit of 2 splits only at the first "=", so any "=" inside the JSON stays
            // intact.
            String[] typeAndContent = reply.split("=", 2);
            // Gson parses leniently when reading from a string, which is what lets the replies use
            // unquoted keys and single quotes.
            list.add(new Gson().fromJson("{status:true,content:" + typeAndContent[1] + "}",
                    types[Integer.parseInt(typeAndContent[0])]));
        }
        SynchronData.setSynchronData(list, person);
    }

    private static <T> List<T> rows(Class<T> table, String onlyId) throws Exception {
        List<T> rows = DbManage.manager.selector(table).where("onlyId", "=", onlyId).findAll();
        // A null result from findAll is treated as no rows, so the tests can assert sizes
        // directly.
        return rows == null ? new ArrayList<T>() : rows;
    }

    @Test
    public void rowsAreReplacedByOnlyIdAndRowsWithoutOneAreDropped() throws Exception {
        TableGoods old = new TableGoods();
        old.setOnlyId("g1");
        old.setName("旧名");
        old.setUid("rules");
        DbManage.manager.save(old);

        restore("0=[{onlyID:'g1',name:'新名',uid:'rules'},{onlyID:'g2',name:'乙',uid:'rules'},{onlyID:'',name:'空'}]",
                "2=[{onlyID:'c1',name:'张三',mobilephone:'13800000000',uid:'rules'},{onlyID:'c2',name:'123',uid:'rules'}]");

        assertEquals(1, rows(TableGoods.class, "g1").size());
        assertEquals("新名", rows(TableGoods.class, "g1").get(0).getName());
        // g1 was replaced in place, g2 was added, and the row with an empty onlyID was dropped,
        // which leaves 2 goods.
        assertEquals(2, DbManage.manager.selector(TableGoods.class).count());
        TableClient zhang = rows(TableClient.class, "c1").get(0);
        // The client's phone is filled from the reply's mobilephone field.
        assertEquals("13800000000", zhang.getPhone());
        assertEquals("z", zhang.getSortLetters());
        // A name made of digits gets "#" as its sort letter.
        assertEquals("#", rows(TableClient.class, "c2").get(0).getSortLetters());
    }

    @Test
    public void stockIsRecomputedFromTheLiveOrderGoodsAndOrdersStayOnceEach() throws Exception {
        restore("0=[{onlyID:'g1',name:'苹果',uid:'rules'}]",
                "1=[{onlyID:'b1',goods_id:'g1',supplier_id:'s1',purchase_price:'2',purchase_number:'50',stock_number:'50',isBackup:'1',uid:'rules'}]",
                "3=[{onlyID:'o1',sales_price:'45',uid:'rules'},{onlyID:'o2',sales_price:'7',uid:'rules'}]",
                "4=[{onlyID:'l1',order_id:'o1',goods_batch_id:'b1',number:'10',sales_volume:'30',uid:'rules'},"
                        + "{onlyID:'l2',order_id:'o1',goods_batch_id:'b1',number:'5',sales_volume:'15',uid:'rules'},"
                        + "{onlyID:'l3',order_id:'o2',goods_batch_id:'b1',number:'7',isDelete:'1',uid:'rules'}]");

        TableBatch batch = rows(TableBatch.class, "b1").get(0);
        // The stock is recomputed from the live lines only: 50 - 10 - 5 = 35, because the deleted
        // line l3 does not count.
        assertEquals(35f, batch.getStock_number(), 0f);
        // The isBackup value sent as '1' is stored as 0, and the goods name comes from goods g1.
        assertEquals(0, batch.getIsBackup());
        assertEquals("苹果", batch.getGoodName());
        // The purchase total is the price times the number purchased: 2 × 50 = 100.
        assertEquals(100f, batch.getPurchase_totle_price(), 0f);
        // The order line takes its supplier from batch b1.
        assertEquals("s1", rows(TableOrderGoods.class, "l1").get(0).getSupplier_id());
        // an order with live lines stays live; one whose only line is deleted is deleted, each kept once
        List<TableOrder> o1 = rows(TableOrder.class, "o1");
        List<TableOrder> o2 = rows(TableOrder.class, "o2");
        assertEquals(Arrays.asList(1, 0), Arrays.asList(o1.size(), o1.get(0).getIsDelete()));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(o2.size(), o2.get(0).getIsDelete()));

        // restored again over the same rows: the order totals now come from its live lines
        restore("3=[{onlyID:'o1',sales_price:'1',freight:'5',debt:'20',uid:'rules'},{onlyID:'o2',uid:'rules'}]");
        o1 = rows(TableOrder.class, "o1");
        assertEquals(Arrays.asList(1, 1), Arrays.asList(o1.size(), rows(TableOrder.class, "o2").size()));
        // The sent sales_price of 1 is replaced by the sum of o1's live lines, 30 + 15 = 45.
        // realReceive is 45 minus the debt of 20, giving 25, so the sent freight of 5 leaves it
        // unchanged.
        assertEquals(45f, o1.get(0).getSales_price(), 0f);
        assertEquals(25f, o1.get(0).getRealReceive(), 0f);
    }

    @Test
    public void theConfigRowIsReplacedByTheFirstOneSent() throws Exception {
        TableConfig old = new TableConfig();
        old.setOnlyID("old");
        old.setUid("rules");
        DbManage.manager.save(old);

        restore("5=[{onlyID:'first',uid:'rules',validDay:'15'},{onlyID:'second',uid:'rules'}]");

        List<TableConfig> configs = DbManage.manager.selector(TableConfig.class).findAll();
        // The old config row is gone, and only the first of the two sent rows is kept.
        assertEquals(1, configs.size());
        assertEquals("first", configs.get(0).getOnlyID());
        // validDay arrives as the string '15' and is stored as the number 15.
        assertEquals(15, configs.get(0).getValidDay());
    }

    @Test
    public void theConfigRowKeepsTheBarcodeFieldSettingSent() throws Exception {
        restore("5=[{onlyID:'first',uid:'rules',goodsbarcode:'100000#4'}]");

        assertEquals("100000#4", DbManage.manager.selector(TableConfig.class).findFirst().getGoodsbarcode());
    }

    @Test
    public void aRestoreThatFailsLeavesNoTransactionOpen() throws Exception {
        try {
            // The purchase_number 'x' cannot be parsed, so the restore throws
            // NumberFormatException partway through.
            restore("1=[{onlyID:'b1',goods_id:'g1',purchase_number:'x',uid:'rules'}]");
            fail();
        } catch (NumberFormatException expected) {
        }

        // After the failure the database must not be left inside a transaction.
        assertFalse(DbManage.manager.getDatabase().inTransaction());
    }

    /**
     * Reads the first column of the first row, which for these SUM queries is the single total.
     */
    private static float sum(String sql) throws Exception {
        Cursor cursor = DbManage.manager.execQuery(sql);
        cursor.moveToFirst();
        float sum = cursor.getFloat(0);
        cursor.close();
        return sum;
    }

    /** Backed up from one device and restored on an empty one, where table and model name a value differently. */
    @Test
    public void aBackupRestoresTheValuesWhoseNamesDifferBetweenTableAndModel() throws Exception {
        TableClient client = new TableClient();
        client.setOnlyId("c1");
        client.setName("李四");
        client.setPhone("13900000000");
        client.setCustomerLevel("2");
        client.setUid("rules");
        client.setCreate_time(new Date(1500000000000L));
        DbManage.manager.save(client);
        TablePaybackSupplier paySupplier = new TablePaybackSupplier();
        paySupplier.setOnlyId("p1");
        paySupplier.setSupplierID("s1");
        paySupplier.setPayAmount(12.5f);
        paySupplier.setPayWay("r1");
        paySupplier.setUId("rules");
        DbManage.manager.save(paySupplier);
        TablePaybackCustom payClient = new TablePaybackCustom();
        payClient.setOnlyId("k1");
        payClient.setCustomID("c1");
        payClient.setPayAmount(8f);
        payClient.setUId("rules");
        payClient.setCreate_time(new Date(1500000000000L));
        DbManage.manager.save(payClient);
        String[] sent = new String[3];
        // Backup types 4, 15 and 16 produce client, supplier-payback and client-payback rows, and
        // they are fed back below as restore types 2, 6 and 7.
        int[] types = {4, 15, 16};
        for (int i = 0; i < 3; i++) {
            sent[i] = new Gson().toJson(BackupsData.getBackupsData(false, person, types[i]).tabBeans);
        }
        // The tables are emptied so the restore starts from an empty device.
        DbManage.manager.delete(TableClient.class);
        DbManage.manager.delete(TablePaybackSupplier.class);
        DbManage.manager.delete(TablePaybackCustom.class);

        restore("2=" + sent[0], "6=" + sent[1], "7=" + sent[2]);

        TableClient restored = rows(TableClient.class, "c1").get(0);
        // Phone, level, sort letter and creation time must all come back, even where the table and
        // the model name the value differently.
        assertEquals(Arrays.asList("13900000000", "2", "l", 1500000000000L),
                Arrays.asList(restored.getPhone(), restored.getCustomerLevel(), restored.getSortLetters(), restored.getCreate_time().getTime()));
        // the sums the supplier and client lists show
        assertEquals(12.5f, sum("select sum(PayAmount) from tb_paybackSupplier where SupplierID='s1' and isDelete=0 and UId='rules'"), 0f);
        // These queries read the restored rows through the same column names and filters as the
        // totals on the lists.
        assertEquals(8f, sum("select sum(PayAmount) from tb_paybackCustom where customID='c1' and isDelete=0 and uid='rules'"), 0f);
        TablePaybackSupplier payback = rows(TablePaybackSupplier.class, "p1").get(0);
        assertEquals("r1", payback.getPayWay());
        assertEquals(1500000000000L, rows(TablePaybackCustom.class, "k1").get(0).getCreate_time().getTime());
    }
}
