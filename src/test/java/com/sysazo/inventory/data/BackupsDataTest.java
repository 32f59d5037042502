/*
 * Checks which local rows BackupsData.getBackupsData puts in a backup body, and when it marks them
 * as backed up. setUp signs in user "rules" and opens the database, each client helper stores one
 * row, and flag reads a row's isBackup value back. The "isFirstBackup" preference and the
 * isService argument decide which rows are sent and whether they get marked.
 */
package com.sysazo.inventory.data;

import android.app.Application;

import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.model.ClientModel;
import com.sysazo.inventory.model.OrderGoodsModel;
import com.sysazo.inventory.request.boby.BackupsBody;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.BackupsData;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Which rows a backup sends, table by table, and how it marks them. */
@RunWith(RobolectricTestRunner.class)
public class BackupsDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.signIn("rules");
        DbManage.init();
    }

    /**
     * The phone is "139" plus the onlyId, so every sent row can be matched to its stored row by
     * its mobilephone value.
     */
    private static void client(String onlyId, String uid, int isBackup) throws Exception {
        TableClient client = new TableClient();
        client.setOnlyId(onlyId);
        client.setName(onlyId);
        client.setPhone("139" + onlyId);
        client.setUid(uid);
        client.setIsBackup(isBackup);
        DbManage.manager.save(client);
    }

    private static int flag(String onlyId) throws Exception {
        return DbManage.manager.selector(TableClient.class).where("onlyId", "=", onlyId).findFirst().getIsBackup();
    }

    /**
     * Table type 4 yields ClientModel beans, and each one is reduced to
     * "onlyID/mobilephone/uid/isBackup" for comparison.
     */
    private List<String> sentClients(boolean isService) {
        List<String> sent = new ArrayList<>();
        for (Object bean : BackupsData.getBackupsData(isService, app, 4).tabBeans) {
            ClientModel model = (ClientModel) bean;
            sent.add(model.onlyID + "/" + model.mobilephone + "/" + model.uid + "/" + model.isBackup);
        }
        return sent;
    }

    @Test
    public void laterBackupsSendTheUsersRowsNotYetBackedUpAndTheFirstSendsThemAll() throws Exception {
        client("c1", "rules", 1);
        client("c2", "rules", 0);
        client("c3", "other", 0);
        SPUtils.put(app, "isFirstBackup", 0);

        // the background service sends without marking
        assertEquals(Arrays.asList("c2/139c2/rules/0"), sentClients(true));
        // The service call sent c2 but left its stored flag at 0, while the call with isService
        // false marks c2 with 1. c3 is never sent because it belongs to another user.
        assertEquals(0, flag("c2"));
        assertEquals(Arrays.asList("c2/139c2/rules/1"), sentClients(false));
        assertEquals(1, flag("c2"));
        assertEquals(0, flag("c3"));
        // Once c2 is marked, a later backup has nothing left to send.
        assertEquals(new ArrayList<String>(), sentClients(false));

        SPUtils.put(app, "isFirstBackup", 1);
        // With isFirstBackup set to 1, every row of the user is sent, including c1, which was
        // already backed up.
        assertEquals(Arrays.asList("c1/139c1/rules/1", "c2/139c2/rules/1"), sentClients(false));
    }

    @Test
    public void orderGoodsAreSentWithUnitPricesAndTheirOrdersCustomer() throws Exception {
        TableOrder order = new TableOrder();
        order.setOnlyId("o1");
        order.setCustom_id("c9");
        order.setUid("rules");
        DbManage.manager.save(order);
        TableOrderGoods line = new TableOrderGoods();
        line.setOnlyId("l1");
        line.setOrder_id("o1");
        line.setNumber(4);
        line.setSales_volume(30);
        line.setGood_cost(18);
        line.setUid("rules");
        DbManage.manager.save(line);

        BackupsBody body = BackupsData.getBackupsData(false, app, 7);

        OrderGoodsModel sent = (OrderGoodsModel) body.tabBeans.get(0);
        // Table type 7 sends order lines with per-unit prices: sellPrice 30 / 4 = 7.5 and paid 18
        // / 4 = 4.5. custom_id is taken from order o1, and isBackup is 1.
        assertEquals(Arrays.asList("7", "7.5", "4.5", "c9", "1"),
                Arrays.asList(body.tableType, sent.sellPrice, sent.paid, sent.custom_id, sent.isBackup));
        TableOrderGoods stored = DbManage.manager.selector(TableOrderGoods.class).findFirst();
        // The stored line takes the order's customer and is marked as backed up.
        assertEquals(Arrays.asList("c9", 1), Arrays.asList(stored.getCustom_id(), stored.getIsBackup()));
    }
}
