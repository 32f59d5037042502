/*
 * Exercises the client screens under Robolectric: adding clients with field checks, pinyin-sorted
 * lists with letter headers and initial filtering, choosing a delivery address, importing from a
 * stubbed contacts provider, editing and deleting clients and addresses, and recording repayments
 * against order debt. Tests either drive ClientAddActivity through the UI or write rows straight
 * to the database with the client, order and payback helpers. Screens.openList opens the list and
 * Screens.reload refreshes it; openDetail taps a row by name and builds ClientDetailActivity from
 * the queued Intent. Debts and totals on screen are derived from rows saved earlier in the same
 * test.
 */
package com.sysazo.inventory.clients;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.ChooseAddressActivity;
import com.sysazo.inventory.activity.ClientActivity;
import com.sysazo.inventory.activity.ClientAddActivity;
import com.sysazo.inventory.activity.ClientAddressAddActivity;
import com.sysazo.inventory.activity.ClientDetailActivity;
import com.sysazo.inventory.activity.ImportClientActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.Util;

import org.junit.Test;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.clickInDialog;
import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static com.sysazo.inventory.clients.Screens.row;
import static com.sysazo.inventory.clients.Screens.save;
import static com.sysazo.inventory.clients.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {

    @Test
    public void addsAClientAfterTheNameAndPhoneChecks() throws Exception {
        // The list controller stays open for the whole test, so Screens.reload can refresh it
        // after the add screen has written to the database.
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        click(list.get(), R.id.title_bar_add);
        ClientAddActivity add = next(list.get(), ClientAddActivity.class);
        click(add, R.id.title_bar_add);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "张三");
        // Ten digits fails the phone check, while the eleven-digit 13812345678 below passes it.
        type(add, R.id.et_phone, "1381234567");
        click(add, R.id.title_bar_add);
        assertEquals("您输入的手机号不正确！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phone, "13812345678");
        // 12-345 fails the landline check; 010-87654321 on the next attempt passes it.
        type(add, R.id.et_tel, "12-345");
        click(add, R.id.title_bar_add);
        assertEquals("您输入的座机号不正确！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_tel, "010-87654321");
        // The address typed here is stored as its own TableAddress row, linked to the client by
        // customId as checked below.
        type(add, R.id.et_address, "北京路1号");
        click(add, R.id.title_bar_add);
        assertEquals("添加客户成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        TableClient client = DbManage.manager.findFirst(TableClient.class);
        // The sort letter is stored in lower case: 张三 is saved with z, the first letter of its
        // pinyin zhang.
        assertEquals("z", client.getSortLetters());
        assertEquals("13812345678", client.getPhone());
        assertEquals("0", client.getCustomerLevel());
        TableAddress address = DbManage.manager.findFirst(TableAddress.class);
        assertEquals(client.getOnlyId(), address.getCustomId());
        assertEquals("北京路1号", address.getAddress());

        Screens.reload(list);
        // The count and the first row are read only after Screens.reload has refreshed the list.
        assertEquals("客户总数:1", text(list.get(), R.id.client_num_view));
        assertEquals("张三", text(row(list.get().findViewById(R.id.country_lvcountry), 0), R.id.tv_name));
    }

    @Test
    public void clientsAreSortedByPinyinWithUnknownBuyersLast() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        // The names cover a Latin name, two sharing the surname 张, another Chinese surname and one
        // starting with a digit, so every header rule is hit.
        for (String name : new String[]{"张三", "8号店", "李四", "Amy", "张飞"}) {
            click(list.get(), R.id.title_bar_add);
            ClientAddActivity add = next(list.get(), ClientAddActivity.class);
            type(add, R.id.et_name, name);
            click(add, R.id.title_bar_add);
        }
        // A walk-in order with no client adds one 未知用户 row to the list.
        order(null, 50, 0, 50, 0);
        Screens.reload(list);
        ListView lv = list.get().findViewById(R.id.country_lvcountry);
        // Expected order: Amy under A, 李四 under L, the two 张 names under one Z header, 8号店 under
        // #, and the unknown buyer last under *. Only the prefix 张 is checked for rows 2 and 3,
        // since the test does not fix the order of 张三 and 张飞.
        String[] expected = {"Amy", "李四", "张", "张", "8号店", "未知用户"};
        String[] headers = {"A", "L", "Z", null, "#", "*"};
        for (int i = 0; i < expected.length; i++) {
            View row = row(lv, i);
            assertTrue(text(row, R.id.tv_name).startsWith(expected[i]));
            // A header shows only on the first row of its letter group; a null entry in headers
            // means the catalog view must not be visible.
            assertEquals(headers[i] != null, row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE);
            if (headers[i] != null) {
                assertEquals(headers[i], text(row, R.id.catalog));
            }
        }
        // The unknown buyer has no details to open.
        row(lv, 5).performClick();
        assertEquals(null, shadowOf(list.get()).getNextStartedActivity());

        // Typing initials filters the list.
        type(list.get(), R.id.filter_edit, "ls");
        // ls matches only 李四, whose syllables li and si start with l and s.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("李四", text(row(lv, 0), R.id.tv_name));
        // A filter matching no client shows the title_layout_no_friends view.
        type(list.get(), R.id.filter_edit, "wangwu");
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.title_layout_no_friends).getVisibility());
    }

    @Test
    public void choosesADeliveryAddressSortedByPinyinAndAddsAClientThere() throws Exception {
        // The clients are written straight to the database here, and the chooser is opened with an
        // Intent that carries no extras.
        Screens.signedIn();
        client("张三");
        client("李四");
        client("Amy");
        ActivityController<ChooseAddressActivity> chooser = Robolectric.buildActivity(ChooseAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseAddressActivity.class)).setup();
        click(chooser.get(), R.id.title_bar_add);
        ClientAddActivity add = next(chooser.get(), ClientAddActivity.class);
        type(add, R.id.et_name, "Bob");
        type(add, R.id.et_address, "南京路3号");
        click(add, R.id.title_bar_add);
        // Cycling pause, stop, restart and resume brings the test back to the chooser, whose list
        // is then expected to hold Bob from the form.
        chooser.pause().stop().restart().resume();
        ListView lv = chooser.get().findViewById(R.id.lv_address);
        // Here Latin and Chinese names are merged by pinyin: Amy, Bob, then 李四 (li) and 张三
        // (zhang), each under its own header.
        String[] expected = {"Amy", "Bob", "李四", "张三"};
        String[] headers = {"A", "B", "L", "Z"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("姓名：" + expected[i], text(row(lv, i), R.id.tv_name));
            assertEquals(headers[i], text(row(lv, i), R.id.catalog));
        }
        type(chooser.get(), R.id.filter_edit, "ls");
        assertEquals(1, lv.getAdapter().getCount());
        // Picking the filtered row ends the chooser with result code 1 and the TableAddress in the
        // address extra; its customId c-李四 is the id the client helper gave.
        lv.performItemClick(row(lv, 0), 0, 0);
        assertEquals(1, shadowOf(chooser.get()).getResultCode());
        TableAddress chosen = (TableAddress) shadowOf(chooser.get()).getResultIntent().getSerializableExtra("address");
        assertEquals("c-李四", chosen.getCustomId());
    }

    @Test
    public void importsClientsFromThePhoneContacts() throws Exception {
        // Registers the Contacts provider under the contacts authority, so contact queries in this
        // test get its two fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        // 王五 is saved with the contact's number as tel, and the import screen then shows that
        // contact with its button disabled.
        TableClient known = new TableClient();
        known.setName("王五");
        known.setTel("13900000001");
        known.setUid(Screens.UID);
        save(known);
        click(list.get(), R.id.title_bar_add);
        ClientAddActivity add = next(list.get(), ClientAddActivity.class);
        // The import_layout tap finishes the add screen and starts ImportClientActivity from it.
        click(add, R.id.import_layout);
        assertTrue(add.isFinishing());
        ImportClientActivity imports = next(add, ImportClientActivity.class);
        ListView lv = imports.findViewById(R.id.client_listview);
        assertEquals(2, lv.getAdapter().getCount());
        assertFalse(row(lv, 0).findViewById(R.id.btn_view).isEnabled());
        View zhao = row(lv, 1);
        assertEquals("赵六", text(zhao, R.id.name_view));
        // Adding 赵六 shows the success toast and then disables the button on its row.
        zhao.findViewById(R.id.btn_view).performClick();
        assertEquals("添加客户成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(row(lv, 1).findViewById(R.id.btn_view).isEnabled());

        TableClient added = DbManage.manager.selector(TableClient.class).where("name", "=", "赵六").findFirst();
        // The contact's number goes into tel, not phone, and an address row with the same name is
        // linked to the new client.
        assertEquals("13900000002", added.getTel());
        assertEquals("z", added.getSortLetters());
        assertEquals(added.getOnlyId(), DbManage.manager.selector(TableAddress.class)
                .where("name", "=", "赵六").findFirst().getCustomId());

        // The filter also matches Chinese characters, not only initials.
        type(imports, R.id.filter_edit, "王");
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void editsAClientAndItsAddressesThenDeletesIt() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        client("张三");
        ActivityController<ClientDetailActivity> shown = openDetail(list, "张三");
        ClientDetailActivity detail = shown.get();
        assertEquals("客户详情", text(detail, R.id.title_bar_name));
        ListView addresses = detail.findViewById(R.id.lv_address);
        // The client helper saved one address, so the detail screen starts with one row.
        assertEquals(1, addresses.getAdapter().getCount());

        click(detail, R.id.ll_add_address);
        ClientAddressAddActivity form = next(detail, ClientAddressAddActivity.class);
        assertEquals("新建收货人", text(form, R.id.title_bar_name));
        type(form, R.id.et_name, "李四");
        // Each attempt fixes one field, so the toasts show the phone, landline and address errors
        // in turn.
        type(form, R.id.et_phone, "138");
        click(form, R.id.tv_next);
        assertEquals("您输入的手机号不正确！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone, "13812345678");
        type(form, R.id.et_tel, "1");
        click(form, R.id.tv_next);
        assertEquals("您输入的座机号不正确！", ShadowToast.getTextOfLatestToast());
        // An empty tel passes; the next refusal is about the address instead.
        type(form, R.id.et_tel, "");
        click(form, R.id.tv_next);
        assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_address, "上海路2号");
        click(form, R.id.tv_next);
        assertEquals("添加收货地址成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // The lifecycle cycle brings the detail screen back after the form finishes; the list is
        // looked up again and now holds two addresses.
        shown.pause().stop().restart().resume();
        addresses = detail.findViewById(R.id.lv_address);
        assertEquals(2, addresses.getAdapter().getCount());
        // Tapping an existing address opens the same form in edit mode, titled 编辑收货人 instead of
        // 新建收货人.
        addresses.performItemClick(row(addresses, 0), 0, 0);
        form = next(detail, ClientAddressAddActivity.class);
        assertEquals("编辑收货人", text(form, R.id.title_bar_name));
        type(form, R.id.et_name, "");
        click(form, R.id.tv_next);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "李四四");
        click(form, R.id.tv_next);
        assertEquals("修改收货地址成功！", ShadowToast.getTextOfLatestToast());
        // Exactly one address carries the edited name, so the edit changed the row rather than
        // adding another.
        assertEquals(1, DbManage.manager.selector(TableAddress.class).where("name", "=", "李四四").count());

        // The name and tv_weChat fields on the detail screen are editable; leaving with
        // title_bar_back asks for confirmation, and 确定 saves the changes.
        type(detail, R.id.tv_name, "张三丰");
        type(detail, R.id.tv_weChat, "zs");
        click(detail, R.id.title_bar_back);
        clickInDialog("确定");
        assertEquals("修改客户信息成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        TableClient edited = DbManage.manager.findFirst(TableClient.class);
        assertEquals("张三丰", edited.getName());
        assertEquals("zs", edited.getWeChat());

        detail = openDetail(list, "张三丰").get();
        // title_bar_add on the detail screen deletes after confirmation: the client is kept with
        // isDelete 1, and no address is left with isDelete 0.
        click(detail, R.id.title_bar_add);
        clickInDialog("确定");
        assertTrue(detail.isFinishing());
        assertEquals(1, DbManage.manager.findFirst(TableClient.class).getIsDelete());
        assertEquals(0, DbManage.manager.selector(TableAddress.class).where("isDelete", "=", 0).count());
    }

    @Test
    public void recordsARepaymentWithinTheDebt() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        TableClient client = client("张三");
        // Arguments are sales, discount, paid and debt: 100 sold, 10 off and 30 paid leave the 60
        // shown as 欠款:60.
        order(client, 100, 10, 30, 60);
        ClientDetailActivity detail = openDetail(list, "张三").get();
        assertEquals("欠款:60", text(detail, R.id.tv_no_pay));
        ListView records = detail.findViewById(R.id.lv_record);
        assertEquals("收货人:张三", text(row(records, 0), R.id.tv_name));

        click(detail, R.id.tv_repayment_btn);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog prefills the whole debt, 60.
        assertEquals("60", text(pay.getWindow().getDecorView(), R.id.tv_pay));
        ((android.widget.TextView) pay.findViewById(R.id.tv_pay)).setText("60.5");
        // 60.5 exceeds the 60 owed and is refused; an empty amount is refused next, and neither
        // attempt writes a TablePaybackCustom row.
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("您所还金额已超过实际欠款，请重新输入。", ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) pay.findViewById(R.id.tv_pay)).setText("");
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("还款金额为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbManage.manager.selector(TablePaybackCustom.class).count());

        // Screens.payType saves a 微信 payment type, whose onlyId the saved repayment must carry as
        // payWay.
        TableReceivableType wechat = Screens.payType("微信");
        pay.findViewById(R.id.payWayLayout).performClick();
        Screens.pickPayType(detail, "微信");
        assertEquals("微信", text(pay.getWindow().getDecorView(), R.id.payWayView));

        ((android.widget.TextView) pay.findViewById(R.id.tv_pay)).setText("25");
        pay.findViewById(R.id.tv_commit).performClick();
        TablePaybackCustom payback = DbManage.manager.findFirst(TablePaybackCustom.class);
        assertEquals(client.getOnlyId(), payback.getCustomID());
        assertEquals(25f, payback.getPayAmount(), 0);
        assertEquals(wechat.getOnlyId(), payback.getPayWay());
        // Paying 25 of 60 leaves 35; after a repayment the label has a space after the colon,
        // unlike the label on first load.
        assertEquals("欠款: 35", text(detail, R.id.tv_no_pay));

        // tv_repayment switches the records list to repayments, whose row shows the amount as a
        // float, 25.0.
        click(detail, R.id.tv_repayment);
        View repayment = row(records, 0);
        assertEquals("还款金额:25.0", text(repayment, R.id.tv_name));
        assertEquals("付款方式:微信", text(repayment, R.id.tv_pay_type));
        // Deleting the repayment brings the debt back to 60 and keeps the row with isDelete 1.
        repayment.findViewById(R.id.deleteView).performClick();
        assertEquals("欠款:60", text(detail, R.id.tv_no_pay));
        assertEquals(1, DbManage.manager.findFirst(TablePaybackCustom.class).getIsDelete());
    }

    @Test
    public void aRepaymentOfALoneDecimalPointIsRefusedAsEmpty() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        order(client("张三"), 100, 10, 30, 60);
        ClientDetailActivity detail = openDetail(list, "张三").get();
        click(detail, R.id.tv_repayment_btn);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) pay.findViewById(R.id.tv_pay)).setText(".");
        // A lone decimal point counts as an empty amount and saves nothing.
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("还款金额为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbManage.manager.selector(TablePaybackCustom.class).count());
    }

    @Test
    public void aTypedRepaymentSurvivesPickingThePaymentType() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        order(client("张三"), 100, 10, 30, 60);
        ActivityController<ClientDetailActivity> shown = openDetail(list, "张三");
        ClientDetailActivity detail = shown.get();
        click(detail, R.id.tv_repayment_btn);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) pay.findViewById(R.id.tv_pay)).setText("25");
        Screens.payType("微信");
        pay.findViewById(R.id.payWayLayout).performClick();
        // The detail screen is stopped while the payment type is picked and restarted afterwards;
        // the 25 typed in the open dialog must survive, and committing it still leaves 35.
        shown.pause().stop();
        Screens.pickPayType(detail, "微信");
        shown.restart().start().resume();
        assertEquals("25", text(pay.getWindow().getDecorView(), R.id.tv_pay));
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("欠款: 35", text(detail, R.id.tv_no_pay));
    }

    @Test
    public void theFullDebtOfAnOrderWithFreightCanBeRepaid() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        // Sales 100 less discount 10 and paid 30 gives 60, yet the stored debt is 70; the dialog
        // prefills 70 and repaying it leaves 0.
        order(client("张三"), 100, 10, 30, 70);
        ClientDetailActivity detail = openDetail(list, "张三").get();
        click(detail, R.id.tv_repayment_btn);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("70", text(pay.getWindow().getDecorView(), R.id.tv_pay));
        pay.findViewById(R.id.tv_commit).performClick();
        assertEquals("欠款: 0", text(detail, R.id.tv_no_pay));
    }

    @Test
    public void aClientsDebtIsItsOrdersDebtLessItsRepayments() throws Exception {
        ActivityController<ClientActivity> list = Screens.openList(6, ClientActivity.class);
        TableClient zhang = client("张三");
        TableClient li = client("李四");
        order(zhang, 100, 10, 30, 60);
        // The second order for 张三 is saved and then marked isDelete 1, so its 40 must not count in
        // any figure below.
        DbManage.manager.update(TableOrder.class, WhereBuilder.b("onlyId", "=", order(zhang, 40, 0, 0, 40).getOnlyId()),
                new KeyValue("isDelete", 1));
        order(li, 80, 0, 50, 30);
        order(null, 20, 0, 15, 5);
        // Worked figures: 张三 owes 60 - 20 = 40 on sales 100, 李四 owes 30 - 30 = 0, the walk-in owes
        // 5; total sales 100 + 80 + 20 = 200, debt 40 + 0 + 5 = 45, received 30 + 50 + 15 paid
        // plus 20 + 30 repaid = 145.
        payback(zhang, 20);
        payback(li, 30);
        Screens.reload(list);
        ListView lv = list.get().findViewById(R.id.country_lvcountry);
        // Rows follow pinyin: 李四 first, 张三 second, the walk-in last.
        assertEquals("欠款:0", text(row(lv, 0), R.id.tv_arrears));
        assertEquals("欠款:40", text(row(lv, 1), R.id.tv_arrears));
        assertEquals("消费金额:100", text(row(lv, 1), R.id.tv_money));
        assertEquals("欠款:5", text(row(lv, 2), R.id.tv_arrears));
        assertEquals("总消费金额:200", text(list.get(), R.id.total_money_view));
        assertEquals("已收款:145", text(list.get(), R.id.pay_money_view));
        assertEquals("欠款:45", text(list.get(), R.id.debt_money_view));

        row(lv, 1).performClick();
        ClientDetailActivity detail = next(list.get(), ClientDetailActivity.class);
        assertEquals("欠款:40", text(detail, R.id.tv_no_pay));
        row(lv, 0).performClick();
        detail = next(list.get(), ClientDetailActivity.class);
        // For 李四, whose debt is 0, the repayment button is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_repayment_btn).getVisibility());
    }

    /** The device's contacts: two people, one already a client. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"王五", "wang wu", 1, "13900000001"});
            cursor.addRow(new Object[]{"赵六", "zhao liu", 2, "13900000002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }



    /** Back on the list, taps the client's row. */
    private static ActivityController<ClientDetailActivity> openDetail(ActivityController<ClientActivity> list, String name) throws Exception {
        // Reloads first so rows written since the list was last shown are present; each row whose
        // name equals the given one is tapped.
        Screens.reload(list);
        ListView lv = list.get().findViewById(R.id.country_lvcountry);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(lv, i);
            if (name.equals(text(row, R.id.tv_name))) {
                row.performClick();
            }
        }
        return Robolectric.buildActivity(ClientDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
    }

    /** A client with one delivery address, as ClientAddActivity stores them. */
    private static TableClient client(String name) throws Exception {
        TableClient client = new TableClient();
        // Fixed ids c-<name> and a-<name> let other code refer to the client and its address
        // without reading them back, e.g. c-李四 in the chooser test and a-<name> in order.
        client.setOnlyId("c-" + name);
        client.setName(name);
        client.setPhone("13812345678");
        client.setTel("");
        client.setWeChat("");
        client.setAlipay("");
        // The sort letter is the first letter of the full pinyin, e.g. 张三 gives z.
        client.setSortLetters(Util.getFullPinYin(name).substring(0, 1));
        client.setIsDelete(0);
        client.setUid(Screens.UID);
        client.setCreate_time(Screens.now());
        save(client);
        TableAddress address = new TableAddress();
        address.setOnlyId("a-" + name);
        address.setCustomId(client.getOnlyId());
        address.setName(name);
        address.setTel("");
        address.setPhone("13812345678");
        address.setAddress("北京路1号");
        // The address shares the client's sort letter, which the address chooser groups by.
        address.setSortLetters(client.getSortLetters());
        address.setIsDelete(0);
        address.setUid(Screens.UID);
        address.setCreate_time(Screens.now());
        save(address);
        return client;
    }

    /** An order of one line, as the sales screens store it; client null for a walk-in buyer. */
    private static TableOrder order(TableClient client, float sales, float discount, float paid, float debt) throws Exception {
        // The id is built from System.nanoTime and reused as the suffix of the batch and line ids.
        String id = "o-" + System.nanoTime();
        TableBatch batch = new TableBatch();
        batch.setOnlyId("b-" + id);
        batch.setGoodName("苹果");
        batch.setUid(Screens.UID);
        save(batch);
        TableOrder order = new TableOrder();
        order.setOnlyId(id);
        // A walk-in order stores empty client and address ids, which the list shows as one 未知用户
        // row.
        order.setCustom_id(client == null ? "" : client.getOnlyId());
        // The address id is rebuilt as a-<name>, the id the client helper gives.
        order.setCustom_address_id(client == null ? "" : "a-" + client.getName());
        order.setSales_price(sales);
        order.setDiscount(discount);
        order.setRealReceive(paid);
        order.setDebt(debt);
        order.setUid(Screens.UID);
        order.setSubmit_date(Screens.now());
        order.setCreate_time(Screens.now());
        save(order);
        TableOrderGoods line = new TableOrderGoods();
        line.setOnlyId("g-" + id);
        line.setOrder_id(id);
        // Each order gets its own batch and one line of quantity 1 whose sales volume equals the
        // order's sales.
        line.setGoods_batch_id(batch.getOnlyId());
        line.setNumber(1);
        line.setSales_volume(sales);
        line.setUid(Screens.UID);
        line.setCreate_time(Screens.now());
        save(line);
        return order;
    }

    /**
     * Saves a repayment with no pay way against the client, lowering its debt in the list totals.
     */
    private static void payback(TableClient client, float amount) throws Exception {
        TablePaybackCustom payback = new TablePaybackCustom();
        payback.setOnlyId("p-" + System.nanoTime());
        payback.setCustomID(client.getOnlyId());
        payback.setPayAmount(amount);
        payback.setUId(Screens.UID);
        payback.setCreate_time(Screens.now());
        save(payback);
    }

}
